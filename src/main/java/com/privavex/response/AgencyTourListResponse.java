/*
 * Holds a list of Tour records for one agency plus itemcount; the count is stored separately and
 * never checked against the list's size.
 */
package com.privavex.response;

import com.privavex.bean.Tour;

import java.util.ArrayList;

public class AgencyTourListResponse {

	private ArrayList<Tour> tourbycorp;
	private int itemcount;

	public ArrayList<Tour> getTourbycorp() {
		return tourbycorp;
	}

	public void setTourbycorp(ArrayList<Tour> tourbycorp) {
		this.tourbycorp = tourbycorp;
	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}
}
