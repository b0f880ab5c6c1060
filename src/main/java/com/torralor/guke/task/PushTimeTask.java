/*
 * Posts the three push values to the server; the result is always null, so callers learn only
 * success or failure.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;

/**
 * Saves push on/off and its hours: execute(taskCode, userId, isPush 0|1, pushTime "8:00-22:00").
 */
public class PushTimeTask extends BaseTask {

	public PushTimeTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		// String.valueOf turns the Integer 1 into "1".
		params.put("isPush", String.valueOf(args[2]));
		params.put("pushTime", (String) args[3]);
		call("UserAPI.php?t=4", params);
		return null;
	}
}
