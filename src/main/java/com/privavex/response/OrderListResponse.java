/*
 * Wrapper for the order list answer; orderlist is null until set, so check it before iterating.
 */
package com.privavex.response;

import com.privavex.bean.Order;

import java.util.ArrayList;

/**
 * A page of the user's orders.
 */
public class OrderListResponse {

	private ArrayList<Order> orderlist;

	public ArrayList<Order> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<Order> orderlist) {
		this.orderlist = orderlist;
	}
}
