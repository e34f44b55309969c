/*
 * Pairs a NativeOrderContent with the Owner contact details for one order submission; both
 * references stay null until their setters are called.
 */
package com.privavex.request;

public class NativeOrderRequest {

	/**
	 * 订单内容
	 */
	private NativeOrderContent ordercontent;
	/**
	 * 订单联系人信息
	 */
	private Owner owner;
	
	public NativeOrderContent getOrdercontent() {
		return ordercontent;
	}
	public void setOrdercontent(NativeOrderContent ordercontent) {
		this.ordercontent = ordercontent;
	}
	public Owner getOwner() {
		return owner;
	}
	public void setOwner(Owner owner) {
		this.owner = owner;
	}
	
}
