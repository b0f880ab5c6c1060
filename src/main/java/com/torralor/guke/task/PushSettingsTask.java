/*
 * Fetches the push settings for the given user and writes them onto that same UserInfo object,
 * which is also the task's result.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the user's push settings: execute(taskCode, UserInfo) answers that same user with the
 * server's isPush ("Y"/"N") and pushTime ("8:00-22:00").
 */
public class PushSettingsTask extends BaseTask {

	public PushSettingsTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		UserInfo user = (UserInfo) args[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", user.getUserId());
		JSONObject json = call("UserAPI.php?t=3", params);
		// getString throws when either key is missing, so the user is changed only when both
		// values arrived.
		String isPush = json.getString("isPush");
		String pushTime = json.getString("pushTime");
		user.setIsPush(isPush);
		user.setPushTime(pushTime);
		return user;
	}
}
