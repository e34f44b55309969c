/*
 * Holds a NativeDetail record and the isalreadyuserfavorite int flag, and declares Parcelable; the
 * fields stay null and zero until their setters run.
 */
package com.privavex.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.privavex.bean.NativeDetail;

public class NativeDetailResponse implements Parcelable {

	private NativeDetail guidedetail;
	private int isalreadyuserfavorite;

	public int getIsalreadyuserfavorite() {
		return isalreadyuserfavorite;
	}

	public void setIsalreadyuserfavorite(int isalreadyuserfavorite) {
		this.isalreadyuserfavorite = isalreadyuserfavorite;
	}

	public NativeDetail getGuidedetail() {
		return guidedetail;
	}

	public void setGuidedetail(NativeDetail guidedetail) {
		this.guidedetail = guidedetail;
	}

	/**
	 * Zero reports that the contents include no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
