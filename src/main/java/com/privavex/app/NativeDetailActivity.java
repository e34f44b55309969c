/*
 * Shows one local guide's profile, fetched by the NATIVE_ID extra, and lets the user book the
 * guide, dial their number or toggle a favourite. getNative runs once from onCreate. Its callback
 * stores the favourite flag in isFav and hands the guide record to setDetail, which fills the
 * views and keeps the record in nativeDetail. Booking and favouriting read these two fields, and
 * both need a signed-in user. With no uid they open SignInOrUpActivity for a result, and
 * onActivityResult resumes the same action when it returns 20000.
 */
package com.privavex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.NativeDetail;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.NativeDetailResponse;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NativeDetailActivity extends BaseActivity {
	/**
	 * Request codes that tell onActivityResult whether sign-in was started from the booking button
	 * or from the favourite button.
	 */
	private static final int BOOKING = 10000;
	private final static int FAVORITE = 10001;
	/**
	 * Intent extra key for the guide id; it is read both for the detail request and for the
	 * favourite request.
	 */
	public static final String NATIVE_ID = "NATIVE_ID";
	/**
	 * Intent extra key; when true, a confirmed favourite change also raises
	 * FavNativeActivity.NEED_REFRESH.
	 */
	public static String FROM_FAV = "FROM_FAV";
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;
	@ViewInject(id = R.id.nativeFavBtn, click = "viewClick")
	private ImageView nativeFavBtn;
	@ViewInject(id = R.id.submitBtn, click = "viewClick")
	private View submitBtn;
	@ViewInject(id = R.id.nameTv)
	private TextView nameTv;
	@ViewInject(id = R.id.mobileTv)
	private TextView mobileTv;
	@ViewInject(id = R.id.avatarIv)
	private ImageView avatarIv;
	@ViewInject(id = R.id.genderIv)
	private ImageView genderIv;
	@ViewInject(id = R.id.priceTv)
	private TextView priceTv;
	@ViewInject(id = R.id.addressTv)
	private TextView addressTv;
	@ViewInject(id = R.id.tagsView)
	private LinearLayout tagsView;
	@ViewInject(id = R.id.descTv)
	private TextView descTv;
	@ViewInject(id = R.id.licenseNumberTv)
	private TextView licenseNumberTv;
	@ViewInject(id = R.id.workeXpTv)
	private TextView workeXpTv;
	@ViewInject(id = R.id.qqTv)
	private TextView qqTv;
	@ViewInject(id = R.id.seriveTimeTv)
	private TextView serviceTimeTv;
	@ViewInject(id = R.id.serviceDescTv)
	private TextView serviceDesc;
	@ViewInject(id = R.id.contact_guide, click = "viewClick")
	private View contactGuide;
	/**
	 * Null until the detail request succeeds; both booking paths check it so the booking screen is
	 * never started without a name and id.
	 */
	private NativeDetail nativeDetail;
	/**
	 * fav() picks the add or remove endpoint from this value and flips it only after the server
	 * confirms the change.
	 */
	private int isFav;// 0 没有收藏, 1 已经收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_detail);
		setPageTitle("导游详情");
		// Injection must come after setContentView, because the annotated ids are found in that
		// layout, and before init, whose callbacks write to the injected views.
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
		getNative();
	}

	/**
	 * @方法说明：获取本地人详情
	 */
	private void getNative() {
		AjaxParams params = new AjaxParams();
		// A missing extra sends guide id 0; the user id goes with it, and the response carries the
		// already-favourite flag read below.
		params.put("guideid",
				String.valueOf(getIntent().getIntExtra(NATIVE_ID, 0)));
		params.put("userid", String.valueOf(getUid()));
		fHttp.get(URLStore.NATIVE_DETAIL, params,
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
							BaseJsonObj<NativeDetailResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<NativeDetailResponse>>() {
											}.getType());
							// isFav is set before setDetail runs because setDetail reads it to
							// choose the favourite button image.
							if (baseObj.isSuccess()) {
								isFav = baseObj.getBodyMap()
										.getSuccess()
										.getIsalreadyuserfavorite();
								setDetail(baseObj.getBodyMap().getSuccess()
										.getGuidedetail());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
								return;
							}
						} catch (Exception e) {
							// A parse error or a null part of the response ends up here and is
							// only logged, so the views keep what the layout defined.
							Log.v("detail----------------", e.getMessage() + "");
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

	private void setDetail(NativeDetail nativeDetail) {
		// 设置基本信息
		this.nativeDetail = nativeDetail;
		// Only the selected image is set here; with isFav 0 the button keeps its layout image, and
		// it becomes visible only after details have loaded.
		if (isFav == 1) {
			nativeFavBtn.setImageResource(R.drawable.fav_menu_selected);
		}
		// 设置右角的收藏按钮
		nativeFavBtn.setVisibility(View.VISIBLE);
		nameTv.setText(nativeDetail.getGuidename());
		mobileTv.setText(nativeDetail.getMobile());
		fBitmap.display(avatarIv, nativeDetail.getAvatar());
		if (nativeDetail.getGender() == 1) {
			genderIv.setImageResource(R.drawable.icon_female);
		} else {
			genderIv.setImageResource(R.drawable.icon_male);
		}
		String price;
		// Any negative price shows the text 面议, 0 and 1 each get their own suffix, and any other
		// value is cast to int with /人, so a price of 250 becomes 250/人.
		if (nativeDetail.getPrice() < 0) {//面议
			price = "面议";
		} else if (nativeDetail.getPrice() == 0) {//单位 天
			price = (int) nativeDetail.getPrice() + "/天";
		} else if (nativeDetail.getPrice() == 1) {//单位 次
			price = (int) nativeDetail.getPrice() + "/次";
		} else {
			price = (int) nativeDetail.getPrice() + "/人";
		}
		priceTv.setText(price);
		addressTv.setText(nativeDetail.getRegion());
		descTv.setText(nativeDetail.getGuidedesc());
		licenseNumberTv.setText(nativeDetail.getLicensenumber());
		workeXpTv.setText(nativeDetail.getWorkexp() + "年");
		qqTv.setText(nativeDetail.getContacts().getQq());
		serviceTimeTv.setText(nativeDetail.getServicetime());
		serviceDesc.setText(nativeDetail.getServicedesc());
		// 设置标签
		for (int i = 0; i < nativeDetail.getTags().size(); i++) {
			TextView tagtv = new TextView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 0, 0);
			tagtv.setLayoutParams(layoutParams);
			tagtv.setPadding(7, 7, 7, 7);
			tagtv.setBackgroundColor(getResources().getColor(
					R.color.app_second_color));
			tagtv.setText(nativeDetail.getTags().get(i));
			tagtv.setTextColor(getResources().getColor(android.R.color.white));
			tagsView.addView(tagtv);
		}
	}

	/**
	 * Click target named in the ViewInject annotations; the view id decides which action runs.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.submitBtn:// 预定
			// Tapping before the detail request has filled nativeDetail does nothing, because the
			// booking screen needs its name and id.
			if (nativeDetail == null) {
				return;
			}
			if (getUid() == 0) {
				// Signed-out users go to sign-in first, and onActivityResult continues to booking
				// under the BOOKING code.
				Intent intent = new Intent(mContext, SignInOrUpActivity.class);
				intent.putExtra("login_page", 3);
				startActivityForResult(intent, BOOKING);
				return;
			} else {
				Intent intent = new Intent(mContext, NativeBookActivity.class);
				intent.putExtra("NATIVE_NAME",
						nativeDetail.getGuidename());
				intent.putExtra("NATIVE_ID",
						nativeDetail.getGuideid());
				startActivity(intent);
			}
			break;
		case R.id.contact_guide: {// 联系导游
			// ACTION_DIAL only opens the dialer with the number shown in mobileTv, so the user
			// still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobileTv.getText()));
            startActivity(intent);
			break;
		}
		case R.id.nativeFavBtn:
			if (getUid() == 0) {// 未登录
				Intent intent = new Intent(mContext, SignInOrUpActivity.class);
				intent.putExtra("login_page", 3);
				startActivityForResult(intent, FAVORITE);
				return;
			} else {
				// 收藏
				fav();
			}
			break;
		}
	}

	/**
	 * @方法说明：收藏
	 */
	private void fav() {
		AjaxParams params = new AjaxParams();
		params.put("itemid", String.valueOf(getIntent().getIntExtra(NATIVE_ID,
				0)));
		params.put("itemtype", "3");
		params.put("userid", String.valueOf(getUid()));
		String url = null;
		// isFav chooses the endpoint: 0 adds the favourite and 1 removes it.
		if (isFav == 0) {
			url = URLStore.FAV;
		} else if (isFav == 1) {
			url = URLStore.FAV_DEL;
		}
		fHttp.get(url, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<Integer> baseObj = gson
							.fromJson(
									t,
									new TypeToken<BaseJsonObj<Integer>>() {
									}.getType());
					if (baseObj.isSuccess()) {
						// Only a body of 1 changes anything; isFav, the toast and the icon flip
						// together, so the next tap sends the opposite request.
						if (baseObj.getBodyMap().getSuccess() == 1) {// 操作成功
							if (isFav == 0) {// 原来没有收藏
								isFav = 1;
								Utils.toast(mContext, "收藏成功");
								nativeFavBtn
										.setImageResource(R.drawable.fav_menu_selected);
							} else if (isFav == 1) {// 原来收藏过,现在取消收藏
								isFav = 0;
								Utils.toast(mContext, "取消收藏成功");
								nativeFavBtn
										.setImageResource(R.drawable.fav_menu_unselected);
							}
							// NEED_REFRESH is a static flag on FavNativeActivity, raised only when
							// this screen was opened with FROM_FAV true.
							if (getIntent()
									.getBooleanExtra(FROM_FAV, false)) {
								FavNativeActivity.NEED_REFRESH = true;
							}
						}
					} else {
						Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
						return;
					}
				} catch (Exception e) {
					// Parse errors are only logged, so isFav and the icon stay as they were.
					Log.v("detail----------------", e.getMessage() + "");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "failed" + strMsg);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20000 continues; any other result leaves the user on this screen with
		// nothing started.
		if (requestCode == BOOKING) {// 预定
			if (resultCode == 20000) {
				if (nativeDetail == null) {
					return;
				}
				// This is the same launch as the signed-in branch of viewClick, and it is again
				// guarded against a detail request that has not finished.
				Intent intent = new Intent(mContext, NativeBookActivity.class);
				intent.putExtra("NATIVE_NAME",
						nativeDetail.getGuidename());
				intent.putExtra("NATIVE_ID",
						nativeDetail.getGuideid());
				startActivity(intent);
			}
		} else if (requestCode == FAVORITE) {
			if (resultCode == 20000) {
				// Repeats the favourite toggle that sign-in interrupted, using the isFav value
				// that the detail request set.
				fav();
			}
		}
	}
}
