/*
 * Each poll starts a CountTask unless one is already running. Its answer stores the total and
 * schedules the next poll INTERVAL ms later, so polls are spaced from each answer rather than on a
 * fixed clock. A missing user id stops the service.
 */
package com.torralor.guke.service;

import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;

import java.util.HashMap;

/**
 * Keeps the count of the logged-in user's new friends (the list NewFriendActivity shows) in
 * SettingsStore under "newFriendCount", fetched every INTERVAL ms while running.
 */
public class RefreshDynamicFriendCountService extends PollingService {

	public static final long INTERVAL = 30000;

	private boolean counting;

	@Override
	protected void poll() {
		UserInfo user = new SettingsStore(this).getUserInfo();
		if (user.getUserId() == null) {
			stopSelf();
		} else if (!counting) {
			// counting stops the immediate poll of a restart from starting a second request;
			// ReceiveData clears it.
			counting = true;
			new CountTask(this).execute(0, user.getUserId());
		}
	}

	@Override
	public void ReceiveData(int resultCode, int taskCode, Object result) {
		counting = false;
		if (stopped) {
			return;
		}
		if (resultCode == BaseTask.SUCCESS) {
			new SettingsStore(this).putString("newFriendCount", String.valueOf(result));
		}
		// Rescheduled after a failure too, so a network error is retried 30000 ms later.
		handler.postDelayed(tick, INTERVAL);
	}

	private class CountTask extends BaseTask {

		CountTask(DataReceiver receiver) {
			super(receiver);
		}

		@Override
		protected Object work(Object[] args) throws Exception {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", (String) args[1]);
			params.put("offset", "0");
			params.put("pageSize", "0");
			// getInt's value is boxed to an Integer, which ReceiveData stores as its decimal
			// string.
			return call("FriendAPI.php?t=1", params).getInt("total");
		}
	}
}
