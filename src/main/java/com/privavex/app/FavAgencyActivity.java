/*
 * Shows the current user's favourite travel agencies as a paged list, requested from
 * URLStore.FAV_AGENCY with the id from getUid() and ten items per page. Page 1 is requested by
 * init, by pull-to-refresh and by a pending NEED_REFRESH check in onResume; the latter two clear
 * agencyList first, while load-more raises startpage and appends. After each successful page, an
 * empty-message view replaces the list when no agencies are held at all. Tapping a row opens
 * AgencyActivity for that row's corpid, with FROM_FAV set.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Agency;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.FavAgencyResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FavAgencyActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Context mContext;

	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;
	
	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;

	/**
	 * 1-based page index: it is reset to 1 for a fresh load, raised by onLoadMore and stepped back
	 * by loadFailed.
	 */
	private int startpage = 1;


	private static final int PAGESIZE = 10;

	public static String TOPIC_FINAL_ID = "TOPIC_ID";

	/**
	 * Static flag read in onResume. When true, the list reloads from page 1 the next time this
	 * screen resumes.
	 */
	public static boolean NEED_REFRESH = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_fav_list);
		FinalActivity.initInjectedView(this);
		setPageTitle("我收藏的旅行社");
		init();
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);
		getAgencyList();

	}

	private void getAgencyList() {
		// Only a first-page load shows the list's loading progress.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("userid",getUid()+"");

		fHttp.get(URLStore.FAV_AGENCY, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<FavAgencyResponse> baseObj = gson.fromJson(
							t,
							new TypeToken<BaseJsonObj<FavAgencyResponse>>() {
							}.getType());
					// Only a successful body reaches success(). An error body toasts its message,
					// a parse exception toasts use_last_data, and both end the load through
					// loadFailed.
					if (baseObj.isSuccess()) {
						success(baseObj.getBodyMap()
								.getSuccess().getFavoritecorplist());
					} else {
						Utils.toast(mContext, baseObj.getBodyMap().getErro()
								+ "");
						loadFailed();
					}
				} catch (Exception e) {
					Log.v("debug----------------", e.getMessage() + "");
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
	 * Appends one page, then checks the whole list, not the page, for emptiness: with 0 agencies
	 * held, emptyTv shows and the list hides, otherwise the reverse. Only this method updates the
	 * empty view, so a failed load leaves it as it was.
	 */
	private void success(ArrayList<Agency> agencys) {
		agencyList.addAll(agencys);
		tourAdatper.notifyDataSetChanged();
		if(agencyList.size()<1){
			showEmptyView();
		}else{
			hideEmptyView();
		}
		// A page under PAGESIZE ends paging; for example, 4 agencies on page 1 turns load-more
		// off.
		if (agencys.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
	}
	
	private void showEmptyView(){
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("暂无收藏旅行社~");
	}
	
	private void hideEmptyView(){
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		if (NEED_REFRESH) {
			// The flag is cleared before the reload, so one set flag causes one refetch.
			NEED_REFRESH = false;
			startpage = 1;
			xListView.setPullLoadEnable(true);
			agencyList.clear();
			tourAdatper.notifyDataSetChanged();
			getAgencyList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Clears the rows and re-enables load-more before asking for page 1 again.
		agencyList.clear();
		tourAdatper.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		startpage = 1;
		getAgencyList();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before requesting it, for example from 2 to 3.
		startpage++;
		getAgencyList();

	}

	/**
	 * Field initialisers run before onCreate, so the adapter and its backing list both exist when
	 * init attaches the adapter.
	 */
	TourAdatper tourAdatper = new TourAdatper();
	private ArrayList<Agency> agencyList = new ArrayList<Agency>();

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

	private class TourAdatper extends BaseAdapter {
		public TourAdatper() {
		}

		@Override
		public int getCount() {
			return agencyList.size();
		}

		@Override
		public Object getItem(int position) {
			return agencyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = getLayoutInflater().inflate(R.layout.agency_list_item, null);
			// The agency's corpid is stored as the row tag and parsed back into an int when the
			// row is tapped.
			v.setTag(agencyList.get(position).getCorpid());
			((TextView) v.findViewById(R.id.corpName)).setText(agencyList
					.get(position).getCorpname());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							AgencyActivity.class);
					intent.putExtra(
							AgencyActivity.AGENCY_ID,
							Integer.parseInt(arg0.getTag().toString()));
					// Marks the launch with FROM_FAV set to true, alongside the agency id.
					intent.putExtra(AgencyActivity.FROM_FAV, true);
					startActivity(intent);
				}
			});
			return v;
		}

	}
}
