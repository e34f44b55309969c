/*
 * Static helpers the screens call directly, keeping no state beyond constant formats and patterns.
 * The form checks match text against precompiled patterns. The identity helpers map between a
 * 1-based type number and its name in Constant.countries. timeFormat turns epoch seconds from the
 * server into display text. The rest wrap toasts, display metrics, bitmap decoding, a plain HTTP
 * GET and a connectivity check, and none depends on another being called first.
 */
package com.privavex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.privavex.data.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, form checks, identity types, dates, the display,
 * images and the network.
 */
public class Utils {

	/**
	 * Format of a birthday, e.g. 1980-01-01 (months and days of one digit parse too).
	 */
	public static final SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/**
	 * Format timeFormat gives a time in.
	 */
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Mainland mobile number: 11 digits, 1 then 3-9.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the text is a mainland mobile number.
	 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Whether the text is a phone number one can sign up with: a mainland mobile number.
	 */
	public static boolean isPhone(String phone) {
		return checkMobile(phone);
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Name of an identity type number: 1 身份证, 2 护照, 3 港澳通行证, 4 台湾通行证 (Constant.countries
	 * in order); any other number reads as 身份证, as the contact lists show it.
	 */
	public static String getIdentityType(int type) {
		// Type numbers run from 1 to the array length while indexes run from 0. With four names,
		// 0, 5 or -1 all fall back to the first name, and 3 reads index 2.
		if (type < 1 || type > Constant.countries.length) {
			return Constant.countries[0];
		}
		return Constant.countries[type - 1];
	}

	/**
	 * Number of an identity type name, the reverse of getIdentityType(int); 1 (身份证) for a name
	 * that is not one of them.
	 */
	public static int getIdentityType(String type) {
		// equals is called on the array's names, so a null type never matches and gets 1.
		for (int i = 0; i < Constant.countries.length; i++) {
			if (Constant.countries[i].equals(type)) {
				return i + 1;
			}
		}
		return 1;
	}

	/**
	 * Formats a time the server sends as seconds since the epoch (as text) as yyyy-MM-dd HH:mm.
	 * Text that is not a number is returned as it is.
	 */
	public static String timeFormat(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		long seconds;
		try {
			// trim lets " 60 " parse, while text such as "12:30" fails and is returned unchanged.
			seconds = Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			return time;
		}
		// Seconds times 1000 gives the milliseconds Date expects, so "60" becomes one minute after
		// the epoch, shown in the device's default time zone.
		return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(seconds * 1000));
	}

	public static DisplayMetrics getMobileDisplay(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Decodes an image file; null when the file is missing or is not an image.
	 */
	public static Bitmap decodeFile(File file) {
		// A null file, a missing path or a directory returns null before BitmapFactory is asked.
		if (file == null || !file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Opens a stream of the body of a URL (a GET); null when it cannot be fetched.
	 */
	public static InputStream getImageIcon(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// Any status other than 200 closes the connection and gives null; on success the
			// caller owns the returned stream and must close it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (IOException e) {
			// A malformed URL, a connect timeout after 10 s, a read timeout after 20 s or a
			// refused connection all end here as null.
			return null;
		}
	}

	/**
	 * Copies the input to the output until the input ends; closes neither.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		// read gives -1 only at the end of input, and a short read writes just count bytes.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
		os.flush();
	}

	/**
	 * The bitmap as PNG bytes, recycling the bitmap afterwards when asked to.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling waits until compress has encoded the pixels, and the bitmap cannot be drawn
		// afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network and a network that is not connected both give false.
		return info != null && info.isConnected();
	}
}
