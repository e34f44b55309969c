/*
 * Robolectric tests that pin down the account helpers: phone and email validation, the two-way
 * mapping between identity type numbers and their Chinese names, and the sign-in state kept
 * through PreferenceUtil. The validation loops pass each input as the assertion message, so a
 * failure names the case.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account screens rest on (com.privavex.util). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void mobileAndPhone() {
		for (String good : new String[] { "13800138000", "19912345678" }) {
			assertTrue(good, Utils.checkMobile(good));
			assertTrue(good, Utils.isPhone(good));
		}
		// Rejected: 10 and 12 digits, a second digit of 2, a letter and a +86 prefix; null and
		// empty must give false rather than throw, and both helpers must agree on every case.
		for (String bad : new String[] { null, "", "1380013800", "138001380001", "12800138000", "1380013800a",
				"+8613800138000" }) {
			assertFalse(bad, Utils.checkMobile(bad));
			assertFalse(bad, Utils.isPhone(bad));
		}
	}

	@Test
	public void email() {
		for (String good : new String[] { "traveler@travel.example", "a.b+c@mail.example.cn" }) {
			assertTrue(good, Utils.checkEmail(good));
		}
		for (String bad : new String[] { null, "", "traveler@", "@travel.example", "a@b", "a@b.c", "a b@t.example",
				"a@t..example" }) {
			assertFalse(bad, Utils.checkEmail(bad));
		}
	}

	@Test
	public void identityTypeBothWays() {
		String[] names = { "身份证", "护照", "港澳通行证", "台湾通行证" };
		// Numbers 1 to 4 map to the names in array order and back, so names[type - 1] pairs them.
		for (int type = 1; type <= 4; type++) {
			assertEquals(names[type - 1], Utils.getIdentityType(type));
			assertEquals(type, Utils.getIdentityType(names[type - 1]));
		}
		// Out-of-range numbers (0, 5) give the type 1 name, and an unknown name gives 1.
		assertEquals("身份证", Utils.getIdentityType(0));
		assertEquals("身份证", Utils.getIdentityType(5));
		assertEquals(1, Utils.getIdentityType("军官证"));
	}

	@Test
	public void signInState() {
		Context context = RuntimeEnvironment.getApplication();
		// Relies on the runner giving each test a fresh application: no uid is stored yet, and an
		// int never saved reads as -1.
		assertFalse(PreferenceUtil.isSignIn(context));
		assertEquals(-1, PreferenceUtil.getIntProference(context, "other_account"));
		// Any saved uid counts as signed in.
		PreferenceUtil.savePreference(context, "uid", "1");
		assertTrue(PreferenceUtil.isSignIn(context));
		PreferenceUtil.saveIntPreference(context, "other_account", 2);
		assertEquals(2, PreferenceUtil.getIntProference(context, "other_account"));
		// After clearing, uid reads as an empty string, not null.
		PreferenceUtil.clearPreference(context, "uid");
		assertFalse(PreferenceUtil.isSignIn(context));
		assertEquals("", PreferenceUtil.getPreference(context, "uid"));
	}
}
