/*
 * Base for fragments, giving them afinal HTTP, bitmap and database helpers plus access to the
 * stored user id and stored User. The helpers are only created in onViewCreated, so subclasses
 * must not use fHttp, fBitmap, fDb or getUser before then.
 */
package com.privavex.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.privavex.app.R;
import com.privavex.bean.User;
import com.privavex.util.PreferenceUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;

public class BaseFragment extends SherlockFragment {

	@ViewInject(id = R.id.home, click = "viewClick")
	protected View home;

	protected FinalHttp fHttp;
	protected FinalBitmap fBitmap;
	protected FinalDb fDb;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fHttp = new FinalHttp();
		fBitmap = FinalBitmap.create(getActivity());
		fDb = FinalDb.create(getActivity());
	}

	protected void saveUid(int uid) {
		PreferenceUtil.savePreference(getActivity(), "uid", uid + "");
	}

	/**
	 * A missing or empty uid preference yields 0; saveUid stores the id as a decimal string, so 42
	 * is saved as "42" and read back as 42.
	 */
	protected int getUid() {
		return !TextUtils.isEmpty(PreferenceUtil.getPreference(getActivity(), "uid")) ? Integer.parseInt(PreferenceUtil
				.getPreference(getActivity(), "uid")) : 0;
	}

	protected User getUser() {
		List<User> list = fDb.findAll(User.class);
		// Returns the first User row found, or null when the table is empty.
		return list.size() > 0 ? list.get(0) : null;
	}
}
