/*
 * Shows a paged, sortable list of domestic tours (tourtype 0) that run from a saved start city to
 * a chosen destination region. The start city is kept in preferences under startCityCode and
 * startCityName, and the destination is endregionid, which is 1 before any pick and again after
 * the start city changes. Any change of city or sort, and any pull-to-refresh, resets to page 1,
 * empties tourList and calls getTour, while load-more raises startpage and appends. Destination
 * cities are fetched separately into the static endCitys, and the destination picker opens only
 * once that list holds something. Tapping a tour row opens TourDetailActivity with that tour's id.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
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
import com.privavex.bean.City;
import com.privavex.bean.Region;
import com.privavex.bean.Tour;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.EndCityResponse;
import com.privavex.response.TourListResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.view.city.CityAcitivity;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class DomesticActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context mContext;
	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	
	@ViewInject(id = R.id.startCityTv)
	private TextView startCityTv;

	@ViewInject(id = R.id.endCityTv)
	private TextView endCityTv;

	/**
	 * Static, so it outlives this activity. getEndCity only appends, so init and the start-city
	 * result both clear it before refetching, and viewClick reads its size to tell whether the
	 * fetch has filled it.
	 */
	public static ArrayList<City> endCitys = new ArrayList<City>();

	/**
	 * Destination region sent as endregionid: it starts at 1, goes back to 1 when the start city
	 * changes, and otherwise takes the destination picker's cityCode.
	 */
	public int endregionid = 1;
	
	/**
	 * 1-based page index. It is set to 1 on every reset, raised by onLoadMore and lowered again by
	 * loadFailed when that load fails.
	 */
	private int startpage = 1;

	private static final int PAGESIZE = 10;

	/**
	 * Stays 0 until a sort header is tapped; priceView sets it to 1 and daysView sets it to 2.
	 */
	private int type = 0;// 1--价格 2--天数

	private static final int TOURTYPE = 0;// 国内游0
	
	/**
	 * Both sort headers share this value. It is 0 until the first tap, and each tap after that
	 * flips it between 1 and 2, so switching from price at 1 to days gives days at 2.
	 */
	private int ordertype = 0;// 1--上升；2--降序
	
	/**
	 * Backs tourAdatper; it is emptied before each page-1 request so that pages append in order.
	 */
	private ArrayList<Tour> tourList = new ArrayList<Tour>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_domestic);
		// Must run after setContentView so the @ViewInject fields find their views, because init
		// uses them straight away.
		FinalActivity.initInjectedView(this);
		((TextView) findViewById(R.id.pageTitleTv)).setText("国内游");
		init();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100001 comes back from the start-city picker and 100002 from the destination picker,
		// matching the request codes viewClick passes to startActivityForResult.
		switch (requestCode) {
		case 100001:
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getExtras();
				// The new start city is saved first because getTour and getEndCity read
				// startCityCode from preferences, not from this result.
				PreferenceUtil.savePreference(mContext, "startCityCode",
						mBundle.getString("cityCode"));
				PreferenceUtil.savePreference(mContext, "startCityName",
						mBundle.getString("cityName"));
				startCityTv.setText(mBundle.getString("cityName") + "出发");
				// 需要刷新团
				startpage=1;
				// The old destination was chosen for the old start city, so it returns to region 1
				// and the label returns to its placeholder.
				endregionid=1;
				endCityTv.setText("目的地");
				tourList.clear();
				tourAdatper.notifyDataSetChanged();
				xListView.setPullLoadEnable(true);
				getTour();
				// 刷新目的地
				endCitys.clear();
				// Called right after endCitys is cleared, because getEndCity only appends; without
				// the clear, the old start city's destinations would stay in the list.
				getEndCity();
			}
			break;
		case 100002:
			if (resultCode == RESULT_OK) {
				Bundle mBundle = data.getExtras();
				// cityCode arrives as a string and must parse as an int. For example "12" gives
				// endregionid 12, while a non-numeric value throws NumberFormatException here.
				endregionid=Integer.parseInt(mBundle.getString("cityCode"));
				endCityTv.setText("到"+mBundle.getString("cityName"));
				startpage=1;
				tourList.clear();
				tourAdatper.notifyDataSetChanged();
				// Turned back on because an earlier short page may have switched load-more off.
				xListView.setPullLoadEnable(true);
				getTour();
			}
			break;

		}
	}

	private void init() {
		// Order matters: the start-city label is filled from preferences and the destination fetch
		// starts, then the list gets its adapter and this listener before the first tour page is
		// requested.
		initCity();
		endCitys.clear();
		getEndCity();
		citySelectView.setVisibility(View.VISIBLE);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);
		getTour();
	}

	private void initCity() {
		String defaultCity = PreferenceUtil.getPreference(mContext,
				"startCityName");
		startCityTv.setText(defaultCity + "出发");		
	}

	private void getTour() {
		// Only a first-page load shows the list's loading progress; a load-more request does not.
		if(startpage==1){
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		// Each request carries the full filter state: start city from preferences, destination,
		// page, page size 10, sort key, tour type 0 and sort direction.
		params.put("startregionid",
				PreferenceUtil.getPreference(mContext, "startCityCode"));
		params.put("endregionid", endregionid + "");
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("type", type + "");
		params.put("tourtype", TOURTYPE + "");
		params.put("ordertype", ordertype+"");
		fHttp.get(URLStore.TOUR_LIST, params,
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
							BaseJsonObj<TourListResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<TourListResponse>>() {
											}.getType());
							// Only a successful body reaches success(). An error body toasts its
							// message, a parse exception toasts use_last_data, and both end the
							// load through loadFailed.
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getTourlist());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap().getErro()+"");
								loadFailed();
							}
						} catch (Exception e) {
							Log.v("debug----------------", e.getMessage() + "");
							Utils.toast(mContext, R.string.use_last_data);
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

	/**
	 * Appends one page and decides whether more exist. A page shorter than PAGESIZE ends paging: 7
	 * tours turns load-more off, while exactly 10 leaves it on, and the next, empty page then
	 * turns it off.
	 */
	private void success(ArrayList<Tour> tours) {
		tourList.addAll(tours);
		tourAdatper.notifyDataSetChanged();

		if (tours.size() < PAGESIZE) {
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


	public void viewClick(View v) {

		switch (v.getId()) {
		case R.id.endCityView:
			// An empty endCitys means the destination fetch has not filled it, so the picker is
			// not opened and a toast is shown instead.
			if (endCitys.size() < 1) {
				Utils.toast(mContext, "正在获取目的城市");
				return;
			}
			Intent intent = new Intent(mContext, CityAcitivity.class);
			// Only the destination picker gets the type extra 100002; the start-city picker behind
			// citySelectView is launched with no type extra.
			intent.putExtra(
					"type",
					100002);
			startActivityForResult(intent,
					100002);
			break;
		case R.id.daysView:
			daysView.setBackgroundColor(Color.rgb(255,255,255));
			daysTv.setTextColor(Color.BLACK);

			// A fully transparent color clears the highlight.
			priceView.setBackgroundColor(Color.TRANSPARENT);
			priceTv.setTextColor(Color.WHITE);
			priceIv.setImageResource(R.drawable.indicator_sort);
			
			type = 2;
			// Trace: the first tap goes from 0 to 1 and shows the up icon, the second goes from 1
			// to 2 and shows the down icon, and the third goes back from 2 to 1.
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

			// A new sort makes the loaded pages stale, so the list resets to page 1 and load-more
			// is re-enabled before the refetch.
			startpage = 1;
			tourList.clear();
			tourAdatper.notifyDataSetChanged();
			xListView.setPullLoadEnable(true);
			getTour();
			break;
		case R.id.priceView:

			// Mirrors the days branch: it highlights price, resets the days colours and icon, sets
			// type 1 and toggles the same ordertype.
			priceView.setBackgroundColor(Color.rgb(255,255,255));
			priceTv.setTextColor(Color.BLACK);

			daysView.setBackgroundColor(Color.TRANSPARENT);
			daysTv.setTextColor(Color.WHITE);
			daysIv.setImageResource(R.drawable.indicator_sort);
			
			type = 1;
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
		case R.id.citySelectView:
			Intent myIntent = new Intent(mContext, CityAcitivity.class);
			startActivityForResult(myIntent, 100001);
			break;

		}

	}
	
	/**
	 * Fetches destinations for the saved start city and tour type 0, and flattens every region's
	 * cities into endCitys.
	 */
	private void getEndCity() {
		AjaxParams params = new AjaxParams();
		params.put("startcity",
				PreferenceUtil.getPreference(mContext, "startCityCode"));
		params.put("tourtype", TOURTYPE + "");
		fHttp.get(URLStore.END_CITY, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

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
								// Each region's getSS() cities are appended with their index name
								// set to that region's name, so a region holding 3 cities adds 3
								// entries tagged with it.
								for (int i = 0; i < baseObj.getBodyMap().getSuccess()
										.getLocateregionlist().size(); i++) {
									Region tmpRegion = baseObj.getBodyMap().getSuccess()
											.getLocateregionlist().get(i);
									for (int j = 0; j < tmpRegion.getSS()
											.size(); j++) {
										City endCity = tmpRegion.getSS().get(j);
										endCity.setIndexName(tmpRegion
												.getName());
										endCitys.add(endCity);
									}
								}
							} else {
								Utils.toast(mContext, baseObj.getBodyMap().getErro()+"");
							}
						} catch (Exception e) {
							Utils.toast(mContext, "获取城市失败");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, "获取城市失败");
					}
				});
	}

	/**
	 * Created by a field initialiser, so it already exists when onCreate calls init and hands it
	 * to the list.
	 */
	TourAdatper tourAdatper = new TourAdatper();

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
		// The page number moves ahead before the request, so getTour asks for the next page: after
		// pages 1 and 2, this requests 3.
		startpage++;
		getTour();
	}

	private void onLoad() {
		// Ends both the refresh and the load-more state, whichever one started the request.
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call; convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.tour_list_item, null);
			// The tour id is stored as the row's tag, and the click handler reads it back through
			// Integer.parseInt on its string form.
			v.setTag(tourList.get(position).getId());
			((TextView) v.findViewById(R.id.name)).setText(tourList
					.get(position).getTourtitle());
			((TextView) v.findViewById(R.id.price)).setText(String.format(
					getString(R.string.price),
					(int) tourList.get(position).getTourprice()));
			fBitmap.display((ImageView) v.findViewById(R.id.image),
					tourList.get(position).getTourgallery());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(mContext,
							TourDetailActivity.class);
					// TourDetailActivity receives the id as an int extra under its TOUR_ID key.
					intent.putExtra(TourDetailActivity.TOUR_ID,
							Integer.parseInt(arg0.getTag().toString()));
					startActivity(intent);
				}

			});
			return v;
		}

	}
	
	@ViewInject(click = "viewClick", id = R.id.citySelectView)
	private View citySelectView;
	@ViewInject(click = "viewClick", id = R.id.endCityView)
	private View endCityView;
	@ViewInject(click = "viewClick", id = R.id.daysView)
	private View daysView;
	@ViewInject(click = "viewClick", id = R.id.priceView)
	private View priceView;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	
	@ViewInject(id = R.id.daysTv)
	private TextView daysTv;
	@ViewInject(id = R.id.daysIv)
	private ImageView daysIv;
	@ViewInject(id = R.id.priceTv)
	private TextView priceTv;
	@ViewInject(id = R.id.priceIv)
	private ImageView priceIv;

}
