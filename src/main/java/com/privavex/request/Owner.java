/*
 * Contact details for an order, used by NativeOrderRequest: owner name and mobile plus emcontact
 * and emmobile. Every field is a plain string with no format or presence check, so any value,
 * including null, passes through unchanged.
 */
package com.privavex.request;

public class Owner {

	private String emmobile;
	/**
	 * 订单联系人姓名
	 */
	private String ownername;
	/**
	 * 紧急联系人
	 */
	private String emcontact;
	/**
	 * 订单联系人电话
	 */
	private String ownermobile;

	public String getEmmobile() {
		return emmobile;
	}

	public void setEmmobile(String emmobile) {
		this.emmobile = emmobile;
	}

	public String getOwnername() {
		return ownername;
	}

	public void setOwnername(String ownername) {
		this.ownername = ownername;
	}

	public String getEmcontact() {
		return emcontact;
	}

	public void setEmcontact(String emcontact) {
		this.emcontact = emcontact;
	}

	public String getOwnermobile() {
		return ownermobile;
	}

	public void setOwnermobile(String ownermobile) {
		this.ownermobile = ownermobile;
	}
}
