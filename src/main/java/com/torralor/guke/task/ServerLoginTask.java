/*
 * Sends uid and alias to the server's login endpoint; nothing from the answer is kept, and the
 * result is always null.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;

/**
 * Logs the user in on the server and binds the push alias to them:
 * execute(taskCode, userId, alias).
 */
public class ServerLoginTask extends BaseTask {

	public ServerLoginTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		params.put("alias", (String) args[2]);
		call("UserAPI.php?t=2", params);
		return null;
	}
}
