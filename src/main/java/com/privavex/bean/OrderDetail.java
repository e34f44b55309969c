/*
 * Gathers everything shown for one order: its ids and serial, the goods with title, type and start
 * region, the agency name, booking dates, headcounts, a nested price object and two nested contact
 * objects. Nothing is derived; each getter returns the field as last set, so dates stay strings
 * and counts stay ints. The nested GoodsPrice, OrderContact and Contacts objects are held by
 * reference, so edits made through a getter's result change this detail too.
 */
package com.privavex.bean;

public class OrderDetail {
/**
 * Adult and child counts are kept apart in adultnum and childnum; no method here multiplies them
 * by goodsprice, so no total is computed in this class.
 */
private int adultnum;
/**
 * Start and end dates are plain strings with no format check, and the enddate field further down
 * is separate from orderenddate and not kept in step with it.
 */
private String orderstartdate;
private String orderenddate;
private String corpname;
private int aheadtime;
private int tourdays;
private int orderstatus;
/**
 * Typed OrderContact, while the contacts field below is Contacts; the two are independent, and
 * setting one leaves the other as it was.
 */
private OrderContact ordercontacts;
/**
 * An int flag rather than a boolean, and its values are not checked here.
 */
private int iscancomment;

public int getOrderstatus() {
	return orderstatus;
}

public void setOrderstatus(int orderstatus) {
	this.orderstatus = orderstatus;
}

public OrderContact getOrdercontacts() {
	return ordercontacts;
}

public void setOrdercontacts(OrderContact ordercontacts) {
	this.ordercontacts = ordercontacts;
}

public int getBookdays() {
	return bookdays;
}

public void setBookdays(int bookdays) {
	this.bookdays = bookdays;
}

/**
 * Separate from tourdays and aheadtime; no method ties the three together.
 */
private int bookdays;
public GoodsPrice getGoodsprice() {
	return goodsprice;
}

public void setGoodsprice(GoodsPrice goodsprice) {
	this.goodsprice = goodsprice;
}

private GoodsPrice goodsprice;
public int getAdultnum() {
	return adultnum;
}

public void setAdultnum(int adultnum) {
	this.adultnum = adultnum;
}

public String getGoodstitle() {
	return goodstitle;
}

public void setGoodstitle(String goodstitle) {
	this.goodstitle = goodstitle;
}

public String getStartregion() {
	return startregion;
}

public void setStartregion(String startregion) {
	this.startregion = startregion;
}

public int getUserid() {
	return userid;
}

public void setUserid(int userid) {
	this.userid = userid;
}

public int getTriptype() {
	return triptype;
}

public void setTriptype(int triptype) {
	this.triptype = triptype;
}

public String getCorpname() {
	return corpname;
}

public void setCorpname(String corpname) {
	this.corpname = corpname;
}

public String getOrderstartdate() {
	return orderstartdate;
}

public void setOrderstartdate(String orderstartdate) {
	this.orderstartdate = orderstartdate;
}

public String getOrderenddate() {
	return orderenddate;
}

public void setOrderenddate(String orderenddate) {
	this.orderenddate = orderenddate;
}

public int getOrderamount() {
	return orderamount;
}

public void setOrderamount(int orderamount) {
	this.orderamount = orderamount;
}

public int getAheadtime() {
	return aheadtime;
}

public void setAheadtime(int aheadtime) {
	this.aheadtime = aheadtime;
}

public int getTourdays() {
	return tourdays;
}

public void setTourdays(int tourdays) {
	this.tourdays = tourdays;
}

public int getClientid() {
	return clientid;
}

public void setClientid(int clientid) {
	this.clientid = clientid;
}

public String getOrdersn() {
	return ordersn;
}

public void setOrdersn(String ordersn) {
	this.ordersn = ordersn;
}

public String getAddtime() {
	return addtime;
}

public void setAddtime(String addtime) {
	this.addtime = addtime;
}

public int getGoodsid() {
	return goodsid;
}

public void setGoodsid(int goodsid) {
	this.goodsid = goodsid;
}

public int getGoodstype() {
	return goodstype;
}

public void setGoodstype(int goodstype) {
	this.goodstype = goodstype;
}

public int getChildnum() {
	return childnum;
}

public void setChildnum(int childnum) {
	this.childnum = childnum;
}

public int getOrderid() {
	return orderid;
}

public void setOrderid(int orderid) {
	this.orderid = orderid;
}

public String getEnddate() {
	return enddate;
}

public void setEnddate(String enddate) {
	this.enddate = enddate;
}

public Contacts getContacts() {
	return contacts;
}

public void setContacts(Contacts contacts) {
	this.contacts = contacts;
}

public int getIscancomment() {
	return iscancomment;
}

public void setIscancomment(int iscancomment) {
	this.iscancomment = iscancomment;
}

private Contacts contacts;
private String ordersn;
private String goodstitle;
private String startregion;
private int orderamount;
private int userid;
private int triptype;
private int clientid;
private String addtime;
private int goodsid;
private int goodstype;
private int childnum;
private int orderid;
private String enddate;

}
