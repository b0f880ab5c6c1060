/*
 * Button listener on the about screen that starts an Umeng update check at once, through the
 * activity it was built with.
 */
package com.torralor.guke;

import android.view.View;

import com.umeng.update.UmengUpdateAgent;

/**
 * Asks for a new version now; the answer goes to UpdateResultListener.
 */
public class UpdateClickListener implements View.OnClickListener {

	private AboutSoftwareActivity activity;

	public UpdateClickListener(AboutSoftwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UmengUpdateAgent.forceUpdate(activity);
	}
}
