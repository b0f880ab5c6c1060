/*
 * Subclasses supply poll() and choose when it runs again by posting tick. The handler is created
 * along with the service on the main thread, so poll, tick and receiver callbacks all run there
 * one at a time.
 */
package com.torralor.guke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.torralor.guke.callback.DataReceiver;

/**
 * A started service that runs poll() on the main thread at once on each start and again whenever
 * a subclass posts tick on handler; stopped is set once the service is destroyed.
 */
public abstract class PollingService extends Service implements DataReceiver {

	protected Handler handler = new Handler();
	protected boolean stopped;

	protected Runnable tick = new Runnable() {
		public void run() {
			poll();
		}
	};

	protected abstract void poll();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dropping any pending tick first leaves only one run queued, so repeated starts do not
		// stack polls.
		handler.removeCallbacks(tick);
		handler.post(tick);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
