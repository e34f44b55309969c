/*
 * Wrapper for the order detail answer, holding a single OrderDetail that is null until set.
 */
package com.privavex.response;

import com.privavex.bean.OrderDetail;

/**
 * One order's details.
 */
public class OrderDetailResponse {

	private OrderDetail orderdetail;

	public OrderDetail getOrderdetail() {
		return orderdetail;
	}

	public void setOrderdetail(OrderDetail orderdetail) {
		this.orderdetail = orderdetail;
	}
}
