/*
 * Wrapper for the tour list answer, holding the tours in a list that is null until set.
 */
package com.privavex.response;

import com.privavex.bean.Tour;

import java.util.ArrayList;

/**
 * A page of tours.
 */
public class TourListResponse {

	private ArrayList<Tour> tourlist;

	public ArrayList<Tour> getTourlist() {
		return tourlist;
	}

	public void setTourlist(ArrayList<Tour> tourlist) {
		this.tourlist = tourlist;
	}
}
