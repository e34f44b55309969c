/*
 * Base for every app test: a static block starts one travel server on a free port and publishes
 * its site and Weibo user-info URLs as system properties, and each test's @Before resets its data.
 * Everything else is helpers built on waitFor, which advances Robolectric's paused main looper in
 * 100 ms steps until a condition holds, failing after 10 s of wall time; the intent, toast, text
 * and list waits all reduce to it. open runs an activity through its full setup lifecycle, and
 * follow chains nextStarted and open to mimic the system starting the next screen. The list
 * helpers assume an XListView whose adapter wraps its rows with a header and a footer.
 */
package com.privavex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.bean.User;
import com.privavex.util.PreferenceUtil;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import travelserver.TravelServer;

/**
 * Base of the tests that talk to the travel server stand-in: starts it once on a free loopback port
 * and points URLStore.SITE and WEIBO_USERINFO_URL at it (before any app class reads the settings), resets
 * it before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Shared by every test in the JVM; the static initializer fills it once, so tests are kept
	 * apart only by reset.
	 */
	protected static TravelServer server;

	static {
		try {
			// Port 0 lets the system pick a free port. A failed start is rethrown unchecked
			// because a static initializer cannot throw checked exceptions, which makes the class
			// fail to load for every subclass.
			server = TravelServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("travel.site", server.getSite());
		System.setProperty("weibo.userinfo", server.getWeiboUserInfoUrl());
	}

	/** The user that the server's data file registers. */
	protected static final String MOBILE = "13800138000";
	/**
	 * The password of MOBILE's account; signIn types both.
	 */
	protected static final String PASSWORD = "123456";

	@Before
	public void resetServer() throws Exception {
		// Runs before each test, so users, favorites, orders and overridden answers set by one
		// test do not leak into the next.
		server.reset();
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds or 10 s have passed. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, while idleFor advances the looper's fake clock. Each
		// round moves fake time 100 ms, so a task posted 5 s ahead runs after about 50 rounds
		// however fast real time passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is checked before the deadline, so a condition that holds after an
			// idle returns even if the deadline has just passed.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Background work such as HTTP calls runs in real time; the short sleep gives it time
			// to post its results to the looper before the next round.
			Thread.sleep(10);
		}
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array lets the anonymous Callable hand back the intent, since it may only
		// capture final locals.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each start is handed
				// out once and later calls see only newer starts.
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
		// The class is loaded from the intent's component name, so this works only for explicit
		// intents naming an Activity subclass; asSubclass throws ClassCastException otherwise.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return open(type, intent);
	}

	/** Starts the activity of the intent, as the system would after startActivity. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already resumed and its first loads have begun.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app(), type));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Asserting here gives a clear failure instead of a NullPointerException when the id is
		// not in the current layout.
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
		// Completion is judged by PreferenceUtil.isSignIn rather than a toast, so callers may move
		// on as soon as the sign-in is stored.
		click(activity, R.id.signInBtn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PreferenceUtil.isSignIn(app());
			}
		});
	}

	/** The application under test. */
	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts LaucherActivity as the launcher does. */
	protected static LaucherActivity launch() {
		return open(LaucherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.privavex.app", LaucherActivity.class.getName()));
	}

	/** Clicks the button and waits until a toast shows the message. */
	protected static void submit(Activity activity, int button, String message) throws Exception {
		click(activity, button);
		// showedToast matches any toast shown since the last ShadowToast.reset, not only the
		// latest, so an earlier identical toast also satisfies the wait.
		waitForToast(message);
	}

	/** The text of the activity's text view. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the text view inside the view. */
	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the activity's text view shows something, and returns the activity. */
	protected static <T extends Activity> T shown(final T activity, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Holds as soon as any text appears, which callers treat as the sign that the
				// screen's data has loaded.
				return text(activity, id).length() > 0;
			}
		});
		return activity;
	}

	/** Waits until the activity's text view shows the text. */
	protected static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/** The rows of the activity's list (without its header and footer). */
	protected static ListAdapter rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		// The cast holds only when the list has a header or footer, since ListView wraps its
		// adapter in HeaderViewListAdapter only then; the wrapped adapter counts data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The view of the list's row at the position. */
	protected static View row(Activity activity, int position) {
		// A null convertView makes the adapter build a fresh row, so the view reflects current
		// data but is not the one on screen; clicks reach only listeners the adapter sets on the
		// row.
		return rows(activity).getView(position, null, (ListView) activity.findViewById(R.id.xListView));
	}

	/** Waits until the activity's list has count rows. */
	protected static void waitForRows(Activity activity, int count) throws Exception {
		waitForRows(activity, count, false);
	}

	/** Waits until the activity's list has count rows, or with orMore at least count. */
	protected static void waitForRows(final Activity activity, final int count, final boolean orMore) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int n = rows(activity).getCount();
				// Without orMore, a list that overshoots count keeps the wait going until it times
				// out.
				return orMore ? n >= count : n == count;
			}
		});
	}

	/** The footer that loads more (the last row of the list's adapter). */
	protected static View footer(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		// Uses the outer adapter, whose last position is the footer view.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Whether the list's header or footer still shows that it is loading. */
	protected static boolean listBusy(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.xListView);
		// Position 0 of the outer adapter is the header; each view's text is compared with the
		// app's loading strings.
		String header = text(list.getAdapter().getView(0, null, list), R.id.w_xlistview_header_text);
		String footer = text(footer(activity), R.id.w_xlistview_footer_text);
		return header.equals(app().getString(R.string.w_xlistview_header_loading))
				|| footer.equals(app().getString(R.string.w_xlistview_footer_loading));
	}

	/** Waits until the list's header and footer no longer show that it is loading. */
	protected static void waitForListIdle(final Activity list) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !listBusy(list);
			}
		});
	}

	/** Taps the list's footer to load the next page. */
	protected static void loadMore(Activity activity) {
		footer(activity).performClick();
	}

	/** The resource id of the picture an image view shows. */
	protected static int picture(View image) {
		// getCreatedFromResId gives the drawable resource the image was built from, so tests
		// compare it with R.drawable ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The user kept in the app's database. */
	protected static User storedUser() {
		// Returns the first stored User; with none stored get(0) throws IndexOutOfBoundsException,
		// so call it only after a sign-in or sign-up.
		return FinalDb.create(app()).findAll(User.class).get(0);
	}

	/** A condition that holds once the list has an item. */
	protected static Callable<Boolean> nonEmpty(final List<?> list) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !list.isEmpty();
			}
		};
	}
}
