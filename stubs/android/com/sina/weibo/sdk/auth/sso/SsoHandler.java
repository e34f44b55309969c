/*
 * Stand-in for the Sina Weibo SDK, which is not served: a plain stand-in; the Weibo
 * sign-in and sharing services are not rebuilt. No network, no Weibo client.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Weibo sign-in. It answers "cancelled" unless a test has called
 * {@link #setNextAuthAnswer(String, String)} first; then onComplete gets that uid and
 * token (once), valid for a day. Answers come on the main thread.
 */
public class SsoHandler {

	private static final String TAG = "SsoHandler(stand-in)";

	private static Bundle nextAuthAnswer;

	private final WeiboAuth weiboAuth;

	/**
	 * The activity is not kept; the SDK uses it to open its sign-in screen.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/**
	 * For tests: the answer of the next authorize call, used once. Null uid and token
	 * restore the "cancelled" answer.
	 */
	public static void setNextAuthAnswer(String uid, String token) {
		if (uid == null && token == null) {
			nextAuthAnswer = null;
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		nextAuthAnswer = values;
	}

	/** Signs in: onComplete with the answer a test set, else onCancel. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle answer = nextAuthAnswer;
		nextAuthAnswer = null;
		Log.i(TAG, "authorize (" + weiboAuth + ")" + (answer == null ? ": cancelled" : ": signed in"));
		// The SDK opens the Weibo client or a web sign-in page; here no screen opens and the
		// answer is only posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer == null) {
					listener.onCancel();
				} else {
					listener.onComplete(answer);
				}
			}
		});
	}

	/** Result of a Weibo sign-in screen: the stand-in never opens one, so there is nothing to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
