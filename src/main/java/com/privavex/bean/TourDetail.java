/*
 * Holds the full record for one tour: title, days, two float prices, feature text, start and end
 * regions, trip type, agency id and name, booking lead time, a list of gallery entries, a nested
 * Contacts object and cost and booking notices. Getters and setters pass values through unchanged,
 * and the class implements Android's Parcelable interface beside afinal's @Id key.
 */
package com.privavex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.tsz.afinal.annotation.sqlite.Id;

public class TourDetail implements Parcelable {
	
	/**
	 * Key column named finalId for afinal's SQLite mapping; id is a separate data field.
	 */
	@Id(column = "finalId") private int finalId;
	/**
	 * tour_price and tourprice are two independent float fields, and setting one does not change
	 * the other.
	 */
	public float getTour_price() {
		return tour_price;
	}
	public void setTour_price(float tour_price) {
		this.tour_price = tour_price;
	}
	public int getFinalId() {
		return finalId;
	}
	public void setFinalId(int finalId) {
		this.finalId = finalId;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTourtitle() {
		return tourtitle;
	}
	public void setTourtitle(String tourtitle) {
		this.tourtitle = tourtitle;
	}
	public int getTourdays() {
		return tourdays;
	}
	public void setTourdays(int tourdays) {
		this.tourdays = tourdays;
	}
	public float getTourprice() {
		return tourprice;
	}
	public void setTourprice(float tourprice) {
		this.tourprice = tourprice;
	}
	public String getTourfeature() {
		return tourfeature;
	}
	public void setTourfeature(String tourfeature) {
		this.tourfeature = tourfeature;
	}
	public String getStartregion() {
		return startregion;
	}
	public void setStartregion(String startregion) {
		this.startregion = startregion;
	}
	public String getEndregion() {
		return endregion;
	}
	public void setEndregion(String endregion) {
		this.endregion = endregion;
	}
	public int getTriptype() {
		return triptype;
	}
	public void setTriptype(int triptype) {
		this.triptype = triptype;
	}
	public int getCorpid() {
		return corpid;
	}
	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}
	public String getCorpname() {
		return corpname;
	}
	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}
	public int getAheadtime() {
		return aheadtime;
	}
	public void setAheadtime(int aheadtime) {
		this.aheadtime = aheadtime;
	}
	/**
	 * A list here, where Tour keeps its gallery as one String; the list is returned and stored by
	 * reference, not copied.
	 */
	public ArrayList<String> getTourgallery() {
		return tourgallery;
	}
	public void setTourgallery(ArrayList<String> tourgallery) {
		this.tourgallery = tourgallery;
	}
	public Contacts getContacts() {
		return contacts;
	}
	/**
	 * Stores the given Contacts reference, so later edits through getContacts show up in this
	 * object.
	 */
	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}
	private int id;
	private String tourtitle;
	private int tourdays;
	private float tourprice;
	private String tourfeature;
	private String startregion;
	private String endregion;
	private int triptype;
	private int corpid;
	private String corpname;
	private int aheadtime;
	private float tour_price;
	private ArrayList<String> tourgallery;
	private Contacts contacts;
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
	public String getCostnotice() {
		return costnotice;
	}
	public void setCostnotice(String costnotice) {
		this.costnotice = costnotice;
	}
	public String getBooknotice() {
		return booknotice;
	}
	public void setBooknotice(String booknotice) {
		this.booknotice = booknotice;
	}
	/**
	 * Cost and booking notices are free text with no length or null check.
	 */
	private String costnotice;
	private String booknotice;

}
