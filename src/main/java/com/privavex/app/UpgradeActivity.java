/*
 * Downloads a new app package and hands it to the system installer. onCreate first checks for a
 * network and for mounted external storage. It then either starts the download at once (is_now
 * extra) or asks the user first, and in both cases cancels notification 100001. The download
 * runnable runs on a worker thread, reads the URL saved under the new_version_url preference, and
 * writes the stream to privavex.apk in the external cache directory. It reports back through
 * handler, which on the main thread either shows a failure dialog or calls setup to launch the
 * install. Handler message codes double as dialog ids.
 */
package com.privavex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpgradeActivity extends Activity {

	/**
	 * Used both as a handler message code and as a showDialog id.
	 */
	protected static final int DOWNLOADFAIL = 1;
	protected static final int SDCARDUNABLE = 2;
	/**
	 * Name under the external cache directory; download writes it and setup reads it, so both
	 * paths must agree.
	 */
	String filename = "privavex.apk";
	Context mContext;
	/**
	 * Created by updateInProgress and dismissed either by setup or by the DOWNLOADFAIL message.
	 */
	ProgressDialog downloadDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (!Utils.isNetworkAvailable(this)) {
			Message msg = new Message();
			// With no network, message 100000 makes the handler call showDialog(100000), which
			// shows a toast and finishes the activity.
			msg.what = 100000;
			handler.sendMessage(msg);
		} else {
			if (avaiableMedia()) {
				boolean is_now = getIntent().getBooleanExtra("is_now", false);
				if (is_now) {
					updateInProgress();
					new Thread(download).start();
				} else {
					upgrade();
				}
				NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mn.cancel(100001);
			} else {
				showDialog(SDCARDUNABLE);
			}

		}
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

	/**
	 * Indeterminate and not cancelable, so the user cannot back out while the worker thread is
	 * writing the file.
	 */
	private void updateInProgress() {
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setTitle("提示");
		downloadDialog.setMessage("正在进行软件升级,请稍候");
		downloadDialog.setIndeterminate(true);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
	}

	Runnable download = new Runnable() {

		@Override
		public void run() {

			// With an empty or missing URL nothing is downloaded and no message is sent.
			String path = PreferenceUtil.getPreference(getApplicationContext(), "new_version_url");

			if (!TextUtils.isEmpty(path)) {

				InputStream is = Utils.getImageIcon(mContext, path);
				String savePath = getExternalCacheDir().getAbsolutePath();
				try {
					File saveDir = new File(savePath);
					if (!saveDir.exists()) {
						saveDir.mkdir();
					}

					// Any earlier file is deleted so the new package is never mixed with old
					// bytes.
					File file = new File(savePath + "/" + filename);
					if (file.exists())
						file.delete();
					OutputStream os = new FileOutputStream(file);
					int byteread = 0;
					byte[] buffer = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1; a 2500-byte stream takes
					// reads of 1024, 1024 and 452 bytes, then ends.
					byteread = is.read(buffer);
					while (byteread != -1) {
						os.write(buffer, 0, byteread);
						byteread = is.read(buffer);
					}
					os.flush();
					os.close();
					is.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOADFAIL);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOADFAIL);
					return;
				}

				// Success code 100002 makes the handler call setup on the main thread.
				Message message = new Message();
				message.what = 100002;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Built during construction on the main thread, so it uses that thread's looper and can touch
	 * dialogs for messages sent from the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 100000:
				showDialog(100000);
				break;
			case DOWNLOADFAIL:
				downloadDialog.dismiss();
				showDialog(DOWNLOADFAIL);
				break;
			case 100002:
				setup();
				break;
			}
		}
	};

	/**
	 * SD卡是否可用*
	 */
	public boolean avaiableMedia() {
		// True only for MEDIA_MOUNTED; read-only or removed storage counts as unavailable.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Also reached from the retry button of the download-failure dialog, which starts a fresh
	 * download after confirmation.
	 */
	public void upgrade() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("软件有最新版本，是否立即更新");
		builder.setTitle("提示");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateInProgress();
				new Thread(download).start();
			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpgradeActivity.this.finish();
			}
		});
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Only DOWNLOADFAIL builds a real dialog; ids 100000 and SDCARDUNABLE just show a toast,
		// finish, and return the superclass result.
		switch (id) {
		case DOWNLOADFAIL: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					upgrade();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpgradeActivity.this.finish();
				}
			});
			builder.setMessage("下载失败");
			return builder.create();
		}
		case 100000: {
			Utils.toast(this, "网络不可用，请检查您的网络");
			finish();
			break;
		}
		case SDCARDUNABLE: {
			Utils.toast(this, "SD卡不可用，不能下载更新");
			finish();
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The install intent opens the saved file with the package-archive MIME type so the system
	 * installer takes it, then this activity finishes.
	 */
	public void setup() {
		if (downloadDialog != null) {
			if (downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String savePath = getExternalCacheDir().getAbsolutePath();
		String apkFile = savePath + "/" + filename;
		intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
		startActivity(intent);
		this.finish();
	}

}
