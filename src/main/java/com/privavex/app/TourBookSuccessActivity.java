/*
 * Shows a confirmation screen for a completed tour booking. The data comes from the static
 * orderDetail, which the caller must set before starting the screen. onCreate binds the annotated
 * views, then init copies the agency, title, amount, order number and formatted add time into
 * them. With no order set, the screen closes at once. The home button and the analytics hooks in
 * onResume and onPause are the only other behaviour.
 */
package com.privavex.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privavex.bean.OrderDetail;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 预订成功
 */
public class TourBookSuccessActivity extends BaseActivity {
	/**
	 * Static hand-off slot, never cleared here, so a later launch without a new assignment shows
	 * the previous order again.
	 */
	public static OrderDetail orderDetail;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	private Context mContext;

	@ViewInject(id = R.id.agencyTv)
	private TextView agencyTv;
	@ViewInject(id = R.id.tourNameTv)
	private TextView tourNameTv;
	@ViewInject(id = R.id.tourPriceTv)
	private TextView tourPriceTv;
	@ViewInject(id = R.id.orderSNTv)
	private TextView orderSNTv;
	@ViewInject(id = R.id.orderTimeTv)
	private TextView orderTimeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_tour_book_success);
		// Must run after setContentView, because injection looks up each annotated id in the
		// inflated layout.
		FinalActivity.initInjectedView(this);
		setPageTitle("预订成功");
		init();

	}

	private void init() {
		// Returning right after finish keeps the setters below from dereferencing a null order.
		if (orderDetail == null) {
			finish();
			return;
		}
		agencyTv.setText(String.format(getString(R.string.order_prompt_agency),
				orderDetail.getCorpname()));
		tourNameTv.setText(orderDetail.getGoodstitle());
		tourPriceTv.setText("￥:" + orderDetail.getOrderamount());
		orderSNTv.setText(orderDetail.getOrdersn());
		orderTimeTv.setText(Utils.timeFormat(orderDetail.getAddtime()));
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
		}
	}

}
