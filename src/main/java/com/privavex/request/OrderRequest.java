/*
 * Plain holder of the three parts of a tour order, each null until its setter is called. The
 * tourists reuse Staff, the bean for a saved person.
 */
package com.privavex.request;

import com.privavex.bean.Staff;

import java.util.ArrayList;

/**
 * A tour order as sent (as JSON) to the server.
 */
public class OrderRequest {

	/**
	 * 订单内容
	 */
	private OrderContent ordercontent;
	/**
	 * 订单联系人信息
	 */
	private Owner owner;
	/**
	 * 游客
	 */
	private ArrayList<Staff> staff;

	public OrderContent getOrdercontent() {
		return ordercontent;
	}

	public void setOrdercontent(OrderContent ordercontent) {
		this.ordercontent = ordercontent;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public ArrayList<Staff> getStaff() {
		return staff;
	}

	public void setStaff(ArrayList<Staff> staff) {
		this.staff = staff;
	}
}
