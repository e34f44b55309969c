/*
 * Lets the user pick one date from a calendar running from today to three months ahead, with
 * per-day prices from TourBookActivity.tourPrices, and returns the pick to the caller through
 * setResult before finishing. The ONLY_DATE extra chooses the mode. In date-only mode the pick
 * goes back as a yyyy-MM-dd string and must fall strictly after an optional MIN_DATE extra.
 * Otherwise the date goes back with its adult and child prices, but only for days whose adult
 * price is positive. Tapping home finishes without a result.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.privavex.timessquare.CalendarPickerView;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TourPriceSquareActivity extends BaseActivity {

	/**
	 * Intent extra key for a yyyy-MM-dd string; in date-only mode any pick on or before that day
	 * is refused with a toast.
	 */
	public static final String MIN_DATE = "MIN_DATE";
	/**
	 * Intent extra key; when true, prices are ignored and only the formatted date is returned.
	 */
	public static final String ONLY_DATE = "ONLY_DATE";

	private static final String TAG = "SampleTimesSquareActivity";

	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	private CalendarPickerView calendar;
	private CalendarPickerView dialogView;
	private AlertDialog theDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_sample_calendar_picker);
		FinalActivity.initInjectedView(this);

		setPageTitle("选择出行日期");
		// The range is inclusive of now and ends at the same moment three months later, so a
		// launch on the 15th of one month allows picks up to the 15th three months on.
		final Calendar threeMonthsLater = Calendar.getInstance();
		threeMonthsLater.add(Calendar.MONTH, 3);
		final Calendar today = Calendar.getInstance();
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// SINGLE mode means each tap replaces the previous pick, and today starts out preselected.
		calendar.init(today.getTime(), threeMonthsLater.getTime(), TourBookActivity.tourPrices)
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			
			@Override
			public void onDateUnselected(Date date) {
				
			}
			
			@Override
			public void onDateSelected(Date date, float adultPrice, float chlidPrice) {
				// A missing ONLY_DATE extra defaults to false, so callers that pass nothing get
				// the priced branch.
				if (getIntent().getBooleanExtra(ONLY_DATE, false)) {
					if (!TextUtils.isEmpty(getIntent().getStringExtra(MIN_DATE))) {
						// 结束时间必须大于开始时间
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date start = sdf.parse(getIntent().getStringExtra(MIN_DATE));
							// Equal dates are rejected too, so with a MIN_DATE of the 10th the
							// earliest accepted pick is the 11th; a rejected pick leaves the
							// activity open.
							if (date.before(start) || date.equals(start)) {
								Utils.toast(mContext, "结束日期必须大于出游日期");
								return;
							}
						} catch (ParseException ex) {
							// An unparsable MIN_DATE drops the pick and keeps the activity open,
							// so no result is returned.
							System.out.println(ex.getMessage());
							return;
						}

					}

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Intent intent = new Intent();
					Bundle extras = new Bundle();
					extras.putString("date", sdf.format(date));
					intent.putExtras(extras);
					setResult(RESULT_OK, intent);
					finish();
					
				} else {
					// A non-positive adult price marks a day with no departure; the user gets a
					// toast and can pick again.
					if (adultPrice > 0) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Intent intent = new Intent();
						Bundle extras = new Bundle();
						extras.putString("date", sdf.format(date));
						extras.putFloat("adultPrice", adultPrice);
						// The key is spelled chlidPrice, and callers must read it with that exact
						// spelling.
						extras.putFloat("chlidPrice", chlidPrice);
						intent.putExtras(extras);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Utils.toast(mContext, "所择日期不发团");
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}


	/**
	 * Bound to the home view by its ViewInject annotation, which FinalActivity.initInjectedView
	 * wires up in onCreate.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dimensions are unfixed before the superclass handles the change so the dialog calendar
		// can be remeasured, then re-fixed in a runnable posted to the view so it runs after the
		// change is processed.
		boolean isDialogShown = theDialog != null && theDialog.isShowing();
		if (isDialogShown) {
			Log.d(TAG, "Config change: unfix the dimens so I'll get remeasured!");
			dialogView.unfixDialogDimens();
		}
		super.onConfigurationChanged(newConfig);
		if (isDialogShown) {
			dialogView.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "Config change done: re-fix the dimens!");
					dialogView.fixDialogDimens();
				}
			});
		}
	}

}
