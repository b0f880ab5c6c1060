/*
 * Each page of people is merged into the same attentionList, which has no setter, so anyone
 * holding this object sees the pages added in place.
 */
package com.torralor.guke.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of AttentionBean with the Weibo cursor of its next page (0 = no more pages).
 */
public class AttentionList {

	private List<AttentionBean> attentionList = new ArrayList<AttentionBean>();
	private long nextCursor;

	public List<AttentionBean> getAttentionList() {
		return attentionList;
	}

	public long getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(long nextCursor) {
		this.nextCursor = nextCursor;
	}
}
