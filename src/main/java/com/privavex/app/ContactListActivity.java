/*
 * Shows the user's saved contacts in a pull-to-refresh list loaded ten at a time from
 * USER_GETUSERSTAFFS. The contacts are kept in the public static contactsList, which
 * ContactDetailActivity reads by index. The MODE extra decides what tapping a row does: normal
 * mode opens the detail editor at that position, and the two select modes hand the contact back
 * and finish. Refresh clears the list and resets to page 1, load-more asks for the next page, and
 * a failed load steps the page back. Detail screens set NEED_REFRESH, which onResume consumes to
 * reload.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Staff;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.ContactsListResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ContactListActivity extends BaseActivity implements XListView.IXListViewListener {

	public static final String MODE = "MODE";

	// 普通模式
	public static final int MODE_NORMAL = 0;

	// 选择出游人
	public static final int MODE_SELECT_TOURIST = 1;

	// 选择联系人并返回姓名和电话
	public static final int MODE_SELECT_CONTACT = 2;

	/**
	 * context
	 */
	private Context mContext;

	/**
	 * listview
	 */
	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	/**
	 * Set by ContactDetailActivity after a successful add, edit or delete; onResume clears it and
	 * reloads.
	 */
	public static boolean NEED_REFRESH = false;

	/**
	 * start page
	 */
	private int startpage = 1;

	/**
	 * 每页几条
	 */
	private static final int PAGESIZE = 10;

	/**
	 * 添加 联系人
	 */
	@ViewInject(id = R.id.addBtn, click = "viewClick")
	private View addBtn;

	/**
	 * Static so ContactDetailActivity can read entries by position; it is cleared in init and
	 * onRefresh and appended to page by page in success.
	 */
	public static ArrayList<Staff> contactsList = new ArrayList<Staff>();

	ContactsAdatper contactsAdatper = new ContactsAdatper();

	/**
	 * back
	 */
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	/**
	 * empty tip
	 */
	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_contact_list);
		FinalActivity.initInjectedView(this);
		((TextView) findViewById(R.id.pageTitleTv)).setText("常用联系人");
		// The add button is made visible only in normal mode; the select modes do not change it.
		if (getIntent().getIntExtra(MODE, 0) == MODE_NORMAL) {
			addBtn.setVisibility(View.VISIBLE);
		}
		init();
	}

	private void init() {
		// Cleared first because the static list can still hold entries from an earlier instance of
		// this screen.
		contactsList.clear();
		// set xListview
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(contactsAdatper);
		xListView.setXListViewListener(this);
		getContacts();
	}

	private void getContacts() {
		// The loading indicator is shown only for the first page.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		// The uid here comes from stored preferences, not from getUid as in ContactDetailActivity.
		params.put("userid", PreferenceUtil.getPreference(mContext, "uid"));
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");

		fHttp.get(URLStore.USER_GETUSERSTAFFS, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(final String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<ContactsListResponse> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<ContactsListResponse>>() {
					}.getType());

					if (baseObj.isSuccess()) {
						// success appends the page. On a server error, the toast plus loadFailed
						// end the spinners and undo the page step.
						success(baseObj.getBodyMap().getSuccess().getStafflist());
					} else {
						Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
						loadFailed();
					}
				} catch (Exception e) {
					Log.v("dev----------------", e.getMessage() + "");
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

	/**
	 * 设置数据
	 * @param contacts
	 */
	private void success(ArrayList<Staff> contacts) {
		contactsList.addAll(contacts);
		contactsAdatper.notifyDataSetChanged();
		// A short page means there is no more data. With PAGESIZE 10, a page of 7 turns
		// pull-to-load off until onRefresh turns it back on.
		if (contacts.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}
		// Emptiness is judged on the whole accumulated list, not only on the page just received.
		if (contactsList.size() < 1) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		onLoad();
	}

	/**
	 * 显示emptyView
	 */
	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("暂无常用联系人~");
	}

	/**
	 * 隐藏emptyView
	 */
	private void hideEmptyView() {
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		if (NEED_REFRESH) {
			// The flag is reset before reloading, so one change triggers exactly one refresh.
			NEED_REFRESH = false;
			onRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * event
	 * @param v
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
			case R.id.addBtn:
				// Add mode passes no LIST_POSITION, since the detail screen does not read the list
				// in that mode.
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				intent.putExtra(ContactDetailActivity.MODE, ContactDetailActivity.MODE_ADD);
				startActivity(intent);
				break;
			case R.id.home:
				finish();
				break;
			default:
				break;
		}

	}

	/** adapter */
	private class ContactsAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return contactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Staff staff = contactsList.get(position);
			View view = getLayoutInflater().inflate(R.layout.contact_list_item, null);
			((TextView) view.findViewById(R.id.nameTv)).setText(staff.getName());
			((TextView) view.findViewById(R.id.phoneTv)).setText(staff.getContactnumber());
			((TextView) view.findViewById(R.id.idTv)).setText(staff.getIdentityid());
			String indentitytype = null;
			// Maps the numeric identity type to a label; values outside 1 to 4 get the same label
			// as 1.
			switch (staff.getIdentitytype()) {
				case 1:
					indentitytype = "身份证";
					break;
				case 2:
					indentitytype = "护照";
					break;
				case 3:
					indentitytype = "港澳通行证";
					break;
				case 4:
					indentitytype = "台湾通行证";
					break;
				default:
					indentitytype = "身份证";
					break;
			}
			((TextView) view.findViewById(R.id.idLabel)).setText(indentitytype);

			// item click
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The mode is read from this activity's intent each time a row is clicked.
					if (getIntent().getIntExtra(MODE, 0) == MODE_SELECT_TOURIST) {
						// The picked staff reaches TourBookActivity through its static view, not
						// through the result intent, which carries no extras here.
						if (TourBookActivity.currentTouristView != null) {
							TourBookActivity.currentTouristView.setStaff(staff);
						}
						Intent resultIntent = new Intent();
						((Activity) mContext).setResult(Activity.RESULT_OK, resultIntent);
						((Activity) mContext).finish();
					} else if (getIntent().getIntExtra(MODE, 0) == MODE_SELECT_CONTACT) {
						// Returns the name and number in a bundle under the keys name and
						// mobilephone.
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("name", staff.getName());
						bundle.putString("mobilephone", staff.getContactnumber());
						resultIntent.putExtras(bundle);
						((Activity) mContext).setResult(Activity.RESULT_OK, resultIntent);
						((Activity) mContext).finish();
					} else {
						Intent intent = new Intent(mContext, ContactDetailActivity.class);
						intent.putExtra(ContactDetailActivity.MODE, ContactDetailActivity.MODE_DETAIL);
						// position is the index into contactsList, which ContactDetailActivity
						// reads back directly.
						intent.putExtra(ContactDetailActivity.LIST_POSITION, position);
						startActivity(intent);
					}

				}
			});
			return view;
		}
	}

	@Override
	public void onRefresh() {
		// Resets the page, turns loading more back on and empties the list before asking for page
		// 1 again.
		startpage = 1;
		xListView.setPullLoadEnable(true);
		contactsList.clear();
		contactsAdatper.notifyDataSetChanged();
		getContacts();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; if it fails, loadFailed steps it back, so a failed page
		// 3 leaves startpage at 2.
		startpage++;
		getContacts();
	}

	private void onLoad() {
		// Both indicators are stopped, because either a refresh or a load-more may have started
		// the request.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/** Ends a failed load; a failed load-more steps back, so the next one asks for the same page. */
	private void loadFailed() {
		onLoad();
		// The guard keeps startpage from dropping below 1 when the first page fails.
		if (startpage > 1) {
			startpage--;
		}
	}
}
