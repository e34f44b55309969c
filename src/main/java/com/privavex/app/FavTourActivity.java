/*
 * Shows the user's favourite tours as a paged list. Each request sends startpage, pagesize and the
 * user id, and the Gson-parsed page is appended to tourList, which TourAdatper reads directly.
 * Creation, pull-to-refresh and a set NEED_REFRESH flag on resume all clear the list and load from
 * page 1, while load-more asks for the next page. Every reply ends the list's loading state
 * through onLoad, and a failed request moves the page counter back.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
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
import com.privavex.response.FavToursResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FavTourActivity extends BaseActivity implements XListView.IXListViewListener {
	public static String TOPIC_FINAL_ID = "TOPIC_ID";
	/**
	 * Assigned in onCreate before the first request, because the callbacks, toasts and row click
	 * listeners all use it.
	 */
	private Context mContext;
	@ViewInject(id = R.id.xListView)
	private XListView xListView;
	/**
	 * 1-based number of the next page to request; raised by onLoadMore and lowered again by
	 * loadFailed when that request fails.
	 */
	private int startpage = 1;
	private static final int PAGESIZE = 10;
	TourAdatper tourAdatper = new TourAdatper();
	private ArrayList<Tour> tourList = new ArrayList<Tour>();
	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;
	/**
	 * Static and shared by every instance of this screen; when it is set, the next onResume clears
	 * it and reloads once from page 1.
	 */
	public static boolean NEED_REFRESH = false;
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_fav_list);
		// Fills the @ViewInject fields, so it must come before init uses xListView and emptyTv.
		FinalActivity.initInjectedView(this);
		setPageTitle("我收藏的线路");
		init();
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);
		getTourList();
	}

	private void getTourList() {
		// Only first-page loads show the loading progress.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("userid", getUid() + "");
		fHttp.get(URLStore.FAV_TOUR, params,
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
							BaseJsonObj<FavToursResponse> baseObj = gson
									.fromJson(
											t,
											(new TypeToken<BaseJsonObj<FavToursResponse>>() {
											}).getType());
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess().getFavoritetourlist());
							} else {
								// A body that is not a success shows the server's error text and
								// ends the load as onFailure does. The list is left unchanged.
								Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
								loadFailed();
							}

						} catch (Exception e) {
							// A reply that cannot be parsed or read is handled the same way as a
							// network failure.
							Log.v("manly----------------", e.getMessage() + "");
							Utils.toast(mContext, R.string.use_last_data);
							loadFailed();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, R.string.use_last_data);
						loadFailed();
					}
				});
	}

	/**
	 * The empty view is chosen from the full list, so an empty later page does not hide tours
	 * already shown.
	 */
	private void success(ArrayList<Tour> list) {
		tourList.addAll(list);
		tourAdatper.notifyDataSetChanged();
		if (tourList.size() < 1) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		// Example: 4 tours on a page of 10 marks the last page and turns load-more off; a full
		// page of 10 leaves it on.
		if (list.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
	}

	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("暂无收藏旅游线路~");
	}

	private void hideEmptyView() {
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		if (NEED_REFRESH) {
			NEED_REFRESH = false;
			startpage = 1;
			xListView.setPullLoadEnable(true);
			tourList.clear();
			tourAdatper.notifyDataSetChanged();
			getTourList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.tour_list_item, null);
			/** 保存线路id **/
			v.setTag(tourList.get(position).getId());
			/** 线路名称 **/
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(tourList.get(position).getTourtitle());
			/** 价格 **/
			TextView price = (TextView) v.findViewById(R.id.price);
			// The tour price is cast to int before being placed in the price string, so 99.9 is
			// shown as 99.
			price.setText(String.format(getString(R.string.price),
					(int) tourList.get(position).getTourprice()));
			/** 大图 **/
			ImageView image = (ImageView) v.findViewById(R.id.image);
			fBitmap.display(image, tourList.get(position).getTourgallery());
			/** 类型标签 **/
			ImageView typeIv = (ImageView) v.findViewById(R.id.typeIv);
			typeIv.setVisibility(View.VISIBLE);
			// Tour type 0 shows the domestic tag; any other value shows the abroad tag.
			if (tourList.get(position).getTourtype() == 0)
				typeIv.setImageResource(R.drawable.domestic_tag);
			else
				typeIv.setImageResource(R.drawable.abroad_tag);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							TourDetailActivity.class);
					// Parses the tour id back from the row tag's string form, so the id must print
					// as a plain integer.
					intent.putExtra(TourDetailActivity.TOUR_ID, Integer
							.parseInt(arg0.getTag().toString()));
					intent.putExtra(TourDetailActivity.FROM_FAV, true);
					startActivity(intent);
				}
			});
			return v;
		}

	}

	@Override
	public void onRefresh() {
		// Clears the list and turns load-more back on before asking for page 1 again.
		tourList.clear();
		tourAdatper.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		startpage = 1;
		getTourList();
	}

	@Override
	public void onLoadMore() {
		// Example: after page 1 this asks for page 2; if it fails, loadFailed returns startpage to
		// 1.
		startpage++;
		getTourList();
	}

	/**
	 * Stops the refresh and load-more indicators together and sets the refresh time text.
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
	 * Called through the click attribute of the injected home view; the home button finishes this
	 * screen.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		}
	}
}
