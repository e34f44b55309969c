/*
 * Plain bean for the order part of a guide booking: the number of people, the start and end dates
 * as text, and the guide's name.
 */
package com.privavex.request;

/**
 * The content of a guide order.
 */
public class NativeOrderContent {

	/**
	 * Number of people in the booking.
	 */
	private int usernum;
	private String startdate;
	private String enddate;
	private String guidename;

	public int getUsernum() {
		return usernum;
	}

	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getGuidename() {
		return guidename;
	}

	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}
}
