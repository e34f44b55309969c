/*
 * Shows one topic and its tours as a paged list with pull-to-refresh. init loads the Topic from
 * fDb by the id in the intent, builds a header from its image, title and brief, and fetches page
 * 1. getTourList requests page startpage with PAGESIZE rows. success appends the page to tourList,
 * which TourAdatper reads directly, while loadFailed rolls startpage back. XListView calls
 * onRefresh and onLoadMore, which reset or advance startpage before fetching. Tapping a row opens
 * TourDetailActivity with the tour id kept in the row's tag.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Topic;
import com.privavex.bean.Tour;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.TopicToursResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 主题游
 */
public class TopicActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Intent extra key that callers use to pass the topic id read in init.
	 */
	public static String TOPIC_FINAL_ID = "TOPIC_ID";
	Topic topic;
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	private Context mContext;

	TourAdatper tourAdatper = new TourAdatper();
	private ArrayList<Tour> tourList = new ArrayList<Tour>();
	private static final int PAGESIZE = 10;
	/**
	 * 1-based number of the last page requested: onRefresh resets it, onLoadMore increments it,
	 * and loadFailed undoes that increment.
	 */
	private int startpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_topic);
		FinalActivity.initInjectedView(this);
		setPageTitle("主题游");
		init();
	}

	private void init() {
		// A missing extra looks up id 0.
		topic = fDb.findById(getIntent().getIntExtra(TOPIC_FINAL_ID, 0), Topic.class);
		View view = LayoutInflater.from(mContext).inflate(R.layout.topic_custom_header, null, false);
		ImageView headIv = (ImageView) view.findViewById(R.id.topicImageIv);
		fBitmap.display(headIv, topic.getImageurl());
		TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
		nameTv.setText(topic.getTitle());
		TextView descTv = (TextView) view.findViewById(R.id.descTv);
		descTv.setText(topic.getBrief());

		xListView.addCustomHeadView(view);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);

		getTourList();
	}

	private void getTourList() {
		// The progress indicator appears only for the first page, whether that request comes from
		// init or from a refresh.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("topicid", topic.getId() + "");
		fHttp.get(URLStore.TOPIC_GET_TOUR, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson=new Gson();
				try {
					BaseJsonObj<TopicToursResponse> baseObj=gson.fromJson(t, new TypeToken<BaseJsonObj<TopicToursResponse>>() {}.getType());
					if(baseObj.isSuccess()){
					   // Only the itemlist of the success body is passed on. The error-body,
					   // parse-error and network paths all end in loadFailed, so the list's
					   // refresh or load-more indicator always stops.
					   success(baseObj.getBodyMap().getSuccess().getItemlist());
					}else{
						Utils.toast(mContext, baseObj.getBodyMap().getErro()+"");
						loadFailed();
					}
					
				} catch (Exception e) {
					Log.v("manly----------------", e.getMessage() + "");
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
	
	private void success(ArrayList<Tour> tours){
		tourList.addAll(tours);
		tourAdatper.notifyDataSetChanged();
		// A short page means there is no more data. With PAGESIZE 10, a page of 7 tours turns
		// load-more off, while a full page of 10 keeps it on. A total that is an exact multiple of
		// 10 therefore needs one more request, which returns an empty page, to switch it off.
		if (tours.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		} else {
			xListView.setPullLoadEnable(true);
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
		case R.id.home:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing the list and resetting startpage to 1 makes the next success fill an empty list
		// instead of appending. Load-more is turned back on so the new first page decides again.
		tourList.clear();
		tourAdatper.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		startpage = 1;
		getTourList();
	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request; if the request fails, loadFailed steps it
		// back.
		startpage++;
		getTourList();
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

	/**
	 * 跟团游adatper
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
			View view = getLayoutInflater().inflate(R.layout.tour_list_item, null);
			// The tour id is stored in the tag, and the click listener reads it back from the
			// clicked view through toString and parseInt.
			view.setTag(tourList.get(position).getId());
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(tourList.get(position).getTourtitle());
			TextView price = (TextView) view.findViewById(R.id.price);
			// The price is cast to int before formatting, so any fraction is dropped; 1999.5 is
			// shown as 1999.
			price.setText(String.format(getString(R.string.price), (int) tourList.get(position).getTourprice()));
			TextView startCity = (TextView) view.findViewById(R.id.startCity);
			startCity.setText(tourList.get(position).getStartregion() + "出发");
			fBitmap.display(((ImageView) view.findViewById(R.id.image)), tourList.get(position).getTourgallery());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, TourDetailActivity.class);
					intent.putExtra(TourDetailActivity.TOUR_ID, Integer.parseInt(arg0.getTag().toString()));
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
