/*
 * Holds a list of Native records with recordcount; the count is set independently of the list, so
 * nothing here keeps it equal to the list's size.
 */
package com.privavex.response;

import com.privavex.bean.Native;

import java.util.ArrayList;

public class FavNativeResponse {

	private ArrayList<Native> favoriteguidelist;
	private int recordcount;

	public int getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}

	public ArrayList<Native> getFavoriteguidelist() {
		return favoriteguidelist;
	}

	public void setFavoriteguidelist(ArrayList<Native> favoriteguidelist) {
		this.favoriteguidelist = favoriteguidelist;
	}
}
