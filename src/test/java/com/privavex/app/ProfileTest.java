/*
 * Taps through the signed-in user's screens (Me, profile form, avatar, password and settings)
 * under Robolectric and checks both the screens and the user records in server.state(). Most form
 * steps call submit with the toast a press should give, and each step breaks one field at a time
 * so the checks are met in order. signIn uses user 1, whose stored name and password the tests
 * read back to prove a change reached the server.
 */
package com.privavex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;

import com.privavex.bean.User;
import com.privavex.data.URLStore;
import com.privavex.util.GlobalMethod;
import com.privavex.util.PreferenceUtil;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import travelserver.Store;

public class ProfileTest extends AppTestCase {

	/** J24: a first sign-in from Home's user menu opens Me with the prompt; details come from the server; each entry. */
	@Test
	public void meShowsServerDetailsPromptAndEntries() throws Exception {
		// A fresh account is created and signed in by hand rather than with signIn, so this login
		// is the account's first.
		Store.User user = server.state().addUser("小新", "13900001111", "", "pw1");
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.userMenu);
		Activity signIn = follow(home);
		type(signIn, R.id.usernameEt, "13900001111");
		type(signIn, R.id.passwordEt, "pw1");
		click(signIn, R.id.signInBtn);
		// The intent the sign-in screen started is replayed only after the server-side name is
		// changed. The name Me then shows must therefore come from a new request, not from the
		// sign-in answer.
		Intent meIntent = nextStarted(signIn);
		user.user_name = "小新同学";
		MeActivity me = open(MeActivity.class, meIntent);
		waitForText(me, R.id.usernameTv, "小新同学");
		assertEquals("13900001111", text(me, R.id.mobileTv));

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是第一次登录，请完善您的个人信息", shadowOf(prompt).getMessage().toString());
		// Accepting the first-login prompt must take the user to the profile form.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ProfileActivity.class.getName(), nextStarted(me).getComponent().getClassName());

		// ids and screens are parallel arrays: tapping ids[i] must start screens[i]. The last two
		// both start OrderListActivity and differ only in PAGE_TYPE, 0 for tour orders and 2 for
		// guide orders.
		int[] ids = { R.id.settingMenu, R.id.topLayout, R.id.contactTv, R.id.favTv, R.id.tour_orderTv,
				R.id.native_orderTv };
		Class<?>[] screens = { SettingActivity.class, ProfileActivity.class, ContactListActivity.class,
				FavActivity.class, OrderListActivity.class, OrderListActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(me, ids[i]);
			Intent next = nextStarted(me);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i >= 4) {
				assertEquals(i == 4 ? 0 : 2, next.getIntExtra(OrderListActivity.PAGE_TYPE, -1));
			}
		}
	}

	/** J25: gender sheet, birthday picker, the form's messages, save; Me shows the change on return. */
	@Test
	public void profileSaveReachesServerAndMe() throws Exception {
		signIn();
		// Me is kept as a controller so it can be paused and resumed after the save, which makes
		// it show the new name.
		ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
		waitForText(me.get(), R.id.usernameTv, "旅行者");
		click(me.get(), R.id.topLayout);
		Activity profile = follow(me.get());

		click(profile, R.id.genderEt);
		// The female row must write its label into the field; after saving, the server holds
		// gender 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.femaleLayout).performClick();
		assertEquals("女", text(profile, R.id.genderEt));
		click(profile, R.id.brithdayEt);
		Dialog picker = ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) picker.findViewById(R.id.brithday);
		assertEquals(1990, date.getYear());
		// DatePicker months are zero-based, so updateDate(1992, 4, 6) is 6 May. The field shows it
		// without zero padding as 1992-5-6.
		date.updateDate(1992, 4, 6);
		picker.findViewById(R.id.confrimBtn).performClick();
		assertEquals("1992-5-6", text(profile, R.id.brithdayEt));

		// The checks fire in order: empty name, empty phone, phone format, email format. Each
		// earlier field is corrected before the next one is broken, so each press expects one
		// message. The ten-digit 1380013800 is the bad phone.
		type(profile, R.id.usernameEt, "");
		submit(profile, R.id.saveBtn, "姓名不能为空");
		type(profile, R.id.usernameEt, "旅行家");
		type(profile, R.id.phoneEt, "");
		submit(profile, R.id.saveBtn, "电话号码不能为空");
		type(profile, R.id.phoneEt, "1380013800");
		submit(profile, R.id.saveBtn, "手机号码格式不正确");
		type(profile, R.id.phoneEt, MOBILE);
		type(profile, R.id.emailEt, "traveler@");
		submit(profile, R.id.saveBtn, "电子邮件格式不正确");
		type(profile, R.id.emailEt, "t@travel.example");
		submit(profile, R.id.saveBtn, "修改成功");
		// Only a successful save finishes the form; the checks below read what the server stored
		// for user 1.
		assertTrue(profile.isFinishing());
		Store.User user = server.state().user(1);
		assertEquals("旅行家", user.user_name);
		assertEquals(1, user.gender);
		assertEquals("1992-5-6", user.brithday);

		me.pause().resume();
		assertEquals("旅行家", text(me.get(), R.id.usernameTv));
	}

	/**
	 * J26: the camera's and the gallery's pictures go to the crop screen; the cropped one is uploaded and kept.
	 * Native graphics: the screen decodes the cropped file (ImageView.setImageURI).
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarIsCroppedAndUploaded() throws Exception {
		signIn();
		ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity profile = controller.get();
		click(profile, R.id.avatarIv);
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraLayout).performClick();
		Intent camera = nextStarted(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		profile = controller.recreate().get(); // the system recreates the screen while the camera is open
		// The camera result arrives on the recreated screen with null data. The crop request must
		// still carry the EXTRA_OUTPUT URI given to the camera, so that URI has to survive the
		// recreation.
		profile.onActivityResult(ProfileActivity.TAKE_PHOTO, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nextStarted(profile).getData());

		click(profile, R.id.avatarIv);
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryLayout).performClick();
		Intent pick = nextStarted(profile);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery's answer carries the chosen picture's URI as data, and the crop screen must
		// receive that URI unchanged.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted(profile);
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(picked, crop.getData());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A real 8×8 PNG is written where the crop screen was told to save, because the profile
		// screen decodes that file before uploading. The same bytes must then arrive on the
		// server.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		Files.write(new File(output.getPath()).toPath(), png.toByteArray());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

		waitForToast("修改头像成功");
		// The first avatar the server kept is taken as the upload and compared byte for byte.
		Store.Avatar kept = server.state().avatars.values().iterator().next();
		assertArrayEquals(png.toByteArray(), kept.bytes);
		String url = server.state().user(1).avatar;
		// The user's avatar URL ends with the kept file's name, and the same URL must also be in
		// the locally stored user.
		assertTrue(url.endsWith("/avatar/" + kept.name));
		assertEquals(url, storedUser().getUser_avatar());
	}

	/** J27: empty fields, mismatch, the server's message for a wrong old password, then a kept change. */
	@Test
	public void passwordChange() throws Exception {
		signIn();
		ProfileActivity profile = open(ProfileActivity.class);
		click(profile, R.id.changePwdBtn);
		Activity pwd = follow(profile);
		// With nothing typed, the old-password check is the first to fire.
		submit(pwd, R.id.saveBtn, "旧密码不能为空");
		type(pwd, R.id.oldPwdEt, "000000");
		type(pwd, R.id.passwordEt, "654321");
		// The confirmation lacks the last digit, so the mismatch message comes before any request
		// is made.
		type(pwd, R.id.passwordConfirmEt, "65432");
		submit(pwd, R.id.saveBtn, "两次密码不一致");
		type(pwd, R.id.passwordConfirmEt, "654321");
		// With matching new passwords the wrong old one reaches the server. Its message is shown
		// and the stored password stays unchanged.
		submit(pwd, R.id.saveBtn, "旧密码不正确");
		assertEquals(PASSWORD, server.state().user(1).password);
		type(pwd, R.id.oldPwdEt, PASSWORD);
		submit(pwd, R.id.saveBtn, "密码修改成功");
		assertEquals("654321", server.state().user(1).password);
		assertEquals("", server.lastQuery("user/modifyuserpasswordbyuserid.do"));
	}

	/** J28: about, suggestion, the hints, the market link, and sign out after the dialog. */
	@Test
	public void settings() throws Exception {
		signIn();
		HomeActivity home = open(HomeActivity.class);
		click(home, R.id.userMenu);
		Activity me = follow(home);
		click(me, R.id.settingMenu);
		Activity setting = follow(me);

		click(setting, R.id.aboutTv);
		Intent about = nextStarted(setting);
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		// The about page's URL is ABOUT_US with the installed version name appended.
		assertEquals(URLStore.ABOUT_US + GlobalMethod.getPackageInfo(setting).versionName,
				about.getStringExtra("web_url"));

		click(setting, R.id.suggestionTv);
		Activity suggestion = follow(setting);
		submit(suggestion, R.id.suggestionBtn, "意见不能为空");
		type(suggestion, R.id.suggestionEt, "希望多些海岛线路");
		// A status-0 answer carrying erro 7 must be shown as the toast "7". The button must come
		// back enabled with its normal label so the user can send again.
		server.answer("user/feedback.do", "{\"status\":0,\"bodyMap\":{\"erro\":7}}");
		submit(suggestion, R.id.suggestionBtn, "7");
		assertTrue(suggestion.findViewById(R.id.suggestionBtn).isEnabled());
		assertEquals("确定", text(suggestion, R.id.suggestionBtn));
		// restore returns the feedback endpoint to its usual answer for the retry, which stores
		// the text as the first feedback.
		server.restore("user/feedback.do");
		submit(suggestion, R.id.suggestionBtn, "感谢您为我们提供的宝贵意见");
		assertEquals("希望多些海岛线路", server.state().feedbacks.get(0).content);

		// Update check and cache clearing are only checked for their toasts.
		submit(setting, R.id.updateTv, "检查更新");
		submit(setting, R.id.clear_cacheTv, "清除缓冲");
		click(setting, R.id.go_marketTv);
		Intent market = nextStarted(setting);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.privavex.app", market.getDataString());

		click(setting, R.id.quitBtn);
		// Sign-out only happens after the dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("旅行者,您已退出登录");
		// The signed-in flag is cleared in the background, so it is polled before the server and
		// database are checked.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PreferenceUtil.isSignIn(app());
			}
		});
		assertFalse(server.state().user(1).online);
		// Sign-out must mark the user offline on the server and leave no User rows in FinalDb.
		assertTrue(FinalDb.create(setting).findAll(User.class).isEmpty());

		signIn();
		// Second round: the offline call now fails, yet local sign-out must still clear the stored
		// user and finish the settings screen.
		server.answer("user/offline.do", null);
		setting = open(SettingActivity.class);
		click(setting, R.id.quitBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !PreferenceUtil.isSignIn(app());
			}
		});
		assertTrue(FinalDb.create(setting).findAll(User.class).isEmpty());
		assertTrue(setting.isFinishing());
	}
}
