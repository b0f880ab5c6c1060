/*
 * Runnable the splash screen posts; when run it starts LoginActivity and then finishes the splash.
 */
package com.torralor.guke;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs once the splash has shown: opens the login screen, which logs in with the saved token or
 * asks for one, and closes the splash.
 */
public class SplashRunnable implements Runnable {

	private Activity splash;

	public SplashRunnable(Activity splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		splash.startActivity(new Intent(splash, LoginActivity.class));
		// Finishing takes the splash off the back stack, so back from the login screen does not
		// return to it.
		splash.finish();
	}
}
