/*
 * Personal-centre screen: shows the signed-in user's name, mobile and avatar and links to
 * settings, profile, contacts, favourites and two order lists. On create it fetches the user's
 * details from the server, stores them as the only User row and fills the header from that row.
 * Other screens can set the static NEED_REFRESH so the header is rebuilt from storage on the next
 * resume. The screen closes itself on resume when no user is signed in.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.User;
import com.privavex.bean.UserDetail;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MeActivity extends BaseActivity {
    
    /**
     * When true, onResume refills the header from the stored User and resets the flag to false;
     * being static, it is shared by every instance.
     */
    public static boolean NEED_REFRESH = false;
    
    @ViewInject(click = "viewClick", id = R.id.home)
    private View        home;
    
    @ViewInject(click = "viewClick", id = R.id.settingMenu)
    private View        settingMenu;
    
    @ViewInject(click = "viewClick", id = R.id.topLayout)
    private LinearLayout profileLayout;
    
    @ViewInject(id = R.id.avatarIv)
    private ImageView   avatarIv;
    
    @ViewInject(id = R.id.usernameTv)
    private TextView    usernameTv;
    
    @ViewInject(id = R.id.mobileTv)
    private TextView    mobileTv;
    
    @ViewInject(click = "viewClick", id = R.id.contactTv)
    private TextView    contactTv;
    
    @ViewInject(click = "viewClick", id = R.id.favTv)
    private TextView    favTv;
    
    @ViewInject(click = "viewClick", id = R.id.tour_orderTv)
    private TextView    tour_orderTv;

    @ViewInject(click = "viewClick", id = R.id.native_orderTv)
    private TextView    native_orderTv;

    private Context     mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_me);
        // Binds the @ViewInject fields and routes their clicks to viewClick; it must follow
        // setContentView so that the ids exist.
        FinalActivity.initInjectedView(this);
        ((TextView) findViewById(R.id.pageTitleTv)).setText("个人中心");
        init();
    }
    
    private void init() {
        getUserDetail();
        // The extra defaults to -1 when absent, so the prompt to complete the profile appears only
        // when the caller passes 1.
        if(getIntent().getIntExtra("is_first_login", -1) == 1){
        	dialog();
        }
    }
    
    /**
     * The positive button opens ProfileActivity before dismissing; the negative button only
     * dismisses.
     */
    protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您是第一次登录，请完善您的个人信息");
		builder.setTitle("提示");
		builder.setPositiveButton("立即完善",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
	                    intent.setClass(mContext, ProfileActivity.class);
	                    startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("稍候", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
    
    /**
     * Requests details for getUid(). On success the fields are copied into a new User, the uid is
     * saved to preferences, and the User table is dropped and rewritten so that it holds just this
     * row. setUserInfo runs after a success, a server error or a parse exception alike, showing
     * whatever row is stored; on network failure the header is not filled here.
     */
    private void getUserDetail() {
        AjaxParams params = new AjaxParams();
        params.put("userid", getUid() + "");
        fHttp.get(URLStore.USER_DETAIL, params, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }
            
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                final Gson gson = new Gson();
                try {
                    BaseJsonObj<UserDetail> baseObj = gson.fromJson(t, new TypeToken<BaseJsonObj<UserDetail>>() {}.getType());
                    if (baseObj.isSuccess()) {
                        UserDetail userDetail = baseObj.getBodyMap().getSuccess();
                        User user = new User();
                        user.setUser_id(getUid());
                        user.setUser_name(userDetail.getUsername());
                        user.setUser_brithday(userDetail.getBrithday());
                        user.setUser_gender(userDetail.getGender());
                        user.setUser_mobile(userDetail.getMobile());
                        user.setApi_id(userDetail.getApi_id());
                        user.setUser_avatar(userDetail.getAvatar());
                        user.setUser_email(userDetail.getEmail());
                        PreferenceUtil.savePreference(mContext, "uid", user.getUser_id() + "");
                        fDb.dropTable(User.class);
                        fDb.save(user);
                    }
                } catch (Exception e) {
                    
                }
                setUserInfo();
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    
    /**
     * Does nothing when getSignInUser returns null; otherwise the avatar is loaded through fBitmap
     * from the stored URL.
     */
    private void setUserInfo() {
        User user = getSignInUser();
        if (user != null) {
            usernameTv.setText(user.getUser_name());
            mobileTv.setText(user.getUser_mobile());
            fBitmap.display(avatarIv, user.getUser_avatar());
            user.getApi_id();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // finish does not return, so the refresh and the analytics call below still run in this
        // pass.
        if (!PreferenceUtil.isSignIn(this)) {
            finish();
        }
        if (NEED_REFRESH) {
            setUserInfo();
            NEED_REFRESH = false;
        }
        MobclickAgent.onResume(mContext);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
    
    /**
     * Routes the clicks bound in onCreate by view id. Both order entries open OrderListActivity
     * and differ only in PAGE_TYPE: 0 from tour_orderTv and 2 from native_orderTv.
     */
    public void viewClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.settingMenu:
                intent.setClass(mContext, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.topLayout:
                intent.setClass(mContext, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.contactTv:
                intent.setClass(mContext, ContactListActivity.class);
                startActivity(intent);
                break;
            case R.id.favTv:
                intent.setClass(mContext, FavActivity.class);
                startActivity(intent);
                break;
            case R.id.tour_orderTv:
                intent.setClass(mContext, OrderListActivity.class);
                intent.putExtra(OrderListActivity.PAGE_TYPE, 0);
                startActivity(intent);
                break;
            case R.id.native_orderTv:
                intent.setClass(mContext, OrderListActivity.class);
                intent.putExtra(OrderListActivity.PAGE_TYPE, 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
}
