/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Helpers of the Weibo SDK.
 */
public class Utility {

	private Utility() {
	}

	/** A new unique identifier. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
