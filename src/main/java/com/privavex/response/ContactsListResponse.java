/*
 * Holds a list of Staff records and recordcount; the count is kept apart from the list and is not
 * compared with its size.
 */
package com.privavex.response;

import com.privavex.bean.Staff;

import java.util.ArrayList;

public class ContactsListResponse {

	private ArrayList<Staff> stafflist;

	private int recordcount;

	public ArrayList<Staff> getStafflist() {
		return stafflist;
	}

	public void setStafflist(ArrayList<Staff> stafflist) {
		this.stafflist = stafflist;
	}

	public int getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}
}
