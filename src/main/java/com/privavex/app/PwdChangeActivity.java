/*
 * Lets the signed-in user change their password. viewClick sends save taps to changPwd, which
 * checks the entries and posts the user id with the new and old passwords. A success response
 * closes the screen. A rejection shows the server's message and keeps the screen open, and network
 * or parse failures show a generic string resource.
 */
package com.privavex.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PwdChangeActivity extends BaseActivity {
	@ViewInject(id = R.id.oldPwdEt)
	private EditText oldPwdEt;
	@ViewInject(id = R.id.passwordEt)
	private EditText passwordEt;

	@ViewInject(id = R.id.passwordConfirmEt)
	private EditText passwordConfirmEt;

	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(click = "viewClick", id = R.id.saveBtn)
	private Button saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_change);
		FinalActivity.initInjectedView(this);
		setPageTitle("修改密码");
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
		case R.id.saveBtn:
			changPwd();
			break;

		case R.id.home:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Inputs are trimmed first, so leading or trailing spaces never become part of a password, and
	 * the confirmation is compared after trimming. Checks run in order and only the first failure
	 * is toasted.
	 */
	private void changPwd() {
		final String oldPwd = oldPwdEt.getText().toString().trim();
		final String newPwd = passwordEt.getText().toString().trim();
		final String pwdConfirm = passwordConfirmEt.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			Utils.toast(mContext, "旧密码不能为空");
		} else if (TextUtils.isEmpty(newPwd)) {
			Utils.toast(mContext, "新密码不能为空");
		} else if (!newPwd.equals(pwdConfirm)) {
			Utils.toast(mContext, "两次密码不一致");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userid", getUid() + "");
			params.put("userpassword", newPwd);
			params.put("oldpassword", oldPwd);
			// Sent as a POST, so the passwords travel in the request body rather than the URL.
			fHttp.post(URLStore.USER_CHANGE_PWD, params, new AjaxCallBack<String>() {

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					try {
						BaseJsonObj<Object> baseObj = gson.fromJson(t,
								new TypeToken<BaseJsonObj<Object>>() {
								}.getType());
						// Only the success flag matters here; no local user data changes.
						if (baseObj.isSuccess()) {
							Utils.toast(mContext, "密码修改成功");
							finish();

						} else {

							Utils.toast(mContext, baseObj
									.getBodyMap().getMsg());
						}
					} catch (Exception e) {
						// Reached on JSON that doesn't fit BaseJsonObj, or on a rejection without
						// a body map.
						Log.v("debug----------------", e.getMessage() + "");
						Utils.toast(mContext,
								R.string.use_last_data);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Utils.toast(mContext,
							R.string.use_last_data);
				}
			});
		}
	}

}
