/*
 * Shows one travel agency's details in a header above a paged list of its tours, and lets the user
 * favorite or unfavorite that agency. After onCreate injects the views, init attaches the header
 * and adapter and then sends two independent requests: one for the agency details, which also sets
 * isFav, and one for the first page of tours. Tour pages are appended to tourList, which the
 * adapter reads; startpage tracks the page, going back to 1 on refresh, up on load-more and back
 * down after a failed load. Toggling the favorite needs a stored user id; without one, the sign-in
 * screen is opened for a result and fav runs again when it returns. Every request uses the agency
 * id from the AGENCY_ID extra, which defaults to 0.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Agency;
import com.privavex.bean.Tour;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.data.Constant;
import com.privavex.response.AgencyResponse;
import com.privavex.response.AgencyTourListResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AgencyActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Intent extra key for the agency id; every request here reads it with a default of 0, so a
	 * missing extra sends "0".
	 */
	public static String AGENCY_ID = "AGENCY_ID";
	/**
	 * Boolean extra key; only when it is true does a successful favorite toggle set
	 * FavAgencyActivity.NEED_REFRESH.
	 */
	public static String FROM_FAV = "FROM_FAV";

	private Context mContext;

	@ViewInject(id = R.id.xListView, click = "")
	private XListView xListView;

	/**
	 * Header inflated in init; setAgency writes the agency fields into this view's children
	 * through findViewById.
	 */
	private View agencyDetailView;

	@ViewInject(id = R.id.corpName, click = "")
	private TextView corpName;

	@ViewInject(id = R.id.businessScopeTv, click = "")
	private TextView businessScopeTv;

	@ViewInject(id = R.id.licenseTv, click = "")
	private TextView licenseTv;

	@ViewInject(id = R.id.legalPersonTv, click = "")
	private TextView legalPersonTv;

	@ViewInject(id = R.id.phoneTv, click = "")
	private TextView phoneTv;

	@ViewInject(id = R.id.addressTv, click = "")
	private TextView addressTv;

	@ViewInject(id = R.id.agencyMenuView, click = "")
	private View agencyMenuView;

	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.agencyFavBtn, click = "viewClick")
	private ImageView favBtn;

	/**
	 * Request code for the sign-in launch; onActivityResult matches it to know when to retry fav.
	 */
	private static final int FAVORITE = 10000 * 10;

	/**
	 * 1 when the agency is a favorite, otherwise 0; the detail response sets it, a successful fav
	 * flips it, and fav reads it to choose between the add and delete URLs.
	 */
	private int isFav = 0;

	private static final int PAGESIZE = 10;
	/**
	 * One-based page number sent as "startpage"; together with PAGESIZE it selects which slice of
	 * tours the server returns.
	 */
	private int startpage = 1;
	TourAdatper tourAdatper = new TourAdatper();
	/**
	 * Backing list that the adapter reads directly; success appends each page, and onRefresh
	 * clears it.
	 */
	private ArrayList<Tour> tourList = new ArrayList<Tour>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_agency);
		// Must come after setContentView so the injected ids resolve; init then uses those fields.
		FinalActivity.initInjectedView(this);
		setPageTitle("旅行社介绍");
		init();
	}

	@SuppressLint("InflateParams")
	private void init() {
		agencyMenuView.setVisibility(View.VISIBLE);
		favBtn.setVisibility(View.VISIBLE);
		// Inflated with no parent because the list adds it as a header itself.
		agencyDetailView = LayoutInflater.from(mContext).inflate(
				R.layout.agency_custom_header, null, false);
		xListView.addCustomHeadView(agencyDetailView);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(tourAdatper);
		xListView.setXListViewListener(this);
		// The two requests run independently and may finish in either order; the header text and
		// the list fill in separately.
		getAgencyDetail();
		getTourList();
	}

	private void getAgencyDetail() {
		AjaxParams params = new AjaxParams();
		params.put("corpid", getIntent()
				.getIntExtra(AGENCY_ID, 0) + "");
		// Lets the server report whether this user already favorited the agency; a signed-out user
		// sends 0.
		params.put("userid", getUid() + "");
		fHttp.get(URLStore.AGENCY_DETAIL, params,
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
							BaseJsonObj<AgencyResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<AgencyResponse>>() {
											}.getType());
							if (baseObj.isSuccess()) {
								// isFav is assigned before setAgency because setAgency reads it to
								// pick the favorite icon.
								isFav = baseObj.getBodyMap().getSuccess()
										.getIsalreadyuserfavorite();
								setAgency(baseObj.getBodyMap().getSuccess()
										.getCorp());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
							}

						} catch (Exception e) {
							Log.v("manly----------------", e.getMessage() + "");
							// A malformed body or a missing nested field lands here; the toast is
							// the only effect, and the header stays as inflated.
							Utils.toast(mContext, R.string.use_last_data);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, R.string.use_last_data);
					}

				});
	}

	private void setAgency(Agency agency) {
		((TextView) agencyDetailView.findViewById(R.id.corpName)).setText(agency
				.getCorpname());
		((TextView) agencyDetailView.findViewById(R.id.businessScopeTv))
				.setText(Constant.BUSINESS_SCOPE.get(Integer.valueOf(agency.getLicensescope())));
		((TextView) agencyDetailView.findViewById(R.id.licenseTv)).setText(agency
				.getLicensenumber());
		((TextView) agencyDetailView.findViewById(R.id.legalPersonTv)).setText(agency
				.getUsername());
		((TextView) agencyDetailView.findViewById(R.id.phoneTv)).setText(agency
				.getContacts().getTel());
		((TextView) agencyDetailView.findViewById(R.id.addressTv)).setText(agency
				.getAddress());

		if (isFav == 1) {
			favBtn.setImageResource(R.drawable.fav_menu_selected);
		} else {
			favBtn.setImageResource(R.drawable.fav_menu_unselected);
		}
	}

	private void getTourList() {
		// The full-list spinner is shown only for the first page; later pages rely on the list's
		// load-more footer.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");
		params.put("corpid", getIntent()
				.getIntExtra(AGENCY_ID, 0) + "");
		fHttp.get(URLStore.AGENCY_TOURS, params,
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
							BaseJsonObj<AgencyTourListResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<AgencyTourListResponse>>() {
											}.getType());
							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getTourbycorp());
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
								// Without loadFailed the refresh or load-more indicator would keep
								// spinning, and startpage would stay ahead of the last loaded
								// page.
								loadFailed();
							}

						} catch (Exception e) {
							Log.v("manly----------------", e.getMessage() + "");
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

	private void success(ArrayList<Tour> tours) {
		tourList.addAll(tours);
		tourAdatper.notifyDataSetChanged();
		// A short page means there are no more; for example, 7 tours against a page size of 10
		// disables load-more until onRefresh turns it back on.
		if (tours.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		// Stops both indicators, because either a pull-refresh or a load-more may have started
		// this request.
		onLoad();
	}

	/**
	 * Adapter over tourList; each row shows a tour's title, price, type tag and image, and opens
	 * that tour's detail screen when tapped.
	 */
	private class TourAdatper extends BaseAdapter {

		public TourAdatper() {

		}

		@Override
		public int getCount() {
			return tourList.size();
		}

		@Override
		public Object getItem(int position) {
			return tourList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so each row gets its own tag and click
			// listener.
			convertView = getLayoutInflater().inflate(R.layout.tour_list_item,
					null);
			// The tour id is stored as the tag; onClick turns it back into an int via toString and
			// parseInt for TourDetailActivity.
			convertView.setTag(tourList.get(position).getTourid());
			((TextView) convertView.findViewById(R.id.name)).setText(tourList
					.get(position).getTourtitle());
			((TextView) convertView.findViewById(R.id.price)).setText(String
					.format(getString(R.string.price), (int) tourList
							.get(position).getTourprice()));

			ImageView typeIv = (ImageView) convertView
					.findViewById(R.id.typeIv);
			typeIv.setVisibility(View.VISIBLE);
			// Type 0 gets the domestic tag; any other value gets the abroad tag.
			if (tourList.get(position).getTourtype() == 0) {
				typeIv.setImageResource(R.drawable.domestic_tag);
			} else {
				typeIv.setImageResource(R.drawable.abroad_tag);
			}
			fBitmap.display(
					(ImageView) convertView.findViewById(R.id.image),
					tourList.get(position).getTourgallery());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							TourDetailActivity.class);
					intent.putExtra(TourDetailActivity.TOUR_ID,
							Integer.parseInt(arg0.getTag().toString()));
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext); // 统计时长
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
		case R.id.agencyFavBtn:
			// A uid of 0 means no user id is stored, so the user must sign in first.
			if (getUid() == 0) {
				// login
				Intent intent = new Intent(mContext, SignInOrUpActivity.class);
				intent.putExtra("login_page", 2);
				startActivityForResult(intent, FAVORITE);
			} else {
				fav();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The list is cleared and notified first so no stale rows stay visible; load-more is
		// turned back on in case a short page disabled it, and the page is reset before the
		// request goes out.
		tourList.clear();
		tourAdatper.notifyDataSetChanged();
		xListView.setPullLoadEnable(true);
		startpage = 1;
		getTourList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; loadFailed lowers it again if the request fails.
		startpage++;
		getTourList();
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

	private void fav() {
		AjaxParams params = new AjaxParams();
		params.put("itemid", getIntent()
				.getIntExtra(AGENCY_ID, 0) + "");
		params.put("itemtype", "4");
		params.put("userid", getUid() + "");
		String url = null;
		// The current state picks the endpoint: 0 adds the favorite and 1 removes it.
		if (isFav == 0) {
			url = URLStore.FAV;
		} else if (isFav == 1) {
			url = URLStore.FAV_DEL;
		}
		fHttp.get(url, params,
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
							BaseJsonObj<Integer> baseObj = gson.fromJson(t,
									new TypeToken<BaseJsonObj<Integer>>() {
									}.getType());
							if (baseObj.isSuccess()) {
								// isFav and the icon change only when the body's success value is
								// 1; any other value leaves both as they are, with no message.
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
									// Set only when this screen was opened with FROM_FAV true.
									if (getIntent().getBooleanExtra(FROM_FAV,
											false)) {
										FavAgencyActivity.NEED_REFRESH = true;
									}
								}
							} else {
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
							}

						} catch (Exception e) {
							Log.v("manly----------------", e.getMessage() + "");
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// fav is retried only when the sign-in screen returns result code 20000; any other result
		// does nothing.
		if (requestCode == FAVORITE
				&& resultCode == 20000) {
			fav();
		}
	}
}
