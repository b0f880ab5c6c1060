/*
 * Scroll listener for the push time wheels that logs the item index a wheel rests on after a drag,
 * tagged with the activity's class name.
 */
package com.torralor.guke;

import com.torralor.common.pickview.OnWheelScrollListener;
import com.torralor.common.pickview.WheelView;
import com.torralor.common.util.AppUtils;

/**
 * Logs where a drag of a push time wheel settles.
 */
public class WheelScrollingListener implements OnWheelScrollListener {

	private PushTimeSettingActivity activity;

	public WheelScrollingListener(PushTimeSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		AppUtils.log(activity.getLocalClassName() + " wheel settled on " + wheel.getCurrentItem());
	}
}
