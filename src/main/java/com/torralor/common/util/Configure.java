/*
 * Keeps the screen width and the drag-and-drop flags that MainActivity and DragGrid share through
 * static fields. screenWidth stays 0 until init has run with an Activity.
 */
package com.torralor.common.util;

import android.app.Activity;

/**
 * Screen size and the drag state shared by MainActivity and DragGrid.
 */
public class Configure {
	public static int screenWidth;
	/** Set by DragGrid when it asks for a page switch; MainActivity clears it 800 ms later. */
	public static boolean isChangingPage = false;
	/** True while the dragged tile is over the bin (MainActivity sets it in cases 2 and 3). */
	public static boolean isDelDark = false;
	/** Position of the tile dropped on the bin, read by MainActivity in case 5. */
	public static int removeItem;

	public static void init(Activity context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
}
