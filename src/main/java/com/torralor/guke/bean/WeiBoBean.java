/*
 * Holds one post: its id and text, the author's uid, nick and icon, comment and repost counts, a
 * datetime string, tmsgId, a like count, an int isLiked and a nested list of CommentBean. It can
 * pass through Java serialization or an Android Parcel. writeToParcel and the Parcel constructor
 * move the fields in one order, placing the three fields declared at the end of the class between
 * datetime and list. CREATOR rebuilds instances, and CollectBean nests lists of these inside its
 * own parcel.
 */
package com.torralor.guke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class WeiBoBean implements Serializable, Parcelable {
	private String statusId;
	private String statusContent;
	private int uid;
	private String nick;
	private String iconUrl;
	private String iconPath;
	private int commCount;
	private int repostCount;
	private String datetime;
	/**
	 * May be null, and null survives the parcel round trip, so code calling getList has to allow
	 * for it.
	 */
	private List<CommentBean> list;

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusContent() {
		return statusContent;
	}

	public void setStatusContent(String statusContent) {
		this.statusContent = statusContent;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getCommCount() {
		return commCount;
	}

	public void setCommCount(int commCount) {
		this.commCount = commCount;
	}

	public int getRepostCount() {
		return repostCount;
	}

	public void setRepostCount(int repostCount) {
		this.repostCount = repostCount;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public List<CommentBean> getList() {
		return list;
	}

	public void setList(List<CommentBean> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// Leaves out tmsgId, likeCount and isLiked, and list expands through each CommentBean's
		// toString.
		return "WeiBoBean{" +
				"statusId='" + statusId + '\'' +
				", statusContent='" + statusContent + '\'' +
				", uid=" + uid +
				", nick='" + nick + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", iconPath='" + iconPath + '\'' +
				", commCount=" + commCount +
				", repostCount=" + repostCount +
				", datetime='" + datetime + '\'' +
				", list=" + list +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(statusId);
		dest.writeString(statusContent);
		dest.writeInt(uid);
		dest.writeString(nick);
		dest.writeString(iconUrl);
		dest.writeString(iconPath);
		dest.writeInt(commCount);
		dest.writeInt(repostCount);
		// Stream position, not declaration order, is what counts here. tmsgId, likeCount and
		// isLiked go after datetime and before list, and the constructor reads them from the same
		// slots.
		dest.writeString(datetime);
		dest.writeString(tmsgId);
		dest.writeInt(likeCount);
		dest.writeInt(isLiked);
		// writeList records each CommentBean with its class so the reader can rebuild the items
		// with a class loader; a null list is written as null.
		dest.writeList(list);
	}

	public static final Parcelable.Creator CREATOR = new Creator();

	private static class Creator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel source) {
			return new WeiBoBean(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new WeiBoBean[size];
		}

	}

	/**
	 * Kept explicit because the Parcel constructor suppresses Java's implicit no-argument one;
	 * list stays null.
	 */
	public WeiBoBean() {
	}

	/**
	 * CREATOR calls this constructor, including when CollectBean reads back its list, since that
	 * list's elements are WeiBoBeans written with their class.
	 */
	public WeiBoBean(Parcel in) {
		statusId = in.readString();
		statusContent = in.readString();
		uid = in.readInt();
		nick = in.readString();
		iconUrl = in.readString();
		iconPath = in.readString();
		commCount = in.readInt();
		repostCount = in.readInt();
		datetime = in.readString();
		tmsgId = in.readString();
		likeCount = in.readInt();
		isLiked = in.readInt();
		// yields null when a null list was written
		list = in.readArrayList(Thread.currentThread().getContextClassLoader());
	}

	/** The app server's id of the post, sent with a comment or repost. */
	private String tmsgId;
	/**
	 * A plain count carried through the parcel as an int between tmsgId and isLiked.
	 */
	private int likeCount;
	/** 1 when the logged-in user likes the post. */
	private int isLiked;

	public String getTmsgId() {
		return tmsgId;
	}

	public void setTmsgId(String tmsgId) {
		this.tmsgId = tmsgId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

}
