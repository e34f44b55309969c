/*
 * Stand-in for the Umeng analytics SDK, which is not served: a plain stand-in
 * that counts nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics calls of the app; each one does nothing.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Start of a visible session of the given screen: nothing to count. */
	public static void onResume(Context context) {
	}

	/** End of a visible session of the given screen: nothing to count. */
	public static void onPause(Context context) {
	}

	/** Debug logging of the analytics SDK: nothing to log. */
	public static void setDebugMode(boolean debug) {
	}
}
