/*
 * Holds descriptive text for one tour (booknotice, costnotice and tourfeature) along with its
 * tourid and a list of TourItinery entries. Every field is filled through its setter with no
 * validation, so the strings and list may be null and tourid stays 0 until set.
 */
package com.privavex.response;

import com.privavex.bean.TourItinery;

import java.util.ArrayList;

public class TourDescResponse {

	private String booknotice;
	private String costnotice;

	private String tourfeature;
	private int tourid;
	private ArrayList<TourItinery> touritinerylist;

	public String getCostnotice() {
		return costnotice;
	}

	public void setCostnotice(String costnotice) {
		this.costnotice = costnotice;
	}

	public String getTourfeature() {
		return tourfeature;
	}

	public void setTourfeature(String tourfeature) {
		this.tourfeature = tourfeature;
	}

	public String getBooknotice() {
		return booknotice;
	}

	public void setBooknotice(String booknotice) {
		this.booknotice = booknotice;
	}

	public int getTourid() {
		return tourid;
	}

	public void setTourid(int tourid) {
		this.tourid = tourid;
	}

	public ArrayList<TourItinery> getTouritinerylist() {
		return touritinerylist;
	}

	public void setTouritinerylist(ArrayList<TourItinery> touritinerylist) {
		this.touritinerylist = touritinerylist;
	}
}
