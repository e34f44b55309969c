/*
 * Handles the phone-number registration screen, which is added over SignInFragment and returns to
 * it when popped. After a local check of the phone and password, it posts the registration. A
 * successful reply is stored as the single local User and closes the host activity in the same way
 * as a sign-in.
 */
package com.privavex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.app.MeActivity;
import com.privavex.app.R;
import com.privavex.app.SignInOrUpActivity;
import com.privavex.bean.User;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SignUpFragment extends BaseFragment {
	@ViewInject(id = R.id.phoneEt)
	private EditText phoneEt;

	@ViewInject(id = R.id.passwordEt)
	private EditText passwordEt;

	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.pageTitleTv)
	private TextView pageTitleTv;
	
	@ViewInject(id = R.id.signUpBtn, click = "viewClick")
	private Button signUpBtn;

	/**
	 * Same injection order as the sign-in screen: fields and the viewClick routing exist only
	 * after initInjectedView.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_signup, null);
		FinalActivity.initInjectedView(this,view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pageTitleTv.setText("注    册");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Non-null only if this instance already had its view injected, so a first attach leaves
		// the title to onViewCreated.
		if(pageTitleTv != null){
			pageTitleTv.setText("注    册");
		}
	}
	
	/**
	 * Unlike SignInFragment, detaching does not finish the activity, so popping this fragment
	 * leaves the sign-in screen open.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * The phone number must pass Utils.isPhone before the password is checked. The button stays
	 * disabled until the request succeeds, is rejected or fails.
	 */
	private void signUp() {
		String phone = phoneEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		if (!Utils.isPhone(phone)) {
			Utils.toast(getActivity(), "手机号不正确");
		} else if (TextUtils.isEmpty(password)) {
			Utils.toast(getActivity(), "密码不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("registertype", "1");
			params.put("userpassword", password);
			params.put("userphone", phone);
			params.put("userdevice", "1");
			signUpBtn.setText("正在提交...");
			signUpBtn.setEnabled(false);
			fHttp.post(URLStore.USER_REGISTER, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					try {
						// Follows the same success path as SignInFragment.loginSuccess, but sets
						// no "is_first_login" extra, no "other_account" and no welcome message.
						BaseJsonObj<User> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<User>>() {}.getType());
						if (baseObj.isSuccess()) {
							User user = baseObj.getBodyMap().getSuccess();
							PreferenceUtil.savePreference(getActivity(), "uid", user.getUser_id() + "");
							fDb.dropTable(User.class);
							fDb.save(user);
							Intent intent = new Intent();
							int page = getActivity().getIntent().getIntExtra("login_page", -1);
							switch (page) {
							case 1:
								intent.setClass(getActivity(), MeActivity.class);
								startActivity(intent);
								break;
							default:
								break;
							}
							getActivity().setResult(20000);
							getActivity().finish();
						} else {
							// Both a rejected reply and a parse exception restore the label from
							// R.string.sign_up. Only the rejected reply shows the server's
							// message.
							signUpBtn.setText(R.string.sign_up);
							signUpBtn.setEnabled(true);
							Utils.toast(getActivity(), baseObj.getBodyMap().getMsg());
						}
					} catch (Exception e) {
						signUpBtn.setText(R.string.sign_up);
						signUpBtn.setEnabled(true);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					signUpBtn.setText(R.string.sign_up);
					signUpBtn.setEnabled(true);
				}
			});
		}
	}

	public void viewClick(View v){
		switch (v.getId()) {
		case R.id.home:
			((SignInOrUpActivity)getActivity()).getSupportFragmentManager().popBackStack();
			break;
		case R.id.signUpBtn:
			signUp();
			break;
		default:
			break;
		}
	}
}
