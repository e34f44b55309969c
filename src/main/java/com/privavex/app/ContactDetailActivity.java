/*
 * Shows a form for one contact and either creates it or edits and deletes an existing one,
 * depending on the MODE extra read in onCreate. In edit mode the form is filled from
 * ContactListActivity.contactsList at the LIST_POSITION extra, so that shared static list and the
 * index must stay in step while this screen is open. Add, save and delete each validate or confirm
 * first. Each then sends a request to a URLStore endpoint through fHttp and parses the reply as a
 * BaseJsonObj. On success it sets ContactListActivity.NEED_REFRESH and finishes, so the list
 * reloads when it resumes. The identity type is picked from a bottom wheel dialog over
 * Constant.countries, and name and phone can be prefilled from a phone-contact picker.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.Staff;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.data.Constant;
import com.privavex.util.Utils;
import com.privavex.widget.MMAlert;
import com.privavex.widget.wheel.WheelView;
import com.privavex.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ContactDetailActivity extends BaseActivity {

	/**
	 * Intent extra key holding MODE_DETAIL or MODE_ADD; any value other than MODE_ADD, including
	 * the default 0, takes the edit branch in init.
	 */
	public static final String MODE = "MODE";

	/**
	 * Intent extra key holding the index into ContactListActivity.contactsList of the contact to
	 * edit.
	 */
	public static final String LIST_POSITION = "LIST_POSITION";

	public static final int MODE_DETAIL = 1;

	public static final int MODE_ADD = 2;

	/**
	 * Request code for the phone-contact picker, matched again in onActivityResult.
	 */
	public static final int SELECT_CONTACT = 100001;

	/**
	 * Read from LIST_POSITION and defaulting to 0 when absent; editContact and delContact index
	 * the shared list with it again at request time, not only at start.
	 */
	private int listPosition;

	private int mode;

	/**
	 * context
	 */
	private Context mContext;

	/**
	 * username
	 */
	@ViewInject(id = R.id.usernameEt)
	private EditText usernameEt;

	/**
	 * phone
	 */
	@ViewInject(id = R.id.phoneEt)
	private EditText phoneEt;

	/**
	 * identityType
	 */
	@ViewInject(id = R.id.identityTypeEt, click = "viewClick")
	private EditText identityTypeEt;

	/**
	 * identity
	 */
	@ViewInject(id = R.id.identityEt)
	private EditText identityEt;

	/**
	 * 添加联系人
	 */
	@ViewInject(id = R.id.addBtn, click = "viewClick")
	private Button addBtn;

	/**
	 * back
	 */
	@ViewInject(id = R.id.home, click = "viewClick")
	protected View home;

	/**
	 * 从通讯录导入
	 */
	@ViewInject(id = R.id.phoneContact, click = "viewClick")
	private View phoneContact;

	@ViewInject(id = R.id.saveBtn, click = "viewClick")
	private Button saveBtn;

	@ViewInject(id = R.id.delBtn, click = "viewClick")
	private Button delBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_contact_add);
		// A missing MODE extra yields 0, which init treats as edit mode.
		mode = getIntent().getIntExtra(MODE, 0);
		listPosition = getIntent().getIntExtra(LIST_POSITION, 0);
		// Injection must follow setContentView, because the annotated views are looked up in the
		// inflated layout, and must come before init, which uses them.
		FinalActivity.initInjectedView(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics agent can time this screen.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	private void init() {
		// set type
		if (mode == MODE_ADD) {
			setPageTitle("添加联系人");
			addBtn.setVisibility(View.VISIBLE);
			phoneContact.setVisibility(View.VISIBLE);
		} else {
			setPageTitle("编辑联系人");
			// Guards against a stale index, for example when the list was reloaded shorter. With 3
			// contacts, position 3 closes the screen instead of throwing.
			if (listPosition >= ContactListActivity.contactsList.size()) {
				finish();
				return;
			}
			setContact(ContactListActivity.contactsList.get(listPosition));
			// 编辑
			saveBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.VISIBLE);
		}
	}

	private void setContact(Staff staff) {
		usernameEt.setText(staff.getName());
		phoneEt.setText(staff.getContactnumber());
		// Turns the stored numeric type into display text; addContact and editContact call the
		// other Utils.getIdentityType overload to send it back as a number.
		identityTypeEt.setText(Utils.getIdentityType(staff.getIdentitytype()));
		identityEt.setText(staff.getIdentityid());
	}

	private void addContact() {
		String username = usernameEt.getText().toString().trim();
		String phone = phoneEt.getText().toString().trim();
		String identityType = identityTypeEt.getText().toString().trim();
		String identity = identityEt.getText().toString().trim();

		// Checks run in a fixed order and stop at the first failure, so only one toast shows. The
		// phone must be non-empty before checkMobile sees it.
		if (TextUtils.isEmpty(username)) {
			Utils.toast(mContext, "姓名不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			Utils.toast(mContext, "联系方式不能为空");
		} else if (!Utils.checkMobile(phone)) {
			Utils.toast(mContext, "联系方式格式不正确");
		} else if (TextUtils.isEmpty(identityType)) {
			Utils.toast(mContext, "证件类型不能为空");
		} else if (TextUtils.isEmpty(identity)) {
			Utils.toast(mContext, "证件号码不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			// Values are concatenated into strings because each AjaxParams entry here is given as
			// a string.
			params.put("userid", getUid() + "");
			params.put("name", username);
			params.put("identitytype", Utils.getIdentityType(identityType) + "");
			params.put("contactnumber", phone);
			params.put("identityid", identity);

			fHttp.post(URLStore.USER_STAFF_ADD, params, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(final String t) {
					super.onSuccess(t);

					Gson gson = new Gson();
					try {
						// The reply is parsed as an untyped BaseJsonObj, and only isSuccess is
						// consulted.
						BaseJsonObj<Object> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<Object>>() {
						}.getType());
						if (baseObj.isSuccess()) {
							Utils.toast(mContext, "添加成功");
							// Set before finish so that ContactListActivity.onResume, which runs
							// when this screen closes, reloads from page 1.
							ContactListActivity.NEED_REFRESH = true;
							finish();
						} else {
							Utils.toast(mContext, "证件号码不正确");
						}
					} catch (Exception e) {
						Log.v("dev----------------", e.getMessage() + "");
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
	}

	private void editContact() {
		String username = usernameEt.getText().toString().trim();
		String phone = phoneEt.getText().toString().trim();
		String identityType = identityTypeEt.getText().toString().trim();
		String identity = identityEt.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			Utils.toast(mContext, "姓名不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			Utils.toast(mContext, "联系方式不能为空");
		} else if (!Utils.checkMobile(phone)) {
			Utils.toast(mContext, "联系方式格式不正确");
		} else if (TextUtils.isEmpty(identityType)) {
			Utils.toast(mContext, "证件类型不能为空");
		} else if (TextUtils.isEmpty(identity)) {
			Utils.toast(mContext, "证件号码不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			// The staff id is taken from the shared list at listPosition when the request is
			// built, so the list must still hold the same contact at that index.
			params.put("staffid", ContactListActivity.contactsList.get(listPosition).getId() + "");
			params.put("name", username);
			params.put("identitytype", Utils.getIdentityType(identityType) + "");
			params.put("contactnumber", phone);
			params.put("identityid", identity);

			fHttp.post(URLStore.USER_STAFF_EDIT, params, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(final String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					try {
						BaseJsonObj<Object> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<Object>>() {
						}.getType());
						if (baseObj.isSuccess()) {
							Utils.toast(mContext, "修改成功");
							ContactListActivity.NEED_REFRESH = true;
							finish();
						} else {
							// Shows the server's error text; a null value appears as the word null
							// because of the string concatenation.
							Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
						}
					} catch (Exception e) {
						Log.v("dev----------------", e.getMessage() + "");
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
	}

	private void delContact() {
		AjaxParams params = new AjaxParams();
		// Like editContact, this reads the id from the shared list at listPosition at request
		// time.
		params.put("staffid", ContactListActivity.contactsList.get(listPosition).getId() + "");

		// Deletion is sent as a GET carrying only the staff id.
		fHttp.get(URLStore.USER_STAFF_DELETE, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(final String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					BaseJsonObj<Object> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<Object>>() {
					}.getType());
					if (baseObj.isSuccess()) {
						Utils.toast(mContext, "删除成功");
						ContactListActivity.NEED_REFRESH = true;
						finish();
					} else {
						Utils.toast(mContext, baseObj.getBodyMap().getErro() + "");
					}
				} catch (Exception e) {
					Log.v("dev----------------", e.getMessage() + "");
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

	public void viewClick(View v) {
		switch (v.getId()) {
			case R.id.identityTypeEt:
				// Opens the wheel picker and passes the tapped identityTypeEt as the TextView that
				// the picker writes into on confirm.
				showSelectAlert(mContext, "分享", null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						default:
							break;
						}
					}
				}, (TextView) v);

				break;
			case R.id.addBtn:
				addContact();
				break;
			case R.id.saveBtn:
				editContact();
				break;
			case R.id.delBtn:
				// Deletion always goes through a confirmation dialog before any request is sent.
				delDialog();
				break;
			case R.id.home:
				finish();
				break;
			case R.id.phoneContact:
				// The picker's result comes back through onActivityResult under SELECT_CONTACT.
				startActivityForResult(new Intent(mContext, PhoneContactListAcitivity.class), SELECT_CONTACT);
				break;
			default:
				break;
		}
	}

	/**
	 * 删除联系人确认弹出层
	 */
	protected void delDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定删除此联系人？");
		builder.setTitle("提示");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// delContact only sends the request; the screen closes later, from its success
				// callback.
				delContact();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SELECT_CONTACT:
				// Only a RESULT_OK return fills the form, and only name and phone are set from the
				// extras; the identity fields are left as they were.
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					usernameEt.setText(bundle.getString("name"));
					phoneEt.setText(bundle.getString("phone"));
				}
				break;
		}
	}

	@SuppressLint("InflateParams")
	private Dialog showSelectAlert(Context context, String title, String exit, final MMAlert.OnAlertSelectId alertDo, final TextView textView) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		dlg.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_indentity_layout, null);

		final WheelView view = (WheelView) layout.findViewById(R.id.identityTypeView);
		view.setVisibleItems(3); // Number of items
		view.setViewAdapter(new CountryAdapter(context));
		layout.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
		layout.findViewById(R.id.confrimBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// getCurrentItem indexes the same array the adapter displays, so the text written
				// matches the selected row.
				textView.setText(Constant.countries[view.getCurrentItem()]);
				dlg.dismiss();
			}
		});
		// The oversized minimum width makes the layout fill the whole dialog width.
		layout.setMinimumWidth(10000);

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity anchors the sheet to the lower edge; onWindowAttributesChanged then
		// applies these edited attributes to the window.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	/**
	 * Wheel adapter read directly from Constant.countries, so its count and labels always follow
	 * that array.
	 */
	class CountryAdapter extends AbstractWheelTextAdapter {

		protected CountryAdapter(Context context) {
			// Each row inflates country_layout; setItemTextResource below names the view inside it
			// that receives the item text.
			super(context, R.layout.country_layout, NO_RESOURCE);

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
}
