/*
 * Plain bean with the name and mobile number of the person to contact about an order, both as
 * strings.
 */
package com.privavex.bean;

/**
 * The contact person of an order.
 */
public class OrderContact {

	private String ownername;
	private String ownermobile;

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getOwnermobile() {
		return ownermobile;
	}

	public void setOwnermobile(String ownermobile) {
		this.ownermobile = ownermobile;
	}
}
