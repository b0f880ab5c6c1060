/*
 * Text watcher that rewrites SendWeiBoActivity's word counter after each edit; the other two
 * callbacks do nothing.
 */
package com.torralor.guke;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps SendWeiBoActivity's counter at the characters left: 140 minus the trimmed length.
 */
public class WordCountWatcher implements TextWatcher {
	private SendWeiBoActivity activity;

	public WordCountWatcher(SendWeiBoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Leading and trailing spaces don't count, so "  hi  " leaves 138, and text over 140 shows
		// a negative number. length counts UTF-16 units, so an emoji outside the basic plane takes
		// two.
		activity.wordCountText.setText(String.valueOf(140 - s.toString().trim().length()));
	}
}
