/*
 * Settings screen that routes its rows to other screens and signs the current user out. onCreate
 * sets the layout, then FinalActivity.initInjectedView fills every @ViewInject field and binds its
 * clicks to viewClick, which switches on the view id. init makes the quit button visible only when
 * getSignInUser returns a user. Signing out goes through dialog: its confirm handler calls quit to
 * tell the server, then clears the stored tokens, the uid preference and the local User rows
 * before finishing. onResume and onPause pair the MobclickAgent session calls.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.User;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.AccessTokenKeeper;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity{
	/**
	 * The click attribute names the method initInjectedView installs as this view's listener;
	 * every field here shares viewClick.
	 */
	@ViewInject(id = R.id.home, click = "viewClick")
	private View home;

	@ViewInject(id = R.id.aboutTv, click = "viewClick")
	private TextView aboutTv;
	@ViewInject(id = R.id.suggestionTv, click = "viewClick")
	private TextView suggestionTv;
	@ViewInject(id = R.id.updateTv, click = "viewClick")
	private TextView updateTv;
	@ViewInject(id = R.id.clear_cacheTv, click = "viewClick")
	private TextView clear_cacheTv;
	@ViewInject(id = R.id.go_marketTv, click = "viewClick")
	private TextView go_marketTv;
	@ViewInject(id = R.id.quitBtn, click = "viewClick")
	private Button quitBtn;
	 
	 /**
	  * Set to this in onCreate before anything reads it, so inner callbacks can pass the activity
	  * as a Context.
	  */
	 private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_setting);
		// Must follow setContentView, because injection looks the ids up in the inflated layout;
		// until it runs every @ViewInject field is null.
		FinalActivity.initInjectedView(this);
		init();
	}

	/**
	 * There is no else branch, so when no one is signed in the button keeps whatever visibility
	 * the layout gives it.
	 */
	private void init() {
		User user = getSignInUser();
		if(user!=null){
			quitBtn.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each foreground period is reported as one
		// session.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	public void viewClick(View v) {
		// One Intent is shared by all cases; only the about and suggestion rows fill and start it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.home:
			finish();
			break;
		case R.id.aboutTv:
			// If the package lookup throws, version_name stays null and string concatenation
			// appends the text null to the URL.
			String version_name = null;
			try {
				PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(),0);
				version_name = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			intent.putExtra("web_title", "关于我们");
			// The page address is URLStore.ABOUT_US with the version name appended; a versionName
			// of 1.2 gives ABOUT_US followed by 1.2.
			intent.putExtra("web_url", URLStore.ABOUT_US+version_name);
			intent.setClass(mContext, WebActivity.class);
			startActivity(intent);
			break;
		case R.id.suggestionTv:
			intent.setClass(mContext, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.updateTv:
			Utils.toast(mContext, "检查更新");
			break;
		case R.id.clear_cacheTv:
			Utils.toast(mContext, "清除缓冲");
			break;
		case R.id.go_marketTv:
			 // Opens the market details page for the package id written in the URI.
			 Uri uri =Uri.parse("market://details?id=com.privavex.app");
			 Intent marketintent =new Intent(Intent.ACTION_VIEW,uri);
			 startActivity(marketintent);
			break;
		case R.id.quitBtn:
			 dialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation before signing out; cancel only dismisses, so nothing changes unless
	 * the positive button is pressed.
	 */
	protected void dialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage("是否确定退出当前账号？");  
        builder.setTitle("提示");  
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	 // quit only starts an asynchronous request, so the lines below run before the
            	 // server answers and clear local state whatever it replies.
            	 quit();
                 PreferenceUtil.saveIntPreference(mContext, "other_account", -1);
                
                 // Read before fDb.deleteAll removes the User rows, so the name is still available
                 // for the toast.
                 User user=getSignInUser();
                 Utils.toast(SettingActivity.this, user.getUser_name() + ",您已退出登录");
                 // The stored token, the uid preference and the User table are cleared in this
                 // order; quit's success callback repeats the uid and User clearing.
                 AccessTokenKeeper.clear(SettingActivity.this);
                 PreferenceUtil.clearPreference(mContext, "uid");
                 fDb.deleteAll(User.class);
                 dialog.dismiss();
                 finish();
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

	/**
	 * Sends the stored uid to URLStore.USER_OFFLINE and logs out the Tencent session from
	 * HomeActivity.getQQAuth before the request completes. On a success body it clears the uid and
	 * User rows and finishes; on a failure body it toasts the server error. Parse errors are
	 * swallowed and network failures only reach the superclass.
	 */
	private void quit(){
		AjaxParams params=new AjaxParams();
		params.put("userid", PreferenceUtil.getPreference(mContext, "uid"));
		 Tencent mTencent=HomeActivity.getQQAuth();
		 mTencent.logout(getApplicationContext());
		 fHttp.get(URLStore.USER_OFFLINE, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson=new Gson();
				try {
				// The body is parsed as BaseJsonObj<Integer>, but only isSuccess and the error
				// text are read.
				BaseJsonObj<Integer> baseObj=gson.fromJson(t, new TypeToken<BaseJsonObj<Integer>>() {}.getType());
				if(baseObj.isSuccess()){
					//离线成功 清楚本地缓存
					   PreferenceUtil.clearPreference(mContext, "uid");
					   fDb.deleteAll(User.class);
				       finish();
				}else{
					 Utils.toast(mContext, baseObj.getBodyMap().getErro()+"");
				}
				} catch (Exception e) {}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	 }
	
	/**
	 * 新浪微博退出
	 */
	 private class LogOutRequestListener implements RequestListener {
	        /**
	         * Clears the stored Weibo token only when the response JSON has result equal to true,
	         * ignoring case; an empty response, any other value or malformed JSON leaves it in
	         * place.
	         */
	        @Override
	        public void onComplete(String response) {
	            if (!TextUtils.isEmpty(response)) {
	                try {
	                    JSONObject obj = new JSONObject(response);
	                    String value = obj.getString("result");
	                    if ("true".equalsIgnoreCase(value)) {
	                        AccessTokenKeeper.clear(SettingActivity.this);
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {

	        }
	  }
	 
	   private LogOutRequestListener mLogoutListener = new LogOutRequestListener(); 
}
