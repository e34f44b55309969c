/*
 * Stand-in for the WeChat SDK, which is not served: a plain stand-in; the WeChat
 * sharing service is not rebuilt. No network, no WeChat client.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * The message of a share: a web page with its title, description and thumbnail.
 */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail picture, compressed. */
	public byte[] thumbData;
}
