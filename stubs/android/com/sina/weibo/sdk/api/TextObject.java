/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api;

/**
 * A text to share (it may hold a link).
 */
public class TextObject {

	public String text;
}
