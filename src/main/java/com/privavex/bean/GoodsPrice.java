/*
 * Pairs a child price and an adult price as float values with plain getters and setters, neither
 * of them checked.
 */
package com.privavex.bean;

public class GoodsPrice {
private float childprice;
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
private float adultprice;
}
