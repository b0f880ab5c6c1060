/*
 * poll takes one of three paths. If the network is set to never, it waits CHECK_INTERVAL. If
 * lastRefreshTime is recent, it waits out the rest of the interval. Otherwise it starts a
 * StockTask. Each answer calls poll again, which then waits out the interval, so one refresh cycle
 * always leads to the next.
 */
package com.torralor.guke.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.torralor.common.network.NetData;
import com.torralor.common.sqlite.MyGuKe;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;

import java.io.IOException;
import java.util.List;

/**
 * Refreshes the logged-in user's watched stocks and their advice from the server into the local table, as
 * MainActivity's load does, every "refreshTime" seconds on mobile or "refreshTimeWifi" on Wi-Fi
 * ("never": not on that network). AppUtils.lastRefreshTime is when the last refresh began; 0 asks
 * for one now.
 */
public class RefreshStockService extends PollingService {

	/** How often a network set to "never" is looked at again. */
	private static final long CHECK_INTERVAL = 10000;

	private boolean refreshing;

	@Override
	protected void poll() {
		// Clears any queued tick so that only the one this call posts stays pending.
		handler.removeCallbacks(tick);
		UserInfo user = new SettingsStore(this).getUserInfo();
		if (user.getUserId() == null) {
			stopSelf();
			return;
		}
		long interval = interval();
		long now = SystemClock.elapsedRealtime();
		if (interval < 0) {
			handler.postDelayed(tick, CHECK_INTERVAL);
		} else if (AppUtils.lastRefreshTime != 0 && now - AppUtils.lastRefreshTime < interval) {
			// Example: with interval 15000, a last refresh begun at 100000 and now at 106000, the
			// next tick comes 9000 ms later.
			handler.postDelayed(tick, AppUtils.lastRefreshTime + interval - now);
		} else if (!refreshing) {
			refreshing = true;
			// Stamped when the refresh starts, so the interval runs from start to start and a
			// failed refresh still waits a full interval.
			AppUtils.lastRefreshTime = now;
			new StockTask(this).execute(0, user.getUserId());
		}
	}

	/** The interval in ms for the current network, -1 for "never". */
	private long interval() {
		SettingsStore settings = new SettingsStore(this);
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		String time = info != null && info.getType() == ConnectivityManager.TYPE_WIFI
				? settings.getString("refreshTimeWifi", "10") : settings.getString("refreshTime", "15");
		// Settings are in seconds: the mobile default "15" gives 15000 ms and the Wi-Fi default
		// "10" gives 10000. No active network counts as mobile.
		return "never".equals(time) ? -1 : Long.parseLong(time) * 1000;
	}

	@Override
	public void ReceiveData(int resultCode, int taskCode, Object result) {
		refreshing = false;
		if (!stopped) {
			poll();
		}
	}

	private class StockTask extends BaseTask {

		StockTask(DataReceiver receiver) {
			super(receiver);
		}

		@Override
		protected Object work(Object[] args) throws Exception {
			List<CollectBean> allData = NetData.getInstance().getAllCollect((String) args[1]);
			// Thrown before deleteAll, so a missing answer (code 1) leaves the stored stocks
			// untouched.
			if (allData == null) {
				throw new IOException("no answer");
			}
			MyGuKe dao = MyGuKe.getInstance(RefreshStockService.this);
			dao.deleteAll();
			for (CollectBean item : allData) {
				dao.insertGuKeRecord(item);
			}
			List<CollectBean> advice = NetData.getInstance().getAllCollectBlog(allData);
			// A null advice answer only skips the advice update.
			if (advice != null) {
				dao.updateGuKeAdvise(advice);
			}
			return null;
		}
	}
}
