/*
 * Plain holder for one order's traveller counts, start date and prices, filled by setters and read
 * back by getters.
 */
package com.privavex.request;

public class OrderContent {

	private int adultnum;
	/**
	 * Kept as a string; no date format is checked here.
	 */
	private String startdate;
	private int childnum;

	/**
	 * Stored as given; nothing here computes it from adultnum, childnum, adultprice and
	 * childprice, so the caller must keep it consistent with them.
	 */
	private float countprice;

	private float adultprice;
	private float childprice;

	public int getAdultnum() {
		return adultnum;
	}

	public void setAdultnum(int adultnum) {
		this.adultnum = adultnum;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public int getChildnum() {
		return childnum;
	}

	public void setChildnum(int childnum) {
		this.childnum = childnum;
	}

	public float getCountprice() {
		return countprice;
	}

	public void setCountprice(float countprice) {
		this.countprice = countprice;
	}

	public float getAdultprice() {
		return adultprice;
	}

	public void setAdultprice(float adultprice) {
		this.adultprice = adultprice;
	}

	public float getChildprice() {
		return childprice;
	}

	public void setChildprice(float childprice) {
		this.childprice = childprice;
	}
}
