/*
 * Builds the app's home screen. onCreate inflates the layout, creates the shared Tencent instance,
 * binds the annotated views, fills the topic strip and the carousel from the local database, then
 * asks the server whether a newer build exists. The start city shown in the header is kept in
 * preferences: onResume reloads it, and onActivityResult rewrites it when the city picker returns
 * with request code 100001. The update check either posts a notification or raises a blocking
 * dialog, and a forced update sets forceUpdate so every later resume reopens that dialog. Back
 * presses go through a two-press exit guarded by isExit and a delayed Handler message.
 */
package com.privavex.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.app.adapter.RecyclingPagerAdapter;
import com.privavex.bean.HomeCarousel;
import com.privavex.bean.Topic;
import com.privavex.bean.Update;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.view.city.CityAcitivity;
import com.privavex.widget.TopicView;
import com.privavex.widget.autoscrollviewpager.AutoScrollViewPager;
import com.privavex.widget.autoscrollviewpager.CirclePageIndicator;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Database, image and HTTP work goes through the inherited fDb, fBitmap and fHttp members.
 */
public class HomeActivity extends BaseActivity {
    @ViewInject(id = R.id.topicLayout)
    private LinearLayout topicLayout;
    /**
     * The click attribute names viewClick, as on the other clickable views below, so renaming that
     * method breaks these bindings.
     */
    @ViewInject(click = "viewClick", id = R.id.startCityTv)
    private TextView startCityTv;

    @ViewInject(id = R.id.viewPager)
    private AutoScrollViewPager viewPager;
    @ViewInject(id = R.id.indicator)
    private CirclePageIndicator mIndicator;


    @ViewInject(click = "viewClick", id = R.id.userMenu)
    private View userMenu;

    @ViewInject(click = "viewClick", id = R.id.domesticLayout)
    private View domesticLayout;
    @ViewInject(click = "viewClick", id = R.id.nativeLayout)
    private View nativeLayout;
    @ViewInject(click = "viewClick", id = R.id.abroadLayout)
    private View abroadLayout;
    /**
     * Static, and replaced on every onCreate, so getQQAuth hands out the client from the most
     * recent HomeActivity.
     */
    private static Tencent mTencent;

    private Context mContext;
    /**
     * Set only when the update response has force_update equal to 1; once true, every onResume
     * reopens the upgrade dialog, and nothing here resets it.
     */
    private boolean forceUpdate = false;
    /**
     * Raised once per posted update notification and shown as its number, so repeated notices in
     * one activity life read 1, 2 and so on.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_home);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Must run after setContentView because the injected ids are looked up in the inflated
        // layout; init() below relies on the fields it fills.
        FinalActivity.initInjectedView(this);
        init();
        // 检查版本更新
        checkNewVersion();
    }

    /**
     * Lets other screens reuse the QQ client; it returns null until a HomeActivity has run
     * onCreate.
     */
    public static Tencent getQQAuth() {
        return mTencent;
    }

    /**
     * 初始化布局
     */
    @SuppressWarnings("unchecked")
    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // One TopicView per stored topic is added in the order findAll returns them; an empty
        // table leaves the strip empty.
        ArrayList<Topic> topics = (ArrayList<Topic>) fDb.findAll(Topic.class);
        int i = 0;
        for (; i < topics.size(); i++) {
            // Inflated without attaching, so the single addView at the end of the loop is what
            // places it in the strip.
            TopicView topciView = (TopicView) layoutInflater.inflate(R.layout.topic_item, topicLayout, false);
            topciView.setTopic(topics.get(i), fBitmap);
            // The listener reads the id back from the tag with parseInt instead of capturing the
            // loop index, which is not effectively final, so the tag must print as an integer.
            topciView.setTag(topics.get(i).getFinalId());
            topciView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TopicActivity.class);
                    intent.putExtra(TopicActivity.TOPIC_FINAL_ID, Integer.parseInt(view.getTag().toString()));
                    startActivity(intent);
                }
            });
            topicLayout.addView(topciView);
        }
        ArrayList<HomeCarousel> homeCarousels = (ArrayList<HomeCarousel>) fDb.findAll(HomeCarousel.class);
        // With the infinite loop off, getCount is the list size and positions map straight to list
        // indexes.
        viewPager.setAdapter(new HomeCarouselPagerAdapter(mContext, homeCarousels, fBitmap).setInfiniteLoop(false));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setInterval(2000);
        viewPager.startAutoScroll();
        viewPager.setCurrentItem(0);
        mIndicator.setViewPager(viewPager);
    }

    /**
     * Runs on every onResume, so the header always shows the saved start city, including after
     * returning from the picker.
     */
    private void initCity() {
        String city = PreferenceUtil.getPreference(mContext, "locationCity");
        if (TextUtils.isEmpty(city)) {

        }
        city = PreferenceUtil.getPreference(mContext, "startCityName");
        // With no saved name, a default name and its code "25" are stored together so the name and
        // code keys never disagree.
        if (TextUtils.isEmpty(city)) {
            city = "上海";
            PreferenceUtil.savePreference(mContext, "startCityName", "上海");
            PreferenceUtil.savePreference(mContext, "startCityCode", "25");
        }
        // A saved name of "北京" is shown as "北京出发".
        startCityTv.setText(city + "出发");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code viewClick uses to launch CityAcitivity.
            case 100001:
                // Only an OK result carries the cityCode and cityName extras; a cancelled picker
                // leaves the previous city in place.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    PreferenceUtil.savePreference(mContext, "startCityCode", bundle.getString("cityCode"));
                    PreferenceUtil.savePreference(mContext, "startCityName", bundle.getString("cityName"));
                    // The onResume that follows the result calls initCity, which reads back the
                    // same name just saved.
                    startCityTv.setText(bundle.getString("cityName") + "出发");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCity();

        MobclickAgent.onResume(mContext);
        if (forceUpdate) {
            upgrade();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    /**
     * A single handler for every injected click, dispatching on the view id and reusing one
     * Intent.
     */
    public void viewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.startCityTv:
                startActivityForResult(new Intent(mContext, CityAcitivity.class), 100001);
            break;
            case R.id.userMenu:
                // Without a signed-in user, the sign-in screen opens with login_page 1; otherwise
                // the user's own page opens.
                if (getSignInUser() == null) {
                    intent.putExtra("login_page", 1);
                    intent.setClass(mContext, SignInOrUpActivity.class);
                } else {
                    intent.setClass(mContext, MeActivity.class);
                }
                startActivity(intent);
            break;

            case R.id.domesticLayout:
                intent.setClass(mContext, DomesticActivity.class);
                startActivity(intent);
            break;
            case R.id.abroadLayout:
                intent.setClass(mContext, AbroadSearchActivity.class);
                startActivity(intent);
            break;
            case R.id.nativeLayout:
                intent.setClass(mContext, NativeActivity.class);
                startActivity(intent);
            break;
            default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        System.exit(0);
    }

    /** * 检查版本更新 */
    private void checkNewVersion() {
        // Both stay at their defaults if the package lookup fails, and the check below then skips
        // the request.
        String version_name = null;
        long version_code = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version_name = pi.versionName;
            version_code = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (!TextUtils.isEmpty(version_name) && version_code != 0) {
            AjaxParams params = new AjaxParams();
            // The installed versionCode is sent, leaving the server to decide whether a newer
            // build exists.
            params.put("type", "2");
            params.put("code", version_code + "");
            fHttp.get(URLStore.UPDATE_VERSION, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Gson gson = new Gson();
                    // Any parse or access error, such as malformed JSON or a missing body, is
                    // swallowed, so a bad response just means no prompt.
                    try {
                        BaseJsonObj<Update> baseObj =

                        gson.fromJson(t, new TypeToken<BaseJsonObj<Update>>() {

                        }.getType());
                        if (baseObj.isSuccess()) {
                            Update update = baseObj.getBodyMap().getSuccess();
                            // Only a non-empty version_file triggers anything; it is saved under
                            // new_version_url before either the dialog or the notification
                            // follows.
                            if (!TextUtils.isEmpty(update.getVersion_file())) {
                                PreferenceUtil.savePreference(mContext, "new_version_url",
                                                update.getVersion_file());
                                // A force_update of 1 blocks the user with the dialog and arms
                                // forceUpdate; any other value only posts a notification.
                                if (update.getForce_update() == 1) {
                                    upgrade();
                                    forceUpdate = true;
                                } else {
                                    notifiMe();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    /** 发现新版本,是否需要立即更新 */
    public void upgrade() {
        // The dialog is not cancelable, so back cannot dismiss it; the user must either update or
        // let the negative button finish this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("软件有更新，您必须升级后才可以使用");
        builder.setTitle("提示");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(HomeActivity.this, UpgradeActivity.class);
                // is_now true marks a launch from this dialog; the notification path starts
                // UpgradeActivity without this extra.
                intent.putExtra("is_now", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /** 后台更新通知栏 */
    protected void notifiMe() {
        long when = System.currentTimeMillis();
        Notification notification =
                        new Notification(R.drawable.ic_launcher, "发现示例旅行有新版本,请更新", when);
        Context context = getApplicationContext();
        CharSequence contentTitle = "发现示例旅行有新版本,请更新";
        CharSequence contentText = null;
        Intent upgradeintent = new Intent(this,UpgradeActivity.class);
        // Tapping the notification opens UpgradeActivity through this PendingIntent using request
        // code 0 and no flags.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 0, upgradeintent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText, launchIntent);
        NotificationManager m =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification.number = ++count;
        // A fixed id of 100001 means a later notice replaces the earlier one instead of stacking;
        // it is separate from the activity request code with the same value.
        m.notify(100001, notification);
    }

    boolean isExit;
    /**
     * Created with the field initializers, so its delayed message is handled on the thread that
     * built the activity.
     */
    Handler mExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /** 显示退出提示 */
    public void exit() {
        // The first press sets isExit and schedules a reset after 2000 ms. For example, a second
        // press at 1500 ms goes home and ends the process, while one at 2500 ms just shows the
        // toast again.
        if (!isExit) {
            isExit = true;
            Utils.toast(getApplicationContext(), "再按一次退出程序");
            mExitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // super.onKeyDown is skipped for back, so the default finish never runs and exit()
            // alone decides what happens.
            return false;
        } else {// 不是按下的返回键
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 首页广告栏
     *
     */
    class HomeCarouselPagerAdapter extends RecyclingPagerAdapter {

        private Context context;
        private ArrayList<HomeCarousel> homeCarousels;
        /**
         * Captured once as the modulus for getPosition, so infinite mode needs a non-empty list;
         * changes to the list after construction are not reflected here.
         */
        private int size;
        private FinalBitmap finalBitmap;
        private boolean isInfiniteLoop;

        public HomeCarouselPagerAdapter(Context context, ArrayList<HomeCarousel> homeCarousels, FinalBitmap finalBitmap) {
            this.context = context;
            this.homeCarousels = homeCarousels;
            this.size = homeCarousels.size();
            this.finalBitmap = finalBitmap;
            isInfiniteLoop = false;
        }

        /**
         * In infinite mode the pager sees Integer.MAX_VALUE pages, which getPosition folds back
         * onto the real list.
         */
        @Override
        public int getCount() {
            // Infinite loop
            return isInfiniteLoop ? Integer.MAX_VALUE : homeCarousels.size();
        }

        /**
         * get really position
         *
         * @param position
         * @return
         */
        private int getPosition(int position) {
            // With three banners, page 7 maps to index 1 in infinite mode and stays 7 otherwise.
            return isInfiniteLoop ? position % size : position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.banner_veiw, container, false);
            TextView textView = (TextView) view.findViewById(R.id.bannerName);
            textView.setText(homeCarousels.get(getPosition(position)).getItemname());
            String startCityName = homeCarousels.get(getPosition(position)).getRegion_name();
            // The region row stays hidden unless region_name is non-empty, and its text comes from
            // the start_city format string.
            if (!TextUtils.isEmpty(startCityName)) {
                LinearLayout start_city_layout = (LinearLayout) view.findViewById(R.id.start_city_layout);
                start_city_layout.setVisibility(View.VISIBLE);
                TextView start_city_tv = (TextView) view.findViewById(R.id.start_city);
                start_city_tv.setText(String.format(getResources().getString(R.string.start_city), startCityName));
            }

            startCityName = homeCarousels.get(getPosition(position)).getRegion_name();
            finalBitmap.display((ImageView) view.findViewById(R.id.bannerImage),
                            homeCarousels.get(getPosition(position)).getItemimage());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // position is captured as final, so the banner item is looked up again when
                    // the click happens.
                    Intent intent ;
                    // 类型 4 打开当地详情，其余打开线路详情
                    if (4 == homeCarousels.get(getPosition(position)).getItemtype()) {
                        intent = new Intent(mContext, NativeDetailActivity.class);
                        intent.putExtra("NATIVE_ID", homeCarousels.get(getPosition(position)).getItemid());
                    } else {
                        intent = new Intent(mContext, TourDetailActivity.class);
                        // Native items use the literal key NATIVE_ID, while tours use
                        // TourDetailActivity's TOUR_ID constant.
                        intent.putExtra(TourDetailActivity.TOUR_ID, homeCarousels.get(getPosition(position)).getItemid());
                    }
                    startActivity(intent);
                }
            });
            return view;
        }

        public boolean isInfiniteLoop() {
            return isInfiniteLoop;
        }

        /**
         * Returns the adapter itself so init can chain the call inside setAdapter.
         */
        public HomeCarouselPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return HomeCarouselPagerAdapter.this;
        }

    }
    /**
     * Registered on the carousel in init; none of its callbacks act on scrolling or page
     * selection.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /** * 滚动状态改变时调用 */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        /** * 当前页面被滑动时调用 */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /** * 当新的页面被选中时调用 */
        @Override
        public void onPageSelected(int arg0) {

        }
    }
}
