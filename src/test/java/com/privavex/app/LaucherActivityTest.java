package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;

public class LaucherActivityTest extends AppTestCase {

	@Test
	public void firstRunShowsSplashThenOpensIntro() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.privavex.app", "com.privavex.app.LaucherActivity");
		LaucherActivity activity = open(LaucherActivity.class, launch);
		assertNotNull(activity.findViewById(R.id.splash_img).getBackground());

		Intent next = nextStarted(activity);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}
}
