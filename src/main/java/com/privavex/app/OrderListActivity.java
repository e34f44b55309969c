/*
 * Lists the user's orders of one of two kinds in a paged pull-to-refresh list; the PAGE_TYPE
 * intent extra chooses the kind, 0 or anything else. getOrders sends the stored uid, the page, the
 * page size and the type. success adds the returned orders to the static orderList, shows either
 * the list or an empty message, and decides whether more pages may load. Because orderList and
 * LIST_CHANGED are public static, they outlive this activity and other classes can change them.
 * init clears the list on each create, and onResume redraws when the flag is set. Tapping a row
 * opens one of two detail screens with the row's position and order id.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Order;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.OrderListResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/***
 * 旅游线路、本地人订单列表
 */
public class OrderListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/***
	 * 分页大小
	 */
	private static final int PAGESIZE = 10;

	/***
	 * 订单类型
	 */
	public static String PAGE_TYPE = "PAGE_TYPE";

	/***
	 * 列表索引
	 */
	public static String LIST_INDEX = "LIST_INDEX";

	/***
	 * 全局变量，列表被修改后置为 true，onResume 时刷新列表
	 */
	public static boolean LIST_CHANGED = false;

	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;

	/**
	 * One-based page for the next request; onLoadMore raises it, onRefresh resets it to 1 and
	 * loadFailed steps it back.
	 */
	private int startpage = 1;

	// 0:旅游线路
	// 其他：本地人
	private int pageType = 0;

	/**
	 * Static, so every instance of this activity and any class that reads it sees the same list;
	 * the adapter reads it on every call.
	 */
	public static ArrayList<Order> orderList = new ArrayList<Order>();

	TourOrderAdatper tourOrderAdatper = new TourOrderAdatper();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Read once here; it sets the title, the type request parameter, the empty-state text,
		// whether the price shows and which detail screen a tap opens.
		pageType = getIntent().getIntExtra(PAGE_TYPE, 0);

		setContentView(R.layout.activity_tour_order_list);
		FinalActivity.initInjectedView(this);

		if (pageType == 0) {
			setPageTitle("旅游线路订单");
		} else {
			setPageTitle("本地人订单");
		}

		init();
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourOrderAdatper);
		xListView.setXListViewListener(this);
		// Clearing here drops rows left in the static list by an earlier instance, so a new screen
		// starts at page one with no stale orders.
		orderList.clear();
		tourOrderAdatper.notifyDataSetChanged();
		getOrders();
	}

	private void getOrders() {
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		// The user id is read from stored preferences each time a request is built, not kept in a
		// field.
		params.put("userid", PreferenceUtil.getPreference(mContext, "uid"));
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("type", pageType + "");

		fHttp.get(URLStore.ORDER_LIST, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				Gson gson = new Gson();
				try {
					// The TypeToken keeps the nested generic type, so Gson builds an
					// OrderListResponse inside BaseJsonObj.
					BaseJsonObj<OrderListResponse> baseObj = gson
							.fromJson(
									t,
									new TypeToken<BaseJsonObj<OrderListResponse>>() {
									}.getType());

					if (baseObj.isSuccess()) {
						success(baseObj.getBodyMap().getSuccess()
								.getOrderlist());
					} else {
						// Server-side refusal: its error text is shown as a toast, and a null
						// error prints as "null" because of the string concatenation.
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

	private void success(ArrayList<Order> orders) {
		orderList.addAll(orders);
		tourOrderAdatper.notifyDataSetChanged();

		// The empty check counts the whole list, not this page, so an empty second page after a
		// full first one keeps the list visible.
		if (orderList.size() < 1) {
			showEmptyView();
		} else {
			hideEmptyView();
		}

		// With PAGESIZE 10, a page of 4 orders turns load-more off; a full page of 10 leaves it
		// on.
		if (orders.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}

		onLoad();
	}

	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		if (pageType == 0) {
			emptyTv.setText("暂无线路订单");
		} else {
			emptyTv.setText("暂无本地人导游订单~");
		}
	}

	private void hideEmptyView() {
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// This only redraws the rows already held; it does not fetch again. The flag is cleared
		// first, so one change causes one redraw. While the list is empty, the flag stays set.
		if (orderList.size() > 0 && LIST_CHANGED) {
			LIST_CHANGED = false;
			tourOrderAdatper.notifyDataSetChanged();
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

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The page is reset and the list emptied before fetching, so page one replaces the old
		// rows; load-more is turned back on in case a short page disabled it.
		startpage = 1;
		xListView.setPullLoadEnable(true);
		orderList.clear();
		tourOrderAdatper.notifyDataSetChanged();
		getOrders();

	}

	@Override
	public void onLoadMore() {
		// If this load fails, loadFailed lowers the page again, so the next pull asks for the same
		// page.
		startpage++;
		getOrders();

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

	private class TourOrderAdatper extends BaseAdapter {

		public TourOrderAdatper() {
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = getLayoutInflater().inflate(
					R.layout.tour_order_list_item, null);
			// The order id is stored as the row's tag, and the click handler reads it back by
			// parsing its string form as an int.
			view.setTag(orderList.get(position).getOrderid());
			((TextView) view.findViewById(R.id.nameTv)).setText(orderList
					.get(position).getGoodstitle());
			((TextView) view.findViewById(R.id.priceTv)).setText("￥:"
					+ orderList.get(position).getOrderamount());
			// For any nonzero page type, the price and its label are hidden but still take up
			// their space, because they are set to INVISIBLE rather than GONE.
			if (pageType != 0) {
				((TextView) view.findViewById(R.id.priceTv))
						.setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.priceLabel))
						.setVisibility(View.INVISIBLE);
			}
			((TextView) view.findViewById(R.id.orderSNTv)).setText(orderList
					.get(position).getOrdersn());
			((TextView) view.findViewById(R.id.orderTimeTv)).setText(Utils
					.timeFormat(orderList.get(position).getAddtime()));

			int status;
			// Status codes 0 to 5 each pick a badge image; unknown codes show the same badge as
			// code 0.
			switch (orderList.get(position).getOrderstatus()) {
			case 0:
				status = R.drawable.order_list_waitting_confirm;
				break;
			case 1:
				status = R.drawable.order_list_already_confirmed;
				break;
			case 2:
				status = R.drawable.order_list_cancel;
				break;
			case 3:
				status = R.drawable.order_list_invalid;
				break;
			case 4:
				status = R.drawable.order_list_pay_backing;
				break;
			case 5:
				status = R.drawable.order_list_pay_back;
				break;
			default:
				status = R.drawable.order_list_waitting_confirm;
				break;
			}
			((ImageView) view.findViewById(R.id.orderStatusIv))
					.setImageResource(status);

			// Every bind attaches a new listener that captures this row's position; because each
			// row is freshly inflated, no listener moves from one row to another.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// pageType 0 opens TourOrderDetailActivity with the id under TOUR_ORDER_ID;
					// any other type opens NativeOrderDetailActivity with NATIVE_ORDER_ID. Both
					// also get the list position under LIST_INDEX.
					if (pageType == 0) {
						Intent intent = new Intent(mContext,
								TourOrderDetailActivity.class);
						intent.putExtra(LIST_INDEX, position);
						intent.putExtra("TOUR_ORDER_ID",
								Integer.parseInt(arg0.getTag().toString()));
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								NativeOrderDetailActivity.class);
						intent.putExtra(LIST_INDEX, position);
						intent.putExtra("NATIVE_ORDER_ID",
								Integer.parseInt(arg0.getTag().toString()));
						startActivity(intent);
					}
				}
			});

			return view;
		}
	}

}
