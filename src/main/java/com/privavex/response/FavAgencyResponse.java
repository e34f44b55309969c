/*
 * Wraps a single list of Agency records, favoritecorplist, with no count field; the list stays
 * null until set.
 */
package com.privavex.response;

import com.privavex.bean.Agency;

import java.util.ArrayList;

public class FavAgencyResponse {

	private ArrayList<Agency> favoritecorplist;

	public ArrayList<Agency> getFavoritecorplist() {
		return favoritecorplist;
	}

	public void setFavoritecorplist(ArrayList<Agency> favoritecorplist) {
		this.favoritecorplist = favoritecorplist;
	}
}
