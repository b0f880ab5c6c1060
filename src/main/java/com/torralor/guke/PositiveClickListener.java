/*
 * Dialog button listener that saves "openContact" as "Y" in the activity's settings and then loads
 * the phone contacts.
 */
package com.torralor.guke;

import android.content.DialogInterface;

/**
 * "开启" in AddContactActivity's dialog: remembers the choice and reads the contacts.
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {

	private AddContactActivity activity;

	public PositiveClickListener(AddContactActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Committed before loading starts, so the choice is saved even if loading throws.
		activity.prefs.putString("openContact", "Y");
		activity.loadPhoneContacts();
	}
}
