/*
 * Puts SignInFragment into content_frame, reports resume and pause to MobclickAgent for usage
 * statistics, and passes every activity result to the Weibo SsoHandler that SignInFragment keeps.
 * A Weibo authorisation started from the fragment therefore completes through this activity.
 */
package com.privavex.app;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privavex.app.fragment.SignInFragment;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录/注册
 * Hosts the sign-in page, and the sign-up page that SignInFragment adds over it. A sign-in or
 * sign-up ends this activity with result 20000.
 */
public class SignInOrUpActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_or_up);
		// A restored activity gets its fragment back from the saved state, so adding it again
		// would stack a second SignInFragment over the first.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new SignInFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 微博登录: the Weibo sign-in was started for this activity, so its answer comes here
		SsoHandler ssoHandler = SignInFragment.getmSsoHandler();
		// The handler may be null, and then the result is not passed on.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
