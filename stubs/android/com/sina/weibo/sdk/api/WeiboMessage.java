/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api;

/**
 * The message of a Weibo share.
 */
public class WeiboMessage {

	public TextObject mediaObject;
}
