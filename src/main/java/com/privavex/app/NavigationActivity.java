/*
 * Shows a three-page intro pager and, from the last page, moves on to the home screen once a start
 * city is known. The last page's button stores the navigation preference as 1 and calls
 * startMainActivity. That method goes straight to HomeActivity when both startCityCode and
 * startCityName are saved, and otherwise opens the city picker under request 100001.
 * onActivityResult saves the picked code and name, then opens HomeActivity. Both paths that reach
 * HomeActivity finish this activity, while a cancelled pick leaves the pager shown.
 */
package com.privavex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privavex.util.PreferenceUtil;
import com.privavex.view.city.CityAcitivity;
import com.umeng.analytics.MobclickAgent;

public class NavigationActivity extends Activity {
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.simple_underlines);
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new NavigationAdapter());
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(mContext);
	}

	private void startMainActivity() {
		String startCityCode = PreferenceUtil.getPreference(mContext,
				"startCityCode");
		String startCityName = PreferenceUtil.getPreference(mContext,
				"startCityName");
		Intent intent = new Intent();
		// Both the code and the name must be non-empty; if either is missing, the user is sent to
		// choose a city.
		if (TextUtils.isEmpty(startCityCode)
				|| TextUtils.isEmpty(startCityName)) {
			startActivityForResult(new Intent(mContext, CityAcitivity.class),
					100001);
		} else {
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100001:
			// Only RESULT_OK stores the city; a cancelled pick returns to the intro pages, where
			// the button can be pressed again.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				PreferenceUtil.savePreference(mContext,
						"startCityCode",
						bundle.getString("cityCode"));
				PreferenceUtil.savePreference(mContext,
						"startCityName",
						bundle.getString("cityName"));

				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	class NavigationAdapter extends PagerAdapter {
		private View[] mViews;
		/**
		 * Pages are built once in the constructor and kept in mViews, so instantiateItem and
		 * destroyItem only attach and detach the same views.
		 */
		private static final int MAX_PAGES = 3;

		public NavigationAdapter() {
			initViews();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews[position]);
		}

		@Override
		public int getCount() {
			return mViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews[position], 0);
			return mViews[position];
		}

		private void initViews() {
			mViews = new View[MAX_PAGES];
			LayoutInflater layoutInflater = getLayoutInflater();
			View layoutParent;
			for (int i = 0; i < MAX_PAGES; i++) {
				int pageNumber = i + 1;
				layoutParent = layoutInflater.inflate(
						R.layout.navigation_layout, null);
				// Images are looked up by name from the page number, so page 2 uses navigation_2
				// and navigation_point_2; a missing drawable gives id 0.
				int resId = getResources().getIdentifier(
						"navigation_" + pageNumber, "drawable",
						getPackageName());
				int gotoResId = getResources().getIdentifier(
						"navigation_point_" + pageNumber, "drawable",
						getPackageName());

				ImageView logo = (ImageView) layoutParent
						.findViewById(R.id.navigation_logo);
				logo.setImageResource(resId);
				ImageView point = (ImageView) layoutParent
						.findViewById(R.id.navigation_point);
				point.setImageResource(gotoResId);
				View gotoBtn = layoutParent.findViewById(R.id.goto_btn);
				// 只有最后一页显示进入按钮
				if (i == MAX_PAGES - 1) {
					gotoBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PreferenceUtil.saveIntPreference(mContext,
									"navigation", 1);
							startMainActivity();
						}
					});
				} else {
					// Earlier pages drop the logo's margins and hide the enter button, which
					// leaves the last page as the only way forward.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logo
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					gotoBtn.setVisibility(View.GONE);
				}

				mViews[i] = layoutParent;
			}
		}
	}
}
