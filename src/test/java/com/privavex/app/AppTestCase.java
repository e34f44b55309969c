package com.privavex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.privavex.util.PreferenceUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import travelserver.TravelServer;

/**
 * Base of the tests that talk to the travel server stand-in: starts it once on a free loopback port
 * and points URLStore.SITE at it (before any app class reads the setting), resets it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static TravelServer server;

	static {
		try {
			server = TravelServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("travel.site", server.getSite());
	}

	/** The user that the server's data file registers. */
	protected static final String MOBILE = "13800138000";
	protected static final String PASSWORD = "123456";

	@Before
	public void resetServer() throws Exception {
		server.reset();
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds or 10 s have passed. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits until a toast shows the text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits until the activity starts another one, and starts that one as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		Intent intent = nextStarted(from);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return open(type, intent);
	}

	/** Starts the activity of the intent, as the system would after startActivity. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Signs the data file's user in through the sign-in screen, as a user would. */
	protected static void signIn() throws Exception {
		SignInOrUpActivity activity = open(SignInOrUpActivity.class);
		type(activity, R.id.usernameEt, MOBILE);
		type(activity, R.id.passwordEt, PASSWORD);
		click(activity, R.id.signInBtn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PreferenceUtil.isSignIn(RuntimeEnvironment.getApplication());
			}
		});
	}
}
