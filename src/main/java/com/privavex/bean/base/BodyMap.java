/*
 * Typed payload plus an integer error code and message; the three are set independently, and
 * nothing here ties erro to whether success is filled.
 */
package com.privavex.bean.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BodyMap<T> implements Parcelable {

	/**
	 * 返回数据正文信息
	 */
	private T success;
	/**
	 * 错误代码，返回200表示成功
	 */
	private int erro;
	/**
	 * 如果有错误将返回错误信息
	 */
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public T getSuccess() {
		return success;
	}

	public void setSuccess(T success) {
		this.success = success;
	}

	public int getErro() {
		return erro;
	}

	public void setErro(int erro) {
		this.erro = erro;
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
