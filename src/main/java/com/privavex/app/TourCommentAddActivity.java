/*
 * Lets the user write a comment on an order and send it to the server. The order comes from the
 * static orderDetail, which the order-detail screen sets before starting this one. submit reads
 * the order's ids and title and sends them with the trimmed text. It closes the screen when the
 * server reports success. While the request is pending the button is disabled and relabelled, and
 * both callbacks restore it.
 */
package com.privavex.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.OrderDetail;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 写评论
 */
public class TourCommentAddActivity extends BaseActivity {
	/**
	 * Set by the launching screen before startActivity; submit reads it, so it must be set before
	 * the button is pressed.
	 */
	public static OrderDetail orderDetail;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(id = R.id.suggestionEt)
	private EditText commentEt;
	@ViewInject(click = "viewClick", id = R.id.suggestionBtn)
	private Button suggestionBtn;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_comment_add);
		FinalActivity.initInjectedView(this);
		setPageTitle("写评论");
		init();
	}

	private void init() {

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
		case R.id.suggestionBtn:
			submit();
			break;
		case R.id.home:
			finish();
			break;
		}
	}

	private void submit() {
		String content = commentEt.getText().toString().trim();
		// Trimming first means input of only spaces counts as empty and sends nothing.
		if (TextUtils.isEmpty(content)) {
			Utils.toast(mContext, "意见不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userid", getUid() + "");
			params.put("orderid", orderDetail.getOrderid() + "");
			// goodstype is always sent as 0 from this screen.
			params.put("goodstype", 0 + "");
			params.put("goodsid", orderDetail.getGoodsid() + "");
			params.put("title", orderDetail.getGoodstitle());
			params.put("content", content);
			suggestionBtn.setText("正在提交...");
			// Disabling blocks a second submit until one of the callbacks re-enables the button.
			suggestionBtn.setEnabled(false);
			fHttp.get(URLStore.ORDER_COMMENT, params,
					new AjaxCallBack<String>() {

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
									// The button reset after this block still runs while the
									// screen is closing.
									finish();
								} else {
									Utils.toast(
											mContext,
											baseObj.getBodyMap().getErro() + "");
								}
							} catch (Exception e) {

							}
							// Reached after every reply, parsed or not, so the user can retry
							// whenever the screen stays open.
							suggestionBtn.setText("确定");
							suggestionBtn.setEnabled(true);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							suggestionBtn.setText("确定");
							suggestionBtn.setEnabled(true);
						}
					});
		}
	}
}
