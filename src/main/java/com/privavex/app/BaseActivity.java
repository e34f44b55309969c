/*
 * Base screen that creates the afinal HTTP, bitmap and database helpers in onCreate, so subclasses
 * can use them once super.onCreate has run. It keeps the signed-in user id as text in preferences,
 * where 0 means signed out, sets the shared title view, and returns the first stored User.
 */
package com.privavex.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.privavex.bean.User;
import com.privavex.util.PreferenceUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;

public class BaseActivity extends SherlockActivity {

	protected FinalHttp fHttp;

	protected FinalDb fDb;

	protected FinalBitmap fBitmap;

	protected Context mContext;

	@ViewInject(id = R.id.home, click = "viewClick")
	protected View home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fHttp = new FinalHttp();
		fBitmap = FinalBitmap.create(this);
		fDb = FinalDb.create(this);
		mContext = this;
	}

	protected void saveUid(int uid) {
		PreferenceUtil.savePreference(mContext, "uid", uid + "");
	}

	/**
	 * With nothing stored this returns 0; after saveUid(42) the stored "42" parses back to 42.
	 */
	protected int getUid() {
		return TextUtils.isEmpty(PreferenceUtil.getPreference(mContext, "uid")) ? 0
				: Integer.parseInt(PreferenceUtil
						.getPreference(mContext, "uid"));
	}

	protected void setPageTitle(int resId) {
		((TextView) findViewById(R.id.pageTitleTv)).setText(getString(resId));
	}

	protected void setPageTitle(String pageTitle) {
		((TextView) findViewById(R.id.pageTitleTv)).setText(pageTitle);
	}

	protected User getSignInUser() {
		@SuppressWarnings("unchecked")
		ArrayList<User> users = (ArrayList<User>) fDb.findAll(User.class);

		// Returns the first row, or null when the User table is empty.
		return users.size() > 0 ? users.get(0) : null;
	}
}
