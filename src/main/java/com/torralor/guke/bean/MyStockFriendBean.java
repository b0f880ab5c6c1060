/*
 * Plain holder of a friend's id, name and follow state. Being Serializable lets it travel in a
 * Bundle or Intent extra.
 */
package com.torralor.guke.bean;

import java.io.Serializable;

/**
 * A user of the app seen as a friend: the friend's page, and a row of the new friends list.
 * isFriend is 1 when the logged-in user follows this friend.
 */
public class MyStockFriendBean implements Serializable {

	private String userId;
	private String name;
	/**
	 * NewFriendAdapter sets this to 1 after a follow succeeds. Any other value leaves the follow
	 * button enabled.
	 */
	private int isFriend;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}
}
