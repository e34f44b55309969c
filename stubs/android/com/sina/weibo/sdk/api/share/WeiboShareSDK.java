/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

/**
 * Makes the app's IWeiboShareAPI. Its checks (registerApp, checkEnvironment,
 * isWeiboAppSupportAPI) answer true so the app hands over its message; sendRequest logs
 * what it was asked to send, keeps the request in {@link #lastShared} and answers false:
 * Weibo is not installed, nothing is sent.
 */
public class WeiboShareSDK {

	private static final String TAG = "WeiboShare(stand-in)";

	/** For tests: the last request handed to sendRequest, or null. */
	public static SendMessageToWeiboRequest lastShared;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			// The SDK throws WeiboShareException here when no usable Weibo client is installed;
			// this stub always answers true.
			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				lastShared = request;
				String text = null;
				if (request.message != null && request.message.mediaObject != null) {
					text = request.message.mediaObject.text;
				}
				Log.i(TAG, "share: text=" + text + "; not sent: Weibo is not installed");
				return false;
			}
		};
	}
}
