/*
 * Plain bean for a guide's full profile: identity and avatar, gender, price, region and
 * description, licence number, years of work, contact details, service time and description, and
 * tags. The contact details are a nested Contacts object rather than flat fields. Every field is
 * null or 0 until its setter is called.
 */
package com.privavex.bean;

import java.util.ArrayList;

/**
 * A local guide's full details.
 */
public class NativeDetail {

	private int guideid;
	private String guidename;
	/**
	 * The guide's own mobile number, held apart from the tel inside contacts.
	 */
	private String mobile;
	private String avatar;
	/**
	 * 1 = female, otherwise male.
	 */
	private int gender;
	/**
	 * A float, so a price with a fraction is kept.
	 */
	private float price;
	private String region;
	private String guidedesc;
	/**
	 * Licence number as text.
	 */
	private String licensenumber;
	/**
	 * Years of work.
	 */
	private int workexp;
	/**
	 * Null until set, so check it for null before reading tel or qq through it.
	 */
	private Contacts contacts;
	private String servicetime;
	private String servicedesc;
	/**
	 * Tag strings; null until set.
	 */
	private ArrayList<String> tags;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getGuidedesc() {
		return guidedesc;
	}

	public void setGuidedesc(String guidedesc) {
		this.guidedesc = guidedesc;
	}

	public String getLicensenumber() {
		return licensenumber;
	}

	public void setLicensenumber(String licensenumber) {
		this.licensenumber = licensenumber;
	}

	public int getWorkexp() {
		return workexp;
	}

	public void setWorkexp(int workexp) {
		this.workexp = workexp;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}

	public String getServicetime() {
		return servicetime;
	}

	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}

	public String getServicedesc() {
		return servicedesc;
	}

	public void setServicedesc(String servicedesc) {
		this.servicedesc = servicedesc;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
}
