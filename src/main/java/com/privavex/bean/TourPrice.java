/*
 * Prices one day for children and adults, keeping the day as text plus a separate long time value.
 */
package com.privavex.bean;

import java.sql.Date;

public class TourPrice {
public float getChildprice() {
	return childprice;
}
public void setChildprice(float childprice) {
	this.childprice = childprice;
}
public float getAdultprice() {
	return adultprice;
}
public void setAdultprice(float adultprice) {
	this.adultprice = adultprice;
}
public String getData() {
	return data;
}
/**
 * Parses data on every call via java.sql.Date.valueOf, which takes only hyphenated year-month-day
 * text and throws IllegalArgumentException otherwise.
 */
public Date getDate() {
	return Date.valueOf(data) ;
}
public void setData(String data) {
	this.data = data;
}
public long getTime() {
	return time;
}
public void setTime(long time) {
	this.time = time;
}
private float childprice;
private float adultprice;
private String data ;
private long time ;
}
