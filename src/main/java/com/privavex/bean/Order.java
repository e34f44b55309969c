/*
 * Summarizes one order as flat fields: ids for the order and goods, a serial string, the goods
 * title and type, an amount, and int codes for order, payment and comment state. Getters and
 * setters copy values in and out unchecked, and addtime stays text, so no date parsing happens
 * here.
 */
package com.privavex.bean;

public class Order {
private int goodsid;
private int orderstatus;
public int getOrderstatus() {
	return orderstatus;
}

public void setOrderstatus(int orderstatus) {
	this.orderstatus = orderstatus;
}

public String getAddtime() {
	return addtime;
}

public void setAddtime(String addtime) {
	this.addtime = addtime;
}

public String getOrdersn() {
	return ordersn;
}

public void setOrdersn(String ordersn) {
	this.ordersn = ordersn;
}

public int getGoodsid() {
	return goodsid;
}

public void setGoodsid(int goodsid) {
	this.goodsid = goodsid;
}

public int getPaystatus() {
	return paystatus;
}

public void setPaystatus(int paystatus) {
	this.paystatus = paystatus;
}

public String getGoodstitle() {
	return goodstitle;
}

public void setGoodstitle(String goodstitle) {
	this.goodstitle = goodstitle;
}

public int getGoodstype() {
	return goodstype;
}

public void setGoodstype(int goodstype) {
	this.goodstype = goodstype;
}

public int getIscommented() {
	return iscommented;
}

public void setIscommented(int iscommented) {
	this.iscommented = iscommented;
}

public int getOrderid() {
	return orderid;
}

public void setOrderid(int orderid) {
	this.orderid = orderid;
}

public int getOrderamount() {
	return orderamount;
}

public void setOrderamount(int orderamount) {
	this.orderamount = orderamount;
}

private String addtime;
private String ordersn;
private int paystatus;
private String goodstitle;
private int goodstype;
private int iscommented;
private int orderid;
/**
 * Held as an int, so it carries no fraction, unlike the float prices elsewhere in this package.
 */
private int orderamount;
}
