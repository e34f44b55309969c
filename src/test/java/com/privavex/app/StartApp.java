/*
 * Launches the app and follows a first-time user's path, reaching each next screen the way the
 * tests in this package do. It dumps each screen to standard output and asserts nothing.
 */
package com.privavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.bean.City;
import com.privavex.view.city.CityAcitivity;

import org.junit.Test;

/**
 * Not a test (its name does not end in Test): the README's "start the app" command,
 * mvn -B test -Dtest=StartApp. Launches the app against the travel server stand-in as the launcher
 * does and follows a first-time user's screens (splash, intro, city picker, Home), printing each
 * screen's activity and its visible texts.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		Activity splash = launch();
		print(splash);
		Activity intro = follow(splash);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		// Only the last intro page shows a visible go button, so after jumping there the loop taps
		// whichever child's button is visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		print(intro);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.goto_btn);
			if (button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
		CityAcitivity picker = (CityAcitivity) follow(intro);
		print(picker);
		ListView list = (ListView) picker.findViewById(R.id.w_city_list);
		// Row 0 can be an index header string, so the first City is at position 0 or 1.
		int first = list.getItemAtPosition(0) instanceof City ? 0 : 1;
		list.performItemClick(null, first, first);
		// The picker's result is handed back to the intro by hand, and the intro then starts the
		// next screen.
		shadowOf(intro).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		print(follow(intro));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden views and their whole subtree are skipped. Non-empty text is printed, and groups
		// are walked depth-first in child order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
