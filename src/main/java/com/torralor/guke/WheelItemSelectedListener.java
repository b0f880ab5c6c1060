/*
 * Wheel listener built with a tag that sets PushTimeSettingActivity's startChanged or endChanged
 * flag each time its wheel changes value.
 */
package com.torralor.guke;

import com.torralor.common.pickview.OnWheelChangedListener;
import com.torralor.common.pickview.WheelView;

/**
 * Marks which of the push time wheels ("start" or "end") the user has moved.
 */
public class WheelItemSelectedListener implements OnWheelChangedListener {

	private PushTimeSettingActivity activity;
	private String tag;

	public WheelItemSelectedListener(PushTimeSettingActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Any tag other than "start" or "end" changes nothing; this listener only ever sets a flag
		// to true, never back to false.
		if ("start".equals(tag)) {
			activity.startChanged = true;
		} else if ("end".equals(tag)) {
			activity.endChanged = true;
		}
	}
}
