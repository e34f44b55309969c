/*
 * Shows a paged list of tours between the start and end regions named in the launching intent,
 * fetched from a server and sortable by sales, days or price. onCreate injects the views, sets the
 * title and calls init, which wires the XListView to the inner adapter and sends the first
 * request. Each request sends the current page, page size, sort field (type) and direction
 * (ordertype) held in fields. success appends results to tourList, which the adapter reads
 * directly, while loadFailed steps the page back. Sort taps and pull-to-refresh restart at page
 * one with a cleared list, load-more asks for the next page, and tapping a row opens the tour
 * detail screen for that row's id.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Tour;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.TourListResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AbroadListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Intent extra key for the start region id; getTour reads it with the literal "START", so the
	 * two must stay equal.
	 */
	public static final String CITY_START = "START";

	/**
	 * Intent extra key for the end region id; getTour reads it with the literal "END", so the two
	 * must stay equal.
	 */
	public static final String CITY_END = "END";

	/**
	 * Intent extra key for the start display name, joined with the end name into the page title in
	 * onCreate.
	 */
	public static final String CITY_START_NAME = "START_CITY_NAME";

	public static final String CITY_END_NAME = "END_CITY_NAME";

	private Context mContext;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	@ViewInject(id = R.id.startCityTv)
	private TextView startCityTv;

	@ViewInject(id = R.id.salesIv)
	private ImageView salesIv;

	@ViewInject(id = R.id.salesTv)
	private TextView salesTv;

	@ViewInject(id = R.id.daysIv)
	private ImageView daysIv;

	@ViewInject(id = R.id.daysTv)
	private TextView daysTv;

	@ViewInject(id = R.id.priceIv)
	private ImageView priceIv;

	@ViewInject(id = R.id.priceTv)
	private TextView priceTv;

	@ViewInject(id = R.id.citySelectView, click = "viewClick")
	private View citySelectView;

	@ViewInject(id = R.id.salesView, click = "viewClick")
	private View salesView;

	@ViewInject(id = R.id.daysView, click = "viewClick")
	private View daysView;

	@ViewInject(id = R.id.priceView, click = "viewClick")
	private View priceView;
	
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	/**
	 * 1-based page index sent as startpage; reset to 1 by sorting and refresh, raised by
	 * onLoadMore, lowered by loadFailed after a failed later page.
	 */
	private int startpage = 1;

	/**
	 * Page size sent with each request; a page shorter than this turns off load-more in success.
	 */
	private int pagesize = 10;

	/**
	 * Sort field sent as type: 0 before any sort tap, then 3 for sales, 2 for days or 1 for price,
	 * as set in viewClick.
	 */
	private int type = 0;

	/**
	 * Sort direction, 0 until the first sort tap, then alternating 1 (up arrow) and 2 (down
	 * arrow); one value is shared by all three headers, so tapping sales (0 to 1) and then price
	 * gives 2.
	 */
	private int ordertype = 0;

	private int tourtype = 1;

	/**
	 * Backing list for TourAdatper; pages are appended here and resets clear it.
	 */
	private ArrayList<Tour> tourList = new ArrayList<Tour>();

	TourAdatper tourAdatper = new TourAdatper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_abroad_list);
		FinalActivity.initInjectedView(this);
		// A missing extra is joined in as the text "null".
		setPageTitle(getIntent().getStringExtra(CITY_START_NAME) + "-" + getIntent().getStringExtra(CITY_END_NAME));
		init();
	}

	private void init() {
		initCity();
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);
		getTour();
	}

	private void initCity() {
		String city = PreferenceUtil.getPreference(mContext, "startCityName");

		startCityTv.setText(city + "出发");
	}

	private void getTour() {
		// Only first-page loads show the list's loading progress.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}

		AjaxParams params = new AjaxParams();
		params.put("startregionid", getIntent().getStringExtra("START"));
		params.put("endregionid", getIntent().getStringExtra("END"));
		params.put("startpage", startpage + "");
		params.put("pagesize", pagesize + "");
		params.put("type", type + "");
		params.put("tourtype", tourtype + "");
		params.put("ordertype", ordertype + "");
		// Every outcome ends in success or loadFailed, and both call onLoad to stop the list's
		// indicators.
		fHttp.get(URLStore.TOUR_LIST, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();

				try {
					// Any parse failure or missing body ends in the catch below, which ends the
					// load as onFailure does.
					BaseJsonObj<TourListResponse> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<TourListResponse>>() {
					}.getType());

					if (baseObj.isSuccess()) {
						success(baseObj.getBodyMap().getSuccess().getTourlist());
					} else {
						// Appending "" keeps a null error value from reaching the toast as null.
						Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
						loadFailed();
					}
				} catch (Exception e) {
					Log.v("dev----------------", e.getMessage() + "");
					// The list already shown is left unchanged.
					Utils.toast(mContext, R.string.use_last_data);
					loadFailed();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, R.string.use_last_data);
				loadFailed();
			}
		});
	}

	/**
	 * Example: with pagesize 10, a page of 7 tours is appended and load-more is turned off, since
	 * no further page is expected.
	 */
	private void success(ArrayList<Tour> tours) {
		tourList.addAll(tours);
		tourAdatper.notifyDataSetChanged();
		if (tours.size() < pagesize) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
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
	 * Click handler for every injected view, bound by name through the click attribute. Each sort
	 * header highlights itself, resets the other two headers to transparent with white text and
	 * neutral indicators, sets type, advances ordertype and reloads from page one.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.salesView:
			salesView.setBackgroundColor(Color.rgb(255, 255, 255));
			salesTv.setTextColor(Color.BLACK);
			daysView.setBackgroundColor(Color.TRANSPARENT);
			daysTv.setTextColor(Color.WHITE);
			daysIv.setImageResource(R.drawable.indicator_sort);
			priceView.setBackgroundColor(Color.TRANSPARENT);
			priceTv.setTextColor(Color.WHITE);
			priceIv.setImageResource(R.drawable.indicator_sort);
			type = 3;
			// toggle sort direction
			if (ordertype == 0) {
				ordertype = 1;
			} else if (ordertype == 1) {
				ordertype = 2;
			} else if (ordertype == 2) {
				ordertype = 1;
			}

			// Direction 1 shows the up arrow and 2 the down arrow.
			if (ordertype == 1) {
				salesIv.setImageResource(R.drawable.indicator_sort_black_up);
			} else {
				salesIv.setImageResource(R.drawable.indicator_sort_black_down);
			}

			// Resets before fetching: page one, an emptied list and load-more on again, since an
			// earlier short page may have turned it off.
			startpage = 1;
			tourList.clear();
			tourAdatper.notifyDataSetChanged();
			xListView.setPullLoadEnable(true);
			getTour();
			break;
		case R.id.daysView:
			daysView.setBackgroundColor(Color.rgb(255, 255, 255));
			daysTv.setTextColor(Color.BLACK);
			priceView.setBackgroundColor(Color.TRANSPARENT);
			priceTv.setTextColor(Color.WHITE);
			priceIv.setImageResource(R.drawable.indicator_sort);
			salesView.setBackgroundColor(Color.TRANSPARENT);
			salesTv.setTextColor(Color.WHITE);
			salesIv.setImageResource(R.drawable.indicator_sort);
			type = 2;
			// toggle sort direction
			if (ordertype == 0) {
				ordertype = 1;
			} else if (ordertype == 1) {
				ordertype = 2;
			} else if (ordertype == 2) {
				ordertype = 1;
			}

			if (ordertype == 1) {
				daysIv.setImageResource(R.drawable.indicator_sort_black_up);
			} else {
				daysIv.setImageResource(R.drawable.indicator_sort_black_down);
			}
			startpage = 1;
			tourList.clear();
			tourAdatper.notifyDataSetChanged();
			xListView.setPullLoadEnable(true);
			getTour();
			break;
		case R.id.priceView:
			priceView.setBackgroundColor(Color.rgb(255, 255, 255));
			priceTv.setTextColor(Color.BLACK);
			daysView.setBackgroundColor(Color.TRANSPARENT);
			daysTv.setTextColor(Color.WHITE);
			daysIv.setImageResource(R.drawable.indicator_sort);
			salesView.setBackgroundColor(Color.TRANSPARENT);
			salesTv.setTextColor(Color.WHITE);
			salesIv.setImageResource(R.drawable.indicator_sort);
			type = 1;
			// toggle sort direction
			if (ordertype == 0) {
				ordertype = 1;
			} else if (ordertype == 1) {
				ordertype = 2;
			} else if (ordertype == 2) {
				ordertype = 1;
			}

			if (ordertype == 1) {
				priceIv.setImageResource(R.drawable.indicator_sort_black_up);
			} else {
				priceIv.setImageResource(R.drawable.indicator_sort_black_down);
			}
			startpage = 1;
			tourList.clear();
			tourAdatper.notifyDataSetChanged();
			xListView.setPullLoadEnable(true);
			getTour();
			break;
		case R.id.home:
			finish();
			break;
		}

	}

	@Override
	public void onRefresh() {
		startpage = 1;
		xListView.setPullLoadEnable(true);
		tourList.clear();
		tourAdatper.notifyDataSetChanged();
		getTour();
	}

	@Override
	public void onLoadMore() {
		// The page rises before the request; loadFailed undoes this if the request fails.
		startpage++;
		getTour();
	}

	/**
	 * Stops both refresh and load-more indicators whichever one started the load, and sets the
	 * refresh time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/** Ends a failed load; a failed load-more steps back, so the next one asks for the same page. */
	private void loadFailed() {
		onLoad();
		if (startpage > 1) {
			startpage--;
		}
	}

	/**
	 * Reads tourList directly, so each change to that list must be followed by
	 * notifyDataSetChanged, as success, sorting and refresh do.
	 */
	private class TourAdatper extends BaseAdapter {
		public TourAdatper() {
		}

		@Override
		public int getCount() {
			return tourList.size();
		}

		@Override
		public Object getItem(int position) {
			return tourList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call without reusing convertView; the tour id goes
			// into the view tag for the click handler.
			View view = getLayoutInflater().inflate(R.layout.tour_list_item, null);
			view.setTag(tourList.get(position).getId());
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(tourList.get(position).getTourtitle());

			tv = (TextView) view.findViewById(R.id.price);
			// The price is cast to int before formatting, dropping any fraction: 1299.9 shows as
			// 1299.
			tv.setText(String.format(getString(R.string.price), (int)tourList.get(position).getTourprice()));

			ImageView iv = (ImageView) view.findViewById(R.id.image);
			fBitmap.display(iv, tourList.get(position).getTourgallery());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, TourDetailActivity.class);
					// The tag set in getView is parsed back into the int id passed to the detail
					// screen.
					intent.putExtra(TourDetailActivity.TOUR_ID, Integer.parseInt(arg0.getTag().toString()));
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
