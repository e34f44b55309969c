/*
 * Books a tour by loading per-date prices for the tour id passed in the intent, collecting a start
 * date, adult and child counts, an owner, an emergency contact and one tourist form per traveller,
 * and then posting the order. getPrice fills the static tourPrices list, and the date picker can
 * only be opened once that list holds entries. The picked date and prices come back through
 * onActivityResult, and setPrice then recomputes the total from the counts and prices. On submit,
 * getOrderRequest checks the inputs and builds the request, and createOrder serialises it with
 * Gson and posts it. Both back routes call isEmptyOrder to decide whether to ask before leaving.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Staff;
import com.privavex.bean.TourPrice;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.data.Constant;
import com.privavex.request.OrderContent;
import com.privavex.request.OrderRequest;
import com.privavex.request.Owner;
import com.privavex.response.OrderDetailResponse;
import com.privavex.response.TourPriceResponse;
import com.privavex.util.Utils;
import com.privavex.widget.MMAlert;
import com.privavex.widget.TouristView;
import com.privavex.widget.wheel.WheelView;
import com.privavex.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TourBookActivity extends BaseActivity {

	@ViewInject(id = R.id.menuProgress)
	private ProgressBar menuProgress;

	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	private Context mContext;
	/**
	 * Static, so it is shared by every instance; onCreate clears it and a successful price load
	 * refills it, and viewClick opens the date picker only when it is non-empty.
	 */
	public static ArrayList<TourPrice> tourPrices = new ArrayList<TourPrice>();
	private LayoutInflater layoutInflater;
	public static final String TOUR_NAME = "TOUR_NAME";
	/**
	 * Read with a default of 0, both for the price query and for the order's itemid.
	 */
	public static final String TOUR_ID = "TOUR_ID";

	@ViewInject(click = "viewClick", id = R.id.startTimeTv)
	private TextView startTimeTv;

	@ViewInject(id = R.id.tourNameTv)
	private TextView tourNameTv;

	@ViewInject(click = "viewClick", id = R.id.calenderLinkIv)
	private View calenderLinkIv;

	@ViewInject(id = R.id.ownernameEt)
	private EditText ownerNameEt;
	@ViewInject(click = "viewClick", id = R.id.ownerSelectIv)
	private ImageView ownerSelectIv;
	@ViewInject(id = R.id.ownermobileEt)
	private EditText ownermobileEt;
	@ViewInject(id = R.id.emContactEt)
	private EditText emContactEt;
	@ViewInject(id = R.id.emMobileEt)
	private EditText emMobileEt;
	@ViewInject(click = "viewClick", id = R.id.emSelectIv)
	private ImageView emSelectIv;

	@ViewInject(id = R.id.adultCountTv)
	private TextView adultCountTv;
	@ViewInject(id = R.id.childCountTv)
	private TextView childCountTv;
	@ViewInject(id = R.id.adultPriceTv)
	private TextView adultPriceTv;
	@ViewInject(id = R.id.childPriceTv)
	private TextView childPriceTv;
	@ViewInject(id = R.id.totalPriceTv)
	private TextView totalPriceTv;

	@ViewInject(click = "viewClick", id = R.id.submitBtn)
	private Button submitBtn;

	@ViewInject(click = "viewClick", id = R.id.adultPlusBtn)
	private View adultPlusBtn;
	@ViewInject(click = "viewClick", id = R.id.adultMinBtn)
	private View adultMinBtn;
	@ViewInject(click = "viewClick", id = R.id.childPlusBtn)
	private View childPlusBtn;
	@ViewInject(click = "viewClick", id = R.id.childMinBtn)
	private View childMinBtn;
	@ViewInject(id = R.id.childPriceView)
	private View childPriceView;

	/**
	 * Kept between 1 and 20 by adultPlus and adultMin; childCount is kept between 0 and 20.
	 * touristWrap always holds adultCount + childCount forms, because each count change adds or
	 * removes exactly one form.
	 */
	private int adultCount = 1;
	private int childCount = 0;
	/**
	 * A value of 0 means no date has been picked yet; adultPlus, childPlus and isEmptyOrder all
	 * test for this.
	 */
	private float adultPrice = 0.0F;
	/**
	 * A value of 0 means children are priced at the adult rate (see setPrice).
	 */
	private float childPrice = 0.0F;
	/**
	 * Written only by setPrice; getOrderRequest refuses to build an order while it is 0.
	 */
	private float totalPirce = 0.0F;

	private static final int PICK_TIME = 100001;
	private static final int PICK_TOURIST = 100002;
	private static final int PICK_OWNER = 100003;
	private static final int PICK_EM = 100004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_tour_book);
		// Must follow setContentView, because it binds the @ViewInject fields and routes their
		// clicks to viewClick; every later call here relies on those fields.
		FinalActivity.initInjectedView(this);
		setPageTitle("线路预订");
		layoutInflater = getLayoutInflater();
		// Emptying the list first keeps the date picker closed until this tour's prices arrive, so
		// entries left from a previous screen are never offered.
		tourPrices.clear();
		// Runs before the fetch, so the total shows "--" and the single form for the default one
		// adult is present straight away.
		init();
		getPrice();
	}

	private void getPrice() {
		AjaxParams params = new AjaxParams();
		// The tour id is sent as a string; it becomes "0" when the extra is missing.
		params.put("tourid", getIntent().getIntExtra(TOUR_ID, 0) + "");

		fHttp.get(URLStore.TOUR_PRICE, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
				menuProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					// The anonymous TypeToken subclass keeps the generic type, so Gson can build a
					// BaseJsonObj holding a TourPriceResponse body.
					BaseJsonObj<TourPriceResponse> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<TourPriceResponse>>() {
							}.getType());
					if (baseObj.isSuccess()) {
						tourPrices.clear();
						ArrayList<TourPrice> prices = baseObj.getBodyMap()
								.getSuccess().getDateprice();
						// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d. Any other format
						// throws, which skips addAll and lands in the catch block, so tourPrices
						// stays empty after the clear above.
						for (int i = 0; i < prices.size(); i++) {
							prices.get(i).setTime(
									Date.valueOf(prices.get(i).getData())
											.getTime());
						}
						tourPrices.addAll(prices);
					} else {
						Utils.toast(
								mContext,
								String.valueOf(baseObj.getBodyMap().getErro()));
					}
				} catch (Exception e) {
					Utils.toast(mContext, R.string.use_last_data);
				}
				// Reached after both the success and the parse-error paths; onFailure hides the
				// progress bar separately.
				menuProgress.setVisibility(View.GONE);

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				menuProgress.setVisibility(View.GONE);
			}

		});

	}

	private void init() {
		// With both prices still 0, this shows the "--" total.
		setPrice();
		tourNameTv.setText(getIntent().getStringExtra(TOUR_NAME));
		addTouristView();
	}

	@ViewInject(id = R.id.touristWrap)
	private LinearLayout touristWrap;
	/**
	 * Static marker for the tourist form that started the contact picker; it is set just before
	 * that picker is launched.
	 */
	public static TouristView currentTouristView;

	private void addTouristView() {
		// Inflated with attachToRoot false so that touristWrap's layout params apply, then
		// appended at the end; removeTouristView relies on that order when it removes the last
		// form.
		final TouristView touristView = (TouristView) layoutInflater.inflate(
				R.layout.tourist_view, touristWrap, false);
		View staffSelectIv = touristView.findViewById(R.id.staffSelectIv);
		EditText view = (EditText) touristView
				.findViewById(R.id.identityTypeTv);
		final EditText identityTypeTv = view;
		// The switch in the callback acts on no id, so the chosen value reaches the field only
		// through the TextView passed to showSelectAlert.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectAlert(mContext, "分享", null,
						new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								default:
									break;
								}
							}
						}, identityTypeTv);
			}
		});
		touristWrap.addView(touristView);
		touristWrap.invalidate();
		staffSelectIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Records which form the contact picker should fill, because several forms can be
				// on screen at once.
				currentTouristView = touristView;
				intent.setClass(mContext, ContactListActivity.class);
				intent.putExtra("MODE", ContactListActivity.MODE_SELECT_TOURIST);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, PICK_TOURIST);
			}
		});
	}

	/**
	 * Shows a bottom-anchored wheel listing Constant.countries; confirm writes the selected entry
	 * into textView, and both buttons close the dialog.
	 */
	private Dialog showSelectAlert(Context context, String title, String exit,
			MMAlert.OnAlertSelectId alertDo, TextView textView) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		dlg.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_indentity_layout,
				null);
		final TextView identityTypeTv = textView;
		final WheelView view = (WheelView) layout
				.findViewById(R.id.identityTypeView);
		view.setVisibleItems(3);
		view.setViewAdapter(new CountryAdapter(context));
		layout.findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}

				});
		layout.findViewById(R.id.confrimBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getCurrentItem indexes the same array that CountryAdapter shows, so the
						// text written here matches the row the user sees.
						identityTypeTv.setText(Constant.countries[view
								.getCurrentItem()]);
						dlg.dismiss();
					}

				});
		// A minimum width larger than any screen makes the sheet span the full window width.
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Anchors the sheet to the bottom edge; the attributes take effect once they are passed to
		// onWindowAttributesChanged below.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * Removes the last form. It never runs on an empty container: adultCount stays at 1 or more,
	 * so at least one form always remains.
	 */
	private void removeTouristView() {
		int index = touristWrap.getChildCount();
		touristWrap.removeViewAt(index - 1);
		touristWrap.invalidate();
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

	/**
	 * 页面点击监听
	 */
	public void viewClick(View v) {
		// A single Intent is shared by the branches that start another screen; each branch sets
		// its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home:
			// Leaves at once when nothing has been entered; otherwise it asks for confirmation
			// first.
			if (isEmptyOrder()) {
				finish();
			} else {
				backActivityDialog();
			}
			break;
		case R.id.startTimeTv:
		case R.id.calenderLinkIv:
			// Taps are ignored until prices have loaded.
			if (tourPrices.size() > 0) {
				intent.setClass(mContext, TourPriceSquareActivity.class);
				startActivityForResult(intent, PICK_TIME);
			}
			break;
		case R.id.ownerSelectIv:
			intent.setClass(mContext, ContactListActivity.class);
			intent.putExtra("MODE", ContactListActivity.MODE_SELECT_CONTACT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, PICK_OWNER);
			break;
		case R.id.submitBtn:
			createOrder();
			break;
		case R.id.adultPlusBtn:
			adultPlus();
			break;
		case R.id.adultMinBtn:
			adultMin();
			break;
		case R.id.childPlusBtn:
			childPlus();
			break;
		case R.id.childMinBtn:
			childMin();
			break;
		case R.id.emSelectIv:
			intent.setClass(mContext, ContactListActivity.class);
			intent.putExtra("MODE", ContactListActivity.MODE_SELECT_CONTACT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, PICK_EM);
			break;
		default:
			break;
		}

	}

	/**
	 * A null request means a check failed and a toast has already been shown. The button stays
	 * disabled until enableBtn runs in either callback, which blocks duplicate submissions.
	 */
	private void createOrder() {
		OrderRequest orderRequest = getOrderRequest();
		if (null != orderRequest) {
			submitBtn.setEnabled(false);
			submitBtn.setText("正在提交订单...");
			AjaxParams params = new AjaxParams();
			params.put("itemid", getIntent().getIntExtra(TOUR_ID, 0) + "");
			params.put("userid", getUid() + "");
			Gson gson = new Gson();
			// The whole order (forms, counts, prices, date, owner) is sent as one JSON string in
			// the detail field.
			params.put("detail", gson.toJson(orderRequest));

			Log.v("manly---------",
					FinalHttp.getUrlWithQueryString(URLStore.TOUR_ORDER,
							params));
			fHttp.post(URLStore.TOUR_ORDER, params,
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
									// Hands the order details to the success screen through its
									// static field before starting it, then closes this screen.
									TourBookSuccessActivity.orderDetail = baseObj
											.getBodyMap().getSuccess()
											.getOrderdetail();
									startActivity(new Intent(mContext,
											TourBookSuccessActivity.class));
									finish();
								} else {
									Utils.toast(mContext, baseObj.getBodyMap()
											.getMsg());
								}
							} catch (Exception e) {
								// Parse errors are only logged; the button is still re-enabled
								// below.
								Log.v("manly----------------", e.getMessage() + "");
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
		// Only RESULT_OK results are handled, so a cancelled picker leaves the prices and fields
		// as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_TIME) {
				Bundle bundle = data.getExtras();
				adultPrice = bundle.getFloat("adultPrice");
				// The child price is read under the key "chlidPrice", which must match the key the
				// sender uses.
				childPrice = bundle.getFloat("chlidPrice");
				startDate = bundle.getString("date");
				startTimeTv.setText(startDate);
				// Prices are shown truncated to whole numbers; for example, 299.9 shows as "299".
				adultPriceTv.setText(((int) adultPrice) + "");
				// A child price of 0 hides the child row and shows the adult price in its place,
				// matching the fallback in setPrice.
				if (childPrice == 0) {
					childPriceView.setVisibility(View.GONE);
				} else {
					childPriceView.setVisibility(View.VISIBLE);
				}
				childPriceTv.setText(childPrice == 0 ? ((int) adultPrice) + ""
						: ((int) childPrice) + "");
				setPrice();
			} else if (requestCode == PICK_OWNER) {
				Bundle bundle = data.getExtras();
				ownerNameEt.setText(bundle.getString("name"));
				ownermobileEt.setText(bundle.getString("mobilephone"));
			} else if (requestCode == PICK_EM) {
				Bundle bundle = data.getExtras();
				emContactEt.setText(bundle.getString("name"));
				emMobileEt.setText(bundle.getString("mobilephone"));
			}
		}
	}

	/**
	 * Refuses to add travellers until a date is chosen. Otherwise it adds one adult up to a cap of
	 * 20, adds a matching form, and greys the plus icon once the cap is reached.
	 */
	private void adultPlus() {
		if (adultPrice == 0) {
			Utils.toast(mContext, "请选择出游日期");
		} else {
			if (adultCount < 20) {
				adultCount++;
				adultCountTv.setText(adultCount + "");
				addTouristView();
				setPrice();
				adultPlusBtn.setBackgroundResource(R.drawable.plus_icon);
				adultMinBtn.setBackgroundResource(R.drawable.min_icon);
				if (adultCount == 20) {
					adultPlusBtn
							.setBackgroundResource(R.drawable.plus_icon_unable);
				}
			}
		}

	}

	/**
	 * Never drops below one adult; it removes the last form and greys the minus icon at 1.
	 */
	private void adultMin() {
		if (adultCount > 1) {
			adultCount--;
			adultCountTv.setText(adultCount + "");
			removeTouristView();
			setPrice();
			adultPlusBtn.setBackgroundResource(R.drawable.plus_icon);
			adultMinBtn.setBackgroundResource(R.drawable.min_icon);
			if (adultCount == 1) {
				adultMinBtn.setBackgroundResource(R.drawable.min_icon_unable);
			}
		}
	}

	/**
	 * Works like adultPlus, but for children, with its own cap of 20.
	 */
	private void childPlus() {
		if (adultPrice == 0) {
			Utils.toast(mContext, "请选择出游日期");
		} else {
			if (childCount < 20) {
				childCount++;
				childCountTv.setText(childCount + "");
				addTouristView();
				setPrice();
				childPlusBtn.setBackgroundResource(R.drawable.plus_icon);
				childMinBtn.setBackgroundResource(R.drawable.min_icon);
				if (childCount == 20) {
					childPlusBtn
							.setBackgroundResource(R.drawable.plus_icon_unable);
				}
			}
		}

	}

	/**
	 * Never drops below zero children; the minus icon is greyed at 0.
	 */
	private void childMin() {
		if (childCount > 0) {
			childCount--;
			childCountTv.setText(childCount + "");
			removeTouristView();
			setPrice();
			childPlusBtn.setBackgroundResource(R.drawable.plus_icon);
			childMinBtn.setBackgroundResource(R.drawable.min_icon);
			if (childCount == 0) {
				childMinBtn.setBackgroundResource(R.drawable.min_icon_unable);
			}
		}
	}

	/**
	 * For example, 2 adults at 300 and 1 child at 150 give 750; with a child price of 0, the same
	 * party gives (1 + 2) × 300 = 900. The total is shown as an int, so 399.5 shows as 399, and a
	 * total of 0 shows "--".
	 */
	private void setPrice() {
		if (childPrice != 0) {
			totalPirce = childCount * childPrice + adultCount * adultPrice;
		} else {
			totalPirce = (childCount + adultCount) * adultPrice;
		}
		if (totalPirce > 0) {
			totalPriceTv.setText(String.format(getString(R.string.total_price),
					(int) totalPirce));
		} else {
			totalPriceTv.setText(String.format(getString(R.string.total_price),
					"--"));
		}
	}

	private String startDate;

	/**
	 * 
	 * @return null is error
	 */
	private OrderRequest getOrderRequest() {
		// Runs its checks in a fixed order and returns null after toasting at the first failure;
		// only a fully valid input produces a request.
		OrderRequest orderRequest = new OrderRequest();
		// A total of 0 means no date has been picked (both prices are still 0).
		if (totalPirce == 0) {
			Utils.toast(mContext, "请选择出游日期");
			return null;
		}
		String ownerName = ownerNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(ownerName)) {
			Utils.toast(mContext, "联系人不能为空");
			return null;
		}
		String ownermobile = ownermobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(ownermobile)) {
			Utils.toast(mContext, "联系人电话不能为空");
			return null;
		}
		if (!Utils.checkMobile(ownermobile)) {
			Utils.toast(mContext, "联系人电话格式不正确");
			return null;
		}
		String emContact = emContactEt.getText().toString().trim();
		if (TextUtils.isEmpty(emContact)) {
			Utils.toast(mContext, "紧急联系人不能为空");
			return null;
		}
		String emMobile = emMobileEt.getText().toString().trim();
		if (TextUtils.isEmpty(emMobile)) {
			Utils.toast(mContext, "紧急联系人电话不能为空");
			return null;
		}
		if (!Utils.checkMobile(emMobile)) {
			Utils.toast(mContext, "紧急联系人电话格式不正确");
			return null;
		}
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		// Walks the forms in screen order; every form needs a name and a contact number that
		// passes Utils.checkMobile.
		for (int i = 0; i < touristWrap.getChildCount(); i++) {
			TouristView touristView = (TouristView) touristWrap.getChildAt(i);

			Staff staff = touristView.getStaff();
			Log.v("manly-----", staff.getName());
			if (TextUtils.isEmpty(staff.getName())) {
				Utils.toast(mContext, "游客姓名不能为空");
				return null;
			}

			if (TextUtils.isEmpty(staff.getContactnumber())) {
				Utils.toast(mContext, "游客手机号码不能为空");
				return null;
			}
			if (!Utils.checkMobile(staff.getContactnumber())) {
				Utils.toast(mContext, "游客手机号码格式不正确");
				return null;
			}
			staffs.add(staff);

		}
		orderRequest.setStaff(staffs);

		OrderContent orderContent = new OrderContent();
		orderContent.setAdultnum(adultCount);
		orderContent.setAdultprice(adultPrice);
		orderContent.setChildnum(childCount);
		orderContent.setChildprice(childPrice);
		// Sends the float total computed by setPrice, not the truncated value shown on screen.
		orderContent.setCountprice(totalPirce);
		orderContent.setStartdate(startDate);
		orderRequest.setOrdercontent(orderContent);

		Owner owner = new Owner();
		owner.setOwnername(ownerName);
		owner.setOwnermobile(ownermobile);
		owner.setEmcontact(emContact);
		owner.setEmmobile(emMobile);
		orderRequest.setOwner(owner);
		return orderRequest;
	}

	/**
	 * Returns true only when no date has been picked and the owner fields, the emergency-contact
	 * fields and every form's name and number are all blank; picking a date alone makes the order
	 * count as non-empty.
	 */
	private boolean isEmptyOrder() {
		if (adultPrice != 0) {
			return false;
		} else {
			String ownerName = ownerNameEt.getText().toString().trim();
			if (!TextUtils.isEmpty(ownerName)) {
				return false;
			} else {
				String ownermobile = ownermobileEt.getText().toString().trim();
				if (!TextUtils.isEmpty(ownermobile)) {
					return false;
				} else {
					String emContact = emContactEt.getText().toString().trim();
					if (!TextUtils.isEmpty(emContact)) {
						return false;
					} else {
						String emMobile = emMobileEt.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(emMobile)) {
							return false;
						} else {
							for (int i = 0; i < touristWrap.getChildCount(); i++) {
								TouristView touristView = (TouristView) touristWrap
										.getChildAt(i);

								Staff staff = touristView.getStaff();
								if (!TextUtils.isEmpty(staff.getName())
										|| !TextUtils.isEmpty(staff
												.getContactnumber())) {
									return false;
								}
							}
							return true;
						}

					}

				}
			}
		}
	}

	/**
	 * Wheel adapter over Constant.countries; its item count and item text both come from that
	 * array, so wheel positions map directly to array indexes.
	 */
	class CountryAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// The 0 passed here is replaced at once by setItemTextResource, which names the
			// TextView that receives each item's text.
			super(context, R.layout.country_layout, 0);

			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return Constant.countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return Constant.countries[index];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// When data has been entered, super is skipped, so the default back handling does not
		// close the screen; the dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isEmptyOrder()) {
			backActivityDialog();
			returnValue = false;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Confirm closes the screen and cancel only closes the dialog, leaving every entry in place.
	 */
	protected void backActivityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定放弃该订单？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
