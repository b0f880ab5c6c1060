/*
 * Builds the page request from the caller's list and hands the answer, with the element type, to
 * PageTask's page. list is PageTask's field and is set here before anything else uses it.
 */
package com.torralor.guke.task;

import com.google.gson.reflect.TypeToken;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A friend's watched stocks, 10 a page, into the list the screen shows: execute(0 refresh |
 * 1 more, UserInfo me, String friendUid, List<GuKeBean> list). More starts after the rows the list
 * holds; 2 when there are no (more) stocks.
 */
public class FriendAttentionTask extends PageTask<GuKeBean> {

	public FriendAttentionTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		list = (List<GuKeBean>) args[3];
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((UserInfo) args[1]).getUserId());
		params.put("fuid", (String) args[2]);
		// A load-more uses the row count as the offset: with 20 rows shown it asks for rows from
		// 20 on, 10 at a time. Any other code starts at 0.
		params.put("offset", String.valueOf(taskCode == 1 ? list.size() : 0));
		params.put("count", "10");
		JSONObject json = call("FriendAPI.php?t=4", params);
		page(json, new TypeToken<List<GuKeBean>>() {
		}.getType(), "");
		return null;
	}
}
