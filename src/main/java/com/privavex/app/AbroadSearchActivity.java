/*
 * Runs the outbound-travel search screen: a carousel of recommended tours above pickers for
 * departure and destination cities, leading to a result list. onCreate binds views and calls init,
 * which requests the carousel data and the departure list, and the carousel callback requests the
 * departure list again whether it succeeds or fails. Choosing a departure in the city picker
 * returns through onActivityResult, which resets the destination and fetches destinations for that
 * departure code. Choosing a destination with a positive code opens the list screen at once. The
 * two city lists are public static fields, so every instance of this activity shares them.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.app.adapter.RecyclingPagerAdapter;
import com.privavex.bean.City;
import com.privavex.bean.HomeCarousel;
import com.privavex.bean.Region;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.EndCityResponse;
import com.privavex.util.Utils;
import com.privavex.view.city.CityAcitivity;
import com.privavex.widget.autoscrollviewpager.AutoScrollViewPager;
import com.privavex.widget.autoscrollviewpager.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AbroadSearchActivity extends BaseActivity {

	/**
	 * Each view that has a click attribute routes its taps to viewClick, which tells them apart by
	 * id.
	 */
	@ViewInject(click = "viewClick", id = R.id.startCityView)
	private View startCityView;
	@ViewInject(click = "viewClick", id = R.id.endCityView)
	private View endCityView;
	@ViewInject(click = "viewClick", id = R.id.searchBtn)
	private ImageView searchBtn;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(id = R.id.abroadStartCityTv)
	private TextView abroadStartCityTv;
	@ViewInject(id = R.id.abroadEndCityTv)
	private TextView abroadEndCityTv;
	@ViewInject(id = R.id.viewPager)
	private AutoScrollViewPager viewPager;
	@ViewInject(id = R.id.indicator)
	private CirclePageIndicator mIndicator;

	/**
	 * A value of 0 means no departure is chosen yet, and both viewClick and
	 * startAbroadListActivity check for it.
	 */
	private int startCityCode;
	private String startCityName;
	/**
	 * A value of 0 means no destination is chosen; it goes back to 0 whenever a new departure is
	 * picked.
	 */
	private int endCityCode;
	private String endCityName;
	/**
	 * The departure list is cleared and refilled on each successful fetch, while the destination
	 * list is cleared only when a new departure is picked and then appended to by getEndCity.
	 */
	public static ArrayList<City> abroadStartCitys = new ArrayList<City>();
	public static ArrayList<City> abroadEndCitys = new ArrayList<City>();
	/**
	 * Items are appended on each successful carousel response and are never cleared.
	 */
	ArrayList<HomeCarousel> abroadCarousels = new ArrayList<HomeCarousel>();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_abroad);
		// This runs after setContentView so the injected ids resolve against the inflated layout.
		FinalActivity.initInjectedView(this);
		((TextView) this.findViewById(R.id.pageTitleTv)).setText("出境游");
		init();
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
	};

	private void init() {
		getRecommend();
		getStartCity();
	}

	private void getRecommend() {
		String url = URLStore.TOUR_ABROAD;
		fHttp.get(url, new AjaxCallBack<String>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<ArrayList<HomeCarousel>> baseObj = gson
							.fromJson(
									t,
									new TypeToken<BaseJsonObj<ArrayList<HomeCarousel>>>() {
									}.getType());
					// On success the items are added and the pager is set up; otherwise the
					// server's error code is shown as a toast.
					if (baseObj.isSuccess()) {
						abroadCarousels.addAll(baseObj.getBodyMap()
								.getSuccess());
						setCarousels();
					} else {
						// Appending "" makes the int code a String, so it is shown as text and not taken as a
						// resource id.
						Utils.toast(mContext, baseObj.getBodyMap()
								.getErro() + "");
					}
				} catch (Exception e) {

				}
				// This is reached after a successful response and also after a parse exception
				// that the empty catch swallowed, so the departure list is requested again on top
				// of the request from init.
				getStartCity();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				getStartCity();
			}
		});
	}

	private void setCarousels() {
		// Looping is turned off, so getCount equals the list size and positions map to list
		// indexes unchanged.
		viewPager.setAdapter(new HomeCarouselPagerAdapter(mContext,
				abroadCarousels, fBitmap).setInfiniteLoop(false));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The pager advances on its own every 2000 ms.
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		viewPager.setCurrentItem(0);
		mIndicator.setViewPager(viewPager);
	}

	private void getStartCity() {
		String url = URLStore.ABROAD_START_CITY;
		fHttp.get(url, new AjaxCallBack<String>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<ArrayList<City>> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<ArrayList<City>>>() {
							}.getType());
					if (baseObj.isSuccess()) {
						// Clearing first keeps a repeated fetch, such as the second call from
						// getRecommend, from doubling the entries.
						abroadStartCitys.clear();
						for (int i = 0; i < baseObj.getBodyMap().getSuccess()
								.size(); i++) {
							City city = baseObj.getBodyMap().getSuccess()
									.get(i);

							abroadStartCitys.add(city);
						}
					} else {
						Utils.toast(mContext, baseObj.getBodyMap()
								.getErro() + "");
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Every callback is empty, so attaching this listener changes nothing about paging.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
		}

	}

	class HomeCarouselPagerAdapter extends RecyclingPagerAdapter {

		private Context context;
		private ArrayList<HomeCarousel> homeCarousels;
		/**
		 * The size is captured once in the constructor, so later changes to the list do not affect
		 * getPosition's modulo.
		 */
		private int size;
		private boolean isInfiniteLoop;
		private FinalBitmap finalBitmap;

		public HomeCarouselPagerAdapter(Context context,
				ArrayList<HomeCarousel> images,
				FinalBitmap finalBitmap) {
			this.context = context;
			this.homeCarousels = images;
			this.size = homeCarousels.size();
			this.finalBitmap = finalBitmap;
			isInfiniteLoop = false;
		}

		/**
		 * When looping is on, a count of Integer.MAX_VALUE lets the pager keep moving forward
		 * through repeated copies of the list.
		 */
		@Override
		public int getCount() {
			// Infinite loop
			return isInfiniteLoop ? Integer.MAX_VALUE : homeCarousels.size();
		}

		/**
		 * Maps an adapter position to an index into the carousel list.
		 */
		private int getPosition(int position) {
			// For example, with 3 items and looping on, position 7 maps to 7 % 3 = 1; with looping
			// off the position is returned as is.
			return isInfiniteLoop ? position % size : position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup container) {
			// A new layout is inflated on every call, and the view handed in for recycling is
			// overwritten.
			view = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.banner_veiw, container, false);

			((TextView) view.findViewById(R.id.bannerName))
					.setText(homeCarousels.get(getPosition(position))
							.getItemname());
			finalBitmap.display(
					(ImageView) view.findViewById(R.id.bannerImage),
					homeCarousels.get(getPosition(position)).getItemimage());

			String startCityName = homeCarousels.get(getPosition(position))
					.getRegion_name();
			// The departure-city row is made visible only when the item has a region name;
			// otherwise it keeps the visibility set in the layout.
			if (!TextUtils.isEmpty(startCityName)) {
				((LinearLayout) view.findViewById(R.id.start_city_layout))
						.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.start_city)).setText(String
						.format(getResources().getString(R.string.start_city),
								startCityName));
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The tap opens the tour detail screen with this item's id; because position
					// is final, the listener captures it.
					Intent intent = new Intent(mContext,
							TourDetailActivity.class);
					intent.putExtra(TourDetailActivity.TOUR_ID,
							homeCarousels.get(getPosition(position))
									.getItemid());
					startActivity(intent);
				}
			});

			return view;
		}

		public boolean isInfiniteLoop() {
			return isInfiniteLoop;
		}

		public HomeCarouselPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
			this.isInfiniteLoop = isInfiniteLoop;
			return this;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 100003: {
			if (resultCode == RESULT_OK) {
				// The picker is expected to return cityName and cityCode. If cityCode is missing,
				// appending "" gives the text "null", and parseInt throws a NumberFormatException.
				Bundle b = data.getExtras();
				abroadStartCityTv.setText(b.getString("cityName"));
				startCityName = b.getString("cityName");
				startCityCode = Integer
						.parseInt(b.getString("cityCode") + "");
				// Destinations depend on the departure, so the chosen destination and the old list
				// are dropped before the new list is fetched.
				endCityCode = 0;
				abroadEndCityTv.setText("");
				abroadEndCitys.clear();
				getEndCity();
			}

		}
			break;
		case 100004: {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				abroadEndCityTv.setText(b.getString("cityName"));
				endCityName = b.getString("cityName");
				endCityCode = Integer.parseInt(b.getString("cityCode") + "");
				// Only a positive code starts the search right away; a code of 0 leaves the screen
				// waiting.
				if (endCityCode > 0)
					startAbroadListActivity();
			}

		}
			break;
		}
	}

	/**
	 * Both picker requests send their request code as the "type" extra too, and onActivityResult
	 * matches the same codes when the picker returns.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.startCityView:
			Intent intent = new Intent(mContext, CityAcitivity.class);
			intent.putExtra("type", 100003);
			startActivityForResult(intent, 100003);
			break;
		case R.id.endCityView:
			// The destination picker opens only after a departure is set and getEndCity has added
			// at least one city.
			if (startCityCode == 0) {
				Utils.toast(mContext, "请选择出发城市");
			} else if (abroadEndCitys.size() < 1) {
				Utils.toast(mContext, "正在获取目的城市");
			} else {
				Intent intent2 = new Intent(mContext, CityAcitivity.class);
				intent2.putExtra("type", 100004);
				startActivityForResult(intent2, 100004);
			}
			break;
		case R.id.searchBtn:
			startAbroadListActivity();
			break;
		case R.id.home:
			this.finish();
			break;
		}
	}

	private void startAbroadListActivity() {
		// The departure is checked before the destination, so if neither is set only the departure
		// prompt appears.
		if (startCityCode == 0) {
			Utils.toast(mContext, "请选择出发城市");
		} else if (endCityCode == 0) {
			Utils.toast(mContext, "请选择目的城市");
		} else {
			Intent intent = new Intent(this, AbroadListActivity.class);
			// The codes go out as strings made by appending "", together with the display names.
			intent.putExtra("START", startCityCode + "");
			intent.putExtra("START_CITY_NAME", startCityName);
			intent.putExtra("END", endCityCode + "");
			intent.putExtra("END_CITY_NAME", endCityName);
			startActivity(intent);
		}
	}

	private void getEndCity() {
		AjaxParams params = new AjaxParams();
		// The destination request is keyed by the chosen departure code, with tourtype fixed at
		// "1".
		params.put("startcity", startCityCode + "");
		params.put("tourtype", "1");
		fHttp.get(URLStore.END_CITY, params,

		new AjaxCallBack<String>() {
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			public void onStart() {
				super.onStart();
			};

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<EndCityResponse> baseObj = gson
							.fromJson(
									t,
									new TypeToken<BaseJsonObj<EndCityResponse>>() {
									}.getType());
					if (baseObj.isSuccess()) {
						// Flattens regions into one list: for a region with 2 cities in its SS
						// list, both cities are added, each tagged with the region's name as its
						// index name.
						for (int i = 0; i < baseObj.getBodyMap().getSuccess()
								.getLocateregionlist().size(); i++) {
							Region region = baseObj.getBodyMap().getSuccess()
									.getLocateregionlist().get(i);
							for (int j = 0; j < region.getSS().size(); j++) {
								City end = region.getSS().get(j);
								end.setIndexName(region.getName());
								abroadEndCitys.add(end);
							}
						}
					} else {
						Utils.toast(mContext, baseObj.getBodyMap()
								.getErro() + "");
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure leaves the destination list empty, so the destination picker
				// keeps showing the "fetching" prompt.
				Utils.toast(mContext, "获取城市失败");
			}
		});
	}
}
