/*
 * Lists visitor comments for one tour page by page, with pull-to-refresh and load-more from
 * XListView. getComments requests page startpage of size PAGESIZE for the tour id passed in the
 * TOUR_ID extra. success appends the page to commentList, which the inner adapter reads directly,
 * and switches between the list and the empty text. onRefresh resets to page 1 and clears the
 * list, onLoadMore advances the page, and loadFailed rolls the counter back so the page number and
 * the loaded rows stay in step.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.City;
import com.privavex.bean.Comment;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.TourCommentListResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 游客评价
 */
public class TourCommentActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Rows requested per page; a reply shorter than this is taken as the last page.
	 */
	private static final int PAGESIZE = 10;
	public static final String TOUR_ID="TOUR_ID";
	@ViewInject(id = R.id.xListView)
	private XListView xListView;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;
	public static ArrayList<City> nativeCitys = new ArrayList<City>();

	private ArrayList<Comment> commentList = new ArrayList<Comment>();

	NativeAdatper nativeAdatper = new NativeAdatper();

	/**
	 * One-based page number of the next request, shared by getComments, onRefresh, onLoadMore and
	 * loadFailed.
	 */
	private int startpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav_list);
		FinalActivity.initInjectedView(this);
		setPageTitle("游客评价");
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
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(nativeAdatper);
		xListView.setXListViewListener(this);
		getComments();
	}

	private void getComments() {
		// Only the first page shows the loading progress; later pages are requested without it.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		// A missing extra sends tourid 0.
		params.put("tourid", getIntent().getIntExtra(TOUR_ID, 0)+"");
		fHttp.get(URLStore.TOUR_COMMENT_LIST, params,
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
							BaseJsonObj<TourCommentListResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<TourCommentListResponse>>() {
											}.getType());
							// A reply flagged unsuccessful shows the server's error text and is
							// handled like a network failure, so a load-more page counter steps
							// back.
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getTourcomment());
							} else {
								Utils.toast(
										mContext,
										baseObj.getBodyMap().getErro() + "");
								loadFailed();
							}
						} catch (Exception e) {
							// Any exception while parsing or reading the reply is handled as an
							// empty page: nothing is appended, load-more turns off because 0 is
							// below PAGESIZE, and the empty text appears if no rows were loaded
							// before.
							success(new ArrayList<Comment>());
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

	private void success(ArrayList<Comment> comments) {
		// Appending rather than replacing is what lets pages accumulate; onRefresh clears the list
		// first when starting over.
		commentList.addAll(comments);
		nativeAdatper.notifyDataSetChanged();
		if (commentList.size() < 1) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		// Example: with PAGESIZE 10, a reply of 7 comments disables load-more, while exactly 10
		// keeps it on, so a final page of 10 is followed by one more request that returns 0 rows.
		if (comments.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		onLoad();
	}

	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("暂无游客评价~");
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
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and fills name, formatted add time and text from
			// commentList at that position.
			View view = getLayoutInflater().inflate(R.layout.tour_comment_list_item,
					null);
			((TextView) view.findViewById(R.id.nameTv))
					.setText(commentList.get(position)
							.getUsername());
			((TextView) view.findViewById(R.id.timeIv))
			.setText(Utils.timeFormat((commentList.get(position)
							.getAddtime())));
			((TextView) view.findViewById(R.id.commentTv))
					.setText(commentList.get(position)
							.getContent());
			return view;
		}

	}

	@Override
	public void onRefresh() {
		startpage = 1;
		// Re-enables load-more, which an earlier short page may have switched off.
		xListView.setPullLoadEnable(true);
		commentList.clear();
		// Notifying right after clear keeps the adapter's count in step with the emptied list
		// while the new request is in flight.
		nativeAdatper.notifyDataSetChanged();
		getComments();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request is built, so getComments sends the new page number.
		startpage++;
		getComments();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/** Ends a failed load; a failed load-more steps back, so the next one asks for the same page. */
	private void loadFailed() {
		onLoad();
		// Page 1 is never decremented, so a failed refresh simply retries page 1.
		if (startpage > 1) {
			startpage--;
		}
	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		}
	}

}
