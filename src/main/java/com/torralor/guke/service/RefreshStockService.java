package com.torralor.guke.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Refreshes the logged-in user's watched stocks in the background.
 */
public class RefreshStockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
