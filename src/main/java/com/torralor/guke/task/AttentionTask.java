/*
 * Sends the two user ids and the follow type to the server and answers null on success. call turns
 * any errorno other than "000" into code 2 with errormsg as the result, which NewFriendAdapter
 * shows.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.MyStockFriendBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows or unfollows a friend on the app server: execute(code, UserInfo me,
 * MyStockFriendBean friend, Integer 1 follow | 2 unfollow). A refusal answers 2 with its message.
 */
public class AttentionTask extends BaseTask {

	public AttentionTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ((UserInfo) args[1]).getUserId());
		params.put("fuid", ((MyStockFriendBean) args[2]).getUserId());
		// An Integer 1 becomes the string "1".
		params.put("type", String.valueOf(args[3]));
		call("FriendAPI.php?t=3", params);
		return null;
	}
}
