package com.torralor.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.torralor.guke.bean.AttentionBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State and helpers shared by the screens.
 */
public class AppUtils {

	/** Where downloaded pictures are kept. */
	public static String imageDirPath = Utils.SAVE_PATH_PIC;
	public static int screenWidth;
	public static int screenHeight;
	/** When the quotes were last refreshed; 0 asks for a refresh now. */
	public static long lastRefreshTime;
	public static boolean durationTracking;
	/** Set when a screen found the Weibo login expired. */
	public static boolean authExpired;

	private static long lastClickTime = -500;

	public static void log(String message) {
		Log.d("guke", message);
	}

	/** True for a second tap within half a second of the last one. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = now >= lastClickTime && now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** "Y" when the dark layouts are chosen. */
	public static String getNightModeFlag(Context context) {
		return new SettingsStore(context).getString("nightMode", "N");
	}

	/** Forgets when the quotes were last refreshed, so the next refresh runs now. */
	public static void resetRefreshState() {
		lastRefreshTime = 0L;
	}

	/** The app's version name from the manifest, "" if it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Friends picked in MyFriendActivity (id → friend, in the order picked), read by SendWeiBoActivity. */
	public static Map<String, AttentionBean> selectedFriends = new LinkedHashMap<String, AttentionBean>();
}
