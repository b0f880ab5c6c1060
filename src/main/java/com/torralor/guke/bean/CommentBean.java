/*
 * Holds one comment's id, text, cid, author nick, icon URL and local path, datetime text and a
 * local selection flag. It can cross component boundaries through Java serialization or an Android
 * Parcel. writeToParcel and the Parcel constructor mirror each other field by field, and CREATOR
 * rebuilds instances. WeiBoBean carries lists of these inside its own parcel, so they are also
 * rebuilt whenever a post is read back.
 */
package com.torralor.guke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CommentBean implements Serializable, Parcelable {

	private int commId;
	private String commContent;
	private String cid;
	private String commNick;
	private String commIconUrl;
	private String commIconPath;
	private String commDatetime;
	private boolean isSelect;

	public int getCommId() {
		return commId;
	}

	public void setCommId(int commId) {
		this.commId = commId;
	}

	public String getCommContent() {
		return commContent;
	}

	public void setCommContent(String commContent) {
		this.commContent = commContent;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCommNick() {
		return commNick;
	}

	public void setCommNick(String commNick) {
		this.commNick = commNick;
	}

	public String getCommIconUrl() {
		return commIconUrl;
	}

	public void setCommIconUrl(String commIconUrl) {
		this.commIconUrl = commIconUrl;
	}

	public String getCommIconPath() {
		return commIconPath;
	}

	public void setCommIconPath(String commIconPath) {
		this.commIconPath = commIconPath;
	}

	public String getCommDatetime() {
		return commDatetime;
	}

	public void setCommDatetime(String commDatetime) {
		this.commDatetime = commDatetime;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public String toString() {
		return "CommentBean{" +
				"commId=" + commId +
				", commContent='" + commContent + '\'' +
				", cid=" + cid +
				", commNick='" + commNick + '\'' +
				", commIconUrl='" + commIconUrl + '\'' +
				", commIconPath='" + commIconPath + '\'' +
				", commDatetime='" + commDatetime + '\'' +
				", isSelect=" + isSelect +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor exactly. Six strings follow the int,
		// and isSelect goes last as a one-element boolean array.
		dest.writeInt(commId);
		dest.writeString(commContent);
		dest.writeString(cid);
		dest.writeString(commNick);
		dest.writeString(commIconUrl);
		dest.writeString(commIconPath);
		dest.writeString(commDatetime);
		dest.writeBooleanArray(new boolean[]{isSelect});
	}

	public static final Parcelable.Creator CREATOR = new Creator();

	/**
	 * Android looks up the public static CREATOR to rebuild objects. This untyped creator returns
	 * Object, so callers cast, while newArray yields a real CommentBean array.
	 */
	private static class Creator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel source) {
			return new CommentBean(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new CommentBean[size];
		}
	}

	/**
	 * Kept explicit because the Parcel constructor suppresses Java's implicit no-argument
	 * constructor; all fields stay at their defaults.
	 */
	public CommentBean() {
	}

	public CommentBean(Parcel in) {
		commId = in.readInt();
		commContent = in.readString();
		cid = in.readString();
		commNick = in.readString();
		commIconUrl = in.readString();
		commIconPath = in.readString();
		commDatetime = in.readString();
		// Length one matches what writeToParcel wrote, and a different length makes the read fail.
		boolean[] data = new boolean[1];
		in.readBooleanArray(data);
		isSelect = data[0];
	}

}
