/*
 * Hosts the sign-in screen and runs three ways to get a server session: username and password, QQ
 * login through the Tencent SDK, and Weibo login through the Sina SDK. The password path posts
 * directly. The QQ and Weibo paths first get a third-party token, fetch that account's profile,
 * and send the profile as JSON to the app server. All three paths end in loginSuccess, which
 * stores the user and closes the host activity. QQ state passes between steps through
 * SharedPreferences ("openid") and Weibo state through AccessTokenKeeper. The static mSsoHandler
 * lets onActivityResult, and outside callers through getmSsoHandler, reach the pending Weibo
 * authorization.
 */
package com.privavex.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.app.HomeActivity;
import com.privavex.app.MeActivity;
import com.privavex.app.R;
import com.privavex.app.SignInOrUpActivity;
import com.privavex.app.WebActivity;
import com.privavex.bean.User;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.AccessTokenKeeper;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The injected fields stay null until FinalActivity.initInjectedView runs in onCreateView. Each
 * click attribute routes taps by name to the public viewClick method, so renaming viewClick
 * silently breaks every button.
 */
public class SignInFragment extends BaseFragment {
	@ViewInject(id = R.id.usernameEt)
	private EditText usernameEt;

	@ViewInject(id = R.id.passwordEt)
	private EditText passwordEt;

	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.pageTitleTv)
	private TextView pageTitleTv;
	@ViewInject(id = R.id.forgotPasswd, click = "viewClick")
	private View forgotPasswd;

	@ViewInject(id = R.id.signInBtn, click = "viewClick")
	private Button signInBtn;

	@ViewInject(id = R.id.signUpLink, click = "viewClick")
	private TextView signUpLink;
	@ViewInject(id = R.id.fast_login_weibo, click = "viewClick")
	private ImageView fastLoginweibo;

	@ViewInject(id = R.id.fast_login_qq, click = "viewClick")
	private ImageView fastLoginqq;

	/**
	 * Assigned only in doQQLogin, so it is null until the QQ icon has been tapped.
	 */
	private Tencent mTencent;
	BaseUiListener mBaseUiListener;

	private static final String SCOPE = "get_user_info,add_t";

	/**
	 * Static so it outlives this fragment instance and stays reachable through getmSsoHandler. It
	 * keeps the handler from the last Weibo attempt until a new attempt replaces it.
	 */
	private static SsoHandler mSsoHandler;

	private Oauth2AccessToken mAccessToken;

	private WeiboAuth mWeiboAuth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent. The injection must run before returning, because onViewCreated
		// already uses pageTitleTv.
		View view = inflater.inflate(R.layout.activity_signin, null);
		FinalActivity.initInjectedView(this, view);
		return view;
	}

	/**
	 * The QQ result arrives in BaseUiListener.onComplete, which calls updateLoginButton. If the
	 * SDK answers through an activity result, onActivityResult hands it to the same listener.
	 */
	private void doQQLogin() {
		mTencent = HomeActivity.getQQAuth();
		mBaseUiListener = new BaseUiListener();
		mTencent.login(this, SCOPE, mBaseUiListener);
	}

	/**
	 * Saves the QQ openid, token and expiry to preferences, then asks for the profile. The expiry
	 * is stored as an absolute time in milliseconds: "expires_in" of "3600" becomes now plus
	 * 3,600,000. A JSONException stops the saving partway, but updateUserInfo still runs.
	 */
	protected void updateLoginButton(Object response) {
		JSONObject values = (JSONObject) response;
		try {
			String openid = values.getString("openid");
			PreferenceUtil.savePreference(getActivity(), "openid", openid);
			String access_token = values.getString("access_token");
			PreferenceUtil.savePreference(getActivity(), "access_token", access_token);
			long expires_in = System.currentTimeMillis() + (Long.parseLong(values.getString("expires_in")) * 1000);
			PreferenceUtil.savePreference(getActivity(), "expires_in", expires_in + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateUserInfo();
	}

	private UserInfo mInfo;

	/**
	 * Does nothing, and shows no message, unless a QQ session is valid. Only a completed profile
	 * request continues to otherSignIn; errors and cancellations end the flow here.
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					otherSignIn(response);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title is also set in onAttach, which covers a re-attach where the injected view
		// already exists.
		pageTitleTv.setText("登    录");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// On a first attach the view has not been created yet, so this field is still null.
		if (pageTitleTv != null) {
			pageTitleTv.setText("登    录");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Detaching this fragment always finishes the whole host activity.
		getActivity().finish();
	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			((SignInOrUpActivity) getActivity()).finish();
			break;
		case R.id.signInBtn:
			signIn();
			break;
		case R.id.forgotPasswd:
			Intent intent = new Intent();
			intent.putExtra("web_title", "找回密码");
			intent.putExtra("web_url", URLStore.FORGOT_PASSWD);
			intent.setClass(getActivity(), WebActivity.class);
			startActivity(intent);
			break;
		case R.id.signUpLink:
			// The fragment is added over this one rather than replacing it, and pushed on the back
			// stack, so popping it shows this sign-in form again. The four animations are for
			// enter, exit, pop-enter and pop-exit.
			Fragment content = new SignUpFragment();
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
					.add(R.id.content_frame, content).addToBackStack(null).commit();
			break;
		case R.id.fast_login_qq:
			doQQLogin();
			break;
		case R.id.fast_login_weibo:
			// mSsoHandler must be stored before authorize runs, because the result comes back
			// through onActivityResult. Completion goes to AuthListener.
			this.mWeiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.travelapp.example/authorize", "email");
			mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		default:
			break;
		}
	}

	public static SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * Turns a QQ profile response into a server sign-in. It needs a non-empty "figureurl_qq_2"
	 * avatar, a non-empty nickname and "ret" equal to 0. If "ret" is missing, the JSONException is
	 * caught and sign-in continues.
	 */
	private void otherSignIn(Object response) {
		JSONObject json = ((JSONObject) response);
		String avatar_url = null;
		String nickname = null;
		if (json.has("figureurl_qq_2")) {
			try {
				avatar_url = json.getString("figureurl_qq_2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("nickname")) {
			try {
				nickname = json.getString("nickname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			if (TextUtils.isEmpty(avatar_url) || TextUtils.isEmpty(nickname) || json.getInt("ret") != 0) {
				Utils.toast(getActivity(), "登录失败请重新授权");
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		signInBtn.setText("正在登录...");
		signInBtn.setEnabled(false);
		// Relies on updateLoginButton having saved "openid" earlier in the same QQ flow.
		final String openid = PreferenceUtil.getPreference(getActivity(), "openid");
		AjaxParams params = new AjaxParams();
		params.put("api_name", "qq");
		params.put("open_id", openid);
		JSONObject obj = new JSONObject();
		String IMEI = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		try {
			obj.put("nickname", nickname);// 用户昵称
			// json.get throws when a key is absent. The empty catch below then skips every field
			// after the missing one, so "info" is sent with only the fields that were put in.
			obj.put("gender", json.get("gender"));
			obj.put("figureurl_qq_1", json.get("figureurl_qq_1"));
			obj.put("figureurl_qq_2", avatar_url);
			obj.put("openid", openid);
			obj.put("device_id", IMEI);
			obj.put("province", json.get("province"));// 用户所在省份
			obj.put("city", json.get("city"));// 用户所在城市

			obj.put("source_client", "android");
			obj.put("source_os", "android");
			obj.put("source_os_ver", Build.VERSION.SDK_INT);
			obj.put("source_device", Build.PRODUCT);
		} catch (JSONException e) {
		}
		params.put("info", obj.toString());
		// Uses the same server endpoint as the Weibo path; "api_name" tells the two apart. Success
		// hands the body to loginSuccess, and failure re-enables the sign-in button.
		fHttp.get(URLStore.Other_USER_SIGN_IN, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				enableSignInBtn();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loginSuccess(t);
			}
		});
	}

	/**
	 * Called from AuthListener with the saved Weibo token and uid. It fetches the Weibo profile,
	 * and the response goes to loginWeibo.
	 */
	public void otherSignInWeibo(String token, String uid) {
		AjaxParams params = new AjaxParams();
		params.put("access_token", token);
		params.put("uid", uid);
		params.put("source", "YOUR_WEIBO_APP_KEY");
		signInBtn.setText("正在登录...");
		signInBtn.setEnabled(false);
		fHttp.get(URLStore.WEIBO_USERINFO_URL, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				enableSignInBtn();
			}

			@Override
			public void onSuccess(String t) {
				loginWeibo(t);
			}
		});
	}

	/**
	 * Trims both fields and checks the username before the password, so only one message appears.
	 * Requests are sent only when both are non-empty.
	 */
	private void signIn() {
		String username = usernameEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Utils.toast(getActivity(), "用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			Utils.toast(getActivity(), "密码不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("username", username);
			params.put("userpassword", password);
			signInBtn.setText("正在登录...");
			signInBtn.setEnabled(false);
			fHttp.post(URLStore.USER_SIGN_IN, params, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					loginSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					enableSignInBtn();
				}
			});
		}
	}

	/**
	 * Turns a Weibo profile response into a server sign-in. It needs a non-empty "avatar_large"
	 * and "name". The uid sent to the server is read again from AccessTokenKeeper, which
	 * AuthListener wrote before this flow began.
	 */
	private void loginWeibo(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String avatar_url = null;
		String nickname = null;
		if (json.has("avatar_large")) {
			try {
				avatar_url = json.getString("avatar_large");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("name")) {
			try {
				nickname = json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(avatar_url) || TextUtils.isEmpty(nickname)) {
			Utils.toast(getActivity(), "登录失败请重新授权");
			return;
		}
		Oauth2AccessToken savedToken = AccessTokenKeeper.readAccessToken(getActivity());
		final String uid = savedToken.getUid();
		AjaxParams params = new AjaxParams();
		params.put("api_name", "sina");
		params.put("open_id", uid);
		JSONObject obj = new JSONObject();
		String IMEI = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		try {
			obj.put("gender", json.get("gender"));
			obj.put("profile_image_url", avatar_url);
			obj.put("openid", uid);
			obj.put("device_id", IMEI);
			obj.put("province", json.get("province"));// 用户所在省份
			obj.put("city", json.get("city"));// 用户所在城市
			obj.put("screen_name", nickname);// 用户昵称
			obj.put("source_client", "android");
			obj.put("source_os", "android");
			obj.put("source_os_ver", Build.VERSION.SDK_INT);
			obj.put("source_device", Build.PRODUCT);
		} catch (JSONException e) {
		}
		params.put("info", obj.toString());
		fHttp.get(URLStore.Other_USER_SIGN_IN, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				enableSignInBtn();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loginSuccess(t);
			}
		});
	}

	/**
	 * All three sign-in paths end here. The body is parsed as BaseJsonObj<User>. Any exception,
	 * such as malformed JSON, re-enables the button and shows no message.
	 */
	private void loginSuccess(String t) {
		Gson gson = new Gson();
		try {
			BaseJsonObj<User> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<User>>() {
			}.getType());

			if (baseObj.isSuccess()) {
				User user = baseObj.getBodyMap().getSuccess();
				PreferenceUtil.savePreference(getActivity(), "uid", user.getUser_id() + "");
				// Dropping the table before saving leaves exactly one stored User, the one just
				// signed in.
				fDb.dropTable(User.class);
				fDb.save(user);
				Intent intent = new Intent();
				intent.putExtra("is_first_login", user.getIs_first_login());
				// A "login_page" of 1 in the launching intent also opens MeActivity. Any other
				// value, or no extra (-1), only finishes this screen with result 20000.
				int page = getActivity().getIntent().getIntExtra("login_page", -1);
				int userType = user.getUser_type();
				// "other_account" is written only when the user type is non-zero, so a zero type
				// leaves any older value in place.
				if (userType != 0) {
					PreferenceUtil.saveIntPreference(getActivity(), "other_account", userType);
				}
				switch (page) {
				case 1:
					intent.setClass(getActivity(), MeActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				getActivity().setResult(20000);
				Utils.toast(getActivity(), user.getUser_name() + ", 欢迎您登录");
				getActivity().finish();
			} else {
				enableSignInBtn();
				Utils.toast(getActivity(), baseObj.getBodyMap().getMsg());
			}
		} catch (Exception e) {
			enableSignInBtn();
		}
	}

	/**
	 * Restores the idle label and re-enables the button after any failed attempt.
	 */
	private void enableSignInBtn() {
		signInBtn.setText("登        录");
		signInBtn.setEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request/result pair is passed to the QQ SDK, with the same listener that
		// doLogin registered.
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, mBaseUiListener);
		}
		// Every result is offered to the Weibo handler, including results unrelated to Weibo,
		// whenever a handler exists from any earlier attempt.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On a valid token it persists the token and reads it back from AccessTokenKeeper. The network
	 * step then uses the stored copy, the same one loginWeibo reads later.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {

			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
				Utils.toast(getActivity(), "微博账号登录授权成功");
				Oauth2AccessToken savedToken = AccessTokenKeeper.readAccessToken(getActivity());
				String token = savedToken.getToken();
				String uid = savedToken.getUid();
				otherSignInWeibo(token, uid);

			} else {
				String code = values.getString("code");
				String message = "微博账号登录授权失败，请重试";
				Utils.toast(getActivity(), message);
			}
		}

		@Override
		public void onCancel() {
			String message = "微博账号已取消登录";
			Utils.toast(getActivity(), message);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			String message = "微博账号登录发生故障，请稍候重试";
			Utils.toast(getActivity(), message);
		}

	}

	/**
	 * Every callback is empty, so any request given this listener has its result and errors
	 * discarded.
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject arg0) {

		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0) {

		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

		}

		@Override
		public void onIOException(IOException arg0) {

		}

		@Override
		public void onJSONException(JSONException arg0) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException arg0) {

		}

		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException arg0) {

		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0) {

		}

		@Override
		public void onUnknowException(Exception arg0) {

		}
	}

	/**
	 * Receives the QQ login result. Success continues the chain through updateLoginButton; error
	 * and cancel only show a message.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			updateLoginButton(response);
		}

		@Override
		public void onError(UiError e) {
			String message = "QQ账号登录发生故障，请稍候尝试";
			Utils.toast(getActivity(), message);
		}

		@Override
		public void onCancel() {
			String message = "QQ账号已取消登录";
			Utils.toast(getActivity(), message);
		}
	}
}
