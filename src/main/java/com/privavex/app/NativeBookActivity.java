/*
 * Collects a booking for one guide and posts it as an order. The guide's name and id come in as
 * Intent extras. The start and end dates, the contact and the tourist count are gathered through
 * picker activities and on-screen controls, and the results arrive in onActivityResult.
 * createOrder runs getOrderRequest to validate the form into a NativeOrderRequest, sends it, and
 * opens NativeOrderDetailActivity with the new order id. Leaving a partly filled form by the home
 * view or the back key first asks for confirmation.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.request.NativeOrderContent;
import com.privavex.request.NativeOrderRequest;
import com.privavex.request.Owner;
import com.privavex.response.OrderDetailResponse;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NativeBookActivity extends BaseActivity {

	public static final String NATIVE_NAME = "NATIVE_NAME";

	public static final String NATIVE_ID = "NATIVE_ID";

	/**
	 * Set in onCreate before any other method reads it; toasts, intents and network callbacks all
	 * use it as their Context.
	 */
	private Context mContext;

	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.menuProgress)
	private ProgressBar menuProgress;

	@ViewInject(id = R.id.nativeNameTv)
	private TextView nativeNameTv;

	@ViewInject(id = R.id.startTimeTv, click = "viewClick")
	private TextView startTimeTv;

	@ViewInject(id = R.id.endTimeTv, click = "viewClick")
	private TextView endTimeTv;

	@ViewInject(id = R.id.startLinkIv, click = "viewClick")
	private ImageView startLinkIv;

	@ViewInject(id = R.id.endLinkIv, click = "viewClick")
	private ImageView endLinkIv;

	/**
	 * startDate and endDate hold whatever String the date picker returned in its "date" extra;
	 * null means not picked yet.
	 */
	private String startDate;

	private String endDate;

	private static final int PICK_START_TIME = 100001;

	private static final int PICK_END_TIME = 100002;
	
	private static final int PICK_OWNER = 100003;

	@ViewInject(id = R.id.ownernameEt)
	private EditText ownerNameEt;

	@ViewInject(id = R.id.ownermobileEt)
	private EditText ownermobileEt;

	@ViewInject(id = R.id.ownerSelectIv, click = "viewClick")
	private ImageView ownerSelectIv;

	@ViewInject(id = R.id.countTv)
	private TextView countTv;

	@ViewInject(id = R.id.plusBtn, click = "viewClick")
	private View plusBtn;

	@ViewInject(id = R.id.minBtn, click = "viewClick")
	private View minBtn;

	@ViewInject(id = R.id.submitBtn, click = "viewClick")
	private Button submitBtn;

	/**
	 * Kept within 1..20 by touristPlus and touristMin.
	 */
	private int touristCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_native_book);
		FinalActivity.initInjectedView(this);
		setPageTitle("在线预约");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		nativeNameTv.setText(getIntent().getStringExtra(NATIVE_NAME));
	}

	public void viewClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home:
			if (!isEmptyOrder()) {
				backActivityDialog();
				return;
			}
			finish();
			break;
		case R.id.startTimeTv:
		case R.id.startLinkIv:
			// Empties TourBookActivity's shared static price list before opening the picker in
			// date-only mode, so nothing left from an earlier tour booking is in that list.
			TourBookActivity.tourPrices.clear();
			intent.setClass(mContext, TourPriceSquareActivity.class);
			intent.putExtra("ONLY_DATE", true);
			startActivityForResult(intent, PICK_START_TIME);
			break;
		case R.id.endTimeTv:
		case R.id.endLinkIv:
			// An end date can only be picked after a start date, because startDate is passed as
			// MIN_DATE to bound the picker.
			if (TextUtils.isEmpty(startDate)) {
				Utils.toast(mContext, "请选择出游时间");
				return;
			}
			TourBookActivity.tourPrices.clear();
			intent.setClass(mContext, TourPriceSquareActivity.class);
			intent.putExtra("ONLY_DATE", true);
			intent.putExtra("MIN_DATE", startDate);
			startActivityForResult(intent, PICK_END_TIME);
			break;
		case R.id.plusBtn:
			touristPlus();
			break;
		case R.id.minBtn:
			touristMin();
			break;
		case R.id.ownerSelectIv:
			intent.setClass(mContext,ContactListActivity.class);
			intent.putExtra("MODE", ContactListActivity.MODE_SELECT_CONTACT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, PICK_OWNER);
			break;
		case R.id.submitBtn:
			createOrder();
			break;
		}
	}

	private void createOrder() {
		NativeOrderRequest request = getOrderRequest();
		if (request != null) {
			// The button stays disabled while the request is in flight so a second tap cannot post
			// a duplicate order; enableBtn restores it on every response path.
			submitBtn.setEnabled(false);
			submitBtn.setText("正在提交订单...");
			AjaxParams params = new AjaxParams();
			// Falls back to itemid 0 when the launching Intent carried no NATIVE_ID.
			params.put("itemid", getIntent().getIntExtra(NATIVE_ID, 0) + "");
			params.put("userid", getUid() + "");
			// The whole validated form travels as one JSON string in the detail parameter.
			params.put("detail", new Gson().toJson(request));
			Log.v("manly---------", FinalHttp.getUrlWithQueryString(
					URLStore.NATIVE_ORDER, params));
			fHttp.post(URLStore.NATIVE_ORDER, params,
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
									// On success the detail screen is opened on top of this one,
									// and this activity is not finished.
									Intent intent = new Intent(mContext,
											NativeOrderDetailActivity.class);
									intent.putExtra(
											"NATIVE_ORDER_ID",
											baseObj.getBodyMap().getSuccess()
													.getOrderdetail()
													.getOrderid());
									startActivity(intent);
								} else {
									Utils.toast(mContext, baseObj.getBodyMap()
											.getMsg());
								}
							} catch (Exception e) {
								Log.v("manly----------------", e.getMessage() + "");
								Utils.toast(mContext, "failed");
							}
							enableBtn();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Utils.toast(mContext, "failed" + strMsg);
							enableBtn();
						}

					});
		}
	}

	private void enableBtn() {
		submitBtn.setEnabled(true);
		submitBtn.setText("提交订单");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_START_TIME) {
				startDate = data.getExtras()
						.getString("date");
				startTimeTv.setText(startDate);
				// Picking a new start drops an end date that now compares equal to or earlier than
				// it (by String.compareTo), so the user must pick the end again.
				if (endDate != null && endDate.compareTo(startDate) <= 0) {
					endDate = null;
					endTimeTv.setText("");
				}

			} else if (requestCode == PICK_END_TIME) {
				endDate = data.getExtras()
						.getString("date");
				endTimeTv.setText(endDate);
			} else if (requestCode == PICK_OWNER) {
				Bundle bundle = data.getExtras();
				ownerNameEt.setText(bundle.getString("name"));
				ownermobileEt.setText(bundle.getString("mobilephone"));
			}
		}
	}

	private void touristPlus() {
		// At the upper bound of 20 the plus icon switches to its disabled look. Both icons are
		// reset to enabled first, so reaching the bound and leaving it both look right.
		if (touristCount < 20) {
			touristCount++;
			countTv.setText(touristCount + "");
			plusBtn.setBackgroundResource(R.drawable.plus_icon);
			minBtn.setBackgroundResource(R.drawable.min_icon);
			if (touristCount == 20) {
				plusBtn.setBackgroundResource(R.drawable.plus_icon_unable);
			}
		}
	}

	private void touristMin() {
		// Mirrors touristPlus at the lower bound of 1.
		if (touristCount > 1) {
			touristCount--;
			countTv.setText(touristCount + "");
			minBtn.setBackgroundResource(R.drawable.min_icon);
			plusBtn.setBackgroundResource(R.drawable.plus_icon);
			if (touristCount == 1) {
				minBtn.setBackgroundResource(R.drawable.min_icon_unable);
			}
		}
	}

	private NativeOrderRequest getOrderRequest() {
		NativeOrderRequest request = new NativeOrderRequest();
		// Checks start date, end date, contact name, contact phone and phone format in that order.
		// Only the first failure is toasted, and null is returned so createOrder sends nothing.
		if (TextUtils.isEmpty(startDate)) {
			Utils.toast(mContext, "请选择出游日期");
			request = null;
		} else if (TextUtils.isEmpty(endDate)) {
			Utils.toast(mContext, "请选择结束日期");
			request = null;
		} else {
			String ownerName = ownerNameEt.getText().toString().trim();
			if (TextUtils.isEmpty(ownerName)) {
				Utils.toast(mContext, "联系人不能为空");
				request = null;
			} else {
				String ownermobile = ownermobileEt.getText().toString().trim();
				if (TextUtils.isEmpty(ownermobile)) {
					Utils.toast(mContext, "联系人电话不能为空");
					request = null;
				} else {
					if (!Utils.checkMobile(ownermobile)) {
						Utils.toast(mContext, "联系方式格式不正确");
						request = null;
					} else {
						NativeOrderContent ordercontent = new NativeOrderContent();
						// The head count is read back from countTv's text rather than from
						// touristCount, so it relies on countTv showing the same number.
						ordercontent.setUsernum(Integer.parseInt(countTv
								.getText().toString().trim()));
						ordercontent.setStartdate(startDate);
						ordercontent.setEnddate(endDate);
						ordercontent.setGuidename(getIntent().getStringExtra(
								NATIVE_NAME));
						request.setOrdercontent(ordercontent);

						Owner owner = new Owner();
						owner.setOwnername(ownerName);
						owner.setOwnermobile(ownermobile);
						request.setOwner(owner);
					}
				}
			}
		}
		return request;
	}

	private boolean isEmptyOrder() {
		// True only when the start date, contact name and contact phone are all blank; an end date
		// or a changed tourist count alone does not count as unsaved input.
		return !(!TextUtils.isEmpty(startDate)
				|| !TextUtils.isEmpty(ownerNameEt.getText().toString().trim()) || !TextUtils
					.isEmpty(ownermobileEt.getText().toString()
							.trim()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With form data present, the dialog is shown and super is skipped, so this key press does
		// not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isEmptyOrder()) {
			backActivityDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void backActivityDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定放弃该订单？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming closes the screen and drops the form; cancelling only closes
						// the dialog and keeps the input.
						NativeBookActivity.this.finish();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
