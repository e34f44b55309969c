/*
 * Shows the user's favourite guides as a paged list: each request sends startpage, pagesize and
 * the user id from getUid, parses the JSON reply with Gson, and appends that page to nativeList,
 * which the inner adapter reads directly. First creation, pull-to-refresh and a set NEED_REFRESH
 * flag on resume all clear the list and start again from page 1. Pull-to-load-more moves on one
 * page. Every reply path ends the list's loading state through onLoad, and a failure moves the
 * page counter back so paging stays in step with what was really loaded.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Native;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.FavNativeResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FavNativeActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Both the page size requested and the last-page test: a reply shorter than this turns
	 * load-more off.
	 */
	private static final int PAGESIZE = 10;
	@ViewInject(id = R.id.xListView)
	private XListView xListView;
	private ArrayList<Native> nativeList = new ArrayList<Native>();
	/**
	 * The adapter reads nativeList directly, so each change to the list must be followed by
	 * notifyDataSetChanged before the list view next draws.
	 */
	NativeAdatper nativeAdatper = new NativeAdatper();
	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;
	/**
	 * 1-based number of the page the next request asks for; onLoadMore raises it before requesting
	 * and loadFailed lowers it again on error.
	 */
	private int startpage = 1;
	/**
	 * Static, so it is shared by every instance of this screen; onResume clears it before
	 * reloading, so one set causes one reload.
	 */
	public static boolean NEED_REFRESH = false;
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_list);
		// Must run after setContentView and before init, because init uses the injected xListView.
		FinalActivity.initInjectedView(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		if (NEED_REFRESH) {
			NEED_REFRESH = false;
			startpage = 1;
			xListView.setPullLoadEnable(true);
			nativeList.clear();
			nativeAdatper.notifyDataSetChanged();
			getNative();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		setPageTitle("我收藏的导游");
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(nativeAdatper);
		xListView.setXListViewListener(this);
		getNative();
	}

	private void getNative() {
		// Only a first-page load shows the list's loading progress; later pages do not.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("userid", getUid() + "");
		fHttp.get(URLStore.FAV_NATIVE, params,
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
							BaseJsonObj<FavNativeResponse> baseObj = gson
									.fromJson(t,
											(new TypeToken<BaseJsonObj<FavNativeResponse>>() {
											}).getType());
							// A body that is not a success shows the server's error text, leaves
							// the list as it was and ends the load as onFailure does.
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getFavoriteguidelist());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
								loadFailed();
							}

						} catch (Exception e) {
							// Any exception while parsing or reading the reply, such as a body
							// that is not the expected JSON, is handled like a network failure.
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
	 * Visibility is decided from the whole list, not the new page, so an empty later page keeps
	 * the rows already shown; only an empty list overall shows the empty text.
	 */
	private void success(ArrayList<Native> list) {
		nativeList.addAll(list);
		nativeAdatper.notifyDataSetChanged();
		if (nativeList.size() < 1) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		// Example: with PAGESIZE 10, a reply of 7 rows turns load-more off; exactly 10 keeps it
		// on, so one more request may return 0 rows before it turns off.
		if (list.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
	}

	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("暂无收藏本地人导游~");
	}

	private void hideEmptyView() {
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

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
			View v = getLayoutInflater().inflate(R.layout.native_list_item,
					null);
			/** 保存id **/
			v.setTag(nativeList.get(position).getGuideid());
			/** 姓名 **/
			TextView nameTv = (TextView) v.findViewById(R.id.nameTv);
			nameTv.setText(nativeList.get(position).getGuidename());
			/** 介绍 **/
			TextView descTv = (TextView) v.findViewById(R.id.descTv);
			descTv.setText(nativeList.get(position).getGuidedesc());
			/** 金额 **/
			TextView priceTv = (TextView) v.findViewById(R.id.priceTv);
			// The price picks its unit: a negative price shows "面议" alone, 0 gets "元/天", 1 gets
			// "元/次" and anything else gets "元/人"; the value is cast to int, so 120.5 shows as
			// "120元/人".
			String price = "";
			if (nativeList.get(position).getPrice() < 0) {
				price = "面议";
			} else if (nativeList.get(position).getPrice() == 0) {
				price = (int) nativeList.get(position).getPrice() + "元/天";
			} else if (nativeList.get(position).getPrice() == 1) {
				price = (int) nativeList.get(position).getPrice() + "元/次";
			} else {
				price = (int) nativeList.get(position).getPrice() + "元/人";
			}
			priceTv.setText(price);
			/** 性别 **/
			ImageView genderIv = (ImageView) v.findViewById(R.id.genderIv);
			// Only 1 shows the female icon. Any other value shows the male icon.
			genderIv.setImageResource(nativeList.get(position).getGender() == 1 ? R.drawable.icon_female
					: R.drawable.icon_male);
			ImageView imageIv = (ImageView) v.findViewById(R.id.imageIv);
			fBitmap.display(imageIv, nativeList.get(position).getAvatar());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							NativeDetailActivity.class);
					// The tag holds the guide id set when the row was built; it is parsed back
					// from its string form, so the id must print as a plain integer.
					intent.putExtra("NATIVE_ID", Integer
							.parseInt(arg0.getTag().toString()));
					intent.putExtra(NativeDetailActivity.FROM_FAV, true);
					startActivity(intent);
				}
			});
			return v;
		}

	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and turns load-more back on, since an earlier short page may have
		// turned it off.
		startpage = 1;
		xListView.setPullLoadEnable(true);
		nativeList.clear();
		nativeAdatper.notifyDataSetChanged();
		getNative();
	}

	@Override
	public void onLoadMore() {
		// Example: after pages 1 and 2 have loaded this asks for page 3; if that fails, loadFailed
		// sets startpage back to 2.
		startpage++;
		getNative();
	}

	/**
	 * Stops both pull indicators, whichever one started the load, and sets the refresh time text.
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
	 * Called through the click attribute on the injected home view; the home button closes the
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
