/*
 * Builds a scrollable calendar for choosing a tour date. init turns the date range into midnight
 * bounds, indexes the prices under an integer year-month-day key, and makes one list row per
 * month. It must run before anything else, because every binding reads the fields it sets.
 * bindMonth lays out each month row afresh, with one row per calendar week, and fills the in-month
 * cells through bindDay. A tap goes to onDayClicked, which stores the selection, redraws all
 * months and then calls the listener.
 */
package com.privavex.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privavex.app.R;
import com.privavex.bean.TourPrice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the months from the minimum date to the maximum date, each a grid of its days. A day
 * shows its number and, when the price list has it, its adult price. Days from the minimum date's
 * day up to (not including) the maximum date's day can be tapped; a tap selects the day and tells
 * the listener the day's adult and child prices (0 for a day without a price).
 */
public class CalendarPickerView extends ListView {

	/**
	 * Kept only as the argument type of inMode, which ignores it.
	 */
	public enum SelectionMode {
		/** One day at a time. */
		SINGLE
	}

	/**
	 * onDateUnselected fires only when a different day was selected before, and always before
	 * onDateSelected for the new day.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date, float adultPrice, float childPrice);

		void onDateUnselected(Date date);
	}

	/** Sets the options of {@link CalendarPickerView#init(Date, Date, List)}. */
	public class FluentInitializer {

		/** Sets the selection mode; SINGLE, the only one, is also the default. */
		public FluentInitializer inMode(SelectionMode mode) {
			return this;
		}

		/** Selects the given day (when selectable) and shows its month. */
		public FluentInitializer withSelectedDate(Date date) {
			// Cut to midnight, so a time of day cannot move it across the minimum or maximum
			// bound.
			Calendar day = dayOf(date);
			// A day outside the range is ignored without notice, and any earlier selection stays.
			if (isSelectable(day)) {
				selectedDay = day;
				// Scrolls to the month's row; monthIndexOf falls back to row 0.
				setSelection(monthIndexOf(day));
				adapter.notifyDataSetChanged();
			}
			return this;
		}
	}

	private OnDateSelectedListener listener;
	/**
	 * Midnight of the first selectable day.
	 */
	private Calendar minDay;
	/**
	 * Midnight of the maximum date's day, which itself is not selectable.
	 */
	private Calendar maxDay;
	/**
	 * Null when nothing is selected. It is compared with other days by keyOf, not by equals.
	 */
	private Calendar selectedDay;
	/** The months shown, each the first day of its month. */
	private final ArrayList<Calendar> months = new ArrayList<Calendar>();
	/** The prices by day key (see {@link #keyOf(Calendar)}). */
	private final Map<Integer, TourPrice> prices = new HashMap<Integer, TourPrice>();
	/**
	 * One adapter for the view's whole life; init sets it again on each call.
	 */
	private final MonthAdapter adapter = new MonthAdapter();

	public CalendarPickerView(Context context) {
		super(context);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the months from minDate to maxDate with the prices of tourPrices, nothing selected.
	 */
	public FluentInitializer init(Date minDate, Date maxDate, List<TourPrice> tourPrices) {
		minDay = dayOf(minDate);
		maxDay = dayOf(maxDate);
		// A new range drops any old selection without calling onDateUnselected.
		selectedDay = null;
		prices.clear();
		// tourPrices must not be null. An empty list only leaves every day without a price.
		for (TourPrice price : tourPrices) {
			Calendar day = Calendar.getInstance();
			// A nonzero time in milliseconds wins; otherwise the price's Date is used. Only the
			// calendar day matters, because the key ignores the time of day. A later price for the
			// same day replaces an earlier one.
			day.setTimeInMillis(price.getTime() != 0 ? price.getTime() : price.getDate().getTime());
			prices.put(keyOf(day), price);
		}
		months.clear();
		// Months are added while their 1st lies before maxDay. For a minimum of 15 March and a
		// maximum of 10 May, that gives March, April and May. A maximum of 1 May gives only March
		// and April, which fits, since 1 May cannot be selected.
		Calendar month = dayOf(minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (month.before(maxDay)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** Keeps the current size, so a dialog holding the view does not resize. */
	public void fixDialogDimens() {
		// Reads the measured size, so it keeps a real size only after the view has been laid out;
		// before that it would fix the view at 0 by 0.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = getMeasuredWidth();
		params.height = getMeasuredHeight();
		setLayoutParams(params);
	}

	/** Lets the size follow the parent again, undoing {@link #fixDialogDimens()}. */
	public void unfixDialogDimens() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
	}

	/**
	 * The same instant with the time of day cleared in the default time zone, so that before
	 * compares whole days.
	 */
	private static Calendar dayOf(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static int keyOf(Calendar day) {
		// Calendar.MONTH counts from 0, so 5 March of year Y gives Y*10000 + 2*100 + 5 = Y*10000 +
		// 205. Each day gets its own key, because both month and day stay below 100.
		return day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
	}

	private boolean isSelectable(Calendar day) {
		// Half-open range: the minimum day is selectable, the maximum day is not.
		return !day.before(minDay) && day.before(maxDay);
	}

	/**
	 * Finds the row of the month holding day by matching year and month; returns 0 when the day is
	 * in no shown month.
	 */
	private int monthIndexOf(Calendar day) {
		for (int i = 0; i < months.size(); i++) {
			if (months.get(i).get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& months.get(i).get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
				return i;
			}
		}
		return 0;
	}

	private void onDayClicked(Calendar day) {
		// The selection is stored and redrawn before the listener runs, so a listener that reads
		// the view sees the new day.
		Calendar old = selectedDay;
		selectedDay = day;
		// Redraws every month, since the old and new selected cells may lie in different rows.
		adapter.notifyDataSetChanged();
		if (listener == null) {
			return;
		}
		// Tapping the day that is already selected gives no unselect, and it is reported as
		// selected again.
		if (old != null && keyOf(old) != keyOf(day)) {
			listener.onDateUnselected(old.getTime());
		}
		TourPrice price = prices.get(keyOf(day));
		// A day with no price entry reports 0 for both prices.
		listener.onDateSelected(day.getTime(), price == null ? 0 : price.getAdultprice(),
				price == null ? 0 : price.getChildprice());
	}

	/** Fills a month's view: its title and a row of seven days for each week. */
	private void bindMonth(View view, Calendar month) {
		((TextView) view.findViewById(R.id.w_calendar_month_title)).setText(getResources().getString(
				R.string.w_calendar_month_title, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		LinearLayout weeks = (LinearLayout) view.findViewById(R.id.w_calendar_weeks);
		// A recycled month row still holds the weeks of the month it showed before.
		weeks.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Calendar day = (Calendar) month.clone();
		// start on the first day of the week that holds the 1st
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		// Adds weeks while the current day is still in the month or before its 1st, which covers
		// the lead-in days of the first week. The first week that starts in the next month ends
		// the loop. The before test also handles a January whose lead-in days fall in December.
		while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
			LinearLayout week = new LinearLayout(getContext());
			for (int i = 0; i < 7; i++) {
				TextView cell = (TextView) inflater.inflate(R.layout.w_calendar_day, week, false);
				// Days of the neighbouring months stay unbound: they get no text from bindDay and
				// no click listener, and only fill the grid's columns.
				if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					// A clone, because day keeps moving and the cell's click listener holds on to
					// the Calendar it is given.
					bindDay(cell, (Calendar) day.clone());
				}
				week.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			weeks.addView(week);
		}
	}

	private void bindDay(TextView cell, final Calendar day) {
		TourPrice price = prices.get(keyOf(day));
		String text = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
		// The price line shows only for a positive adult price, cut to a whole number by the int
		// cast, so 1299.9 shows as 1299.
		if (price != null && price.getAdultprice() > 0) {
			text += "\n" + getResources().getString(R.string.w_calendar_price, (int) price.getAdultprice());
		}
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		// Days outside the range are greyed and get no click listener, so they cannot be picked.
		if (!isSelectable(day)) {
			cell.setTextColor(Color.LTGRAY);
			return;
		}
		boolean selected = selectedDay != null && keyOf(selectedDay) == keyOf(day);
		// A selected day takes the reversed colors. Other selectable days with a price entry use
		// the highlight color for their text, even when that price is 0 and no price line is
		// shown.
		cell.setTextColor(selected ? Color.WHITE : price != null ? 0xFFFF6600 : Color.BLACK);
		cell.setBackgroundColor(selected ? 0xFFFF6600 : Color.TRANSPARENT);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDayClicked(day);
			}
		});
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Month rows take no list clicks; only the day cells inside them respond to taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The weekday header is built only when a row is first inflated. A recycled row keeps
			// its header, and bindMonth rebuilds only the weeks.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.w_calendar_month, parent, false);
				LinearLayout weekdays = (LinearLayout) view.findViewById(R.id.w_calendar_weekdays);
				for (String name : getResources().getStringArray(R.array.w_calendar_weekdays)) {
					TextView cell = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.w_calendar_day,
							weekdays, false);
					cell.setText(name);
					weekdays.addView(cell);
				}
			}
			bindMonth(view, months.get(position));
			return view;
		}
	}
}
