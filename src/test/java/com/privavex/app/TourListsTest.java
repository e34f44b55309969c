/*
 * Tests of the tour lists reached from Home: the domestic list, a topic, the abroad search and the
 * abroad list. They check rows, filters, sort taps, pull-to-refresh and paging. Rows are mapped
 * back to server records by tour id through stored(), so checks use the server's data rather than
 * the row's text. The paging tests first pass every failure answer through failLoadMore, which
 * restores the real answer afterwards. A full page is 10 rows, and a shorter page hides the
 * load-more footer. The start city is saved into preferences before a screen opens, because Home
 * and the lists read it.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privavex.bean.City;
import com.privavex.bean.Topic;
import com.privavex.bean.Tour;
import com.privavex.util.PreferenceUtil;
import com.privavex.view.city.CityAcitivity;
import com.privavex.widget.xlistview.XListView;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;

import travelserver.Store;

public class TourListsTest extends AppTestCase {

	@Test
	public void domesticToursFromHomeFilterRefreshAndOpen() throws Exception {
		// The start city must be saved before Home opens, because the domestic list filters by it.
		startFrom("1101", "北京");
		Activity domestic = follow(home(R.id.domesticLayout));
		waitForRows(domestic, 10);
		for (int i = 0; i < 10; i++) {
			// Every row on the first page must be a type-0 tour starting from 1101.
			assertTrue(stored(domestic, i).type == 0 && stored(domestic, i).start.equals("1101"));
		}

		click(domestic, R.id.endCityView);
		Intent picker = nextStarted(domestic);
		// Type 100002 marks the destination city picker.
		assertEquals(100002, picker.getIntExtra("type", 0));
		pick(domestic, picker, "丽江");
		// With the destination set, only 4 tours match, all going to 2102.
		waitForRows(domestic, 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("2102", stored(domestic, i).dest);
		}

		pull(domestic);
		// A pull clears the rows at once. The same 4 then come back, so the destination filter
		// survives the refresh.
		assertEquals(0, rows(domestic).getCount());
		waitForRows(domestic, 4);

		rows(domestic).getView(1, null, null).performClick();
		Intent detail = nextStarted(domestic);
		// Tapping a row opens the detail of that row's tour id.
		assertEquals(tour(domestic, 1).getId(), detail.getIntExtra(TourDetailActivity.TOUR_ID, 0));
	}

	@Test
	public void sortTapsFlipTheOrderAndLoadMoreEndsOnAShortPage() throws Exception {
		startFrom("1101", "北京");
		// A "{}" answer breaks the destination city load, which shows a toast, but the tour list
		// still loads.
		server.answer("region/getdestinationcitybystartcity.do", "{}");
		Activity domestic = open(DomesticActivity.class);
		waitForToast("获取城市失败");
		waitForRows(domestic, 10);
		failLoadMore(domestic, "tour/gettourliststartcity.do", FAILURES);
		loadMore(domestic);
		waitForRows(domestic, 20);
		// A full second page of 20 rows keeps the footer. The third page brings only 5 rows (25 in
		// all), so the footer hides.
		assertTrue(footerShown(domestic));
		loadMore(domestic);
		waitForRows(domestic, 25);
		assertFalse(footerShown(domestic));

		// each tap flips the order: price up, price down, then days continue from down to up, down
		int[] signs = { 1, -1, 1, -1 };
		int[] heads = { R.id.priceView, R.id.priceView, R.id.daysView, R.id.daysView };
		for (int i = 0; i < heads.length; i++) {
			click(domestic, heads[i]);
			waitForRows(domestic, 10);
			loadMore(domestic);
			waitForRows(domestic, 20);
			loadMore(domestic);
			waitForRows(domestic, 25);
			assertOrdered(domestic, heads[i] == R.id.priceView, signs[i]);
		}
	}

	@Test
	public void topicFromHomeShowsItsHeaderAndPagedTours() throws Exception {
		open(LaucherActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The launcher stores the topics in the local FinalDb, and Home reads them from
				// there. So the test waits for all 3 before opening Home.
				return FinalDb.create(app()).findAll(Topic.class).size() == 3;
			}
		});
		HomeActivity home = open(HomeActivity.class);
		((ViewGroup) home.findViewById(R.id.topicLayout)).getChildAt(0).performClick();
		Activity topic = follow(home);
		assertEquals("海岛假期", text(topic, R.id.nameTv));
		waitForRows(topic, 10);
		// The first row is the first tour that the server lists for topic 1.
		assertEquals(server.state().topic(1).tours.get(0).intValue(), stored(topic, 0).id);
		failLoadMore(topic, "topic/gettopicitemlist.do", FAILURES);
		loadMore(topic);
		// 14 rows means 10 plus a short page of 4, so the footer is gone.
		waitForRows(topic, 14);
		assertFalse(footerShown(topic));
	}

	@Test
	public void abroadSearchPicksStartThenDestinationAndOpensTheList() throws Exception {
		Activity search = follow(home(R.id.abroadLayout));
		final ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pager is filled only after its data arrives, so the test waits for its 5
				// pages.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 5;
			}
		});
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Store.Tour top = null;
		// Finds the type-1 tour with the most sales. A tie keeps the earlier tour, and page 0 must
		// open that tour.
		for (Store.Tour t : server.state().data.tours) {
			top = t.type == 1 && (top == null || t.sales > top.sales) ? t : top;
		}
		assertEquals(top.id, nextStarted(search).getIntExtra(TourDetailActivity.TOUR_ID, 0));
		click(search, R.id.endCityView);
		// The destination cannot be chosen before a start city.
		waitForToast("请选择出发城市");
		click(search, R.id.startCityView);
		Intent picker = nextStarted(search);
		// Type 100003 marks the abroad start city picker.
		assertEquals(100003, picker.getIntExtra("type", 0));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The start cities fill a static list, so the test waits for all 3 before picking
				// from it.
				return AbroadSearchActivity.abroadStartCitys.size() == 3;
			}
		});
		pick(search, picker, "北京");
		click(search, R.id.searchBtn);
		waitForToast("请选择目的城市");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Picking a start city loads its destinations, so the test waits for 4 before
				// opening the destination picker.
				return AbroadSearchActivity.abroadEndCitys.size() == 4;
			}
		});
		click(search, R.id.endCityView);
		picker = nextStarted(search);
		assertEquals(100004, picker.getIntExtra("type", 0));
		pick(search, picker, "东京");
		// Picking the destination starts the list directly with both city codes, and no search tap
		// is needed.
		Intent list = nextStarted(search);
		assertEquals(AbroadListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1101", list.getStringExtra(AbroadListActivity.CITY_START));
		assertEquals("3101", list.getStringExtra(AbroadListActivity.CITY_END));
	}

	@Test
	public void abroadListSortsBySalesDaysAndPriceAndPages() throws Exception {
		Intent intent = new Intent(app(), AbroadListActivity.class)
				.putExtra(AbroadListActivity.CITY_START, "1101").putExtra(AbroadListActivity.CITY_END, "3101")
				.putExtra(AbroadListActivity.CITY_START_NAME, "北京").putExtra(AbroadListActivity.CITY_END_NAME, "东京");
		Activity list = open(AbroadListActivity.class, intent);
		waitForRows(list, 10);
		failLoadMore(list, "tour/gettourliststartcity.do", FAILURES);
		loadMore(list);
		// The list has 12 matching tours: a full page, then a page of 2 with no footer.
		waitForRows(list, 12);
		assertFalse(footerShown(list));
		for (int i = 0; i < 12; i++) {
			Store.Tour t = stored(list, i);
			assertTrue(t.type == 1 && t.start.equals("1101") && t.dest.equals("3101"));
		}

		click(list, R.id.salesView);
		waitForRows(list, 10);
		// Only the first and tenth rows are compared. The first tap sorts sales up and the second
		// sorts them down.
		assertTrue(sales(list, 0) <= sales(list, 9));
		click(list, R.id.salesView);
		waitForRows(list, 10);
		assertTrue(sales(list, 0) >= sales(list, 9));
		click(list, R.id.daysView);
		waitForRows(list, 10);
		assertOrdered(list, false, 1);
		click(list, R.id.priceView);
		waitForRows(list, 10);
		// Here the first price tap sorts downward.
		assertOrdered(list, true, -1);
	}

	// ---------------------------------------------------------------- helpers

	/** Answers of a failed load: HTTP 500, a malformed answer and one that is not a success. */
	static final String[] FAILURES = { null, "{}", "{\"bodyMap\":{\"erro\":2}}" };

	/** Lets a load-more of the list fail with each answer: each must stop the footer. */
	static void failLoadMore(final Activity list, String path, String... answers) throws Exception {
		for (String answer : answers) {
			// Every answer replaces the real one for one load-more. waitForListIdle lets that load
			// finish before the next answer is set.
			server.answer(path, answer);
			loadMore(list);
			waitForListIdle(list);
		}
		// Restores the real answer so the caller's next loadMore succeeds.
		server.restore(path);
	}

	/** Saves the start city that Home and the lists read. */
	private static void startFrom(String code, String name) {
		// Saves the code and name under the keys "startCityCode" and "startCityName".
		PreferenceUtil.savePreference(app(), "startCityCode", code);
		PreferenceUtil.savePreference(app(), "startCityName", name);
	}

	/** Opens Home and taps an entry. */
	private static Activity home(int entry) {
		HomeActivity home = open(HomeActivity.class);
		click(home, entry);
		return home;
	}

	private static Tour tour(Activity activity, int position) {
		return (Tour) rows(activity).getItem(position);
	}

	/** Picks the named city in the picker the intent starts, and hands the answer back. */
	private static void pick(Activity from, Intent picker, String name) {
		CityAcitivity city = open(CityAcitivity.class, picker);
		ListView list = (ListView) city.findViewById(R.id.w_city_list);
		// Only City rows are compared, so rows of any other type in the list are skipped. If no
		// name matches, nothing is clicked and the result-code check fails.
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof City && name.equals(((City) row).getName())) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
		// The picker's intent serves as the request intent, so the screen that started it receives
		// the answer.
		shadowOf(from).receiveResult(picker, Activity.RESULT_OK, shadowOf(city).getResultIntent());
	}

	private static boolean footerShown(Activity activity) {
		return footer(activity).findViewById(R.id.w_xlistview_footer_text).getVisibility() == View.VISIBLE;
	}

	private static int sales(Activity activity, int position) {
		return stored(activity, position).sales;
	}

	/** The server's record of the tour in a row. */
	private static Store.Tour stored(Activity activity, int position) {
		// Maps a row to the server's record through its tour id.
		return server.state().tour(tour(activity, position).getId());
	}

	/** Checks that the rows go by price (else days) in the direction of sign (1 up, -1 down). */
	private static void assertOrdered(Activity activity, boolean price, int sign) {
		for (int i = 1; i < rows(activity).getCount(); i++) {
			Store.Tour a = stored(activity, i - 1);
			Store.Tour b = stored(activity, i);
			// Adjacent rows must satisfy sign * compare <= 0. For example, with sign -1 and prices
			// 300 then 200, compare is 1 and -1 <= 0 passes.
			assertTrue(sign * Integer.compare(price ? a.adultprice : a.days, price ? b.adultprice : b.days) <= 0);
		}
		Store.Tour first = stored(activity, 0);
		Store.Tour last = stored(activity, rows(activity).getCount() - 1);
		// The first and last values must differ, so a list of equal values cannot pass as sorted.
		assertTrue(price ? first.adultprice != last.adultprice : first.days != last.days);
	}

	/** Pulls the list down past its header's height and lets go. */
	private static void pull(Activity activity) {
		XListView list = (XListView) activity.findViewById(R.id.xListView);
		// The pointer goes down at y 0, moves to y 600 and is released there. The 600-pixel drag
		// is taken as enough to pass the header and start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
	}
}
