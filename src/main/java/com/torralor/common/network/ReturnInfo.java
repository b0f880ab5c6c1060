/*
 * Holds the backend's reply to a posted request: an error number and message plus three vote
 * counts, filled in by Gson from JSON. The percentage methods turn those counts into display
 * strings.
 */
package com.torralor.common.network;

import java.io.Serializable;

/**
 * 后台返回值
 */

public class ReturnInfo implements Serializable{
	private String errorno;
	private String errormsg;
	/**
	 * up, equal and down are counts; each percentage method divides one of them by their sum.
	 */
	private int up;
	private int equal;
	private int down;
	public String getErrorno() {
		return errorno;
	}
	public void setErrorno(String errorno) {
		this.errorno = errorno;
	}
	public String getErrormsg() {
		return errormsg;
	}
	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
	public int getUp() {
		return up;
	}
	public void setUp(int up) {
		this.up = up;
	}
	public int getEqual() {
		return equal;
	}
	public void setEqual(int equal) {
		this.equal = equal;
	}
	public int getDown() {
		return down;
	}
	public void setDown(int down) {
		this.down = down;
	}
	public String getUpPercent(){
		// When all three counts are zero, the method returns an empty string instead of dividing
		// by zero.
		int all = this.up + this.equal + this.down;
		String temp = "";
		if(all > 0){
			double percent = (double)this.up / all * 100.00;
			// Casting to int truncates rather than rounds. For example, counts 1, 1, 1 give 33.33,
			// shown as "33%", so the three percentages can add up to less than 100.
			temp = (int)percent + "%";
		}
		return temp;
	}
	public String getEqualPercent(){
		int all = this.up + this.equal + this.down;
		String temp = "";
		if(all > 0){
			double percent = (double)this.equal / all * 100.00;
			temp = (int)percent + "%";
		}
		return temp;
	}
	public String getDownPercent(){
		int all = this.up + this.equal + this.down;
		String temp = "";
		if(all > 0){
			double percent = (double)this.down / all * 100.00;
			temp = (int)percent + "%";
		}
		return temp;
	}
	@Override
	public String toString() {
		return "ReturnInfo{" +
				"errorno='" + errorno + '\'' +
				", errormsg='" + errormsg + '\'' +
				", up=" + up +
				", equal=" + equal +
				", down=" + down +
				'}';
	}
}
