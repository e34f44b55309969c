/*
 * Plain bean for one carousel entry. It holds the id, name and image of the item it points to, a
 * type that tells a guide from a tour, and a start city. It has getters and setters only, and
 * finalId is left to the database.
 */
package com.privavex.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * An item of a carousel: a tour, or a guide when itemtype is 4. Home's items are stored in the
 * local database (FinalDb) under their own key finalId.
 */
public class HomeCarousel {

	/**
	 * Key column of the local table, assigned by the database.
	 */
	@Id(column = "finalId") private int finalId;
	/**
	 * Id of the tour or the guide; itemtype says which one.
	 */
	private int itemid;
	private String itemname;
	private String itemimage;
	/**
	 * 4 = guide, otherwise a tour.
	 */
	private int itemtype;
	/**
	 * Start city, may be empty.
	 */
	private String region_name;

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public String getItemimage() {
		return itemimage;
	}

	public void setItemimage(String itemimage) {
		this.itemimage = itemimage;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
