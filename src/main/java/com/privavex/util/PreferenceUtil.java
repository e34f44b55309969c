/*
 * Stores and reads the app's string and int settings in one private SharedPreferences file that
 * every method opens by name through get. Each write uses commit, so the value is on disk before
 * the call returns. isSignIn builds on getPreference, so removing "uid" with clearPreference is
 * what makes it report signed out.
 */
package com.privavex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferenceUtil {

	private static final String NAME = "privavex";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	/**
	 * The text saved under the key, "" when none is.
	 */
	public static String getPreference(Context context, String key) {
		return get(context).getString(key, "");
	}

	public static void saveIntPreference(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	/**
	 * The number saved under the key, -1 when none is.
	 */
	public static int getIntProference(Context context, String key) {
		// A stored -1 reads the same as a missing key, so callers cannot tell the two apart.
		return get(context).getInt(key, -1);
	}

	/**
	 * Removes the setting saved under the key.
	 */
	public static void clearPreference(Context context, String key) {
		get(context).edit().remove(key).commit();
	}

	/**
	 * Signed in while a user id ("uid") is saved.
	 */
	public static boolean isSignIn(Context context) {
		return !TextUtils.isEmpty(getPreference(context, "uid"));
	}
}
