/*
 * Plain bean for a home topic: the server's id, a title, a brief text and an image URL. It carries
 * two ids: finalId, which FinalDb assigns to the local row, and id, the server's. They must not be
 * mixed up, because a stored row's finalId need not equal its id.
 */
package com.privavex.bean;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A home page topic. Stored in the local database (FinalDb) under its own key finalId.
 */
public class Topic {

	/**
	 * Key column of the local table, assigned by the database.
	 */
	@Id(column = "finalId") private int finalId;
	/**
	 * The server's topic id.
	 */
	private int id;
	private String title;
	private String brief;
	private String imageurl;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
