/*
 * Drives the account screens end to end against the travel server: sign-up reached from Home,
 * sign-in reached from a protected favorite action, and the QQ, Weibo and forgot-password paths.
 * Each test clicks through real activities and waits on toasts or started intents through
 * AppTestCase's looper-driving helpers. It then checks that three places agree: the activity's
 * result, the user kept in the app's database by storedUser, and the server's own state. Screens
 * that started sign-in are resumed by handing the result back with receiveResult, because
 * Robolectric does not deliver results between activities by itself.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.privavex.bean.User;
import com.privavex.data.URLStore;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import travelserver.Store;

public class AccountTest extends AppTestCase {

	/** J21: Home's user menu, the sign-up link, the form's messages, then a new phone signs up and Me opens. */
	@Test
	public void signUpFromHomeOpensMe() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.userMenu);
		SignInOrUpActivity activity = (SignInOrUpActivity) follow(home);
		click(activity, R.id.signUpLink);
		// The sign-up link swaps a fragment into content_frame; idling the main looper runs that
		// pending transaction, so the fragment's view lookup below does not return null.
		shadowOf(Looper.getMainLooper()).idle();
		View form = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		EditText phone = (EditText) form.findViewById(R.id.phoneEt);
		EditText password = (EditText) form.findViewById(R.id.passwordEt);
		// A ten-digit phone fails the phone check before the password is looked at. The next try
		// uses eleven digits with an empty password, so each form message appears in turn.
		phone.setText("1390000999");
		password.setText("abc123");
		form.findViewById(R.id.signUpBtn).performClick();
		waitForToast("手机号不正确");
		phone.setText("13900009999");
		password.setText("");
		form.findViewById(R.id.signUpBtn).performClick();
		waitForToast("密码不能为空");
		password.setText("abc123");
		form.findViewById(R.id.signUpBtn).performClick();

		// A successful sign-up both starts Me and finishes this screen with result 20000, so the
		// started intent, isFinishing and the result code are all checked.
		Intent me = nextStarted(activity);
		assertEquals(MeActivity.class.getName(), me.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(20000, shadowOf(activity).getResultCode());
		Store.User user = server.state().userByLogin("13900009999");
		assertEquals("abc123", user.password);
		assertEquals(user.user_id, storedUser().getUser_id());
		assertEquals("", server.lastQuery("user/registerbymobileoremail.do"));
	}

	/** J22: the form's messages, the server's message for a wrong password; from a protected action the sign-in goes on with it. */
	@Test
	public void signInFromProtectedActionGoesOn() throws Exception {
		Intent tour = new Intent(app(), TourDetailActivity.class).putExtra(TourDetailActivity.TOUR_ID, 1);
		TourDetailActivity detail = open(TourDetailActivity.class, tour);
		click(detail, R.id.favBtn);
		// Tapping favorite while signed out starts the sign-in screen instead; that same intent is
		// opened here so the later receiveResult matches the request the detail made.
		Intent signInIntent = nextStarted(detail);
		SignInOrUpActivity activity = open(SignInOrUpActivity.class, signInIntent);
		submit(activity, R.id.signInBtn, "用户名不能为空");
		type(activity, R.id.usernameEt, MOBILE);
		submit(activity, R.id.signInBtn, "密码不能为空");
		type(activity, R.id.passwordEt, "wrong");
		submit(activity, R.id.signInBtn, "密码错误");
		type(activity, R.id.passwordEt, PASSWORD);
		submit(activity, R.id.signInBtn, "旅行者, 欢迎您登录");
		assertEquals(20000, shadowOf(activity).getResultCode());
		assertEquals(MOBILE, storedUser().getUser_mobile());
		assertEquals("", server.lastQuery("user/login.do"));

		// Handing result 20000 back to the detail lets it repeat the favorite call that sign-in
		// interrupted; waitFor then polls the server until it records the favorite.
		shadowOf(detail).receiveResult(signInIntent, 20000, null);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.state().isFavorite(1, Store.FAV_TOUR, 1);
			}
		});
	}

	/**
	 * J23: QQ and Weibo answer "cancelled"; an answer set for QQ signs in through other-login; forgot
	 * password; an answer set for Weibo signs in through other-login, and again as the same user.
	 */
	@Test
	public void otherSignInAndForgotPassword() throws Exception {
		open(HomeActivity.class);
		SignInOrUpActivity activity = open(SignInOrUpActivity.class);
		// Before any answer is set, both quick sign-in buttons end in their cancelled toast and
		// store no user.
		submit(activity, R.id.fast_login_qq, "QQ账号已取消登录");
		submit(activity, R.id.fast_login_weibo, "微博账号已取消登录");

		click(activity, R.id.forgotPasswd);
		WebActivity web = (WebActivity) follow(activity);
		assertEquals("找回密码", text(web, R.id.pageTitleTv));
		assertEquals(URLStore.FORGOT_PASSWD, web.getIntent().getStringExtra("web_url"));

		// The preset JSON is what the next QQ login returns: its nickname becomes the stored user
		// name and its openid the server account's open_id, as checked below.
		Tencent.setNextLoginAnswer(new JSONObject().put("openid", "qq-open-1").put("access_token", "t")
				.put("expires_in", "3600").put("nickname", "小明").put("gender", "男")
				.put("figureurl_qq_1", "http://q/1").put("figureurl_qq_2", "http://q/2")
				.put("province", "上海").put("city", "上海"));
		submit(activity, R.id.fast_login_qq, "小明, 欢迎您登录");
		User user = storedUser();
		assertEquals("小明", user.getUser_name());
		assertEquals(1, user.getUser_type());
		assertEquals("qq-open-1", server.state().user(user.getUser_id()).open_id);

		SsoHandler.setNextAuthAnswer("5001", "weibo-token");
		submit(activity, R.id.fast_login_weibo, "微博5001, 欢迎您登录");
		user = storedUser();
		assertEquals(2, user.getUser_type());
		Store.User account = server.state().user(user.getUser_id());
		assertEquals("sina", account.api_name);
		assertEquals("5001", account.open_id);
		// The user count is taken before a second Weibo sign-in with the same uid and a new token,
		// to show the server reuses the account instead of adding one.
		int users = server.state().users.size();
		// Earlier toasts are cleared so the wait below cannot pass on the first Weibo sign-in's
		// identical welcome toast.
		ShadowToast.reset();
		SsoHandler.setNextAuthAnswer("5001", "weibo-token-2");
		submit(activity, R.id.fast_login_weibo, "微博5001, 欢迎您登录");
		assertEquals(user.getUser_id(), storedUser().getUser_id());
		assertEquals(users, server.state().users.size());
	}
}
