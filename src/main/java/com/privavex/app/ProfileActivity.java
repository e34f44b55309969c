/*
 * Lets the signed-in user edit their profile fields and avatar. onCreate binds the views and fills
 * them from the stored user, and viewClick sends taps to bottom-sheet pickers, the password screen
 * or saveProfile. Saving checks the fields and sends them in a GET request. On a success response
 * it writes them into the shared user object, updates the local database and sets
 * MeActivity.NEED_REFRESH. Avatar changes run gallery or camera → onActivityResult → beginCrop →
 * handleCrop → changeAvatar, which uploads the cropped file; photoUri is kept across recreation so
 * the camera result can still be found.
 */
package com.privavex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privavex.data.URLStore;
import com.privavex.bean.User;
import com.privavex.bean.base.BaseJsonObj;
import com.privavex.response.AvatarResponse;
import com.privavex.util.PreferenceUtil;
import com.privavex.util.Utils;
import com.privavex.widget.MMAlert;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ProfileActivity extends BaseActivity {

	@ViewInject(id = R.id.usernameEt)
	private EditText usernameEt;
	@ViewInject(id = R.id.phoneEt)
	private EditText phoneEt;
	@ViewInject(id = R.id.emailEt)
	private EditText emailEt;
	@ViewInject(click = "viewClick", id = R.id.genderEt)
	private EditText genderEt;
	@ViewInject(id = R.id.changePwdBtn,click="viewClick")
	private Button changePwdBtn;
	@ViewInject(click = "viewClick", id = R.id.home)
	private View home;

	@ViewInject(click = "viewClick", id = R.id.brithdayEt)
	private EditText brithdayEt;

	@ViewInject(click = "viewClick", id = R.id.saveBtn)
	private Button saveBtn;

	@ViewInject(click = "viewClick", id = R.id.avatarIv)
	private ImageView avatarIv;

	/**
	 * Set in setUserInfo; the save and avatar callbacks change it and persist it through
	 * fDb.update.
	 */
	private User user;
	/**
	 * Camera output location chosen in takephoto. The camera result is read through this field,
	 * not through the result intent, so it is saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	private Uri photoUri;

	/**
	 * Request code for the camera intent, matched in onActivityResult next to Crop's own request
	 * codes.
	 */
	public static int TAKE_PHOTO = 4321432;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		// Must run after setContentView so the @ViewInject fields and their viewClick handlers can
		// bind to the inflated views.
		FinalActivity.initInjectedView(this);
		setPageTitle("编辑个人资料");
		init();
		// Brings back the camera output URI when the activity was recreated while the camera app
		// was open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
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


	private void init() {
		setUserInfo();
	}

	private void setUserInfo() {
		user = getSignInUser();
		if (user != null) {
			usernameEt.setText(user.getUser_name());
			phoneEt.setText(user.getUser_mobile());
			fBitmap.display(avatarIv, user.getUser_avatar());
			// Gender code 0 shows as male and any other code as female; saveProfile maps the label
			// back the same way.
			genderEt.setText(user.getUser_gender() == 0 ? "男" : "女");
			brithdayEt.setText(user.getUser_brithday());
			emailEt.setText(user.getUser_email());
			// Either condition alone hides the password-change button: api_id 5, or a positive
			// "other_account" preference.
			if(user.getApi_id()==5){
				changePwdBtn.setVisibility(View.GONE);
			}
			int userType = PreferenceUtil.getIntProference(this, "other_account");
			if(userType>0){
				changePwdBtn.setVisibility(View.GONE);
			}
			
		}

	}

	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			saveProfile();

			break;

		case R.id.home:
			finish();
			break;
		case R.id.avatarIv:
			showSelectAvatarAlert(mContext, "获取方式", null, null);
			break;
		case R.id.genderEt:
			showSelectAlert(mContext,
					"请选择性别", null, null);
			break;
		case R.id.brithdayEt:
			showSelectBrithdayAlert(mContext,
					"请选择出生日期", null, null);
			break;
		case R.id.changePwdBtn:
			startActivity(new Intent(mContext, PwdChangeActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Male and female rows only write the label into genderEt; nothing reaches the server until
	 * saveProfile runs.
	 */
	@SuppressLint("InflateParams")
	private Dialog showSelectAlert(Context context, String title, String exit,
			MMAlert.OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(mContext, R.style.MMTheme_DataSheet);
		dlg.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_gender_layout,
				null);
		layout.findViewById(R.id.maleLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						genderEt.setText("男");
						dlg.dismiss();
					}
				});

		layout.findViewById(R.id.femaleLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						genderEt.setText("女");
						dlg.dismiss();
					}
				});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		// The large minimum width stretches the sheet's content across the dialog window.
		layout.setMinimumWidth(10000);
		// show the dialog as a sheet anchored at the bottom of the screen
		android.view.Window w = dlg.getWindow();
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		return dlg;
	}

	/**
	 * The gallery row goes through Crop.pickImage and returns under Crop.REQUEST_PICK; the camera
	 * row goes through takephoto and returns under TAKE_PHOTO. Both results end in beginCrop.
	 */
	@SuppressLint("InflateParams")
	private Dialog showSelectAvatarAlert(Context context, String title,
			String exit, MMAlert.OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(mContext, R.style.MMTheme_DataSheet);
		dlg.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.alert_dialog_choose_avatar_layout, null);
		layout.findViewById(R.id.galleryLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The cast requires mContext to be an Activity; the pick result comes back
						// through onActivityResult.
						Crop.pickImage((Activity) mContext);
						dlg.dismiss();
					}
				});

		layout.findViewById(R.id.cameraLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						takephoto();
						dlg.dismiss();
					}
				});
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		layout.setMinimumWidth(10000);
		android.view.Window w = dlg.getWindow();
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		return dlg;
	}

	/**
	 * Presets a date picker and, on confirm, writes the chosen date into brithdayEt only;
	 * saveProfile sends it later.
	 */
	@SuppressLint("InflateParams")
	private Dialog showSelectBrithdayAlert(Context context, String title,
			String exit, MMAlert.OnAlertSelectId alertDo) {
		final Dialog dlg = new Dialog(mContext, R.style.MMTheme_DataSheet);
		dlg.setTitle(title);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_brithday_layout,
				null);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.brithday);
		// Parsing is skipped for null or empty values. A stored value that doesn't match
		// Utils.DATA_FORMAT takes the ParseException path and falls back to the default date.
		if (user.getUser_brithday() != null
				&& !TextUtils.isEmpty(user.getUser_brithday())) {
			try {
				Date date = Utils.DATA_FORMAT.parse(user
						.getUser_brithday());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				// Calendar months are zero-based like DatePicker's, so they pass straight through.
				datePicker.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), null);
			} catch (ParseException e1) {
				// Month 0 is January, so the fallback is 1 January 1980.
				datePicker.init(1980, 0, 1, null);
			}
		} else {
			datePicker.init(1980, 0, 1, null);
		}
		layout.findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
		layout.findViewById(R.id.confrimBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// DatePicker months are zero-based, hence +1. Fields are not zero-padded:
						// year 1990, month index 2, day 5 gives "1990-3-5".
						String brithday = datePicker.getYear() + "-"
								+ (datePicker.getMonth() + 1) + "-"
								+ datePicker.getDayOfMonth();
						brithdayEt.setText(brithday);
						dlg.dismiss();
					}
				});
		layout.setMinimumWidth(10000);
		android.view.Window w = dlg.getWindow();
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;

	}

	/**
	 * Checks run in order and only the first failure is shown as a toast: name required; phone
	 * required and must pass Utils.checkMobile; email optional but checked when present. Only when
	 * all pass is a request sent.
	 */
	private void saveProfile() {
		final String username = usernameEt.getText().toString().trim();
		final String gender = genderEt.getText().toString().trim();
		final String brithday = brithdayEt.getText().toString().trim();
		final String phone = phoneEt.getText().toString().trim();
		final String email = emailEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Utils.toast(mContext, "姓名不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			Utils.toast(mContext, "电话号码不能为空");
		} else if (!Utils.checkMobile(phone)) {
			Utils.toast(mContext, "手机号码格式不正确");
		} else if (!TextUtils.isEmpty(email) && !Utils.checkEmail(email)) {
			Utils.toast(mContext, "电子邮件格式不正确");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("userid",getUid()+"");
			params.put("username", username);
			// Gender goes out as 0 for the male label and 1 for anything else.
			params.put("gender", (gender.equals("男") ? 0 : 1) + "");
			params.put("brithday", brithday);
			params.put("mobile", phone);
			params.put("email", email);
			// A GET request, so every field travels as a URL query parameter.
			fHttp.get(URLStore.USER_PROFILE_CHANGE, params,
					new AjaxCallBack<String>() {

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onStart() {
							super.onStart();
							// Disabling the button blocks a second submit while the request runs;
							// every callback path enables it again.
							saveBtn.setText("正在修改...");
							saveBtn.setEnabled(false);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Gson gson = new Gson();
							try {
								BaseJsonObj<Object> baseObj = gson.fromJson(t,
										new TypeToken<BaseJsonObj<Object>>() {
										}.getType());
								// Only a success response updates the in-memory user and the local
								// database. NEED_REFRESH is raised for MeActivity before this
								// screen closes.
								if (baseObj.isSuccess()) {
									Utils.toast(mContext, "修改成功");
									user.setUser_email(email);
									user.setUser_brithday(brithday);
									user.setUser_gender(gender.equals("男") ? 0
											: 1);
									user.setUser_mobile(phone);
									user.setUser_name(username);
									fDb.update(user);
									MeActivity.NEED_REFRESH = true;
									finish();

								} else {

									// A server-side rejection shows the message from the response
									// body and keeps the screen open.
									Utils.toast(ProfileActivity.this, baseObj
											.getBodyMap().getMsg());
									saveBtn.setText("确认修改");
									saveBtn.setEnabled(true);
								}
							} catch (Exception e) {
								// Reached on JSON that doesn't fit BaseJsonObj, or on a rejection
								// without a body map; the generic string resource is shown.
								Log.v("debug----------------", e.getMessage() + "");
								Utils.toast(mContext,
										R.string.use_last_data);
							}
							// Runs on every onSuccess path, including after finish().
							saveBtn.setText("确认修改");
							saveBtn.setEnabled(true);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Utils.toast(mContext,
									R.string.use_last_data);
							saveBtn.setText("确认修改");
							saveBtn.setEnabled(true);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Gallery picks carry the image in the result intent. Camera shots rely on photoUri,
		// because EXTRA_OUTPUT was set. Crop results are routed whatever the resultCode, so cancel
		// and error both reach handleCrop.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			beginCrop(result.getData());
		} else if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
			beginCrop(photoUri);
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, result);
		}
	}

	private void beginCrop(Uri source) {
		// Every crop writes the same cropped.png in the app cache, so each new crop replaces the
		// last.
		Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped.png"));
		// asSquare forces a 1:1 crop; the result returns to onActivityResult under
		// Crop.REQUEST_CROP.
		new Crop(source).output(outputUri).asSquare().start(this);
	}

	/**
	 * A cancelled crop, neither OK nor RESULT_ERROR, changes nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			// The preview updates before the upload has finished.
			avatarIv.setImageURI(Crop.getOutput(result));
			changeAvatar(Crop.getOutput(result));
		} else if (resultCode == Crop.RESULT_ERROR) {
			Utils.toast(this, Crop.getError(result).getMessage());
		}
	}

	private void changeAvatar(Uri uri) {
		AjaxParams params = new AjaxParams();
		params.put("userid", getUid()+"");
		try {
			// The URI is the file URI built in beginCrop, so its path is a local file path.
			File file = new File(uri.getPath());
			Log.v("debug----", file.getName());
			params.put("pic", file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		fHttp.post(URLStore.USER_AVATAR_UPLOAD, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				try {
					AvatarResponse baseObj = gson.fromJson(t,
							new TypeToken<AvatarResponse>() {
							}.getType());
					// Error code 0 means success, and the returned getYu_url value becomes the
					// stored avatar. Any other code is toasted as a bare number.
					if (baseObj.getError() == 0) {
						Utils.toast(mContext, "修改头像成功");
						user.setUser_avatar(baseObj.getYu_url());
						fDb.update(user);
						MeActivity.NEED_REFRESH = true;
					} else {
						Utils.toast(mContext, baseObj.getError() + "");
					}
				} catch (Exception e) {
					Utils.toast(mContext, "修改头像失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "修改头像失败");
			}
		});
	}

	/**
	 * Points the camera app at one fixed file under external storage DCIM/Camera, so each shot
	 * overwrites the last. photoUri is set before the intent starts so onActivityResult can crop
	 * the result.
	 */
	private void takephoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 下面这句指定调用相机拍照后的照片存储的路径
		String imagePath = Environment.getExternalStorageDirectory().toString()
				+ "/DCIM/Camera/1";
		photoUri = Uri.fromFile(new File(imagePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * Reads to end of stream in 1024-byte chunks and returns every byte. It also closes inStream,
	 * so callers can't reuse it. Read errors propagate.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * Returns null for null bytes, otherwise whatever BitmapFactory returns; opts may be null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

}
