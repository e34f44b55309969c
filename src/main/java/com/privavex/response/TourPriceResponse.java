/*
 * Wraps a single list of TourPrice records, dateprice, which stays null until set.
 */
package com.privavex.response;

import com.privavex.bean.TourPrice;

import java.util.ArrayList;

public class TourPriceResponse {

	private ArrayList<TourPrice> dateprice;

	public ArrayList<TourPrice> getDateprice() {
		return dateprice;
	}

	public void setDateprice(ArrayList<TourPrice> dateprice) {
		this.dateprice = dateprice;
	}
}
