/*
 * Stand-in for the WeChat SDK, which is not served: a plain stand-in; the WeChat
 * sharing service is not rebuilt. No network, no WeChat client.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Sending a message to WeChat.
 */
public class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** A request to send a message to a chat, the moments timeline or the favorites. */
	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public static final int WXSceneFavorite = 2;

		public String transaction;
		public WXMediaMessage message;
		/** One of the WXScene* values. */
		public int scene;
	}
}
