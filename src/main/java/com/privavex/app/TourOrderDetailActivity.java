/*
 * Loads one tour order by the id in the TOUR_ORDER_ID extra and shows its status, route, prices,
 * travellers and order data. getOrderDetail fetches the order, and setDetail fills the views,
 * picks the status image and decides whether the cancel and comment buttons appear. setDetail also
 * wires the corporation, traveller and comment areas to other screens. It passes ids by intent, or
 * the whole order by a static field. cancelOrder sends a cancel request and, on success, updates
 * both this screen and the matching row in OrderListActivity's shared list.
 */
package com.privavex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.OrderDetail;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.OrderDetailResponse;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 订单详情
 * 
 */
public class TourOrderDetailActivity extends BaseActivity {
	/**
	 * Intent extra key for the order id; read both when loading and again by cancelOrder.
	 */
	public static final String TOUR_ORDER_ID = "TOUR_ORDER_ID";
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(id = R.id.statusIv)
	private ImageView statusIv;
	@ViewInject(id = R.id.tourNameTv)
	private TextView tourNameTv;
	@ViewInject(id = R.id.corpNameTv)
	private TextView cropNameTv;
	@ViewInject(id = R.id.tourStartCityTv)
	private TextView startCityTv;
	@ViewInject(id = R.id.tourTimeTv)
	private TextView tourTimeTv;
	@ViewInject(id = R.id.priceTv)
	private TextView priceTv;
	@ViewInject(id = R.id.touristTotalTv)
	private TextView touristTotalTv;
	@ViewInject(id = R.id.tourTypeTv)
	private TextView tourTypeTv;
	@ViewInject(id = R.id.daysTv)
	private TextView daysTv;
	@ViewInject(id = R.id.totalPriceTv)
	private TextView totalPriceTv;
	@ViewInject(id = R.id.orderSNTv)
	private TextView orderSNTv;
	@ViewInject(id = R.id.orderTimeTv)
	private TextView orderTimeTv;
	@ViewInject(id = R.id.corpWarp)
	private View corpWarp;
	@ViewInject(id = R.id.touristView)
	private View touristView;
	@ViewInject(click = "viewClick", id = R.id.orderCancelBtn)
	private Button orderCancelBtn;
	@ViewInject(click = "viewClick", id = R.id.orderCommentBtn)
	private Button orderCommentBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_order_detail);
		setPageTitle("线路订单详情");
		// Injection comes after setContentView, since the annotated ids are looked up in the
		// inflated layout.
		FinalActivity.initInjectedView(this);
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
		getOrderDetail();
	}

	private void getOrderDetail() {
		AjaxParams params = new AjaxParams();
		params.put("orderid", getIntent().getIntExtra(TOUR_ORDER_ID, 0) + "");
		fHttp.get(URLStore.TOUR_ORDER_DETAIL, params,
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
							BaseJsonObj<OrderDetailResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<OrderDetailResponse>>() {
											}.getType());
							// Only a successful reply reaches setDetail; otherwise the views keep
							// their layout contents and only a toast appears.
							if (baseObj.isSuccess()) {
								setDetail(baseObj.getBodyMap().getSuccess().getOrderdetail());
							} else {
								Utils.toast(
										mContext,
										baseObj.getBodyMap().getErro() + "");
							}
						} catch (Exception e) {
							// A parse failure, or any exception thrown while setDetail fills the
							// views, shows the same message as a network failure.
							Utils.toast(mContext, R.string.use_last_data);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, R.string.use_last_data);
					}
				});
	}

	private void setDetail(final OrderDetail orderDetail) {
		//订单状态[0:待确认，1:已确认，2:已取消，3:已作废,4:退款中,5:退款成功]
		int resId;
		// Only status 0, and any status not listed, make the cancel button visible. Status 1 shows
		// the comment button only when getIscancomment returns 1. Neither button is hidden here,
		// only made visible.
		switch(orderDetail.getOrderstatus()){
		case 0:
			resId=R.drawable.order_detail_waitting_confirm;
			orderCancelBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			resId=R.drawable.order_detail_already_confirmed;
			if (orderDetail.getIscancomment()==1) {
				orderCommentBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			resId=R.drawable.order_detail_canceled;
			break;
		case 3:
			resId=R.drawable.order_detail_invalid;
			break;
		case 4:
			resId=R.drawable.order_detail_pay_backing;
			break;
		case 5:
			resId=R.drawable.order_detail_pay_back;
			break;
		default:
			resId=R.drawable.order_detail_waitting_confirm;
			orderCancelBtn.setVisibility(View.VISIBLE);
			break;
		}
		statusIv.setImageResource(resId);
		// The order reaches the comment screen through its static field rather than the intent,
		// set just before startActivity.
		orderCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext, TourCommentAddActivity.class);
				TourCommentAddActivity.orderDetail=orderDetail;
				startActivity(intent);
			}
		});
		tourNameTv.setText(orderDetail.getGoodstitle());
		cropNameTv.setText(orderDetail.getCorpname());
		startCityTv.setText(orderDetail.getStartregion());
		// Start and end dates are joined by "~" exactly as returned, without formatting.
		tourTimeTv.setText(orderDetail.getOrderstartdate() + "~"
				+ orderDetail.getEnddate());
		priceTv.setText("成人" +orderDetail.getGoodsprice().getAdultprice()
				+ "元/位,儿童"
				+ orderDetail.getGoodsprice().getChildprice() + "元/位");
		touristTotalTv.setText("成人" + orderDetail.getAdultnum() + "位,儿童"
				+ orderDetail.getChildnum() + "位");
		// Any trip type other than 0 gets the second label.
		tourTypeTv.setText(orderDetail.getTriptype() == 0 ? "跟团游" : "自由行");
		daysTv.setText(orderDetail.getTourdays() + "天");
		totalPriceTv.setText("￥" + orderDetail.getOrderamount());
		orderSNTv.setText(orderDetail.getOrdersn());
		orderTimeTv.setText(Utils.timeFormat(orderDetail.getAddtime()));
		// Each listener captures the final orderDetail parameter, so later clicks act on the order
		// shown here.
		corpWarp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, AgencyActivity.class);
				// The agency screen is opened with the client id, not the corporation name
				// displayed.
				intent.putExtra(AgencyActivity.AGENCY_ID,
						orderDetail.getClientid());
				startActivity(intent);
			}
		});
		touristView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, OrderContactListActivity.class);
				intent.putExtra(OrderContactListActivity.ORDER_ID, orderDetail.getOrderid());
				startActivity(intent);
			}
		});
	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.orderCancelBtn:
			cancelOrder();
			break;
		case R.id.home:
			finish();
			break;
		}
	}
	
	private void cancelOrder(){
		AjaxParams params = new AjaxParams();
		// The order id comes from the launch intent rather than from the loaded order.
		params.put("orderid", getIntent().getIntExtra(TOUR_ORDER_ID, 0) + "");
		params.put("userid", getUid() + "");
		fHttp.get(URLStore.ORDER_CANCEL, params,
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
							BaseJsonObj<Object> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<Object>>() {
											}.getType());
							if (baseObj.isSuccess()) {
								Utils.toast(
										mContext, "取消成功");
								// The screen is updated in place rather than by reloading the
								// order.
								statusIv.setImageResource(R.drawable.order_detail_canceled);
								orderCancelBtn.setVisibility(View.GONE);
								// The list index comes from the LIST_INDEX extra, defaulting to 0,
								// and the bounds check skips the update when it is past the end.
								// Example: index 2 with 3 rows sets row 2 to status 2 and raises
								// LIST_CHANGED for the list screen.
								if (getIntent().getIntExtra(OrderListActivity.LIST_INDEX, 0) < OrderListActivity.orderList.size()) {
									OrderListActivity.orderList.get(getIntent().getIntExtra(OrderListActivity.LIST_INDEX, 0)).setOrderstatus(2);
									OrderListActivity.LIST_CHANGED=true;
								}
							} else {
								Utils.toast(
										mContext,
										baseObj.getBodyMap().getErro() + "");
							}
						} catch (Exception e) {
							Utils.toast(mContext, R.string.use_last_data);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, R.string.use_last_data);
					}
				});
	}

}
