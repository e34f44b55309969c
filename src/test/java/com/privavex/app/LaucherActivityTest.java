package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

public class LaucherActivityTest extends AppTestCase {

	@Test
	public void firstRunShowsSplashThenOpensIntro() throws Exception {
		LaucherActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.splash_img).getBackground());

		Intent next = nextStarted(activity);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}
}
