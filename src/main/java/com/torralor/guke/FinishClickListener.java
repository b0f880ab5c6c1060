/*
 * Click listener that closes the AboutSoftwareActivity it was built with, whichever view it is
 * attached to.
 */
package com.torralor.guke;

import android.view.View;

/**
 * Closes the about screen.
 */
public class FinishClickListener implements View.OnClickListener {

	private AboutSoftwareActivity activity;

	public FinishClickListener(AboutSoftwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
