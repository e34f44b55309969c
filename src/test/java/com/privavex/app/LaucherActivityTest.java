/*
 * Tests the launcher screen's splash and its single hand-off to the intro. The first test checks a
 * splash background is set and NavigationActivity starts. The second fails the splash request,
 * restores it so a later launch caches the splash URL in preferences, then launches with that
 * cache and lets fake time run far past every answer to prove the next screen starts only once.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privavex.util.PreferenceUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LaucherActivityTest extends AppTestCase {

	@Test
	public void firstRunShowsSplashThenOpensIntro() throws Exception {
		LaucherActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.splash_img).getBackground());

		Intent next = nextStarted(activity);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A refused splash still opens the intro; with a cached splash it opens once, however slow the answers. */
	@Test
	public void launchOpensNextScreenOnce() throws Exception {
		// This answer refuses the splash; the intro must still open.
		server.answer(SPLASH, "{\"status\":0,\"bodyMap\":{\"erro\":1}}");
		assertEquals(NavigationActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
		server.restore(SPLASH);
		nextStarted(launch());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The restored splash request has been answered once its URL is cached in
				// preferences.
				return !PreferenceUtil.getPreference(app(), "splash_url").isEmpty();
			}
		});

		// reset restores the server's answers, while the app's preferences keep the cached
		// splash_url.
		server.reset();
		LaucherActivity next = launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the cached splash's delay ends before the answers
		assertEquals(NavigationActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastQuery(SPLASH) != null;
			}
		});
		// Thirty one-second steps of fake time, with short real sleeps so background answers can
		// arrive, give any late callback a chance to start a second screen.
		for (int i = 0; i < 30; i++) { // the splash's answer, then 30 s
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(10);
		}
		// getNextStartedActivity already removed the first start, so any second start would show
		// up here.
		assertNull("opened twice", shadowOf(next).getNextStartedActivity());
	}

	private static final String SPLASH = "systems/app_startpic.do";
}
