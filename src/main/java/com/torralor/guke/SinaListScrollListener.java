/*
 * Scroll listener for AddSinaActivity's list that marks the adapter busy during a fling and idle
 * when the list slows or stops.
 */
package com.torralor.guke;

import android.widget.AbsListView;

/**
 * AddSinaActivity's list: no avatar downloads start while it flings.
 */
public class SinaListScrollListener implements AbsListView.OnScrollListener {

	private AddSinaActivity activity;

	public SinaListScrollListener(AddSinaActivity activity) {
		this.activity = activity;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter is not checked for null here, so it must be set before the list can scroll.
		activity.adapter.setBusy(scrollState == SCROLL_STATE_FLING);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
