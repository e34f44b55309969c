/*
 * Feedback screen that sends the typed text to URLStore.USER_FEEDBACK with the stored uid, the app
 * version and the SDK level. onCreate sets the layout before initInjectedView binds the fields and
 * routes clicks to viewClick. While a request is pending the button is disabled and relabelled,
 * and every path that does not finish the activity restores it so the user can retry.
 */
package com.privavex.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.User;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.GlobalMethod;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 提交意见
 */
public class SuggestionActivity extends BaseActivity{
    @ViewInject(id = R.id.home,click="viewClick")
    private View home;
    @ViewInject(id = R.id.suggestionEt)
    private EditText suggestionEt;
    @ViewInject(id = R.id.suggestionBtn,click="viewClick")
    private Button suggestionBtn;
    private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_suggestion);
		FinalActivity.initInjectedView(this);
		init();
	}
	
	private void init(){
		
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
    
	public void viewClick(View v){
		switch (v.getId()) {
		case R.id.suggestionBtn:
			submit();
			break;
		case R.id.home:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The text is trimmed before the check, so input of only whitespace counts as empty and
	 * nothing is sent.
	 */
	private void submit(){
		String suggestion=suggestionEt.getText().toString().trim();
		if(TextUtils.isEmpty(suggestion)){
			Utils.toast(mContext, "意见不能为空");
		}else{
			AjaxParams params=new AjaxParams();
			params.put("userid", PreferenceUtil.getPreference(mContext, "uid"));
			params.put("appversion", GlobalMethod.getPackageInfo(mContext).versionName);
			  // The value is the SDK level after an android: prefix; SDK_INT 19 gives android:19.
			  params.put("osversion", "android:" +Build.VERSION.SDK_INT);
			params.put("content", suggestion);
			suggestionBtn.setText("正在提交...");
			// Disabling the button prevents a second submit while this one is pending.
			suggestionBtn.setEnabled(false);
			fHttp.get(URLStore.USER_FEEDBACK, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson=new Gson();
					try {
					// Parsed as BaseJsonObj<User>, though only isSuccess and the error text are
					// used.
					BaseJsonObj<User> baseObj=gson.fromJson(t, new TypeToken<BaseJsonObj<User>>() {}.getType());
					if(baseObj.isSuccess()){
						Utils.toast(mContext, "感谢您为我们提供的宝贵意见");
						finish();
					}else{
						Utils.toast(mContext, baseObj.getBodyMap().getErro()+"");
						suggestionBtn.setText("确定");
						suggestionBtn.setEnabled(true);
					}
				 }catch (Exception e) {
					suggestionBtn.setText("确定");
					suggestionBtn.setEnabled(true);
				 }
			   }
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					suggestionBtn.setText("确定");
					suggestionBtn.setEnabled(true);
				}
				
			});
		}
	}

}
