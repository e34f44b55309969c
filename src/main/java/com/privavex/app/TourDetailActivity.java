/*
 * Shows one tour, identified by the TOUR_ID intent extra, and lets the user favourite it, book it,
 * open its agency or comments, and share it to WeChat, QQ, Qzone or Weibo. onCreate binds the
 * annotated views, then init fires two independent requests: the detail response fills the header,
 * gallery and favourite state through success(), and the description response fills the
 * collapsible cost, notice and itinerary sections. tourDetail, isFav, agencyId and shareUrl are
 * written by those responses and read later by the click, favourite and share paths. Actions that
 * need a signed-in user first go through SignInOrUpActivity and resume in onActivityResult.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.app.adapter.ImagePagerAdapter;
import com.privavex.bean.TourDetail;
import com.privavex.bean.TourItinery;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.TourDescResponse;
import com.privavex.response.TourDetailResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.widget.ItineryView;
import com.privavex.widget.MMAlert;
import com.privavex.widget.autoscrollviewpager.AutoScrollViewPager;
import com.privavex.widget.autoscrollviewpager.CirclePageIndicator;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TourDetailActivity extends BaseActivity {
	/**
	 * Request codes for the sign-in screen, so onActivityResult knows whether to resume booking or
	 * favouriting afterwards.
	 */
	private static final int BOOKING = 10000, FAVORITE = 10001;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Extra keys read from the starting intent: TOUR_ID holds the int tour id (0 if absent),
	 * FROM_FAV says whether the page was opened from the favourites list.
	 */
	public static String TOUR_ID = "TOUR_ID", FROM_FAV = "FROM_FAV";
	private String shareUrl;
	private Context mContext;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(click = "viewClick", id = R.id.favBtn)
	private ImageView favBtn;
	/**
	 * isFav is 1 when the detail response says the user already saved this tour and 0 otherwise;
	 * fav() flips it after each confirmed change. agencyId stays 0 until the detail arrives, which
	 * keeps the agency row inert.
	 */
	private int isFav = 0, agencyId = 0;
	@ViewInject(click = "viewClick", id = R.id.shareBtn)
	private View shareBtn;
	@ViewInject(click = "viewClick", id = R.id.corpWarp)
	private View corpWarp;
	@ViewInject(id = R.id.daysTv)
	private TextView daysTv;
	@ViewInject(id = R.id.corpName)
	private TextView corpName;
	@ViewInject(id = R.id.originalPriceTv)
	private TextView originalPriceTv;
	@ViewInject(id = R.id.priceTv)
	private TextView priceTv;
	@ViewInject(id = R.id.phoneTv)
	private TextView phoneTv;
	@ViewInject(id = R.id.tourStartCityTv)
	private TextView tourStartCityTv;
	@ViewInject(id = R.id.tourNameTv)
	private TextView tourNameTv;
	@ViewInject(click = "viewClick", id = R.id.featureLabel)
	private View featureLabel;
	@ViewInject(id = R.id.featureLayout)
	private View featureLayout;
	@ViewInject(id = R.id.featureIndicator)
	private ImageView featureIndicator;
	@ViewInject(id = R.id.featureWv)
	private WebView featureWv;
	@ViewInject(id = R.id.featureWrap)
	private View featureWrap;
	@ViewInject(id = R.id.viewPager)
	private AutoScrollViewPager viewPager;
	@ViewInject(id = R.id.indicator)
	private CirclePageIndicator mIndicator;
	/**
	 * Page listener attached to the gallery; every callback is empty.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

		}

	}
	@ViewInject(click = "viewClick", id = R.id.referenceLabel)
	private View referenceLabel;
	@ViewInject(id = R.id.referenceIndicator)
	private ImageView referenceIndicator;
	@ViewInject(id = R.id.referenceLayout)
	private View referenceLayout;
	@ViewInject(id = R.id.referenceWrap)
	private View referenceWrap;
	@ViewInject(id = R.id.referenceList)
	private LinearLayout referenceList;
	@ViewInject(click = "viewClick", id = R.id.costLabel)
	private View costDetailLabel;
	@ViewInject(id = R.id.costIndicator)
	private ImageView costDetailIndicator;
	@ViewInject(id = R.id.costDetailLayout)
	private View costDetailLayout;
	@ViewInject(id = R.id.costWrap)
	private View costDetailWrap;
	@ViewInject(id = R.id.costIv)
	private WebView costIv;
	@ViewInject(click = "viewClick", id = R.id.bookNoticeLabel)
	private View bookNoticeLabel;
	@ViewInject(id = R.id.bookNoticeIndicator)
	private ImageView bookNoticeIndicator;
	@ViewInject(id = R.id.bookNoticeLayout)
	private View bookNoticeLayout;
	@ViewInject(id = R.id.bookNoticeWrap)
	private View bookNoticeWrap;
	@ViewInject(id = R.id.bookNoticeIv)
	private WebView bookNoticeIv;
	@ViewInject(click = "viewClick", id = R.id.bookBtn)
	private Button bookBtn;
	@ViewInject(click = "viewClick", id = R.id.commentLayout)
	private View commentLayout;
	@ViewInject(id = R.id.tourDetailMenuView)
	private View tourDetailMenuView;

	/**
	 * Share clients and state: shareType records the last share-menu choice (-1 until one is made)
	 * so BaseUiListener can word its toasts; THUMB_SIZE is the height of the WeChat thumbnail.
	 */
	private Tencent mTencent;
	private static final int THUMB_SIZE = 150;
	private IWXAPI iwxapi;
	private int shareType = -1;


	/**
	 * Set only in success(); stays null while the detail request is pending or has failed, which
	 * is why share and booking check it.
	 */
	private TourDetail tourDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_tour_detail);
		FinalActivity.initInjectedView(this);
		setPageTitle("线路详情");
		// The Tencent instance is built before init() so that it exists before any share action.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());
		init();

		iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void init() {
		// Strikes through the original price so it reads as the price before discount.
		originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		featureWv.getSettings().setDefaultTextEncodingName("UTF-8");
		bookNoticeIv.getSettings().setDefaultTextEncodingName("UTF-8");
		costIv.getSettings().setDefaultTextEncodingName("UTF-8");
		// Both requests are sent back to back and can finish in any order; each fills only its own
		// views.
		tourDetailMenuView.setVisibility(View.VISIBLE);
		getTourDetail();
		getTourDesc();
	}

	/**
	 * Loads the main tour record with the current user id, so the response can also report whether
	 * this user has already favourited the tour.
	 */
	private void getTourDetail() {
		AjaxParams params = new AjaxParams();
		params.put("tourid",
				String.valueOf(getIntent().getIntExtra(TOUR_ID, 0)));
		// getUid() is treated as 0 when no one is signed in, in this request and elsewhere in this
		// class.
		params.put("userid", String.valueOf(getUid()));
		fHttp.get(URLStore.TOUR_DETAIL, params,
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
							// The anonymous TypeToken keeps the generic body type, so Gson builds
							// a BaseJsonObj whose body holds a TourDetailResponse instead of
							// untyped maps.
							BaseJsonObj<TourDetailResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<TourDetailResponse>>() {
											}.getType());

							if (baseObj.isSuccess()) {
								// isFav must be set before success() runs, because success() reads
								// it to choose the favourite icon.
								isFav = baseObj.getBodyMap().getSuccess()
										.getIsalreadyuserfavorite();
								TourDetail tourDetail = baseObj.getBodyMap()
										.getSuccess().getTourdetail();
								shareUrl = baseObj.getBodyMap().getSuccess()
										.getShare();
								success(tourDetail);
							} else {
								Utils.toast(
										mContext,
										String.valueOf(baseObj.getBodyMap()
												.getErro()));
							}
						} catch (Exception e) {
							// Any parse error or missing field lands here and is shown as a toast,
							// so a malformed response leaves the page half-filled instead of
							// closing it.
							Log.v("tourdetail----------------", e.getMessage() + "");
							Utils.toast(mContext, "failed" + e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, "failed" + strMsg);
					}
				});
	}

	/**
	 * Loads the longer descriptive content; it needs only the tour id, not the user.
	 */
	private void getTourDesc() {
		AjaxParams params = new AjaxParams();
		params.put("tourid",
				String.valueOf(getIntent().getIntExtra(TOUR_ID, 0)));
		fHttp.get(URLStore.TOUR_DESC, params,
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
							BaseJsonObj<TourDescResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<TourDescResponse>>() {
											}.getType());

							if (baseObj.isSuccess()) {
								TourDescResponse tourDescResponse = baseObj
										.getBodyMap().getSuccess();
								// Each section stays hidden unless its HTML is non-empty, so a
								// tour without cost notes shows no empty cost block.
								if (!TextUtils.isEmpty(tourDescResponse
										.getCostnotice())) {
									costDetailLayout.setVisibility(View.VISIBLE);
									costIv.loadData(tourDescResponse.getCostnotice(), "text/html; charset=UTF-8", "UTF-8");
								}
								if (!TextUtils.isEmpty(tourDescResponse
										.getBooknotice())) {
									bookNoticeLayout.setVisibility(View.VISIBLE);
									bookNoticeIv.loadData(tourDescResponse.getBooknotice(), "text/html; charset=UTF-8", null);
								}
								// One ItineryView is inflated per itinerary entry and added in
								// list order; with three entries the list ends up with three child
								// views. Passing false to inflate means addView does the
								// attaching.
								if (tourDescResponse.getTouritinerylist().size() > 0) {
									LayoutInflater mInflater = LayoutInflater.from(mContext);
									referenceLayout.setVisibility(View.VISIBLE);
									for (int i = 0; i < tourDescResponse
											.getTouritinerylist().size(); i++) {
										TourItinery itinery = tourDescResponse
												.getTouritinerylist().get(i);
										ItineryView v = (ItineryView) mInflater
												.inflate(
														R.layout.itinery,
														referenceList, false);
										v.setItinery(itinery);
										referenceList.addView(v);
									}
								}
							} else {
								Utils.toast(
										mContext,
										String.valueOf(baseObj.getBodyMap()
												.getErro()));
							}
						} catch (Exception e) {
							Log.v("tourdetail----------------", e.getMessage() + "");
							Utils.toast(mContext, "failed" + e.getMessage());
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, "failed" + strMsg);
					}
				});
	}

	/**
	 * Fills the header from a tour record. Both prices are cast to int, so a fractional price such
	 * as 1999.9 is shown as 1999.
	 */
	private void success(TourDetail tourDetail) {
		this.tourDetail = tourDetail;
		agencyId = tourDetail.getCorpid();
		tourStartCityTv.setText(tourDetail.getStartregion());
		daysTv.setText(String.format(getString(R.string.day_s),
				tourDetail.getTourdays()));
		phoneTv.setText(tourDetail.getContacts().getTel());
		priceTv.setText(String.format(getString(R.string.price),
				(int) tourDetail.getTourprice()));
		originalPriceTv.setText(String.format(
				getString(R.string.original_price),
				(int) tourDetail.getTour_price()));
		corpName.setText(tourDetail.getCorpname());
		if (!TextUtils.isEmpty(tourDetail.getTourfeature())) {
			featureLayout.setVisibility(View.VISIBLE);
			featureWv.loadData(tourDetail.getTourfeature(), "text/html; charset=UTF-8", null);
		}
		// Infinite looping is turned off, so the gallery stops at its last image instead of
		// wrapping.
		viewPager.setAdapter(new ImagePagerAdapter(TourDetailActivity.this, tourDetail.getTourgallery(), this.fBitmap).setInfiniteLoop(false));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tourNameTv.setText(tourDetail.getTourtitle());
		// Only the selected icon is set here; the unselected icon is whatever the layout supplies.
		if (isFav == 1) {
			favBtn.setImageResource(R.drawable.fav_menu_selected);
		}
		// Scrolls every 2000 ms. The indicator is bound last, after the adapter and the first page
		// are set.
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
		viewPager.setCurrentItem(0);
		mIndicator.setViewPager(viewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to Umeng analytics so that page time is counted.
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Single click handler for every view bound with click = "viewClick". Actions that need an
	 * account send a signed-out user to sign-in with a request code, and onActivityResult finishes
	 * them later.
	 */
	public void viewClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.favBtn:
			if (getUid() == 0) {
				startActivityForResult(new Intent(mContext, SignInOrUpActivity.class), FAVORITE);
			} else {
				fav();
			}
			break;
		case R.id.shareBtn:
			// Sharing needs the tour title and id, so it does nothing until the detail response
			// has arrived.
			if (tourDetail == null) {
				return;
			}
			share();
			break;
		case R.id.bookBtn:
			if (getUid() == 0) {
				intent.setClass(mContext, SignInOrUpActivity.class);
				// The "login_page" extra value 4 is passed to the sign-in screen along with the
				// BOOKING request code.
				intent.putExtra("login_page", 4);
				startActivityForResult(intent, BOOKING);
			} else if (tourDetail != null) {
				intent.putExtra("TOUR_ID", tourDetail.getId());
				intent.putExtra("TOUR_NAME",
						tourDetail.getTourtitle());
				intent.setClass(mContext, TourBookActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.corpWarp:
			// agencyId is 0 until the detail arrives, so the agency page cannot open with a blank
			// id.
			if (agencyId != 0) {
				intent.setClass(mContext, AgencyActivity.class);
				intent.putExtra(AgencyActivity.AGENCY_ID, agencyId);
				startActivity(intent);
			}
			break;
		// The four section labels share one toggle pattern: GONE becomes VISIBLE with a down
		// arrow, anything else becomes GONE with a right arrow.
		case R.id.featureLabel:
			if (featureWrap.getVisibility() == View.GONE) {
				featureWrap.setVisibility(View.VISIBLE);
				featureIndicator
						.setImageResource(R.drawable.icon_indicator_down);
			} else {
				featureWrap.setVisibility(View.GONE);
				featureIndicator
						.setImageResource(R.drawable.icon_indicator_right);
			}
			break;
		case R.id.referenceLabel:
			if (referenceWrap.getVisibility() == View.GONE) {
				referenceWrap.setVisibility(View.VISIBLE);
				referenceIndicator.setImageResource(R.drawable.icon_indicator_down);
			} else {
				referenceWrap.setVisibility(View.GONE);
				referenceIndicator
						.setImageResource(R.drawable.icon_indicator_right);
			}
			break;
		case R.id.costLabel:
			if (costDetailWrap.getVisibility() == View.GONE) {
				costDetailWrap.setVisibility(View.VISIBLE);
				costDetailIndicator
						.setImageResource(R.drawable.icon_indicator_down);
			} else {
				costDetailWrap.setVisibility(View.GONE);
				costDetailIndicator
						.setImageResource(R.drawable.icon_indicator_right);
			}
			break;
		case R.id.bookNoticeLabel:
			if (bookNoticeWrap.getVisibility() == View.GONE) {
				bookNoticeWrap.setVisibility(View.VISIBLE);
				bookNoticeIndicator
						.setImageResource(R.drawable.icon_indicator_down);
			} else {
				bookNoticeWrap.setVisibility(View.GONE);
				bookNoticeIndicator
						.setImageResource(R.drawable.icon_indicator_right);
			}
			break;
		case R.id.commentLayout:
			Intent intent2 = new Intent(mContext, TourCommentActivity.class);
			// Forwards the id from this page's own intent, so comments open even if the detail
			// request failed.
			intent2.putExtra("TOUR_ID", getIntent().getIntExtra(TOUR_ID, 0));
			startActivity(intent2);
			break;
		default:
			break;
		}
	}


	/**
	 * Menu positions 0 to 2 go to WeChat in its three scenes, 3 to Qzone, 4 to QQ friends and 5 to
	 * Weibo; shareType keeps the position for the QQ result toasts.
	 */
	private void share() {
		MMAlert.showAlert(TourDetailActivity.this, "分享", null, new MMAlert.OnAlertSelectId() {
			public void onClick(int whichButton) {
				shareType = whichButton;
				switch (whichButton) {
				case 0:
					shareToWaChat(0);
					break;
				case 1:
					shareToWaChat(1);
					break;
				case 2:
					shareToWaChat(2);
					break;
				case 3:
					shareToQzone();
					break;
				case 4:
					shareToQQFriends();
					break;
				case 5:
					shareToSinaWeibo();
					break;
				}
			}
		});
	}

	/**
	 * Creates and registers the Weibo API on every share, then sends only if checkEnvironment
	 * passes. An exception from the check is shown as a toast.
	 */
	protected void shareToSinaWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		mWeiboShareAPI.registerApp();

		try {
			if (mWeiboShareAPI.checkEnvironment(true)) {
				sendMessage();
			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			Utils.toast(this, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Sends a text-only Weibo message; if the installed client cannot take SDK shares, a toast is
	 * shown instead.
	 */
	private void sendMessage() {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			WeiboMessage weiboMessage = new WeiboMessage();
			weiboMessage.mediaObject = getTextObj();

			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			// The current time in milliseconds serves as the request's transaction id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
			mWeiboShareAPI.sendRequest(request);
		} else {
			Utils.toast(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
		}
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// The link embeds the tour id followed by the Weibo query from getShareURL(3).
		textObject.text = "我用\"乐途\"发现了《" + tourDetail.getTourtitle() + "》立即点击预定吧" + URLStore.WeiXin_URL + tourDetail.getId() + getShareURL(3);
		return textObject;
	}

	// Query string tagging a shared link with its channel, the app version and the user
	private String getShareURL(int sharingSource) {
		// An unknown channel code leaves sharingSource empty; a missing package leaves appVersion
		// empty.
		String shareSource = "";
		String version_name = "";
		String uid = "";
		switch (sharingSource) {
		case 1:
			shareSource = "wx";
			break;
		case 2:
			shareSource = "wx_group";
			break;
		case 3:
			shareSource = "sinawb";
			break;
		case 4:
			shareSource = "qq";
			break;
		case 5:
			shareSource = "qzone";
			break;
		case 6:
			shareSource = "fav_wx";
			break;
		}
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_name = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A signed-out user is tagged as uid 0. For example, getShareURL(3) when signed out gives
		// "?os=android&sharingSource=sinawb&appVersion=" plus the version name plus "&uid=0".
		if (PreferenceUtil.isSignIn(mContext)) {
			uid = PreferenceUtil.getPreference(mContext, "uid");
		} else {
			uid = "0";
		}
		return "?os=android&sharingSource=" + shareSource + "&appVersion=" + version_name + "&uid=" + uid;
	}

	/**
	 * Builds a Weibo webpage object whose thumbnail is the cached image for shareUrl, or the
	 * launcher icon when the cache has none.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = tourDetail.getTourtitle();
		mediaObject.description = tourDetail.getTourtitle();

		Bitmap mBitmap = fBitmap.getBitmapFromDiskCache(shareUrl);
		if(mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}
		mediaObject.setThumbImage(mBitmap);
		mediaObject.actionUrl = URLStore.WeiXin_URL + tourDetail.getId();
		mediaObject.defaultText = "乐途";
		return mediaObject;
	}

	private void shareToQQFriends() {
		final Bundle params = new Bundle();
		// req_type is put as an int here but as the string "1" in shareToQzone; each matches what
		// that call is given.
		params.putInt("req_type", 1);
		params.putString("title", tourDetail.getTourtitle());
		params.putString("summary", tourDetail.getTourtitle());
		// Channel code 4 tags this link as "qq".
		params.putString("targetUrl", URLStore.WeiXin_URL + tourDetail.getId() + getShareURL(4));
		params.putString("imageUrl", shareUrl);
		params.putString("appName", getString(R.string.app_name));

		mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putString("req_type", "1");
		params.putString("title", tourDetail.getTourtitle());
		params.putString("summary", tourDetail.getTourtitle());
		// Channel code 5 tags the link as "qzone"; Qzone takes the image as a one-element list
		// instead of a single string.
		params.putString("targetUrl", URLStore.WeiXin_URL + tourDetail.getId() + getShareURL(5));
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareUrl);
		params.putStringArrayList("imageUrl", imageUrls);

		mTencent.shareToQzone(TourDetailActivity.this, params,
			new BaseUiListener() {});
	}

	/**
	 * scene is the menu position: 0 maps to channel "wx" and a chat session, 1 to "wx_group" and
	 * the timeline, 2 to "fav_wx" and WeChat favourites.
	 */
	private void shareToWaChat(int scene) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		String shareParams;
		if (scene == 0) {
			shareParams = getShareURL(1);
		} else if (scene == 1) {
			shareParams = getShareURL(2);
		} else {
			shareParams = getShareURL(6);
		}
		webpageObject.webpageUrl = URLStore.WeiXin_URL + tourDetail.getId() + shareParams;
		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = webpageObject;
		mediaMessage.title = tourDetail.getTourtitle();
		mediaMessage.description = tourDetail.getTourtitle();

		// Uses the disk-cached image for shareUrl as the thumbnail source, falling back to the
		// launcher icon so a thumbnail always exists.
		Bitmap mBitmap = fBitmap.getBitmapFromDiskCache(shareUrl);
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		}

		// Scales to a fixed 200 by 150, whatever the source's aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 200, THUMB_SIZE, true);
		// The true flag is passed to Utils.bmpToByteArray with the scaled bitmap, which is not
		// used after this line.
		mediaMessage.thumbData = Utils.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = mediaMessage;
		if (scene == 0) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (scene == 1) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
		}
		iwxapi.sendReq(req);
	}

	/**
	 * Result callback for the QQ and Qzone shares. It toasts only for shareType 3 (Qzone) and 4
	 * (QQ friends); any other value, or no choice yet, shows nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			if (shareType == -1) {
				return;
			}
			switch (shareType) {
			case 3:
				Utils.toast(TourDetailActivity.this, "分享到QQ空间已取消");
				break;
			case 4:
				Utils.toast(TourDetailActivity.this, "分享到QQ好友已取消");
				break;
			}
		}

		@Override
		public void onComplete(Object response) {
			if (shareType == -1) {
				return;
			}
			switch (shareType) {
			case 3:
				Utils.toast(TourDetailActivity.this, "分享到QQ空间已成功");
				break;
			case 4:
				Utils.toast(TourDetailActivity.this, "分享到QQ好友已成功");
				break;
			}
		}

		@Override
		public void onError(UiError error) {
			if (shareType == -1) {
				return;
			}
			switch (shareType) {
			case 3:
				Utils.toast(TourDetailActivity.this, "分享到QQ空间发生错误，请重试");
				break;
			case 4:
				Utils.toast(TourDetailActivity.this, "分享到QQ好友发生错误，请重试");
				break;
			}
		}
	}

	/**
	 * Adds or removes this tour from the user's favourites, depending on isFav. It is reached only
	 * when signed in, either directly or after sign-in. Before the detail response arrives isFav
	 * is still 0, so a tap there sends an add request.
	 */
	private void fav() {
		AjaxParams params = new AjaxParams();
		params.put("itemid",
				String.valueOf(getIntent().getIntExtra(TOUR_ID, 0)));
		params.put("itemtype", "1");
		params.put("userid", String.valueOf(getUid()));
		// Only isFav 0 or 1 chooses an endpoint; the request carries item type 1 together with the
		// tour and user ids.
		String url = null;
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
					BaseJsonObj<Integer> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<Integer>>() {
							}.getType());

					if (baseObj.isSuccess()) {
						// The state changes only when the body value is 1; any other value leaves
						// the icon and isFav as they were.
						if (baseObj.getBodyMap().getSuccess() == 1) {
							if (isFav == 0) {
								isFav = 1;
								Utils.toast(mContext, "收藏成功");
								favBtn.setImageResource(R.drawable.fav_menu_selected);
							} else if (isFav == 1) {
								isFav = 0;
								Utils.toast(mContext, "取消收藏成功");
								favBtn.setImageResource(R.drawable.fav_menu_unselected);
							}
							// Raises the static FavTourActivity.NEED_REFRESH flag only when this
							// page was opened from the favourites list.
							if (getIntent().getBooleanExtra(FROM_FAV, false)) {
								FavTourActivity.NEED_REFRESH = true;
							}
						}
					} else {
						Utils.toast(mContext,
								String.valueOf(baseObj.getBodyMap().getErro()));
					}
				} catch (Exception e) {
					Log.v("tourdetail----------------", e.getMessage() + "");
					Utils.toast(mContext, "failed" + e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "failed" + strMsg);
			}
		});
	}

	/**
	 * Resumes the action that was waiting on sign-in, and only when the result code is 20000.
	 * Booking also needs the tour detail to have loaded; a favourite retries fav().
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BOOKING) {
			if (resultCode == 20000 && tourDetail != null) {
				Intent intent = new Intent();
				intent.putExtra("TOUR_ID", tourDetail.getId());
				intent.putExtra("TOUR_NAME",
						tourDetail.getTourtitle());
				intent.setClass(mContext, TourBookActivity.class);
				startActivity(intent);
			}
		} else if (requestCode == FAVORITE) {
			if (resultCode == 20000) {
				fav();
			}
		}
	}
}
