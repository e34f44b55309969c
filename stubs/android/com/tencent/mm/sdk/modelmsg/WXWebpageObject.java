/*
 * Stand-in for the WeChat SDK, which is not served: a plain stand-in; the WeChat
 * sharing service is not rebuilt. No network, no WeChat client.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
