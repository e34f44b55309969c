/*
 * Wraps a single list of Region records, locateregionlist, which stays null until its setter is
 * called.
 */
package com.privavex.response;

import com.privavex.bean.Region;

import java.util.ArrayList;

public class EndCityResponse {

	private ArrayList<Region> locateregionlist;

	public ArrayList<Region> getLocateregionlist() {
		return locateregionlist;
	}

	public void setLocateregionlist(ArrayList<Region> locateregionlist) {
		this.locateregionlist = locateregionlist;
	}
}
