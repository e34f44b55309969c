package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaucherActivityTest {

	@Test
	public void firstRunShowsSplashThenOpensIntro() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.privavex.app", "com.privavex.app.LaucherActivity");
		LaucherActivity activity = Robolectric.buildActivity(LaucherActivity.class, launch).setup().get();
		assertNotNull(activity.findViewById(R.id.splash_img));

		long end = System.currentTimeMillis() + 15000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull("nothing opened after the splash", next);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}
}
