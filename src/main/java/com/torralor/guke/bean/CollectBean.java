/*
 * Holds one record with a name and code, chart image URLs with matching local paths,
 * price-movement numbers, an optional list of WeiBoBean posts and a local isDelete flag. It can
 * move between components through Java serialization or an Android Parcel. writeToParcel writes
 * every field in a fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR is what the platform calls to rebuild objects or arrays. The nested posts travel inside
 * the same parcel, each element writing itself through its own writeToParcel.
 */
package com.torralor.guke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class CollectBean implements Serializable, Parcelable {

	private int point;
	private int fid;
	private int sort;
	private String name;
	private String code;
	private int id;
	private String quotationPicUrl;
	private String quotationPicPath;
	private String dayKPicUrl;
	private String dayKPicPath;
	private String weekKPicUrl;
	private String weekKpicPath;
	private String monthKPicUrl;
	private String monthKPicPath;
	private String exchange;
	private String statusId;
	private String statusContent;
	private int commentCount;
	private double updnrate;
	private double updan;
	private int suspension;
	private double prise;
	private List<WeiBoBean> list;
	/**
	 * Starts false from both constructors: the no-argument constructor keeps this initializer,
	 * while the Parcel constructor overwrites it with the parcelled value.
	 */
	private boolean isDelete = false;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuotationPicUrl() {
		return quotationPicUrl;
	}

	public void setQuotationPicUrl(String quotationPicUrl) {
		this.quotationPicUrl = quotationPicUrl;
	}

	public String getQuotationPicPath() {
		return quotationPicPath;
	}

	public void setQuotationPicPath(String quotationPicPath) {
		this.quotationPicPath = quotationPicPath;
	}

	public String getDayKPicUrl() {
		return dayKPicUrl;
	}

	public void setDayKPicUrl(String dayKPicUrl) {
		this.dayKPicUrl = dayKPicUrl;
	}

	public String getDayKPicPath() {
		return dayKPicPath;
	}

	public void setDayKPicPath(String dayKPicPath) {
		this.dayKPicPath = dayKPicPath;
	}

	public String getWeekKPicUrl() {
		return weekKPicUrl;
	}

	public void setWeekKPicUrl(String weekKPicUrl) {
		this.weekKPicUrl = weekKPicUrl;
	}

	public String getWeekKpicPath() {
		return weekKpicPath;
	}

	public void setWeekKpicPath(String weekKpicPath) {
		this.weekKpicPath = weekKpicPath;
	}

	public String getMonthKPicUrl() {
		return monthKPicUrl;
	}

	public void setMonthKPicUrl(String monthKPicUrl) {
		this.monthKPicUrl = monthKPicUrl;
	}

	public String getMonthKPicPath() {
		return monthKPicPath;
	}

	public void setMonthKPicPath(String monthKPicPath) {
		this.monthKPicPath = monthKPicPath;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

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

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public double getUpdnrate() {
		return updnrate;
	}

	public void setUpdnrate(double updnrate) {
		this.updnrate = updnrate;
	}

	public double getUpdan() {
		return updan;
	}

	public void setUpdan(double updan) {
		this.updan = updan;
	}

	public int getSuspension() {
		return suspension;
	}

	public void setSuspension(int suspension) {
		this.suspension = suspension;
	}

	public double getPrise() {
		return prise;
	}

	public void setPrise(double prise) {
		this.prise = prise;
	}

	public List<WeiBoBean> getList() {
		return list;
	}

	public void setList(List<WeiBoBean> list) {
		this.list = list;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	@Override
	public String toString() {
		// list expands through List.toString, so each WeiBoBean and, in turn, each of its
		// CommentBeans adds its own text, which makes the string long for records with many posts.
		return "CollectBean{" +
				"point=" + point +
				", fid=" + fid +
				", sort=" + sort +
				", name='" + name + '\'' +
				", code='" + code + '\'' +
				", id=" + id +
				", quotationPicUrl='" + quotationPicUrl + '\'' +
				", quotationPicPath='" + quotationPicPath + '\'' +
				", dayKPicUrl='" + dayKPicUrl + '\'' +
				", dayKPicPath='" + dayKPicPath + '\'' +
				", weekKPicUrl='" + weekKPicUrl + '\'' +
				", weekKpicPath='" + weekKpicPath + '\'' +
				", monthKPicUrl='" + monthKPicUrl + '\'' +
				", monthKPicPath='" + monthKPicPath + '\'' +
				", exchange='" + exchange + '\'' +
				", statusId='" + statusId + '\'' +
				", statusContent='" + statusContent + '\'' +
				", commentCount=" + commentCount +
				", updnrate=" + updnrate +
				", updan=" + updan +
				", suspension=" + suspension +
				", prise=" + prise +
				", list=" + list +
				", isDelete=" + isDelete +
				'}';
	}

	/**
	 * Zero means the flattened data carries no file descriptors, and none of the written fields
	 * are descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format. The Parcel constructor must read the same types in
		// the same sequence, so adding or moving a field means changing both methods together, or
		// every later read lands on the wrong bytes.
		dest.writeInt(point);
		dest.writeInt(fid);
		dest.writeInt(sort);
		dest.writeString(name);
		dest.writeString(code);
		dest.writeInt(id);
		dest.writeString(quotationPicUrl);
		dest.writeString(quotationPicPath);
		dest.writeString(dayKPicUrl);
		dest.writeString(dayKPicPath);
		dest.writeString(weekKPicUrl);
		dest.writeString(weekKpicPath);
		dest.writeString(monthKPicUrl);
		dest.writeString(monthKPicPath);
		dest.writeString(exchange);
		dest.writeString(statusId);
		dest.writeString(statusContent);
		dest.writeInt(commentCount);
		dest.writeDouble(updnrate);
		dest.writeDouble(updan);
		dest.writeInt(suspension);
		dest.writeDouble(prise);
		// writeList stores each element together with its class so the reader can rebuild
		// WeiBoBean items, and a null list is recorded as null.
		dest.writeList(list);
		// The single boolean goes out as a one-element array, so the reader must supply an array
		// of length one, as the constructor does, or the read fails.
		dest.writeBooleanArray(new boolean[]{isDelete});
	}

	/**
	 * This constructor is kept explicit because declaring the Parcel constructor removes Java's
	 * implicit no-argument one. It leaves every field at its default, with list null.
	 */
	public CollectBean() {
	}

	/**
	 * CREATOR uses this constructor, and it expects the parcel's read position to sit at the start
	 * of data written by writeToParcel.
	 */
	public CollectBean(Parcel in) {
		point = in.readInt();
		fid = in.readInt();
		sort = in.readInt();
		name = in.readString();
		code = in.readString();
		id = in.readInt();
		quotationPicUrl = in.readString();
		quotationPicPath = in.readString();
		dayKPicUrl = in.readString();
		dayKPicPath = in.readString();
		weekKPicUrl = in.readString();
		weekKpicPath = in.readString();
		monthKPicUrl = in.readString();
		monthKPicPath = in.readString();
		exchange = in.readString();
		statusId = in.readString();
		statusContent = in.readString();
		commentCount = in.readInt();
		updnrate = in.readDouble();
		updan = in.readDouble();
		suspension = in.readInt();
		prise = in.readDouble();
		// yields null when a null list was written
		list = in.readArrayList(Thread.currentThread().getContextClassLoader());
		// The array is sized one to match the one-element array written for isDelete, and the read
		// fills it in place.
		boolean[] data = new boolean[1];
		in.readBooleanArray(data);
		isDelete = data[0];
	}

	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so renaming it
	 * breaks reading.
	 */
	public static final Parcelable.Creator CREATOR = new Creator();

	/**
	 * The creator is untyped, so createFromParcel hands back Object and callers cast it to
	 * CollectBean. newArray still builds a typed array, so arrays read from a parcel have
	 * CollectBean as their component type.
	 */
	private static class Creator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel source) {
			return new CollectBean(source);
		}

		@Override
		public Object[] newArray(int size) {
			return new CollectBean[size];
		}
	}
}
