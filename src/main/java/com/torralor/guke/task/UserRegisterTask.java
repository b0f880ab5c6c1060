/*
 * Copies the user's profile, counts and Weibo token into request parameters and posts them once.
 * The answer is not read, so success means only that the call did not throw.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Registers the Weibo user (or updates them) on the server with their profile and token:
 * execute(taskCode, UserInfo).
 */
public class UserRegisterTask extends BaseTask {

	public UserRegisterTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		UserInfo user = (UserInfo) args[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getUserId());
		// Only the nickname is URL-encoded here; URLEncoder.encode throws on a null nickname, so
		// it must be set.
		params.put("nickName", URLEncoder.encode(user.getNickName(), "UTF-8"));
		params.put("userName", user.getUserName());
		params.put("gender", user.getGender());
		params.put("location", user.getLocation());
		params.put("iconUrl", user.getIconUrl());
		params.put("userUrl", user.getUserUrl());
		params.put("description", user.getDescription());
		// Counts go as decimal strings, e.g. 120 friends as "120".
		params.put("friends", String.valueOf(user.getFriends()));
		params.put("statuses", String.valueOf(user.getStatuses()));
		params.put("favorites", String.valueOf(user.getFavorites()));
		params.put("comments", String.valueOf(user.getComments()));
		params.put("accessToken", user.getAccess_token());
		params.put("expire", user.getExpire());
		call("UserAPI.php?t=1", params);
		return null;
	}
}
