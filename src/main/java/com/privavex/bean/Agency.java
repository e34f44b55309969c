/*
 * Holds one agency record as plain mutable properties: an int id, name, address, license data, a
 * nested Contacts object, a username, a license image string and a recommendation flag kept as a
 * String. Each field has a matching getter and setter that do no checks, so nulls and any int
 * values pass through unchanged.
 */
package com.privavex.bean;

public class Agency {
	private int corpid;
	private String corpname;
	private String address;
	/**
	 * Stored as an int, unlike the String license fields; the shown code gives its values no
	 * meaning.
	 */
	private int licensescope;
	private String licensecode;
	/**
	 * Held by reference, so getContacts returns the same object setContacts stored and edits to it
	 * show through this Agency.
	 */
	private Contacts contacts;
	private String username ;
	private String licenseimage;
	/**
	 * A String rather than a boolean, so any text or null is accepted and callers must agree on
	 * its values.
	 */
	private String isrecommend ;
	public String getLicensecode() {
		return licensecode;
	}

	public void setLicensecode(String licensecode) {
		this.licensecode = licensecode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIsrecommend() {
		return isrecommend;
	}

	public String getLicenseimage() {
		return licenseimage;
	}

	public void setLicenseimage(String licenseimage) {
		this.licenseimage = licenseimage;
	}

	public void setIsrecommend(String isrecommend) {
		this.isrecommend = isrecommend;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLicensescope() {
		return licensescope;
	}

	public void setLicensescope(int licensescope) {
		this.licensescope = licensescope;
	}

	public String getLicensenumber() {
		return licensenumber;
	}

	public void setLicensenumber(String licensenumber) {
		this.licensenumber = licensenumber;
	}

	public int getVerifystatus() {
		return verifystatus;
	}

	public void setVerifystatus(int verifystatus) {
		this.verifystatus = verifystatus;
	}

	public String getCorpname() {
		return corpname;
	}

	public void setCorpname(String corpname) {
		this.corpname = corpname;
	}

	private String licensenumber;//营业执照编号
	private int verifystatus ;//认证状态
	
	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}
	
	
}
