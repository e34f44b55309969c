/*
 * Covers the first-launch work and the city picker: what the launch writes from the server into
 * FinalDb and preferences, the splash at the next launch, the picker's lists and grouping for each
 * caller, and Home's entries. The private helpers are shared. pick taps a city and hands the
 * picker's result back to its caller. rows reads city names while checking the header layout.
 * names turns either app City beans or server Store.City records into name lists so the two can be
 * compared.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privavex.bean.City;
import com.privavex.bean.HomeCarousel;
import com.privavex.bean.Topic;
import com.privavex.util.PreferenceUtil;
import com.privavex.view.city.CityAcitivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import travelserver.Store;

public class StartJobsTest extends AppTestCase {

	/** J1: the launch stores topics, carousels and start cities; the splash shows at the next launch. */
	@Test
	public void launchStoresServerDataAndShowsSplashNextTime() throws Exception {
		// A first launch goes straight to the intro while data loads in the background. The test
		// waits for the splash URL preference before reading the database.
		assertEquals(NavigationActivity.class.getName(), nextStarted(launch()).getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PreferenceUtil.getPreference(app(), "splash_url").isEmpty();
			}
		});
		Store.Data data = server.state().data;
		FinalDb db = FinalDb.create(app());
		List<Topic> topics = db.findAll(Topic.class);
		assertEquals(data.topics.size(), topics.size());
		assertEquals(data.topics.get(2).title, topics.get(2).getTitle());
		List<HomeCarousel> carousels = db.findAll(HomeCarousel.class);
		assertEquals(data.carousels.size(), carousels.size());
		assertEquals(data.carousels.get(2).itemtype, carousels.get(2).getItemtype());
		// Start cities are stored in server order, and the last one's index name is S.
		assertEquals(names(data.startCities), names(db.findAll(City.class)));
		assertEquals("S", db.findAll(City.class).get(data.startCities.size() - 1).getIndexName());
		String url = PreferenceUtil.getPreference(app(), "splash_url");
		assertTrue(url.endsWith("/" + data.splash.image + ".png"));
		// The splash image is cached in the cache directory under the decimal hashCode of its URL.
		assertTrue(new File(app().getCacheDir(), String.valueOf(url.hashCode())).isFile());

		// Deleting the cities makes the next launch fetch them again. Because splash_url is set
		// now, the launcher shows the cached 480-pixel-wide image.
		db.deleteAll(City.class);
		LaucherActivity next = launch();
		Drawable cover = next.findViewById(R.id.splash_img).getBackground();
		assertEquals(480, ((BitmapDrawable) cover).getBitmap().getWidth());
		for (int i = -1000; i < 30; i++) { // the answers on a stopped clock: cities, then the splash
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			// i starts at -1000 and jumps to 0 once cities are back in the database. The loop
			// therefore idles until the cities arrive, at most about 1000 rounds of 10 ms, then 30
			// more rounds for the splash answer.
			i = i < 0 && !db.findAll(City.class).isEmpty() ? 0 : i;
		}
		// Ten seconds of looper time runs any delayed start. Exactly one NavigationActivity start
		// is allowed, and a second queued start fails the null check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(NavigationActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		assertNull("opened twice", shadowOf(next).getNextStartedActivity());
	}

	/** J2: the intro's last button saves navigation=1 and opens the picker, whose answer opens Home. */
	@Test
	public void introLastButtonThenPickerOpensHome() throws Exception {
		NavigationActivity intro = (NavigationActivity) follow(launch());
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
		// Page 2 is the last intro page; the loop keeps the one go button that is visible.
		pager.setCurrentItem(2, false);
		View button = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.goto_btn);
			button = b.getVisibility() == View.VISIBLE ? b : button;
		}
		button.performClick();
		// The button records navigation=1, the value the next tests preset so that a launch skips
		// the intro.
		assertEquals(1, PreferenceUtil.getIntProference(app(), "navigation"));
		pick(intro, (CityAcitivity) follow(intro), "上海");
		HomeActivity home = (HomeActivity) follow(intro);
		assertEquals("上海出发", text(home, R.id.startCityTv));
		assertEquals("25", PreferenceUtil.getPreference(app(), "startCityCode"));
	}

	/** J3: each caller's list, grouped by index name; the pick comes back as cityCode and cityName. */
	@Test
	public void pickerListsEachCallersCities() throws Exception {
		// With navigation already 1, the launcher opens the picker itself, listing the server's
		// start cities.
		PreferenceUtil.saveIntPreference(app(), "navigation", 1);
		LaucherActivity launcher = launch();
		CityAcitivity picker = (CityAcitivity) follow(launcher);
		assertEquals(names(server.state().data.startCities), rows(picker));
		Intent answer = pick(launcher, picker, "北京");
		assertEquals("1101", answer.getStringExtra("cityCode"));
		assertEquals(HomeActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());

		final DomesticActivity domestic = open(DomesticActivity.class);
		// The picker reads the same static endCitys the domestic screen fills, so the test waits
		// for that list before opening it.
		waitFor(nonEmpty(DomesticActivity.endCitys));
		click(domestic, R.id.endCityView);
		picker = (CityAcitivity) follow(domestic);
		assertEquals(names(DomesticActivity.endCitys), rows(picker));
		answer = pick(domestic, picker, DomesticActivity.endCitys.get(0).getName());
		assertEquals(DomesticActivity.endCitys.get(0).getCode(), answer.getStringExtra("cityCode"));

		// Static city lists outlive a test, so each is cleared first and the wait only ends on
		// this screen's own load.
		AbroadSearchActivity.abroadStartCitys.clear();
		AbroadSearchActivity abroad = open(AbroadSearchActivity.class);
		waitFor(nonEmpty(AbroadSearchActivity.abroadStartCitys));
		click(abroad, R.id.startCityView);
		picker = (CityAcitivity) follow(abroad);
		assertEquals(names(AbroadSearchActivity.abroadStartCitys), rows(picker));
		pick(abroad, picker, "北京");
		// Choosing a start city is followed by the end-city list filling, which is waited for
		// before the end picker opens.
		waitFor(nonEmpty(AbroadSearchActivity.abroadEndCitys));
		click(abroad, R.id.endCityView);
		picker = (CityAcitivity) follow(abroad);
		assertEquals(names(AbroadSearchActivity.abroadEndCitys), rows(picker));
		answer = pick(abroad, picker, AbroadSearchActivity.abroadEndCitys.get(0).getName());
		// The chosen end city's code must be passed on as the END extra of the screen the abroad
		// page starts.
		assertEquals(answer.getStringExtra("cityCode"), nextStarted(abroad).getStringExtra("END"));

		NativeActivity.nativeCitys.clear();
		NativeActivity guides = open(NativeActivity.class);
		waitFor(nonEmpty(NativeActivity.nativeCitys));
		click(guides, R.id.endCityTv);
		picker = (CityAcitivity) follow(guides);
		assertEquals(names(NativeActivity.nativeCitys), rows(picker));
		pick(guides, picker, NativeActivity.nativeCitys.get(0).getName());
	}

	/** J3's grouping: one header per index name, in the order first met, over all of its cities. */
	@Test
	public void pickerGroupsInterleavedIndexNames() throws Exception {
		DomesticActivity.endCitys.clear();
		// Index names are first letters X, Y, X, so X's cities are split by a Y city in the source
		// list.
		for (String city : new String[] { "X1", "Y1", "X2" }) {
			City c = new City();
			c.setName(city);
			c.setIndexName(city.substring(0, 1));
			DomesticActivity.endCitys.add(c);
		}
		CityAcitivity picker = open(CityAcitivity.class,
				new Intent(app(), CityAcitivity.class).putExtra("type", 100002));
		DomesticActivity.endCitys.clear();
		assertEquals(Arrays.asList("X1", "X2", "Y1"), rows(picker));
		ListView list = (ListView) picker.findViewById(R.id.w_city_list);
		// Positions 0 and 3 are header strings and the others City rows, giving X, X1, X2, Y, Y1.
		assertEquals(Arrays.asList("X", "X1", "X2", "Y", "Y1"), Arrays.asList(list.getItemAtPosition(0),
				name(list, 1), name(list, 2), list.getItemAtPosition(3), name(list, 4)));
	}

	/** J4: Home shows the stored topics and carousel and opens each of its entries. */
	@Test
	public void homeShowsTopicsAndCarouselAndOpensEachEntry() throws Exception {
		// A preset intro flag and start city make the launch go straight to Home.
		PreferenceUtil.saveIntPreference(app(), "navigation", 1);
		PreferenceUtil.savePreference(app(), "startCityCode", "1101");
		PreferenceUtil.savePreference(app(), "startCityName", "北京");
		HomeActivity home = (HomeActivity) follow(launch());
		Store.Data data = server.state().data;
		ViewGroup topics = (ViewGroup) home.findViewById(R.id.topicLayout);
		assertEquals(data.topics.size(), topics.getChildCount());
		for (int i = 0; i < data.topics.size(); i++) {
			assertEquals(data.topics.get(i).title, text(topics.getChildAt(i), R.id.nameTv));
			topics.getChildAt(i).performClick();
			// Each topic tile passes a FinalDb row id, and that row must hold the same topic
			// title.
			int finalId = nextStarted(home).getIntExtra(TopicActivity.TOPIC_FINAL_ID, 0);
			assertEquals(data.topics.get(i).title, FinalDb.create(home).findById(finalId, Topic.class).getTitle());
		}
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(data.carousels.size(), pager.getAdapter().getCount());
		for (int i = 0; i < data.carousels.size(); i++) {
			Store.Carousel c = data.carousels.get(i);
			pager.setCurrentItem(i, false);
			// The pager holds several pages as children; only the child whose banner text equals
			// the current item's name is clicked.
			for (int j = 0; j < pager.getChildCount(); j++) {
				if (c.itemname.equals(text(pager.getChildAt(j), R.id.bannerName))) {
					pager.getChildAt(j).performClick();
				}
			}
			Intent next = nextStarted(home);
			// itemtype 4 opens a guide detail and every other type a tour detail, each with itemid
			// as its id extra.
			boolean guide = c.itemtype == 4;
			assertEquals((guide ? NativeDetailActivity.class : TourDetailActivity.class).getName(),
					next.getComponent().getClassName());
			assertEquals(c.itemid, next.getIntExtra(guide ? NativeDetailActivity.NATIVE_ID : TourDetailActivity.TOUR_ID, 0));
		}
		assertOpens(home, R.id.domesticLayout, DomesticActivity.class);
		assertOpens(home, R.id.abroadLayout, AbroadSearchActivity.class);
		assertOpens(home, R.id.nativeLayout, NativeActivity.class);
		assertOpens(home, R.id.userMenu, SignInOrUpActivity.class);
		// The same userMenu opens sign-in before signIn and Me after it.
		signIn();
		assertOpens(home, R.id.userMenu, MeActivity.class);

		click(home, R.id.startCityTv);
		pick(home, (CityAcitivity) follow(home), "上海");
		assertEquals("上海出发", text(home.getWindow().getDecorView(), R.id.startCityTv));
		assertEquals("25", PreferenceUtil.getPreference(app(), "startCityCode"));

		// The first back press only shows the exit toast and leaves Home running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertFalse(home.isFinishing());
	}

	private static void assertOpens(Activity from, int id, Class<?> type) throws Exception {
		click(from, id);
		assertEquals(type.getName(), nextStarted(from).getComponent().getClassName());
	}

	/** Taps the named city in the picker and hands the picker's answer back to its caller. */
	private static Intent pick(Activity caller, CityAcitivity picker, String city) {
		// Taps the first row whose City name equals city. Headers give null from name and never
		// match. With no match the picker stays open and the isFinishing assertion fails.
		ListView list = (ListView) picker.findViewById(R.id.w_city_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (city.equals(name(list, i))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		assertTrue(picker.isFinishing());
		Intent answer = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(city, answer.getStringExtra("cityName"));
		// The answer is fed to the caller against the picker's own start intent, as if the system
		// had returned it.
		shadowOf(caller).receiveResult(picker.getIntent(), Activity.RESULT_OK, answer);
		return answer;
	}

	/** The picker's cities in row order, after checking that each is under its index name's one header. */
	private static List<String> rows(CityAcitivity picker) {
		// A City row must match the latest header's index name, and a City before any header
		// throws. A header seen twice fails, so each index name has exactly one header.
		ListView list = (ListView) picker.findViewById(R.id.w_city_list);
		List<String> headers = new ArrayList<String>();
		List<String> cities = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof City) {
				assertEquals(headers.get(headers.size() - 1), ((City) row).getIndexName());
				cities.add(((City) row).getName());
			} else {
				assertFalse(headers.contains(row));
				headers.add((String) row);
			}
		}
		return cities;
	}

	private static String name(ListView list, int position) {
		Object row = list.getItemAtPosition(position);
		return row instanceof City ? ((City) row).getName() : null;
	}

	/**
	 * Anything that is not an app City is cast to Store.City, so any other element type throws
	 * ClassCastException.
	 */
	private static List<String> names(List<?> cities) {
		List<String> names = new ArrayList<String>();
		for (Object c : cities) {
			names.add(c instanceof City ? ((City) c).getName() : ((Store.City) c).name);
		}
		return names;
	}
}
