/*
 * Stand-in for the WeChat SDK, which is not served: a plain stand-in; the WeChat
 * sharing service is not rebuilt. No network, no WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Makes the app's IWXAPI. registerApp answers true; sendReq logs what it was asked to
 * send, keeps the request in {@link #lastShared} and answers false (WeChat is not
 * installed, nothing is sent).
 */
public class WXAPIFactory {

	private static final String TAG = "WXAPI(stand-in)";

	/** For tests: the last request handed to sendReq, or null. */
	public static SendMessageToWX.Req lastShared;

	private WXAPIFactory() {
	}

	/**
	 * appId and checkSignature are ignored; the SDK keeps the app id and, when checkSignature is
	 * true, verifies the installed WeChat client's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastShared = req;
				String url = null;
				String title = null;
				String description = null;
				if (req.message != null) {
					title = req.message.title;
					description = req.message.description;
					if (req.message.mediaObject != null) {
						url = req.message.mediaObject.webpageUrl;
					}
				}
				Log.i(TAG, "share to scene " + req.scene + ": title=" + title + ", description=" + description
						+ ", webpageUrl=" + url + "; not sent: WeChat is not installed");
				return false;
			}
		};
	}
}
