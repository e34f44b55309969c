/*
 * Stand-in for the QQ SDK (Tencent Open API), which is not served: a plain stand-in;
 * the QQ sign-in and sharing services are not rebuilt. No network.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ user's profile. It answers from the sign-in answer the test set
 * (Tencent.setNextLoginAnswer): its "ret" (0 when absent), "nickname", "gender",
 * "province", "city", "figureurl_qq_1" and "figureurl_qq_2", those it holds.
 */
public class UserInfo {

	private static final String[] PROFILE_KEYS = { "ret", "nickname", "gender", "province", "city",
			"figureurl_qq_1", "figureurl_qq_2" };

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers the profile on the main thread through onComplete, or onError when
	 * there is no signed-in session.
	 */
	public void getUserInfo(final IUiListener listener) {
		final JSONObject answer = token == null ? null : token.getAnswer();
		// The SDK fetches the profile from the QQ open API over the network; here it is copied
		// from the stored sign-in answer, with no request made.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer == null) {
					listener.onError(new UiError(-1, "not signed in to QQ", null));
					return;
				}
				JSONObject profile = new JSONObject();
				try {
					profile.put("ret", 0);
					for (String key : PROFILE_KEYS) {
						if (answer.has(key)) {
							profile.put(key, answer.get(key));
						}
					}
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(profile);
			}
		});
	}
}
