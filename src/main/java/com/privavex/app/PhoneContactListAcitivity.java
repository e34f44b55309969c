/*
 * Reads the phone's address book into a pick list and returns the tapped entry to the caller. The
 * work runs in the UpgradeInfo AsyncTask: its background step walks every contact and each
 * contact's phone rows. Its post step swaps the results into phoneContacts, shows either the list
 * or an empty message, and turns load-more off, since everything arrives in one batch.
 * Pull-to-refresh clears the list and runs a fresh task, and load-more does nothing. A tap puts
 * the name and phone into the result and finishes with RESULT_OK.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privavex.bean.PhoneContact;
import com.privavex.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PhoneContactListAcitivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(id = R.id.xListView)
	private XListView xListView;

	@ViewInject(id = R.id.emptyTv)
	private TextView emptyTv;

	/**
	 * Backing list for the adapter; it is changed only on the main thread, in onRefresh and
	 * onPostExecute.
	 */
	ArrayList<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
	ContactAdatper contactAdatper = new ContactAdatper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fav_list);
		FinalActivity.initInjectedView(this);
		init();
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

	private void init() {
		setPageTitle("我的通讯录");
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(contactAdatper);
		xListView.setXListViewListener(this);
		// Starts reading contacts as soon as the views are wired; the loading indicator is shown
		// in onPreExecute.
		new UpgradeInfo().execute();
	}

	private void showEmptyView() {
		emptyTv.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.GONE);
		emptyTv.setText("通讯录暂是空的~");
	}

	private void hideEmptyView() {
		emptyTv.setVisibility(View.GONE);
		xListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Clearing first leaves the list empty while the read runs; onPostExecute clears again
		// before adding, so results are never doubled.
		phoneContacts.clear();
		contactAdatper.notifyDataSetChanged();
		new UpgradeInfo().execute();
	}

	@Override
	public void onLoadMore() {
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	class UpgradeInfo extends AsyncTask<Void, Void, Void> {
		// read off the main thread, handed to the adapter's list on it
		ArrayList<PhoneContact> found = new ArrayList<PhoneContact>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			xListView.showLoadingProgress();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			ContentResolver cr = getContentResolver();
			// 取得电话本中开始一项的光标
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					"sort_key_alt");
			while (cursor.moveToNext()) {
				// 取得联系人名字
				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String contact = cursor.getString(nameFieldColumnIndex);

				// 取得联系人ID
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				// Runs one query per contact for its phone rows, matched on CONTACT_ID; a contact
				// with no number adds no entry.
				Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				// 取得电话号码(可能存在多个号码)
				while (phone.moveToNext()) {
					String strPhoneNumber = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// Each number gets its own entry, so a contact with two numbers appears twice
					// under the same name.
					PhoneContact phoneContact = new PhoneContact();
					phoneContact.setName(contact);

					// 前台只显示后11位
					if (strPhoneNumber != null && strPhoneNumber.length() > 11) {
						strPhoneNumber = strPhoneNumber.substring(
								strPhoneNumber.length() - 11,
								strPhoneNumber.length());
					}

					phoneContact.setPhone(strPhoneNumber);
					found.add(phoneContact);
				}
				// Each inner cursor is closed before moving to the next contact, so only the outer
				// cursor stays open across the loop.
				phone.close();
			}

			cursor.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			phoneContacts.clear();
			phoneContacts.addAll(found);
			contactAdatper.notifyDataSetChanged();

			if (phoneContacts.size() < 1) {
				showEmptyView();
			} else {
				hideEmptyView();
			}

			// Every read delivers all contacts at once, so load-more is always turned off
			// afterwards.
			xListView.setPullLoadEnable(false);

			onLoad();
		}

	}

	@SuppressLint("ViewHolder")
	private class ContactAdatper extends BaseAdapter {

		public ContactAdatper() {
		}

		@Override
		public int getCount() {
			return phoneContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return phoneContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = getLayoutInflater().inflate(
					android.R.layout.simple_list_item_2, null);
			((TextView) view.findViewById(android.R.id.text1))
					.setText(phoneContacts.get(position).getName());
			((TextView) view.findViewById(android.R.id.text2))
					.setText(phoneContacts.get(position).getPhone());

			// The name and phone are stored as keyed tags so the click listener can read them from
			// the clicked view instead of from the list.
			view.setTag(R.id.start_city_code, phoneContacts.get(position)
					.getName());
			view.setTag(R.id.start_city_name, phoneContacts.get(position)
					.getPhone());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("name",
							arg0.getTag(R.id.start_city_code).toString());
					bundle.putString("phone",
							arg0.getTag(R.id.start_city_name).toString());
					// "name" and "phone" are the extra keys the caller reads from the returned
					// intent.
					resultIntent.putExtras(bundle);
					((Activity) mContext).setResult(RESULT_OK, resultIntent);
					((Activity) mContext).finish();
				}
			});

			return view;
		}
	}

}
