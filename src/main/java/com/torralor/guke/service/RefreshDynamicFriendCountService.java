package com.torralor.guke.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the count of the logged-in user's new friends.
 */
public class RefreshDynamicFriendCountService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
