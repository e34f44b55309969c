/*
 * Plain bean for a guide in a list: id, name, region, short description, price, tags, gender and
 * avatar, with getters and setters only.
 */
package com.privavex.bean;

import java.util.ArrayList;

/**
 * A local guide as the guide lists show it.
 */
public class Native {

	private int guideid;
	private String guidename;
	private String region_name;
	private String guidedesc;
	/**
	 * A float, so a price with a fraction is kept.
	 */
	private float price;
	/**
	 * Null until set.
	 */
	private ArrayList<String> tags;
	private int gender;
	/**
	 * Address of the avatar image.
	 */
	private String avatar;

	public int getGuideid() {
		return guideid;
	}

	public void setGuideid(int guideid) {
		this.guideid = guideid;
	}

	public String getGuidename() {
		return guidename;
	}

	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getGuidedesc() {
		return guidedesc;
	}

	public void setGuidedesc(String guidedesc) {
		this.guidedesc = guidedesc;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
