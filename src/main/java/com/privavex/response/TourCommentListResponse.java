/*
 * Holds a list of Comment records and recordcount; the count is stored independently and is never
 * compared with the list's size.
 */
package com.privavex.response;

import com.privavex.bean.Comment;

import java.util.ArrayList;

public class TourCommentListResponse {

	private int recordcount;
	private ArrayList<Comment> tourcomment;

	public int getRecordcount() {
		return recordcount;
	}

	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}

	public ArrayList<Comment> getTourcomment() {
		return tourcomment;
	}

	public void setTourcomment(ArrayList<Comment> tourcomment) {
		this.tourcomment = tourcomment;
	}
}
