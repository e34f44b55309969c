/*
 * Holds static helpers; here only a lookup of the app's own PackageInfo through the package
 * manager.
 */
package com.privavex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GlobalMethod {

	/**
	 * The app's own package info (version name and code); null if the package manager does not
	 * know the app.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags of 0 ask for the basic package info only, with no extra parts.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
