/*
 * Carries one person through the invite flow. AttentionLoadTask fills id, nickName, iconUrl and
 * invitee from Weibo. FriendLoadTask then sends the ids and rewrites invitee from the server's
 * answer.
 */
package com.torralor.guke.bean;

import java.util.List;

/**
 * A person the user may invite or mention: a Weibo followee (id = Weibo uid) or a phone contact
 * (id = phone number).
 */
public class AttentionBean {

	/**
	 * FriendLoadTask uses this as the key when it looks up this person's state, and joins it with
	 * commas into its request.
	 */
	private String id;
	private String nickName;
	private String iconUrl;
	/** 0 = not invited, 1 = invited by the user, 2 = already uses the app */
	private int invitee;
	private List<String> phoneNumberList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getInvitee() {
		return invitee;
	}

	public void setInvitee(int invitee) {
		this.invitee = invitee;
	}

	public List<String> getPhoneNumberList() {
		return phoneNumberList;
	}

	public void setPhoneNumberList(List<String> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
	}
}
