/*
 * Wraps a single list of Tour records, favoritetourlist, with no count field; it stays null until
 * set.
 */
package com.privavex.response;

import com.privavex.bean.Tour;

import java.util.ArrayList;

public class FavToursResponse {

	private ArrayList<Tour> favoritetourlist;

	public ArrayList<Tour> getFavoritetourlist() {
		return favoritetourlist;
	}

	public void setFavoritetourlist(ArrayList<Tour> favoritetourlist) {
		this.favoritetourlist = favoritetourlist;
	}
}
