/*
 * Loads one order by the NATIVE_ORDER_ID extra and shows its dates, contact, serial number, time
 * and a status image. The cancel button appears only while the order waits for confirmation.
 * getOrderDetail runs once from onCreate and passes the parsed order to setDetail. cancelOrder
 * sends the cancellation and, on success, also edits the entry at the LIST_INDEX extra in the
 * shared static OrderListActivity.orderList and raises LIST_CHANGED. The caller must therefore
 * pass the index this order has in that list.
 */
package com.privavex.app;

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
 * @类说明： 本地人订单详情
 * 
 */
public class NativeOrderDetailActivity extends BaseActivity {
	/**
	 * Intent extra key for the order id; a missing value sends id 0 to both the detail and the
	 * cancel request.
	 */
	public static final String NATIVE_ORDER_ID = "NATIVE_ORDER_ID";
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;
	@ViewInject(id = R.id.nativeNameTv)
	private TextView nativeNameTv;
	@ViewInject(id = R.id.tourTimeTv)
	private TextView tourTimeTv;
	@ViewInject(id = R.id.daysTv)
	private TextView daysTv;
	@ViewInject(id = R.id.contactNameTv)
	private TextView contactNameTv;
	@ViewInject(id = R.id.statusIv)
	private ImageView statusIv;
	@ViewInject(id = R.id.orderCancelBtn, click = "viewClick")
	private Button orderCancelBtn;
	@ViewInject(id = R.id.phoneTv)
	private TextView phoneTv;
	@ViewInject(id = R.id.orderSNTv)
	private TextView orderSNTv;
	@ViewInject(id = R.id.orderTimeTv)
	private TextView orderTimeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_order_detail);
		setPageTitle("本地人订单详情");
		// Views must be injected before init, whose callbacks write to them.
		FinalActivity.initInjectedView(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		// 初始化
		getOrderDetail();
	}

	/**
	 * @方法说明：获取订单详情
	 */
	private void getOrderDetail() {
		AjaxParams params = new AjaxParams();
		params.put("orderid",
				String.valueOf(getIntent().getIntExtra(NATIVE_ORDER_ID, 0)));
		fHttp.get(URLStore.NATIVE_ORDER_DETAIL, params,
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
							if (baseObj.isSuccess()) {
								setDetail(baseObj.getBodyMap().getSuccess()
										.getOrderdetail());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
								return;
							}
						} catch (Exception e) {
							// Parse failures, including a null body, show the same use-last-data
							// toast as a network failure.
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

	private void setDetail(OrderDetail orderDetail) {
		nativeNameTv.setText("本地人:          " + orderDetail.getGoodstitle());
		// Start and end dates are joined as start~end exactly as the server sends them, while
		// addtime goes through Utils.timeFormat.
		tourTimeTv.setText(orderDetail.getOrderstartdate() + "~"
				+ orderDetail.getOrderenddate());
		daysTv.setText(orderDetail.getBookdays() + "天");
		contactNameTv.setText(orderDetail.getOrdercontacts().getOwnername());
		phoneTv.setText(orderDetail.getOrdercontacts().getOwnermobile());
		orderSNTv.setText(orderDetail.getOrdersn());
		orderTimeTv.setText(Utils.timeFormat(orderDetail.getAddtime()));
		int resId;
		// Status codes 0 to 5 each pick a drawable, and only 0 also reveals the cancel button. Any
		// other code, say 9, falls back to the waiting image without changing the button's
		// visibility.
		switch (orderDetail.getOrderstatus()) {
		case 0:
			resId = R.drawable.order_detail_waitting_confirm;
			orderCancelBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			resId = R.drawable.order_detail_already_confirmed;
			break;
		case 2:
			resId = R.drawable.order_detail_canceled;
			break;
		case 3:
			resId = R.drawable.order_detail_invalid;
			break;
		case 4:
			resId = R.drawable.order_detail_pay_backing;
			break;
		case 5:
			resId = R.drawable.order_detail_pay_back;
			break;
		default:
			resId = R.drawable.order_detail_waitting_confirm;
			break;
		}
		statusIv.setImageResource(resId);
	}

	/**
	 * Click target named in the ViewInject annotations; the view id decides between closing the
	 * screen and cancelling.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.orderCancelBtn:
			// 取消订单
			cancelOrder();
			break;
		}
	}

	/**
	 * @方法说明：取消订单
	 */
	private void cancelOrder() {
		// Sends the order id and the current user id; the body is parsed as Object because only
		// the success flag and the error text are read.
		AjaxParams params = new AjaxParams();
		params.put("orderid",
				String.valueOf(getIntent().getIntExtra(NATIVE_ORDER_ID, 0)));
		params.put("userid",
				String.valueOf(getUid()));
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
							BaseJsonObj<Object> baseObj = gson.fromJson(t,
									new TypeToken<BaseJsonObj<Object>>() {
									}.getType());
							if (baseObj.isSuccess()) {
								Utils.toast(mContext, "取消成功");
								// The screen moves to the canceled state locally, the same image
								// used for status 2, instead of reloading the order.
								orderCancelBtn.setVisibility(View.GONE);
								statusIv.setImageResource(R.drawable.order_detail_canceled);
								// Writes status 2 into the static list entry at LIST_INDEX,
								// default 0. An exception here is swallowed by the empty catch
								// after the toast and image have already changed.
								OrderListActivity.orderList
										.get(getIntent()
												.getIntExtra(
														OrderListActivity.LIST_INDEX,
														0))
										.setOrderstatus(2);
								OrderListActivity.LIST_CHANGED = true;
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network failure leaves the button and status image unchanged, so the
						// user can try cancelling again.
						Utils.toast(mContext, R.string.use_last_data);
					}

				});
	}
}
