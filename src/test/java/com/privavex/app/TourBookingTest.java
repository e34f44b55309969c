/*
 * Robolectric tests of booking a tour: opening the booking screen, answering its date calendar
 * with a priced day, adding adults and children, filling people from the contact list and
 * submitting to the in-process test server, whose stored order is then compared with the success
 * screen. Each helper drives one step and returns picked results to the booking with
 * receiveResult, because under Robolectric a started activity's result does not flow back by
 * itself. TourBookActivity.tourPrices is static state that the booking fills after it loads, so
 * tests wait until it is non-empty before they read a price. A separate test drives
 * CalendarPickerView on its own, with a fixed range and one priced day.
 */
package com.privavex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavex.bean.TourPrice;
import com.privavex.timessquare.CalendarPickerView;
import com.privavex.widget.TouristView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import travelserver.Store;

public class TourBookingTest extends AppTestCase {

	/** The cell of a day of the calendar's month at the index. */
	static TextView cell(CalendarPickerView calendar, int month, int day) {
		// The adapter position is the month index counted from the calendar's first month, and a
		// fresh view of that month is built here. Its week rows sit inside w_calendar_weeks.
		LinearLayout weeks = (LinearLayout) calendar.getAdapter().getView(month, null, calendar)
				.findViewById(R.id.w_calendar_weeks);
		for (int w = 0; w < weeks.getChildCount(); w++) {
			// Every week row is read as seven day cells.
			for (int d = 0; d < 7; d++) {
				TextView cell = (TextView) ((LinearLayout) weeks.getChildAt(w)).getChildAt(d);
				// Only the first line of a cell's text is the day number, because a priced day
				// adds a price line. For example, "12\n¥100" matches day 12. The first matching
				// cell in week order wins.
				if (cell.getText().toString().split("\n")[0].equals(String.valueOf(day))) {
					return cell;
				}
			}
		}
		// Fails the test when the month has no cell with that number.
		throw new AssertionError("no day " + day);
	}

	/** The cell of a day in a calendar whose first month is this month. */
	static TextView cell(CalendarPickerView calendar, Calendar day) {
		Calendar now = Calendar.getInstance();
		// The month index is the year difference times 12 plus the month difference. For example,
		// with now in month 2 and the day in month 0 of next year, it is 1*12 + 0 - 2 = 10.
		return cell(calendar, (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH)
				- now.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Converts epoch milliseconds to a Calendar in the default time zone, so the day matches the
	 * local day that the calendar cells show.
	 */
	static Calendar day(long time) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		return day;
	}

	/**
	 * Opens the calendar from the view of the booking, taps the refused day (checking its message) and
	 * the day, and hands the calendar's answer back.
	 */
	static Intent pickDay(Activity book, int view, Calendar refused, String message, Calendar day) throws Exception {
		// The click makes the booking start the calendar screen. nextStarted hands back that
		// intent, so the calendar opens with whatever extras the booking sent.
		click(book, view);
		Intent pick = nextStarted(book);
		Activity square = open(TourPriceSquareActivity.class, pick);
		CalendarPickerView calendar = (CalendarPickerView) square.findViewById(R.id.calendar_view);
		// A refused day is tapped first, and its toast must match the message before the real day
		// is tapped.
		if (refused != null) {
			cell(calendar, refused).performClick();
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
		cell(calendar, day).performClick();
		// The calendar screen's result is passed to the booking as RESULT_OK. It is also returned,
		// so the caller can check the price extras.
		Intent answer = shadowOf(square).getResultIntent();
		shadowOf(book).receiveResult(pick, Activity.RESULT_OK, answer);
		return answer;
	}

	/** Opens the contact list from the picker, taps a row once the contacts are shown, hands the answer back. */
	static void pickContact(Activity from, View picker, int row) throws Exception {
		picker.performClick();
		Activity contacts = follow(from);
		// Waits until the static contact list is filled, because tapping a row before then would
		// find no row to pick.
		waitFor(nonEmpty(ContactListActivity.contactsList));
		row(contacts, row).performClick();
		// The contacts screen's own intent serves as the request intent that the booking sees in
		// its result.
		shadowOf(from).receiveResult(contacts.getIntent(), Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
	}

	static TourBookActivity book(int tour) throws Exception {
		TourBookActivity book = open(TourBookActivity.class, new Intent(app(), TourBookActivity.class)
				.putExtra(TourBookActivity.TOUR_ID, tour));
		// Returns only after the tour's price list has arrived, so later steps can rely on it.
		waitFor(nonEmpty(TourBookActivity.tourPrices));
		return book;
	}

	/** Answers the booking's calendar with a day of these prices. */
	static TourBookActivity priced(TourBookActivity book, float adult, float child) throws Exception {
		click(book, R.id.startTimeTv);
		// Skips the calendar and answers with a made-up day. The extra keys, including
		// "chlidPrice" as spelled, must be the ones the booking reads.
		Intent answer = new Intent().putExtra("date", "2030-01-12").putExtra("adultPrice", adult)
				.putExtra("chlidPrice", child);
		shadowOf(book).receiveResult(nextStarted(book), Activity.RESULT_OK, answer);
		return book;
	}

	@Test
	public void booksTourFromItsDetail() throws Exception {
		// Sign-in comes first, because booking from the detail asks for sign-in otherwise, as
		// bookAndShareWaitForTheDetail shows.
		signIn();
		TourDetailActivity detail = shown(open(TourDetailActivity.class, new Intent(app(), TourDetailActivity.class)
				.putExtra(TourDetailActivity.TOUR_ID, 1)), R.id.tourNameTv);
		click(detail, R.id.bookBtn);
		final TourBookActivity book = (TourBookActivity) follow(detail);
		waitFor(nonEmpty(TourBookActivity.tourPrices));
		TourPrice price = TourBookActivity.tourPrices.get(0);
		// The day after the first departure is expected to have no price in the test data. Tapping
		// it must raise the no-departure toast and leave the booking without a date.
		Calendar noDeparture = day(price.getTime());
		noDeparture.add(Calendar.DAY_OF_MONTH, 1);
		Intent answer = pickDay(book, R.id.startTimeTv, noDeparture, "所择日期不发团", day(price.getTime()));
		assertEquals(price.getAdultprice(), answer.getFloatExtra("adultPrice", 0), 0);
		assertEquals(price.getData(), text(book, R.id.startTimeTv));

		// One adult is already present. After these taps there are 2 adults and 1 child, so there
		// are 3 tourist views.
		click(book, R.id.adultPlusBtn);
		click(book, R.id.childPlusBtn);
		LinearLayout tourists = (LinearLayout) book.findViewById(R.id.touristWrap);
		assertEquals(3, tourists.getChildCount());
		// The expected total is truncated to int, the form the screen shows. For example, adult
		// 100 and child 60 give 2*100 + 60 = 260, shown as "¥260".
		int total = (int) (2 * price.getAdultprice() + price.getChildprice());
		assertEquals("¥" + total, text(book, R.id.totalPriceTv));

		for (int i = 0; i < 3; i++) {
			// Tourist i takes contact row i, so the first tourist gets the first contact.
			pickContact(book, tourists.getChildAt(i).findViewById(R.id.staffSelectIv), i);
		}
		assertEquals("张三", ((TouristView) tourists.getChildAt(0)).getStaff().getName());
		// The owner and the emergency contact both take contact row 1, so their name and mobile
		// come from the same contact.
		pickContact(book, book.findViewById(R.id.ownerSelectIv), 1);
		pickContact(book, book.findViewById(R.id.emSelectIv), 1);
		assertEquals("李四", text(book, R.id.ownernameEt));
		assertEquals("13800138002", text(book, R.id.emMobileEt));

		click(book, R.id.submitBtn);
		TourBookSuccessActivity success = (TourBookSuccessActivity) follow(book);
		// The newest tour order for user 1 is the one just submitted, and its amount must equal
		// the booking's total.
		Store.Order order = server.state().ordersOf(1, Store.GOODS_TOUR).get(0);
		assertEquals(total, order.amount);
		assertEquals(3, order.tourists.size());
		assertEquals("", server.lastQuery("order/tourorder.do"));
		assertTrue(text(success, R.id.agencyTv).contains(server.state().agency(order.corp).corpname));
		assertEquals(order.title, text(success, R.id.tourNameTv));
		// The success screen shows the price with a full-width sign and a colon, unlike the
		// booking's "¥" form.
		assertEquals("￥:" + total, text(success, R.id.tourPriceTv));
		assertEquals(order.sn, text(success, R.id.orderSNTv));
		assertTrue(text(success, R.id.orderTimeTv).length() > 0);
	}

	@Test
	public void totalCountsChildrenAtTheirPriceOrTheAdultPrice() throws Exception {
		// At 100 and 60 with 2 adults and 2 children, the total is 2*100 + 2*60 = 320.
		TourBookActivity book = priced(book(1), 100, 60);
		click(book, R.id.adultPlusBtn);
		click(book, R.id.childPlusBtn);
		click(book, R.id.childPlusBtn);
		assertEquals("¥320", text(book, R.id.totalPriceTv));
		assertEquals(View.VISIBLE, book.findViewById(R.id.childPriceView).getVisibility());
		// Two taps on minus drop the adults only to 1, so the total is 100 + 2*60 = 220 and the
		// tourist views stay at 3.
		click(book, R.id.adultMinBtn);
		click(book, R.id.adultMinBtn);
		assertEquals("¥220", text(book, R.id.totalPriceTv));
		assertEquals(3, ((LinearLayout) book.findViewById(R.id.touristWrap)).getChildCount());

		// Tour 4 is priced with a child price of 0. A child is then charged the adult price: 100 +
		// 100 = 200. The child price field shows 100, and its row is hidden.
		book = priced(book(4), 100, 0);
		click(book, R.id.childPlusBtn);
		assertEquals("¥200", text(book, R.id.totalPriceTv));
		assertEquals("100", text(book, R.id.childPriceTv));
		assertEquals(View.GONE, book.findViewById(R.id.childPriceView).getVisibility());
	}

	@Test
	public void eachMessageOfTheForm() throws Exception {
		TourBookActivity book = book(1);
		// Until a date is picked the total shows dashes, and both the plus button and submit
		// answer with the pick-a-date toast.
		assertEquals("¥--", text(book, R.id.totalPriceTv));
		click(book, R.id.adultPlusBtn);
		assertEquals("请选择出游日期", ShadowToast.getTextOfLatestToast());
		click(book, R.id.submitBtn);
		assertEquals("请选择出游日期", ShadowToast.getTextOfLatestToast());

		priced(book, 100, 60);
		// The three arrays run in parallel: step i types values[i] into fields[i] and then
		// submits, expecting messages[i]. Field 0 means nothing is typed, so the first submit sees
		// an empty form.
		int[] fields = { 0, R.id.ownernameEt, R.id.ownermobileEt, R.id.ownermobileEt, R.id.emContactEt,
				R.id.emMobileEt, R.id.emMobileEt, R.id.usernameEt, R.id.phoneEt };
		String[] values = { null, "张三", "123", "13800138001", "李四", "123", "13800138002", "王五", "123" };
		String[] messages = { "联系人不能为空", "联系人电话不能为空", "联系人电话格式不正确", "紧急联系人不能为空", "紧急联系人电话不能为空",
				"紧急联系人电话格式不正确", "游客姓名不能为空", "游客手机号码不能为空", "游客手机号码格式不正确" };
		// Each value clears the previous step's message, so the run pins the order of checks:
		// contact, contact phone, emergency contact, then tourist. "123" is a malformed number
		// that gives the format message; the valid number on the next step moves past it.
		for (int i = 0; i < messages.length; i++) {
			if (fields[i] != 0) {
				type(book, fields[i], values[i]);
			}
			click(book, R.id.submitBtn);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void calendarOffersItsBoundsAndShowsPricedDays() throws Exception {
		// An array holds the listener's answer so the anonymous class can write to it: day of
		// month, adult price and child price.
		final float[] answer = new float[3];
		CalendarPickerView calendar = new CalendarPickerView(app());
		TourPrice price = new TourPrice();
		price.setTime(java.sql.Date.valueOf("2030-01-12").getTime());
		price.setAdultprice(100);
		price.setChildprice(50);
		// The range spans the 10th of the first month to the 10th of the third month, so the
		// adapter has 3 months. Only the 12th of the first month has a price.
		calendar.init(java.sql.Date.valueOf("2030-01-10"), java.sql.Date.valueOf("2030-03-10"), Arrays.asList(price));
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date, float adultPrice, float childPrice) {
				answer[0] = day(date.getTime()).get(Calendar.DAY_OF_MONTH);
				answer[1] = adultPrice;
				answer[2] = childPrice;
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});
		assertEquals(3, calendar.getAdapter().getCount());
		assertEquals("12\n¥100", cell(calendar, 0, 12).getText().toString());
		assertTrue(cell(calendar, 0, 12).performClick());
		assertArrayEquals(new float[] { 12, 100, 50 }, answer, 0);
		// An unpriced day inside the range can still be selected, and it reports prices of 0.
		assertTrue(cell(calendar, 0, 10).performClick());
		assertArrayEquals(new float[] { 10, 0, 0 }, answer, 0);
		assertTrue(cell(calendar, 2, 9).performClick());
		// performClick is false when a cell has no click listener. So the day before the start and
		// the end day itself cannot be picked, while the day before the end can.
		assertFalse(cell(calendar, 0, 9).performClick());
		assertFalse(cell(calendar, 2, 10).performClick());
	}

	/** J14: the success screen and the tourist picker, brought back without the booking they were opened from. */
	@Test
	public void screensBackWithoutTheirBooking() throws Exception {
		// With no order detail, the success screen finishes as soon as it opens.
		TourBookSuccessActivity.orderDetail = null;
		assertTrue(open(TourBookSuccessActivity.class).isFinishing());

		signIn();
		// With no tourist view to fill, picking a contact in tourist mode must only finish the
		// contacts screen.
		TourBookActivity.currentTouristView = null;
		Activity contacts = open(ContactListActivity.class, new Intent(app(), ContactListActivity.class)
				.putExtra(ContactListActivity.MODE, ContactListActivity.MODE_SELECT_TOURIST));
		waitForRows(contacts, 1, true);
		row(contacts, 0).performClick();
		assertTrue(contacts.isFinishing());
	}
}
