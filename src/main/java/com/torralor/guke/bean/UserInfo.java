/*
 * Plain holder of the user's Weibo profile, counts, token and push preferences, with only getters
 * and setters. It is Serializable with no declared serialVersionUID, so the default id depends on
 * the class's fields: adding or removing a field can make earlier serialized instances unreadable.
 * Every field must itself stay serializable.
 */
package com.torralor.guke.bean;

import java.io.Serializable;

/**
 * The logged-in Weibo user: profile, token and push settings. Saved by SettingsStore and passed
 * between screens in bundles.
 */
public class UserInfo implements Serializable {

	/**
	 * Both polling services read this user from SettingsStore and stop themselves when this id is
	 * null, so to them a null id means no logged-in user.
	 */
	private String userId;
	private String nickName;
	private String userName;
	private String gender;
	private String location;
	private String iconUrl;
	private String userUrl;
	private String description;
	/**
	 * The counts stay 0 until they are set.
	 */
	private int friends;
	private int statuses;
	private int favorites;
	private int comments;
	/**
	 * The token and expire are both plain strings, so nothing in this class compares expire with
	 * the clock. CheckAuthTask tests a token string against Weibo directly.
	 */
	private String access_token;
	private String expire;
	/**
	 * isPush and pushTime are kept as strings, so callers compare and parse them themselves.
	 */
	private String isPush;
	private String pushTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public int getStatuses() {
		return statuses;
	}

	public void setStatuses(int statuses) {
		this.statuses = statuses;
	}

	public int getFavorites() {
		return favorites;
	}

	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getIsPush() {
		return isPush;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
}
