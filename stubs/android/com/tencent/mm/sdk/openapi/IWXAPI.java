/*
 * Stand-in for the WeChat SDK, which is not served: a plain stand-in; the WeChat
 * sharing service is not rebuilt. No network, no WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * The app's handle on WeChat (see WXAPIFactory).
 */
public interface IWXAPI {

	/** Registers the app with WeChat. */
	boolean registerApp(String appId);

	/** Hands a request to WeChat; false when it was not sent. */
	boolean sendReq(SendMessageToWX.Req req);
}
