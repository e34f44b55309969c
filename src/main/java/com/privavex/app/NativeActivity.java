/*
 * Shows a paged list of local guides and lets the user filter it by a city picked on another
 * screen. getNative requests one page of size PAGESIZE for the current regionid and startpage, and
 * success appends it to nativeList for NativeAdatper to draw. Pull-to-refresh, load-more and a new
 * city pick all change startpage before calling getNative, and a failed load rolls startpage back.
 * getCity runs once at start and flattens the server's regions into the static nativeCitys list,
 * separately from the guide list.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.City;
import com.privavex.bean.Native;
import com.privavex.bean.Region;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.NativeListResponse;
import com.privavex.response.StartCityResponse;
import com.privavex.util.Utils;
import com.privavex.view.city.CityAcitivity;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NativeActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Public and static, so it outlives this activity; getCity clears and refills it on every
	 * successful response.
	 */
	public static ArrayList<City> nativeCitys = new ArrayList<City>();

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	private ArrayList<Native> nativeList = new ArrayList<Native>();

	/**
	 * Reads nativeList directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	NativeAdatper nativeAdatper = new NativeAdatper();

	private static final int PAGESIZE = 10;

	/**
	 * One-based page index; page 1 means a fresh list and is the only page that shows the loading
	 * progress.
	 */
	private int startpage = 1;

	/**
	 * Sent as the regionid query value; starts at 0 until a city is picked in onActivityResult.
	 */
	private int regionid = 0;
	
	@ViewInject(id = R.id.endCityTv, click = "viewClick")
	private TextView endCityTv;
	
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@SuppressLint("ViewHolder")
	private class NativeAdatper extends BaseAdapter {

		public NativeAdatper() {

		}

		@Override
		public int getCount() {
			return nativeList.size();
		}

		@Override
		public Object getItem(int position) {
			return nativeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated every time, so the tag TextViews
			// added below go into a fresh tagsView and never pile up from earlier rows.
			View view = getLayoutInflater()
					.inflate(R.layout.native_list_item, null);
			// The guide id is kept as the row's tag so the click listener can read it back without
			// the position.
			view.setTag(nativeList.get(position).getGuideid());
			TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
			nameTv.setText(nativeList.get(position).getGuidename());
			TextView descTv = (TextView) view.findViewById(R.id.descTv);
			descTv.setText("【" + nativeList.get(position).getRegion_name() + "】"
					+ nativeList.get(position).getGuidedesc());
			String price = "";
			// A negative price shows a fixed text label instead of a number. The exact values 0
			// and 1 each get their own unit suffix, and any other price gets the per-person suffix
			// after an int cast. For example, 150.7 becomes "150元/人".
			if (nativeList.get(position).getPrice() < 0) {
				price = "面议";
			} else if (nativeList.get(position).getPrice() == 0) {
				price = "" + (int) nativeList.get(position).getPrice() + "元/天";
			} else if (nativeList.get(position).getPrice() == 1) {
				price = "" + (int) nativeList.get(position).getPrice() + "元/次";
			} else {
				price = "" + (int) nativeList.get(position).getPrice() + "元/人";
			}
			LinearLayout tagsView = (LinearLayout) view
					.findViewById(R.id.tagsView);
			for (int i = 0; i < nativeList.get(position).getTags().size(); i++) {
				TextView tagTv = new TextView(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 0, 0, 0);
				tagTv.setLayoutParams(lp);
				tagTv.setPadding(7, 7, 7, 7);
				tagTv.setBackgroundColor(getResources().getColor(
						R.color.app_second_color));
				tagTv.setText(nativeList.get(position).getTags().get(i));
				tagTv.setTextColor(getResources()
						.getColor(android.R.color.white));
				tagsView.addView(tagTv);
			}
			TextView priceTv = (TextView) view.findViewById(R.id.priceTv);
			priceTv.setText(price);
			ImageView genderIv = (ImageView) view.findViewById(R.id.genderIv);
			genderIv
					.setImageResource((nativeList.get(position).getGender() == 1) ? R.drawable.icon_female
							: R.drawable.icon_male);
			// photo
			ImageView imageIv = (ImageView) view.findViewById(R.id.imageIv);
			fBitmap.display(imageIv, nativeList.get(position).getAvatar());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// guide detail
					Intent intent = new Intent(mContext,
							NativeDetailActivity.class);
					// Parses the tag set above back to an int for NativeDetailActivity.
					intent.putExtra("NATIVE_ID", Integer
							.parseInt(arg0.getTag().toString()));
					startActivity(intent);
				}
			});

			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native);
		// Must run after setContentView so the @ViewInject fields and their viewClick bindings
		// resolve against the inflated layout.
		FinalActivity.initInjectedView(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(nativeAdatper);
		xListView.setXListViewListener(this);
		// Both requests start together and are independent; the guide list does not wait for the
		// city list.
		getNative();
		getCity();
	}

	private void getCity() {
		fHttp.get(URLStore.NATIVE_CITY,
				new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = new Gson();
						try {
							BaseJsonObj<StartCityResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<StartCityResponse>>() {
											}.getType());
							if (baseObj.isSuccess()) {
								// Clearing first keeps a repeated call from duplicating cities.
								nativeCitys.clear();
								for (int i = 0; i < baseObj.getBodyMap()
										.getSuccess().getRegionlist().size(); i++) {
									Region region = baseObj.getBodyMap()
											.getSuccess().getRegionlist().get(i);
									// Each city is tagged with its region's name as its index
									// name, so the flat list still records its grouping. Any parse
									// or structure error falls into the empty catch and leaves the
									// list as it was.
									for (int j = 0; j < region.getSS().size(); j++) {
										City city = region.getSS().get(j);
										city.setIndexName(region.getName());
										nativeCitys.add(city);
									}
								}

							} else {
								Utils.toast(
										mContext,
										baseObj.getBodyMap().getErro()
												+ "");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				});
	}

	private void getNative() {
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("regionid", regionid + "");
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		// These three filters are sent with the same fixed values on every request; only regionid
		// and startpage vary.
		params.put("gendertype", "2");
		params.put("agetype", "0");
		params.put("pricetype", "0");

		fHttp.get(URLStore.NATIVE_LIST,
				params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = new Gson();
						try {
							BaseJsonObj<NativeListResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<NativeListResponse>>() {
											}.getType());
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getGuidelist());
							} else {
								Utils.toast(
										mContext,
										baseObj.getBodyMap().getErro()
												+ "");
								loadFailed();
							}
						} catch (Exception e) {
							// A malformed body and a network failure both toast the same message
							// and keep whatever rows are already shown.
							Log.v("manly----------------", e.getMessage() + "");
							Utils.toast(mContext,
									R.string.use_last_data);
							loadFailed();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext,
								R.string.use_last_data);
						loadFailed();
					}

				});
	}

	private void success(ArrayList<Native> natives) {
		nativeList.addAll(natives);
		nativeAdatper.notifyDataSetChanged();
		// A short page, such as 7 rows when PAGESIZE is 10, is taken as the last page and turns
		// load-more off. A page of exactly 10 leaves it on, so the next pull asks for a page that
		// may be empty.
		if (natives.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
	}

	@Override
	public void onRefresh() {
		// Load-more is turned back on because an earlier short page may have turned it off. The
		// list is cleared before the request so page 1 is not appended to old rows.
		startpage = 1;
		xListView.setPullLoadEnable(true);
		nativeList.clear();
		nativeAdatper.notifyDataSetChanged();
		getNative();
	}

	@Override
	public void onLoadMore() {
		// The page is bumped before the request; loadFailed undoes this if the request fails.
		startpage++;
		getNative();
	}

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

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.endCityTv:
			Intent intent = new Intent(mContext,
					CityAcitivity.class);
			// The same constant serves as the picker's "type" extra and as the request code that
			// onActivityResult matches.
			intent.putExtra("type", 100005);
			startActivityForResult(intent, 100005);
			break;
		case R.id.home:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100005:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// cityCode arrives as a String and must parse as an int, otherwise parseInt throws
				// here.
				regionid = Integer.parseInt(bundle
						.getString("cityCode"));
				endCityTv.setText(bundle.getString("cityName"));
				// Resets paging the same way onRefresh does, so the new region's first page
				// replaces the old region's rows.
				startpage = 1;
				nativeList.clear();
				nativeAdatper.notifyDataSetChanged();
				xListView.setPullLoadEnable(true);
				getNative();
			}
			break;

		}
	}
}
