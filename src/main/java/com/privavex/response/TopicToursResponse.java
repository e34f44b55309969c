/*
 * Wraps a single list of Tour records named itemlist, with no count field.
 */
package com.privavex.response;

import com.privavex.bean.Tour;

import java.util.ArrayList;

public class TopicToursResponse {

	private ArrayList<Tour> itemlist;

	public ArrayList<Tour> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<Tour> itemlist) {
		this.itemlist = itemlist;
	}
}
