/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo sign-in settings, handed to SsoHandler.
 */
public class WeiboAuth {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	@Override
	public String toString() {
		return "app " + appKey + ", redirect " + redirectUrl + ", scope " + scope;
	}
}
