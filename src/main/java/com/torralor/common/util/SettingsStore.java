/*
 * Wraps the private "guke_settings" preferences. Plain string settings are kept by key, and the
 * logged-in user is kept as one Gson JSON string under "userInfo". getUserInfo and getToken decode
 * that JSON on every call, so the next read sees anything saved through saveUserInfo.
 */
package com.torralor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torralor.guke.bean.UserInfo;

/**
 * The app's saved settings and the logged-in user, in SharedPreferences.
 */
public class SettingsStore {

	private static final String USER = "userInfo";
	private SharedPreferences prefs;

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("guke_settings", Context.MODE_PRIVATE);
	}

	/** The saved user; an empty one (no user id) when nobody is logged in. */
	public UserInfo getUserInfo() {
		String json = prefs.getString(USER, null);
		// With no saved JSON, an empty UserInfo is returned instead of null, so getToken can call
		// a getter on it without a null check.
		return json == null ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
	}

	public void saveUserInfo(UserInfo userInfo) {
		prefs.edit().putString(USER, new Gson().toJson(userInfo)).commit();
	}

	public void clearUserInfo() {
		// Only the user entry is removed; other settings such as nightMode stay.
		prefs.edit().remove(USER).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** The saved user's access token. */
	public String getToken() {
		return getUserInfo().getAccess_token();
	}
}
