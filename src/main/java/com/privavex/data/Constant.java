/*
 * Shared constants: a scope lookup table keyed by number and a list of identity document types.
 */
package com.privavex.data;

import android.annotation.SuppressLint;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class Constant {

	/**
	 * Keys 1 to 5 map to scope texts; get returns null for any other key.
	 */
	public static final HashMap<Integer, String> BUSINESS_SCOPE = new HashMap<Integer, String>();
	public static final String WECHAT_APPID = "YOUR_WECHAT_APPID";

	static {
		BUSINESS_SCOPE.put(1, "国内旅游业务");
		BUSINESS_SCOPE.put(2, "国内旅游业务、入境旅游业务");
		BUSINESS_SCOPE.put(3, "入境旅游业务、国内旅游业务、出境旅游业务");
		BUSINESS_SCOPE.put(4, "国内旅游业务、边境旅游业务");
		BUSINESS_SCOPE.put(5, "国内旅游业务、入境旅游业务、出境旅游业务、边境旅游业务");
	}

	/**
	 * Identity document types; valid indexes run 0 to 3.
	 */
	public static final String[] countries = {
		"身份证",
		"护照",
		"港澳通行证",
		"台湾通行证"
	};
}
