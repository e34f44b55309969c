/*
 * Carries one tour's summary for lists and local storage: ids, title, a gallery kept as a single
 * string, an int type, a float price and a start region. Each field has a plain getter and setter,
 * and the class implements Android's Parcelable interface.
 */
package com.privavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Id;

public class Tour implements Parcelable {
	@Id(column = "finalId") private int finalId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFinalId() {
		return finalId;
	}

	public void setFinalId(int finalId) {
		this.finalId = finalId;
	}

	public int getTourid() {
		return tourid;
	}

	public void setTourid(int tourid) {
		this.tourid = tourid;
	}

	public String getTourtitle() {
		return tourtitle;
	}

	public void setTourtitle(String tourtitle) {
		this.tourtitle = tourtitle;
	}

	public String getTourgallery() {
		return tourgallery;
	}

	public int getTourtype() {
		return tourtype;
	}

	public void setTourtype(int tourtype) {
		this.tourtype = tourtype;
	}

	public void setTourgallery(String tourgallery) {
		this.tourgallery = tourgallery;
	}

	public float getTourprice() {
		return tourprice;
	}

	public void setTourprice(float tourprice) {
		this.tourprice = tourprice;
	}

	private int id;
	private int tourid;
	private String tourtitle;
	private String tourgallery;
	private int tourtype;
	private float tourprice;
	private String startregion;

	public String getStartregion() {
		return startregion;
	}

	public void setStartregion(String startregion) {
		this.startregion = startregion;
	}

	/**
	 * Returning 0 tells Android the contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

	}
}
