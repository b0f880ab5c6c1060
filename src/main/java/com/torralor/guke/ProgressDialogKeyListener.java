/*
 * Key listener for PushActivity's progress dialog: the back key dismisses it through the
 * activity's stopDialog and is consumed.
 */
package com.torralor.guke;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes PushActivity's progress dialog.
 */
public class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {

	private PushActivity activity;

	public ProgressDialogKeyListener(PushActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.stopDialog();
			return true;
		}
		// Keys other than back are left to the dialog's default handling.
		return false;
	}
}
