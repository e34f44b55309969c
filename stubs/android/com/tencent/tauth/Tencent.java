/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt. No network, no QQ client.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * QQ sign-in and sharing.
 * <p>
 * Sign-in answers "cancelled" unless a test has called {@link #setNextLoginAnswer(JSONObject)}
 * first; then it answers that object (once) and keeps it as the session, which
 * com.tencent.connect.UserInfo answers from.
 * <p>
 * Sharing: there is no QQ client here. Each share call logs what it was asked to send,
 * keeps it in {@link #lastShared} and answers onError with a "not installed" UiError.
 * All answers come on the main thread.
 */
public class Tencent {

	private static final String TAG = "Tencent(stand-in)";

	/** For tests: the parameters of the last shareToQQ or shareToQzone call, or null. */
	public static Bundle lastShared;

	private static JSONObject nextLoginAnswer;

	private final String appId;
	private JSONObject session;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * For tests: the answer of the next login call, used once. It holds what the app reads
	 * on sign-in ("openid", "access_token", "expires_in" in seconds) and on the following
	 * user-info call ("nickname", "figureurl_qq_1", "figureurl_qq_2", "gender", "province",
	 * "city", optional "ret"). Null restores the "cancelled" answer.
	 */
	public static void setNextLoginAnswer(JSONObject answer) {
		nextLoginAnswer = answer;
	}

	/** Signs in: onComplete with the answer a test set, else onCancel. */
	public void login(Fragment fragment, String scope, final IUiListener listener) {
		// The SDK opens the QQ client or a web sign-in page; here no screen appears, fragment and
		// scope are only logged, and only a test-set answer signs in.
		final JSONObject answer = nextLoginAnswer;
		nextLoginAnswer = null;
		if (answer != null) {
			session = answer;
			long expiresIn = answer.optLong("expires_in", 0);
			expiresAt = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0;
		}
		Log.i(TAG, "login " + appId + " scope " + scope + (answer == null ? ": cancelled" : ": signed in"));
		post(new Runnable() {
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

	/** A session is valid after a login with an answer that has an openid and an unexpired access_token. */
	public boolean isSessionValid() {
		return session != null && !TextUtils.isEmpty(session.optString("openid"))
				&& !TextUtils.isEmpty(session.optString("access_token"))
				&& (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
	}

	public QQToken getQQToken() {
		return new QQToken(isSessionValid() ? session : null);
	}

	/** Result of a QQ login screen: the stand-in never opens one, so there is nothing to handle. */
	public void handleLoginData(Intent data, IUiListener listener) {
	}

	/** Ends the session. */
	public void logout(Context context) {
		session = null;
		expiresAt = 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("QQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("Qzone", params, listener);
	}

	private void share(String target, Bundle params, final IUiListener listener) {
		// The SDK hands the share to the QQ client; this stub sends nothing and reports an error
		// every time.
		lastShared = new Bundle(params);
		Log.i(TAG, "share to " + target + ": title=" + params.get("title") + ", summary=" + params.get("summary")
				+ ", targetUrl=" + params.get("targetUrl") + ", imageUrl=" + params.get("imageUrl")
				+ "; not sent: QQ is not installed");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ is not installed", null));
			}
		});
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
