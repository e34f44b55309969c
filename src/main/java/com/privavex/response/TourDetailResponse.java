/*
 * Holds a TourDetail record, the isalreadyuserfavorite int flag and a share string, and declares
 * Parcelable; fields stay null or zero until their setters run.
 */
package com.privavex.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.privavex.bean.TourDetail;

public class TourDetailResponse implements Parcelable {

	private TourDetail tourdetail;
	private int isalreadyuserfavorite;
	/**
	 * Plain string; its content is not parsed here.
	 */
	private String share;
	
	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public int getIsalreadyuserfavorite() {
		return isalreadyuserfavorite;
	}

	public void setIsalreadyuserfavorite(int isalreadyuserfavorite) {
		this.isalreadyuserfavorite = isalreadyuserfavorite;
	}

	public TourDetail getTourdetail() {
		return tourdetail;
	}

	public void setTourdetail(TourDetail tourdetail) {
		this.tourdetail = tourdetail;
	}

	/**
	 * Zero reports that the contents include no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
	}
}
