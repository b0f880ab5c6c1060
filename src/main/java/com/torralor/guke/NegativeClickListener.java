/*
 * Dialog button listener that finishes AddContactActivity, whatever dialog or button called it.
 */
package com.torralor.guke;

import android.content.DialogInterface;

/**
 * "取消" in AddContactActivity's dialog: no contact is read and the screen closes.
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {

	private AddContactActivity activity;

	public NegativeClickListener(AddContactActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
