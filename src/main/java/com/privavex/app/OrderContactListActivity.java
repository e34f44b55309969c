/*
 * Shows the travel contacts attached to one order as a paged pull-to-refresh list. The order id
 * comes from the launching intent under ORDER_ID. getContacts sends it to the server with
 * startpage and PAGESIZE, and the Gson-parsed reply either adds staff to contactsList through
 * success or ends the load through loadFailed. onRefresh and onLoadMore only change startpage and
 * the list before calling getContacts again. The adapter reads contactsList directly, so every
 * change to that list is followed by notifyDataSetChanged.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.privavex.response.OrderContactsListResponse;
import com.privavex.util.Utils;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OrderContactListActivity extends BaseActivity implements XListView.IXListViewListener  {

	/***
	 * 分页大小
	 */
	private static final int PAGESIZE = 10;

	/**
	 * Intent extra key for the order id; when the extra is missing, the request sends orderid 0.
	 */
	public static String ORDER_ID="ORDER_ID";
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	/**
	 * One-based page number for the next request; onLoadMore raises it, onRefresh resets it to 1
	 * and loadFailed steps it back.
	 */
	private int startpage = 1;

	private Context mContext;

	private ArrayList<Staff> contactsList = new ArrayList<Staff>();

	ContactsAdatper contactsAdatper = new ContactsAdatper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_contact_list);
		FinalActivity.initInjectedView(this);
		((TextView) findViewById(R.id.pageTitleTv)).setText("出游联系人");
		init();
	}

	private void init() {
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(contactsAdatper);
		xListView.setXListViewListener(this);
		getContacts();
	}

	private void getContacts() {
		// The loading indicator appears only for the first page, so pulling up for more keeps the
		// current rows on screen.
		if (startpage == 1) {
			xListView.showLoadingProgress();
		}
		AjaxParams params = new AjaxParams();
		params.put("orderid", getIntent().getIntExtra(ORDER_ID, 0)+"");
		params.put("startpage", startpage + "");
		params.put("pagesize", PAGESIZE + "");

		fHttp.get(URLStore.ORDER_CONTACTS, params,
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
							// The anonymous TypeToken keeps the generic type, so Gson builds an
							// OrderContactsListResponse inside BaseJsonObj rather than plain maps.
							BaseJsonObj<OrderContactsListResponse> baseObj = gson
									.fromJson(
											t,
											new TypeToken<BaseJsonObj<OrderContactsListResponse>>() {
											}.getType());

							if (baseObj.isSuccess()) {
								success(baseObj.getBodyMap().getSuccess()
										.getItemlist());
							} else {
								// The server refused the request: its error text is shown, and
								// appending "" turns a null error into the text "null" instead of
								// throwing.
								Utils.toast(mContext, baseObj.getBodyMap()
										.getErro() + "");
								loadFailed();
							}
						} catch (Exception e) {
							Log.v("debug----------------", e.getMessage() + "");
							Utils.toast(mContext, R.string.use_last_data);
							loadFailed();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Utils.toast(mContext, R.string.use_last_data);
						loadFailed();

					}
				});
	}

	private void success(ArrayList<Staff> contacts) {
		contactsList.addAll(contacts);
		contactsAdatper.notifyDataSetChanged();

		// A short page means the server has no more rows. With PAGESIZE 10, a page of 7 turns
		// load-more off, while a full page of 10 leaves it on even if nothing follows.
		if (contacts.size() < PAGESIZE) {
			xListView.setPullLoadEnable(false);
		}

		// Stops both header and footer animations, whichever gesture started the load.
		onLoad();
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

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The page is reset and the list cleared before the request, so the first page replaces
		// the old rows instead of being added after them.
		startpage = 1;
		// Turns load-more back on, since an earlier short page may have switched it off.
		xListView.setPullLoadEnable(true);
		contactsList.clear();
		contactsAdatper.notifyDataSetChanged();
		getContacts();

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and loadFailed lowers it again on failure; for
		// example, 2 goes to 3 and a failed load brings it back to 2.
		startpage++;
		getContacts();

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

	private class ContactsAdatper extends BaseAdapter {

		public ContactsAdatper() {
		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// convertView is ignored and a new row is inflated on every call, so no state carries
			// over between rows.
			Staff staff = contactsList.get(position);

			View view = getLayoutInflater().inflate(
					R.layout.contact_list_item, null);

			((TextView) view.findViewById(R.id.nameTv)).setText(staff.getName());
			((TextView) view.findViewById(R.id.phoneTv)).setText(staff
					.getContactnumber());
			((TextView) view.findViewById(R.id.idTv)).setText(staff
					.getIdentityid());

			String indentitytype = "";
			// Identity type codes 1 to 4 each pick a document label; any other code falls back to
			// the same label as code 1.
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
			((TextView) view.findViewById(R.id.idLabel))
					.setText(indentitytype);

			return view;
		}
	}

}
