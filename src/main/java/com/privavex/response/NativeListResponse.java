/*
 * Holds a list of Native records and recordcount; the two are set separately and nothing here
 * checks that the count matches the list's size.
 */
package com.privavex.response;

import com.privavex.bean.Native;

import java.util.ArrayList;

public class NativeListResponse {

	private ArrayList<Native> guidelist;
	private int recordcount;

	public int getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}

	public ArrayList<Native> getGuidelist() {
		return guidelist;
	}

	public void setGuidelist(ArrayList<Native> guidelist) {
		this.guidelist = guidelist;
	}
}
