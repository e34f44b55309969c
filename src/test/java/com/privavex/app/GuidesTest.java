/*
 * Tests the local-guide screens: the list opened from Home with its tags, prices, paging and city
 * filter; the guide detail's favorite, dial and booking buttons; and the booking form through to
 * the placed order. guide opens a detail and waits until its name shows, which marks it as loaded.
 * Actions needing a signed-in user first start the sign-in screen; the tests call signIn and hand
 * result 20000 back with receiveResult so the interrupted action continues. Date and contact
 * picking reuse TourBookingTest's helpers.
 */
package com.privavex.app;

import static com.privavex.app.TourBookingTest.pickContact;
import static com.privavex.app.TourBookingTest.pickDay;
import static com.privavex.app.TourListsTest.failLoadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.bean.City;
import com.privavex.view.city.CityAcitivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import travelserver.Store;

public class GuidesTest extends AppTestCase {

	/**
	 * Returns only once nameTv has text, so callers may read the detail's other fields at once.
	 */
	static NativeDetailActivity guide(int id) throws Exception {
		return shown(open(NativeDetailActivity.class, new Intent(app(), NativeDetailActivity.class)
				.putExtra(NativeDetailActivity.NATIVE_ID, id)), R.id.nameTv);
	}

	@Test
	public void guideListFromHomeWithTagsPricesCityAndPages() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.nativeLayout);
		final Activity list = follow(home);
		// orMore lets the check pass if further rows have already arrived; the exact count is
		// asserted after load-more instead.
		waitForRows(list, 10, true);
		View first = row(list, 0);
		assertEquals("李娜", text(first, R.id.nameTv));
		assertEquals("220元/人", text(first, R.id.priceTv));
		assertEquals("面议", text(row(list, 2), R.id.priceTv));
		ViewGroup tags = (ViewGroup) first.findViewById(R.id.tagsView);
		assertEquals("摄影", ((TextView) tags.getChildAt(tags.getChildCount() - 1)).getText());

		loadMore(list);
		waitForRows(list, 14, true);
		assertEquals(14, rows(list).getCount());

		// The city picker reads the static NativeActivity.nativeCitys, so the test waits until it
		// is filled before opening the picker.
		waitFor(nonEmpty(NativeActivity.nativeCitys));
		click(list, R.id.endCityTv);
		Intent pick = nextStarted(list);
		assertEquals(100005, pick.getIntExtra("type", 0));
		Activity cities = open(CityAcitivity.class, pick);
		ListView cityList = (ListView) cities.findViewById(R.id.w_city_list);
		for (int i = 0; i < cityList.getCount(); i++) {
			Object city = cityList.getItemAtPosition(i);
			if (city instanceof City && ((City) city).getName().equals("桂林")) {
				// The picker list mixes City items with other entries; the instanceof check skips
				// the rest and only the named city is clicked.
				cityList.performItemClick(null, i, i);
			}
		}
		// The picker's result is handed back by hand; the list then shows the chosen city and
		// reloads to three rows.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("桂林", text(list, R.id.endCityTv));
		waitForRows(list, 3);
		assertEquals("蒋桂芳", text(row(list, 0), R.id.nameTv));

		row(list, 0).performClick();
		assertEquals(6, nextStarted(list).getIntExtra(NativeDetailActivity.NATIVE_ID, 0));
	}

	@Test
	public void failedLoadMoreStopsAndAsksTheSamePageAgain() throws Exception {
		Activity list = open(NativeActivity.class);
		waitForRows(list, 10);
		// The failure answers make the next page fail; the list must stop and, when asked again,
		// fetch the same page so it ends at fourteen rows, none doubled.
		failLoadMore(list, "nativeguide/getguidelist.do", null, "{}");
		loadMore(list);
		waitForRows(list, 14);
	}

	@Test
	public void bookIsIgnoredWhileTheDetailIsNotLoaded() throws Exception {
		ActivityController<NativeDetailActivity> screen = Robolectric.buildActivity(NativeDetailActivity.class,
				new Intent(app(), NativeDetailActivity.class).putExtra(NativeDetailActivity.NATIVE_ID, 1)).setup();
		click(shown(screen.get(), R.id.nameTv), R.id.submitBtn);
		Intent signIn = nextStarted(screen.get());
		signIn();
		// With the detail answer overridden, the recreated screen shows the use_last_data message
		// and holds no guide data.
		server.answer("nativeguide/getguidedetail.do", null);
		NativeDetailActivity detail = screen.recreate().get();
		waitForToast(app().getString(R.string.use_last_data));
		// The earlier sign-in result reaches the new instance; even so, the book click must start
		// nothing while the detail is unloaded.
		shadowOf(detail).receiveResult(signIn, 20000, null);
		click(detail, R.id.submitBtn);
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void guideDetailFavoritesDialsAndBooks() throws Exception {
		NativeDetailActivity detail = guide(1);
		assertEquals("13900001001", text(detail, R.id.mobileTv));
		assertEquals("220/人", text(detail, R.id.priceTv));
		assertEquals("丽江", text(detail, R.id.addressTv));
		assertEquals("3年", text(detail, R.id.workeXpTv));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.tagsView)).getChildCount());

		click(detail, R.id.nativeFavBtn);
		Intent signIn = nextStarted(detail);
		assertEquals(SignInOrUpActivity.class.getName(), signIn.getComponent().getClassName());
		signIn();
		// Result 20000 makes the detail repeat the favorite request that sign-in interrupted,
		// hence the toast.
		shadowOf(detail).receiveResult(signIn, 20000, null);
		waitForToast("收藏成功");
		assertTrue(server.state().isFavorite(1, Store.FAV_GUIDE, 1));
		click(detail, R.id.nativeFavBtn);
		waitForToast("取消收藏成功");
		assertFalse(server.state().isFavorite(1, Store.FAV_GUIDE, 1));

		click(detail, R.id.contact_guide);
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13900001001"), dial.getData());

		click(detail, R.id.submitBtn);
		assertEquals(1, nextStarted(detail).getIntExtra(NativeBookActivity.NATIVE_ID, 0));
	}

	@Test
	public void booksGuideAfterSigningInThenShowsTheOrder() throws Exception {
		NativeDetailActivity detail = guide(1);
		click(detail, R.id.submitBtn);
		Intent signIn = nextStarted(detail);
		signIn();
		shadowOf(detail).receiveResult(signIn, 20000, null);
		Activity book = follow(detail);
		assertEquals("李娜", text(book, R.id.nativeNameTv));

		click(book, R.id.submitBtn);
		assertEquals("请选择出游日期", ShadowToast.getTextOfLatestToast());
		// Tapping the end date before a start date gives a message instead of opening a picker.
		click(book, R.id.endTimeTv);
		assertEquals("请选择出游时间", ShadowToast.getTextOfLatestToast());
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 10);
		pickDay(book, R.id.startTimeTv, null, null, start);
		click(book, R.id.submitBtn);
		assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
		Calendar end = (Calendar) start.clone();
		// The end day is two days after the start, so the trip covers three days counting both
		// ends, as the order shows below.
		end.add(Calendar.DAY_OF_MONTH, 2);
		pickDay(book, R.id.endTimeTv, start, "结束日期必须大于出游日期", end);
		assertEquals(String.format("%tF", end), text(book, R.id.endTimeTv));

		click(book, R.id.submitBtn);
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		type(book, R.id.ownernameEt, "张三");
		click(book, R.id.submitBtn);
		assertEquals("联系人电话不能为空", ShadowToast.getTextOfLatestToast());
		type(book, R.id.ownermobileEt, "123");
		click(book, R.id.submitBtn);
		assertEquals("联系方式格式不正确", ShadowToast.getTextOfLatestToast());
		// The picked contact fills both owner fields; the order's ownername shows the typed name
		// was replaced.
		pickContact(book, book.findViewById(R.id.ownerSelectIv), 1);
		assertEquals("13800138002", text(book, R.id.ownermobileEt));
		click(book, R.id.plusBtn);
		assertEquals("2", text(book, R.id.countTv));

		click(book, R.id.submitBtn);
		NativeOrderDetailActivity order = shown((NativeOrderDetailActivity) follow(book), R.id.orderSNTv);
		Store.Order placed = server.state().ordersOf(1, Store.GOODS_GUIDE).get(0);
		// Price 220 per person, 2 people, 3 days: 220 × 2 × 3 = 1320.
		assertEquals(220 * 2 * 3, placed.amount);
		assertEquals("李四", placed.ownername);
		assertEquals(placed.sn, text(order, R.id.orderSNTv));
		// %tF formats each date as year-month-day, and the two are joined with a tilde.
		assertEquals(String.format("%tF~%tF", start, end), text(order, R.id.tourTimeTv));
		assertEquals("3天", text(order, R.id.daysTv));
		assertEquals("", server.lastQuery("order/nativeguideorder.do"));
	}
}
