/*
 * Holds Staff records under itemlist plus recordcount; like ContactsListResponse it pairs a list
 * with an unchecked count, but its list field has a different name.
 */
package com.privavex.response;

import com.privavex.bean.Staff;

import java.util.ArrayList;

public class OrderContactsListResponse {

	private ArrayList<Staff> itemlist;

	private int recordcount;

	public ArrayList<Staff> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<Staff> itemlist) {
		this.itemlist = itemlist;
	}

	public int getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}
}
