/*
 * Touch listener that takes every event on the help overlay and closes the overlay when the finger
 * lifts.
 */
package com.torralor.guke;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the add-stock help overlay closes it.
 */
public class HelperTouchListener implements View.OnTouchListener {

	private AddGuKeHelperActivity activity;

	public HelperTouchListener(AddGuKeHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		// Returning true for the down event as well keeps the gesture with this view, so its up
		// event arrives here.
		return true;
	}
}
