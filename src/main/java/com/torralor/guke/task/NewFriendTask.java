/*
 * Pages the user's new friends by offset: work records the target list, asks the server for up to
 * 10 rows after the ones held, and lets PageTask.page keep the rows or refuse them.
 */
package com.torralor.guke.task;

import com.google.gson.reflect.TypeToken;
import com.torralor.guke.bean.MyStockFriendBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's new friends, 10 a page, into the list the screen shows: execute(0 refresh | 1 more,
 * UserInfo me, String "0", List<MyStockFriendBean> list). More starts after the rows the list
 * holds; 2 when there are no (more) friends.
 */
public class NewFriendTask extends PageTask<MyStockFriendBean> {

	public NewFriendTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		list = (List<MyStockFriendBean>) args[3];
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((UserInfo) args[1]).getUserId());
		// Refresh always starts at offset 0; more starts at the list's current size, so with 20
		// rows held it asks for rows from 20 on.
		params.put("offset", String.valueOf(taskCode == 1 ? list.size() : 0));
		params.put("pageSize", "10");
		JSONObject json = call("FriendAPI.php?t=1", params);
		page(json, new TypeToken<List<MyStockFriendBean>>() {
		}.getType(), "");
		return null;
	}
}
