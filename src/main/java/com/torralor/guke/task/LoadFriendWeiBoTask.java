/*
 * Builds the friend-posts request from the execute arguments, calls the server and passes the
 * decoded page to PageTask.page, which keeps the rows for apply. The list in args[3] is read here
 * to find where a more page starts, and apply fills it later.
 */
package com.torralor.guke.task;

import com.google.gson.reflect.TypeToken;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A friend's posts, 10 a page, into the list the screen shows: execute(0 refresh | 1 more,
 * UserInfo me, String friendUid, List<WeiBoBean> list). A refresh answers the friend's header
 * "subscribers,stocks,followState" (also with 2 when the friend has no posts); more continues
 * after the last post in the list and answers 2 at the end.
 */
public class LoadFriendWeiBoTask extends PageTask<WeiBoBean> {

	public LoadFriendWeiBoTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		list = (List<WeiBoBean>) args[3];
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((UserInfo) args[1]).getUserId());
		params.put("fuid", (String) args[2]);
		// Only a more (1) on a non-empty list sends lastId; a refresh, or more on an empty list,
		// asks for the first page. Example: with 20 posts held, more sends the 20th post's status
		// id.
		if (taskCode == 1 && !list.isEmpty()) {
			params.put("lastId", list.get(list.size() - 1).getStatusId());
		}
		params.put("count", "10");
		JSONObject json = call("FriendAPI.php?t=2", params);
		// optString gives "" when the answer has no header, so an empty page then refuses with an
		// empty message.
		String header = json.optString("header");
		page(json, new TypeToken<List<WeiBoBean>>() {
		}.getType(), header);
		return header;
	}
}
