/*
 * Plain bean for a saved person: an id, a name, a contact number, and an identity document given
 * as a type code plus its number. The same class serves as the tourist list of an order request.
 */
package com.privavex.bean;

/**
 * One of the user's contacts (a tourist or an order contact).
 */
public class Staff {

	private int id;
	private String name;
	private String contactnumber;
	/**
	 * 1 = 身份证, 2 = 护照, 3 = 港澳通行证, 4 = 台湾通行证 (see Utils.getIdentityType).
	 */
	private int identitytype;
	/**
	 * Number of the document that identitytype names.
	 */
	private String identityid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactnumber() {
		return contactnumber;
	}

	public void setContactnumber(String contactnumber) {
		this.contactnumber = contactnumber;
	}

	public int getIdentitytype() {
		return identitytype;
	}

	public void setIdentitytype(int identitytype) {
		this.identitytype = identitytype;
	}

	public String getIdentityid() {
		return identityid;
	}

	public void setIdentityid(String identityid) {
		this.identityid = identityid;
	}
}
