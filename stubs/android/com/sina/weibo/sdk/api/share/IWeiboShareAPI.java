/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * The app's handle on Weibo sharing (see WeiboShareSDK).
 */
public interface IWeiboShareAPI {

	/** Registers the app with Weibo. */
	boolean registerApp();

	/** Whether a request can be handed over; the argument asks to offer the client's download. */
	boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

	/** Whether sendRequest can be called. */
	boolean isWeiboAppSupportAPI();

	/** Hands a request to Weibo; false when it was not sent. */
	boolean sendRequest(SendMessageToWeiboRequest request);
}
