/*
 * Builds unstarted threads for signing in. The Weibo path is a chain: AuthThread saves
 * LoginActivity.accessToken and asks AccountAPI for the uid, UIDGetter parses it and asks UsersAPI
 * for the profile, and UserInfoGetter turns that JSON into a UserInfo, then reports a cached
 * avatar or queues its download. Errors along the chain reach mainHandler as a LOGINFAIL message
 * holding the exception. LoginThread sends a UserInfo to the app's own login call.
 * LoginActivity.accessToken must be set before AuthThread runs, because this code reads it but
 * never assigns it.
 */
package com.torralor.guke.thread;

import android.os.Bundle;
import android.os.Message;

import com.torralor.common.network.DownloadImage;
import com.torralor.common.sqlite.ImageDao;
import com.torralor.common.sqlite.ImageDaoImpl;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.Utils;
import com.torralor.guke.LoginActivity;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.LoginActivityHandler;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * {@link LoginActivityThreads} 服务于 {@link com.torralor.guke.LoginActivity}
 */
public final class LoginActivityThreads extends BaseThreadFactory<LoginActivity, LoginActivityHandler> {
	/** 使用证书登录所需要的线程 */
	private class AuthThread extends BaseThread {

		private Bundle authBundle;

		@Override
		protected void process(Message msg) throws Exception {
			// msg gets no target here; the outcome reaches mainHandler later through UIDGetter and
			// UserInfoGetter.
			threadType = -1;
			msg.setTarget(null);

			authBundle.getString("access_token");
			authBundle.getString("expires_in");
			// Saves the current token, with activity as the context, before any API call is made.
			AccessTokenKeeper.keepAccessToken(activity, LoginActivity.accessToken);

			AccountAPI accountAPI = new AccountAPI(LoginActivity.accessToken);
			// The auth bundle is handed down the chain with each listener.
			UIDGetter getter = new UIDGetter();
			getter.authBundle = authBundle;
			accountAPI.getUid(getter);
		}

		@Override
		protected void onException(Message msg, Exception e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

	}

	private class UIDGetter implements RequestListener {
		private Bundle authBundle;

		@Override
		public void onComplete(String response) {
			UserInfoGetter userInfoGetter = new UserInfoGetter();
			userInfoGetter.authBundle = authBundle;
			userInfoGetter.uidJson = response;

			UsersAPI usersAPI = new UsersAPI(LoginActivity.accessToken);
			try {
				// The uid is read from the first reply and passed as a long. A missing or
				// non-numeric uid throws and is reported as LOGINFAIL.
				usersAPI.show(Long.parseLong(new JSONObject(response).get("uid").toString()), userInfoGetter);
			} catch (Exception e) {
				mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
			}
		}

		@Override
		public void onIOException(IOException e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

		@Override
		public void onError(WeiboException e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

	}

	private class UserInfoGetter implements RequestListener {
		/**
		 * Raw reply of the uid request, kept so onComplete can read uid again.
		 */
		private String uidJson;
		private Bundle authBundle;
		private DownloadImage imageDownloader = DownloadImage.getInstance();
		private ImageDao dao = ImageDaoImpl.getInstance(activity);

		@Override
		public void onComplete(String response) {
			UserInfo userInfo = new UserInfo();

			try {
				JSONObject uidObject = new JSONObject(StringUtils.trimToEmpty(uidJson));
				JSONObject userInfoObject = new JSONObject(StringUtils.trimToEmpty(response));
				// getString, getInt and getJSONObject throw on a missing key, so a profile
				// without, say, description or status ends the login with LOGINFAIL.
				userInfo.setUserId(uidObject.getString("uid"));
				userInfo.setNickName(userInfoObject.getString("screen_name"));
				userInfo.setUserName(userInfoObject.getString("name"));
				userInfo.setGender(userInfoObject.getString("gender"));
				userInfo.setLocation(userInfoObject.getString("location"));
				userInfo.setIconUrl(userInfoObject.getString("profile_image_url"));
				userInfo.setUserUrl(userInfoObject.getString("profile_url"));
				userInfo.setDescription(userInfoObject.getString("description"));
				userInfo.setFriends(userInfoObject.getInt("friends_count"));
				userInfo.setStatuses(userInfoObject.getInt("statuses_count"));
				userInfo.setFavorites(userInfoObject.getInt("favourites_count"));

				JSONObject statusObject = userInfoObject.getJSONObject("status");
				userInfo.setComments(statusObject.getInt("comments_count"));

				// The token and its expiry come from LoginActivity.accessToken, not from
				// authBundle.
				userInfo.setAccess_token(LoginActivity.accessToken.getToken());
				userInfo.setExpire(String.valueOf(LoginActivity.accessToken.getExpiresTime()));

				String iconUrl = StringUtils.trimToEmpty(userInfo.getIconUrl());
				if (StringUtils.isNotBlank(iconUrl)) {
					// Same cache check as for post icons. Error, blank or a vanished file drop the
					// record and lead to a new download; an existing file is reported at once and
					// the method returns.
					String oldFile = StringUtils.trimToEmpty(dao.getLocation(userInfo.getIconUrl()));

					if ("Error".equals(oldFile)) {
						dao.deleteImageRecord(userInfo.getIconUrl());
					} else {
						if (StringUtils.isBlank(oldFile)) {
							dao.deleteImageRecord(userInfo.getIconUrl());
						} else {
							if (new File(oldFile).exists()) {
								Message msg = createIconMessage(userInfo);
								msg.getData().putString("down_path", oldFile);
								mainHandler.sendMessage(msg);
								return;
							} else {
								dao.deleteImageRecord(userInfo.getIconUrl());
							}
						}
					}

					Map<String, Object> imageMap = new HashMap<String, Object>();
					imageMap.put("handler", mainHandler);
					imageMap.put("msg", createIconMessage(userInfo));
					imageMap.put("url", userInfo.getIconUrl());
					imageMap.put("context", activity);
					imageDownloader.addQueue(userInfo.getIconUrl(), imageMap);
				} else {
					// A blank avatar URL reports down_path Error instead of being queued.
					Message msg = createIconMessage(userInfo);
					msg.getData().putString("down_path", "Error");
					mainHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
			}
		}

		/**
		 * Icon messages carry the whole UserInfo under userinfo, so the handler gets the profile
		 * together with the image result.
		 */
		private Message createIconMessage(UserInfo userInfo) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.DOWNIMAGE;
			msg.setData(new Bundle());
			msg.getData().putSerializable("userinfo", userInfo);
			return msg;
		}

		@Override
		public void onIOException(IOException e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

		@Override
		public void onError(WeiboException e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

	}

	private class LoginThread extends BaseThread {

		@Override
		protected void process(Message msg) throws Exception {
			threadType = LoginActivityHandler.FROM_LOGIN;
			msg.setTarget(mainHandler);
			// The user and the result of LoginGooke are both sent in the message for FROM_LOGIN.
			msg.getData().putSerializable("userinfo", loginUser);
			msg.getData().putSerializable("return", dataGettor.LoginGooke(loginUser));
		}

		@Override
		protected void onException(Message msg, Exception e) {
			mainHandler.sendMessage(createMicroBlogLoginFailMessage(e));
		}

	}

	/**
	 * Shared failure message with what set to LOGINFAIL and the exception under key e. This works
	 * because every Throwable is Serializable.
	 */
	private Message createMicroBlogLoginFailMessage(Exception e) {
		Message msg = mainHandler.obtainMessage();
		msg.what = Utils.LOGINFAIL;
		msg.setData(new Bundle());
		msg.getData().putSerializable("e", e);
		return msg;
	}

	/**
	 * Returns an unstarted AuthThread. From the bundle it reads only access_token and expires_in.
	 */
	public Thread sinaMicroBlogLoginThread(Bundle authBundle) {
		AuthThread thread = new AuthThread();
		thread.authBundle = authBundle;
		return thread;
	}

	public Thread CreateLoginThread(UserInfo userInfo) {
		LoginThread thread = new LoginThread();
		thread.loginUser = userInfo;
		return thread;
	}

}
