/*
 * Holds one entry's id, code, name, four chart image URLs, a double closeP, a collect string and
 * an exchange string, with no nested objects. It can pass through Java serialization or an Android
 * Parcel. writeToParcel and the Parcel constructor move the ten fields in one shared order, and
 * CREATOR rebuilds single instances or typed arrays from a parcel.
 */
package com.torralor.guke.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GuKeBean implements Serializable,Parcelable {

	private int id;
	private String code;
	private String name;
	private String quotationPicUrl;
	private String dayKPicUrl;
	private String weekKPicUrl;
	private String monthKPicUrl;
	private double closeP;
	private String collect;
	private String exchange;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuotationPicUrl() {
		return quotationPicUrl;
	}

	public void setQuotationPicUrl(String quotationPicUrl) {
		this.quotationPicUrl = quotationPicUrl;
	}

	public String getDayKPicUrl() {
		return dayKPicUrl;
	}

	public void setDayKPicUrl(String dayKPicUrl) {
		this.dayKPicUrl = dayKPicUrl;
	}

	public String getWeekKPicUrl() {
		return weekKPicUrl;
	}

	public void setWeekKPicUrl(String weekKPicUrl) {
		this.weekKPicUrl = weekKPicUrl;
	}

	public String getMonthKPicUrl() {
		return monthKPicUrl;
	}

	public void setMonthKPicUrl(String monthKPicUrl) {
		this.monthKPicUrl = monthKPicUrl;
	}

	public double getCloseP() {
		return closeP;
	}

	public void setCloseP(double closeP) {
		this.closeP = closeP;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getExchange() {
		return exchange;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	
	@Override
	public String toString() {
		return "GuKeBean{" +
				"id=" + id +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", quotationPicUrl='" + quotationPicUrl + '\'' +
				", dayKPicUrl='" + dayKPicUrl + '\'' +
				", weekKPicUrl='" + weekKPicUrl + '\'' +
				", monthKPicUrl='" + monthKPicUrl + '\'' +
				", closeP=" + closeP +
				", collect='" + collect + '\'' +
				", exchange='" + exchange + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence is one int, six strings, one double, then two strings, and it is the exact
		// format the Parcel constructor expects. Reordering one side without the other shifts
		// every later field, for example reading closeP's bytes as the collect string.
		dest.writeInt(id);
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(quotationPicUrl);
		dest.writeString(dayKPicUrl);
		dest.writeString(weekKPicUrl);
		dest.writeString(monthKPicUrl);
		dest.writeDouble(closeP);
		dest.writeString(collect);
		dest.writeString(exchange);
	}

	/**
	 * Kept explicit because declaring the Parcel constructor removes Java's implicit no-argument
	 * one; every field starts at its default.
	 */
	public GuKeBean() {
	}

	/**
	 * Reads back in writeToParcel's order, and strings written as null come back as null.
	 */
	public GuKeBean(Parcel in) {
		id = in.readInt();
		code = in.readString();
		name = in.readString();
		quotationPicUrl = in.readString();
		dayKPicUrl = in.readString();
		weekKPicUrl = in.readString();
		monthKPicUrl = in.readString();
		closeP = in.readDouble();
		collect = in.readString();
		exchange = in.readString();
	}

	/**
	 * Android looks up this field by the name CREATOR when unparcelling; createFromParcel returns
	 * Object, so callers cast to GuKeBean.
	 */
	public static final Parcelable.Creator CREATOR = new Creator();

	private static class Creator implements Parcelable.Creator {

		@Override
		public Object createFromParcel(Parcel source) {
			return new GuKeBean(source);
		}

		@Override
		public Object[] newArray(int size) {
			// Builds a typed array so that arrays read from a parcel are GuKeBean[] rather than
			// Object[].
			return new GuKeBean[size];
		}
	}
}
