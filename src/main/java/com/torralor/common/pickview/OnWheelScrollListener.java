/*
 * WheelView calls it on the first move of a touch and when that touch ends.
 */
package com.torralor.common.pickview;

/**
 * Told when a drag of the wheel starts and when it has settled on an item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
