/*
 * Shows the helper overlay layout at partial opacity and passes touches on it to
 * HelperTouchListener. The back key closes it. The click callback is empty, so taps are handled
 * only through the touch listener.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddGuKeHelperActivity extends BaseActivity<Object> implements View.OnClickListener {

	private ImageView helperImage;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.pop_addhelper);
		
		LinearLayout llcontent = (LinearLayout) findViewById(R.id.pop_add_helper);
		// Alpha 200 out of 255 leaves the background about 78% opaque, so the screen behind stays
		// faintly visible.
		llcontent.getBackground().setAlpha(200);
		llcontent.setOnTouchListener(new HelperTouchListener(this));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Returning false after finish skips the default back handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}
}
