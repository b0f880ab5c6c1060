/*
 * Maps the six arguments onto the UserAPI.php?t=5 form in order and answers null. An errorno other
 * than "000" comes back as code 2 with the server's errormsg.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;

/**
 * Sends feedback: execute(taskCode, UserInfo, os, appVersion, content, email, model).
 */
public class FeedbackTask extends BaseTask {

	public FeedbackTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// args[2] to args[6] must be Strings. Anything else throws ClassCastException, which is
		// reported as 3.
		params.put("uid", ((UserInfo) args[1]).getUserId());
		params.put("os", (String) args[2]);
		params.put("version", (String) args[3]);
		params.put("content", (String) args[4]);
		params.put("email", (String) args[5]);
		params.put("model", (String) args[6]);
		call("UserAPI.php?t=5", params);
		return null;
	}
}
