/*
 * Posts uid, target and type to the invite API. The button from args[4] is stored first so that
 * onPostExecute can pass it on whatever work answers.
 */
package com.torralor.guke.task;

import android.view.View;

import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Invites someone to the app (FriendAPI.php?t=7); the server records the invite.
 * execute(code, uid, target (Weibo uid or phone number), Integer type (1 Weibo, 2 phone), View button[,
 * nickName]). Whatever the outcome, the result is the button it was given.
 */
public class InviteTask extends BaseTask {

	private View button;

	public InviteTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		button = (View) args[4];
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		params.put("target", (String) args[2]);
		params.put("type", String.valueOf(args[3]));
		call("FriendAPI.php?t=7", params);
		return button;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Replaces the result, so a refusal's message never reaches the receiver; only the code
		// tells success from failure.
		super.onPostExecute(button);
	}
}
