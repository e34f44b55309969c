/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * A request to post a message on Weibo.
 */
public class SendMessageToWeiboRequest {

	public String transaction;
	public WeiboMessage message;
}
