/*
 * Wraps a single list of Region records, regionlist, which stays null until set.
 */
package com.privavex.response;

import com.privavex.bean.Region;

import java.util.ArrayList;

public class StartCityResponse {

	private ArrayList<Region> regionlist;

	public ArrayList<Region> getRegionlist() {
		return regionlist;
	}

	public void setRegionlist(ArrayList<Region> regionlist) {
		this.regionlist = regionlist;
	}
}
