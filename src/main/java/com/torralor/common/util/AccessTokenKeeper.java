/*
 * Persists the Weibo OAuth token and its expiry time in a private SharedPreferences file, reads
 * them back into a fresh token object, and wipes that file. keepAccessToken and readAccessToken
 * use the same two keys, "token" and "expiresTime", so renaming one key means changing both
 * methods.
 */
package com.torralor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * The saved Weibo token that every start checks; clearing it ends the session.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "guke_weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a readAccessToken right after this call sees the new
		// values.
		prefs.edit().putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime()).commit();
	}

	/** The saved token; an empty, invalid one when none is saved. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(prefs.getString("token", ""));
		token.setExpiresTime(prefs.getLong("expiresTime", 0));
		return token;
	}

	public static void clear(Context context) {
		// Clears every key in this file, so both the token and its expiry go together.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
