/*
 * Shows a favourites menu with three entries, opening FavTourActivity, FavAgencyActivity or
 * FavNativeActivity, plus a home button that finishes the screen. All four views reach viewClick
 * through @ViewInject click bindings, and page sessions are reported to Umeng analytics in
 * onResume and onPause.
 */
package com.privavex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FavActivity extends BaseActivity {
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;
	@ViewInject(click = "viewClick", id = R.id.tourTv)
	private TextView tourTv;
	@ViewInject(click = "viewClick", id = R.id.agencyTv)
	private TextView agencyTv;
	@ViewInject(click = "viewClick", id = R.id.nativeTv)
	private TextView nativeTv;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_fav);
		FinalActivity.initInjectedView(this);
		setPageTitle("我的收藏夹");
		init();
	}

	private void init() {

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
		// One Intent serves every branch, with only its target class set per case; the home case
		// finishes without using it.
		Intent myIntent=new Intent();
		switch (v.getId()) {
		case R.id.tourTv:
			myIntent.setClass(mContext, FavTourActivity.class);
			startActivity(myIntent);
			break;
		case R.id.agencyTv:
			myIntent.setClass(mContext, FavAgencyActivity.class);
			startActivity(myIntent);
			break;
		case R.id.nativeTv:
			myIntent.setClass(mContext, FavNativeActivity.class);
			startActivity(myIntent);
			break;
		case R.id.home:
			finish();
			break;
		}
	}

}
