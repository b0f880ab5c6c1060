/*
 * work joins the beans' ids and sends them with the user id and type. The answer's "states"
 * object, keyed by id, is then applied on the UI thread to each bean's invitee.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server which of the listed people already use the app or were already invited by the
 * user (FriendAPI.php?t=6) and marks each bean's invitee in place.
 * execute(code, uid, Integer type (1 = Weibo uids, 2 = phone numbers), AttentionList list).
 * 2 = the list is empty, or the server refused.
 */
public class FriendLoadTask extends BaseTask {

	private AttentionList list;

	public FriendLoadTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		list = (AttentionList) args[3];
		StringBuilder ids = new StringBuilder();
		for (AttentionBean bean : list.getAttentionList()) {
			// Example: ids "a", "b" and "c" join to "a,b,c".
			ids.append(ids.length() > 0 ? "," : "").append(bean.getId());
		}
		if (ids.length() == 0) {
			throw new Refused("没有好友");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		params.put("type", String.valueOf(args[2]));
		params.put("ids", ids.toString());
		// A missing "states" throws JSONException, which is reported as 3.
		return call("FriendAPI.php?t=6", params).getJSONObject("states");
	}

	@Override
	protected void apply(Object result) {
		JSONObject states = (JSONObject) result;
		for (AttentionBean bean : list.getAttentionList()) {
			// Ids absent from states keep their invitee. With states {"a":2}, a becomes 2 and b
			// stays as it was.
			bean.setInvitee(states.optInt(bean.getId(), bean.getInvitee()));
		}
	}
}
