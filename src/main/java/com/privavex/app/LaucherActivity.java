/*
 * Shows a full-screen splash and, after a chain of startup requests, moves the user to the guide,
 * the city picker or the home screen. onCreate shows any cached splash image at once, then init
 * starts getTopic, getHomeTour, getStartCity and checkSplashImage in turn. Each step starts the
 * next on both success and failure, so one failing request never stalls the chain. Every
 * displayCover call re-arms the single delayed redirect, so the delay counts from the last call.
 * The splash image is cached in the app cache dir under a name taken from its URL's hashCode, and
 * the "splash_url" preference records which URL is cached.
 */
package com.privavex.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.City;
import com.privavex.bean.HomeCarousel;
import com.privavex.bean.Region;
import com.privavex.bean.Splash;
import com.privavex.bean.Topic;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.StartCityResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.view.city.CityAcitivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LaucherActivity extends BaseActivity {

	@ViewInject(id = R.id.new_splash)
	private ImageView new_splash;

	@ViewInject(id = R.id.splash_img)
	private RelativeLayout splash_img;

	/**
	 * Set by loadSplash; the is_show branch of checkSplashImage reuses it to locate the cached
	 * file.
	 */
	private File cacheDir;
	private File splashFile;
	private Handler handler = new Handler();

	Context mContext;

	/**
	 * URL of the splash image cached on disk, read once at start; DownloadImageAsync updates only
	 * the stored preference, so this value holds for the whole launch.
	 */
	private String mSplashUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_laucher);
		splash_img = (RelativeLayout) this.findViewById(R.id.splash_img);
		new_splash = (ImageView) this.findViewById(R.id.new_splash);
		mContext = this;
		mSplashUrl = PreferenceUtil.getPreference(this, "splash_url");

		// With a cached URL, the stored image is shown straight away and arms a 4000 ms redirect,
		// or 2000 ms with the default background if the file can't be decoded; the later
		// checkSplashImage call replaces that timer.
		if (!TextUtils.isEmpty(mSplashUrl)) {
			mBitmap = loadSplash(mSplashUrl);
			displayCover(mBitmap);
		}

		if (needsShortcut()) {
			addShortcut();
		}

		init();

		MobclickAgent.setDebugMode(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	private Handler mHandler = new Handler();
	// set once the next screen opens or the launcher is destroyed: no later redirect
	private boolean redirected;
	/**
	 * Redirect delays in ms: the short one goes with the default background, the long one with a
	 * downloaded splash image.
	 */
	final long DELAYED_GOTO_DURATION = 2000;
	final long DELAYED_GOTO_DURATION_LONG = 4000;

	/**
	 * Asks the home launcher by broadcast to add an icon that opens this activity as
	 * MAIN/LAUNCHER, with "duplicate" false so it doesn't add a second copy. Storing 1 under
	 * "create_shotcut" makes needsShortcut return false on later starts.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		shortcut.putExtra("duplicate", false);

		ComponentName comp = new ComponentName(this.getPackageName(),
				this.getClass().getName());
		Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		sendBroadcast(shortcut);

		PreferenceUtil.saveIntPreference(this, "create_shotcut", 1);
	}

	/**
	 * Asks the server which splash to show, sending the screen width and height in pixels, and
	 * picks the cover from the reply; a network failure, an unsuccessful reply or a parse
	 * exception all fall back to the default background.
	 */
	private void checkSplashImage() {

		AjaxParams params = new AjaxParams();
		params.put("type", "2");
		params.put("width", Utils.getMobileDisplay(this).widthPixels + "");
		params.put("height", Utils.getMobileDisplay(this).heightPixels + "");

		fHttp.get(URLStore.SPLASH_URL, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				displayCover(null);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				final Gson gson = new Gson();
				try {
					BaseJsonObj<Splash> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<Splash>>() {
							}.getType());

					if (baseObj.isSuccess()) {
						Splash splash = baseObj.getBodyMap().getSuccess();
						String url = splash.getStart_img_url();
						int is_show = splash.getIs_show();
						// Cases in order: no URL or rec_id not above 0 gives the default; is_show
						// 0 drops the cached file and clears the preference; nothing cached yet
						// starts a background download but shows the default this time; the same
						// URL as cached shows the cached image; a new URL starts a download but
						// still shows the old image, so the new one appears only from the next
						// launch, after DownloadImageAsync stores its URL.
						if (TextUtils.isEmpty(url) || !(splash.getRec_id() > 0)) {
							displayCover(null);
						} else if (is_show == 0) {
							// 删除
							String filename = String.valueOf(mSplashUrl
									.hashCode());
							splashFile = new File(cacheDir, filename);
							if (splashFile != null && splashFile.exists()) {
								splashFile.delete();
							}
							PreferenceUtil.savePreference(mContext,
									"splash_url", "");
							displayCover(null);
						} else if (TextUtils.isEmpty(mSplashUrl)) {
							DownloadImageAsync mDownloadImageAsync = new DownloadImageAsync();
							mDownloadImageAsync.execute(url);
							displayCover(null);
						} else if (url.equals(mSplashUrl)) {
							displayCover(loadSplash(mSplashUrl));
						} else if (!url.equals(mSplashUrl)) {
							DownloadImageAsync mDownloadImageAsync = new DownloadImageAsync();
							mDownloadImageAsync.execute(url);
							displayCover(loadSplash(mSplashUrl));
						}
					} else {
						displayCover(null);
					}

				} catch (Exception e) {
					displayCover(null);
				}
			}

		});
	}

	/**
	 * Sets the cover on splash_img and schedules the redirect: a bitmap gives the 4000 ms delay,
	 * while null gives the bundled drawable and 2000 ms.
	 */
	protected void displayCover(Bitmap bitmap) {

		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
			// setBackground exists only from API 16; older versions need setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				splash_img.setBackground(bd);
			} else {
				splash_img.setBackgroundDrawable(bd);
			}
			redirect(DELAYED_GOTO_DURATION_LONG);
		} else {
			splash_img.setBackgroundResource(R.drawable.lanucher);
			redirect(DELAYED_GOTO_DURATION);
		}
	}

	private Bitmap mBitmap = null;

	/**
	 * Decodes the file named by the URL's hashCode in getCacheDir, returning null when
	 * Utils.decodeFile yields null; as a side effect it sets cacheDir and splashFile.
	 */
	protected Bitmap loadSplash(String splashUrl) {
		cacheDir = getCacheDir();
		String filename = String.valueOf(splashUrl.hashCode());
		splashFile = new File(cacheDir, filename);

		Bitmap preview_bitmap = Utils.decodeFile(splashFile);
		if (preview_bitmap == null) {
			return null;
		}

		return preview_bitmap;
	}

	/**
	 * True only when the stored "create_shotcut" int equals -1; addShortcut writes 1, so the
	 * shortcut is requested once.
	 */
	private boolean needsShortcut() {
		return PreferenceUtil.getIntProference(this, "create_shotcut") == -1;
	}

	private void init() {
		getTopic();

	}

	/**
	 * First link of the startup chain: on success the Topic table is dropped and refilled with the
	 * returned list, and a server error is shown as a toast. Parse exceptions are swallowed, and
	 * getHomeTour runs next in every case.
	 */
	private void getTopic() {
		fHttp.get(URLStore.TOPIC_GET_ALL, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				final Gson gson = new Gson();
				try {
					BaseJsonObj<ArrayList<Topic>> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<ArrayList<Topic>>>() {
							}.getType());

					if (baseObj.isSuccess()) {
						fDb.dropTable(Topic.class);
						for (int i = 0; i < baseObj.getBodyMap().getSuccess()
								.size(); i++) {
							fDb.save(baseObj.getBodyMap().getSuccess().get(i));
						}

					} else {
						Utils.toast(
								mContext,
								baseObj.getBodyMap().getErro() + "");
					}
				} catch (Exception e) {
				}
				getHomeTour();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				getHomeTour();
			}
		});
	}

	/**
	 * Same pattern for the home carousel items; getStartCity follows on success, error or failure.
	 */
	private void getHomeTour() {
		fHttp.get(URLStore.HOME_CAROUSEL, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				final Gson gson = new Gson();
				try {
					BaseJsonObj<ArrayList<HomeCarousel>> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<ArrayList<HomeCarousel>>>() {
							}.getType());

					if (baseObj.isSuccess()) {
						fDb.dropTable(HomeCarousel.class);
						for (int i = 0; i < baseObj.getBodyMap().getSuccess()
								.size(); i++) {
							fDb.save(baseObj.getBodyMap().getSuccess().get(i));
						}

					} else {
						Utils.toast(
								mContext,
								baseObj.getBodyMap().getErro() + "");
					}
				} catch (Exception e) {
				}
				getStartCity();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				getStartCity();
			}
		});
	}

	// city table
	private void getStartCity() {
		// Replaces every City row with the cities of all returned regions, tagging each with its
		// region's name via setIndexName. For example, a region "A" with cities x and y gives two
		// rows indexed "A". This is the last data step; checkSplashImage runs after it and ends in
		// displayCover and so the redirect.
		fHttp.get(URLStore.START_CITY, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				final Gson gson = new Gson();
				try {
					BaseJsonObj<StartCityResponse> baseObj = gson.fromJson(t,
							new TypeToken<BaseJsonObj<StartCityResponse>>() {
							}.getType());

					if (baseObj.isSuccess()) {
						fDb.deleteAll(City.class);
						Region region;
						for (int i = 0; i < baseObj.getBodyMap().getSuccess()
								.getRegionlist().size(); i++) {

							region = baseObj.getBodyMap().getSuccess()
									.getRegionlist().get(i);
							for (int j = 0; j < region.getSS().size(); j++) {
								City startCity = region.getSS().get(j);
								startCity.setIndexName(region.getName());
								fDb.save(startCity);
							}
						}
					} else {
						Utils.toast(
								mContext,
								baseObj.getBodyMap().getErro() + "");
					}
				} catch (Exception e) {

				}

				checkSplashImage();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				checkSplashImage();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Schedules the one navigation after delayMillis. Clearing pending callbacks first means only
	 * the latest call fires: the timer armed in onCreate is replaced by the one armed when
	 * checkSplashImage finishes. Once redirected is set, further calls do nothing.
	 */
	private void redirect(long delayMillis) {
		if (redirected) {
			return;
		}
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Set before navigating so that no later displayCover can open a second screen.
				redirected = true;
				Intent intent;
				int navigationSeen = PreferenceUtil.getIntProference(mContext,
						"navigation");
				// A navigation preference of 1 leads to the start-city check; any other value
				// opens NavigationActivity and finishes.
				if (navigationSeen == 1) {
					// CITY START

					intent = new Intent();

					String startCityCode = PreferenceUtil.getPreference(
							mContext, "startCityCode");
					String startCityName = PreferenceUtil.getPreference(
							mContext, "startCityName");
					// Without both a stored start city code and name, the city picker opens for
					// result 100001 and this activity stays alive to receive it in
					// onActivityResult.
					if (TextUtils.isEmpty(startCityCode)
							|| TextUtils.isEmpty(startCityName)) {
						intent.setClass(LaucherActivity.this,
								CityAcitivity.class);
						startActivityForResult(intent, 100001);
					} else {
						intent.setClass(LaucherActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}

				} else {
					// NAVIGATION
					intent = new Intent(mContext, NavigationActivity.class);
					startActivity(intent);
					finish();
				}
			}

		}, delayMillis);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a pending redirect from opening a screen after the activity is gone.
		redirected = true;
		mHandler.removeCallbacksAndMessages(null);
		// Only the bitmap loaded in onCreate is kept in mBitmap; covers set by checkSplashImage
		// are not recycled here.
		if (mBitmap != null) {
			mBitmap.recycle();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On RESULT_OK, saves the picked city's code and name from the result extras, then opens
		// home and finishes; any other result leaves the launcher on screen with no redirect
		// pending.
		case 100001:
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				PreferenceUtil.savePreference(mContext,
						"startCityCode",
						bundle.getString("cityCode"));
				PreferenceUtil.savePreference(mContext,
						"startCityName",
						bundle.getString("cityName"));

				Intent intent = new Intent();
				intent.setClass(LaucherActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Downloads a new splash image on a background thread into the cache file named by the new
	 * URL's hashCode, then decodes it to confirm it is readable. On success, onPostExecute deletes
	 * the previously cached URL's file and stores the new URL under "splash_url", so the next
	 * launch shows it.
	 */
	private class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
		File cacheDir;
		File imageFile;
		private String mNewSplashUrl;

		public DownloadImageAsync() {
			cacheDir = mContext.getCacheDir();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			InputStream is = null;

			try {
				mNewSplashUrl = params[0];

				cacheDir = getCacheDir();
				String filename = String.valueOf(mNewSplashUrl.hashCode());
				imageFile = new File(cacheDir, filename);

				is = Utils.getImageIcon(mContext, mNewSplashUrl);

				OutputStream os = new FileOutputStream(imageFile);

				Utils.copyStream(is, os);
				os.close();
				is.close();
				bitmap = Utils.decodeFile(imageFile);

			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result, from a failed download, write or decode, leaves the old cached file
			// and preference untouched.
			if (result != null && mContext != null) {

				if (!TextUtils.isEmpty(mSplashUrl)) {
					String filename = String.valueOf(mSplashUrl.hashCode());
					imageFile = new File(cacheDir, filename);
					if (imageFile != null && imageFile.exists()) {
						imageFile.delete();
					}
				}
				PreferenceUtil.savePreference(mContext, "splash_url",
						mNewSplashUrl);
			}

		}
	}
}
