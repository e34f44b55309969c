/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * A web page to share.
 */
public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;

	/** Thumbnail picture: the stand-in sends no pictures and keeps none. */
	public void setThumbImage(Bitmap bitmap) {
	}
}
