/*
 * Wheel listener that writes each value change of a push time wheel to the debug log, tagged with
 * the activity's class name; it changes no state.
 */
package com.torralor.guke;

import com.torralor.common.pickview.OnWheelChangedListener;
import com.torralor.common.pickview.WheelView;
import com.torralor.common.util.AppUtils;

/**
 * Logs each hour the push time wheels pass.
 */
public class WheelChangedListener implements OnWheelChangedListener {

	private PushTimeSettingActivity activity;

	public WheelChangedListener(PushTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// E.g. a move from 8 to 9 logs "PushTimeSettingActivity wheel 8 -> 9".
		AppUtils.log(activity.getLocalClassName() + " wheel " + oldValue + " -> " + newValue);
	}
}
