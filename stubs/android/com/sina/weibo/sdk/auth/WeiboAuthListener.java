/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Answer of a Weibo sign-in (SsoHandler.authorize).
 */
public interface WeiboAuthListener {

	/** Signed in; the values hold "uid", "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
