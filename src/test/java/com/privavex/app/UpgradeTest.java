/*
 * Tests of the upgrade path, with the test server set to advertise version "2.0". Depending on the
 * forced flag, Home either shows a dialog that cannot be cancelled or posts a notification. Both
 * paths lead to UpgradeActivity, which downloads the file and starts the package installer.
 * mountStorage marks external storage as mounted before every test, as the update is saved to a
 * file. assertInstalls is the common end: it opens the downloaded file as a zip and checks its
 * README for the version.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.privavex.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import travelserver.TravelServer;

public class UpgradeTest extends AppTestCase {

	/**
	 * The notification manager is kept in a field so tests can look up the posted update
	 * notification.
	 */
	private final NotificationManager notifications = (NotificationManager) app()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** J5, forced: Home's must-upgrade dialog opens UpgradeActivity, which installs the server's file. */
	@Test
	public void forcedVersionShowsDialogThenInstalls() throws Exception {
		TravelServer.setVersion(3, "2.0", true);
		HomeActivity home = open(HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件有更新，您必须升级后才可以使用", shadowOf(dialog).getMessage().toString());
		// The forced dialog cannot be cancelled, so its button is the only way on.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstalls((UpgradeActivity) follow(home), "2.0");
		// The forced path posts no notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	/** J5, not forced: the notification opens UpgradeActivity, whose dialog's button installs. */
	@Test
	public void newerVersionPostsNotificationThenInstalls() throws Exception {
		TravelServer.setVersion(3, "2.0", false);
		open(HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The update notification uses id 100001.
				return shadowOf(notifications).getNotification(100001) != null;
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The notification's pending intent opens UpgradeActivity, which removes the notification
		// once it is open.
		Intent intent = shadowOf(shadowOf(notifications).getNotification(100001).contentIntent).getSavedIntent();
		UpgradeActivity upgrade = open(UpgradeActivity.class, intent);
		assertNull(shadowOf(notifications).getNotification(100001));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件有最新版本，是否立即更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstalls(upgrade, "2.0");
	}

	/** J5: a failed download shows the failure dialog, not the installer; its retry downloads again and installs. */
	@Test
	public void failedDownloadShowsFailureThenRetryInstalls() throws Exception {
		TravelServer.setVersion(3, "2.0", true);
		// The download URL is read from preferences, so pointing it at a missing file makes the
		// download fail.
		PreferenceUtil.savePreference(app(), "new_version_url", server.getSite() + "/download/none.apk");
		// With "is_now" set, the download starts without the confirm dialog, and the next dialog
		// to appear is the failure dialog.
		UpgradeActivity upgrade = open(UpgradeActivity.class,
				new Intent(app(), UpgradeActivity.class).putExtra("is_now", true));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下载失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
		// After a failure, the installer must not have been started.
		assertNull(shadowOf(upgrade).getNextStartedActivity());
		// The URL is restored before the retry, so the retry downloads the real file.
		PreferenceUtil.savePreference(app(), "new_version_url", server.getSite() + "/download/app.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the confirm dialog shown by the retry exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("软件有最新版本，是否立即更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertInstalls(upgrade, "2.0");
	}

	/** Waits for the installer intent, and checks that it names the saved update file of the version. */
	private static void assertInstalls(UpgradeActivity upgrade, String version) throws Exception {
		Intent installer = nextStarted(upgrade);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer's data URI is a file path to the downloaded file, which is opened as a
		// zip.
		ZipInputStream apk = new ZipInputStream(new FileInputStream(new File(installer.getData().getPath())));
		assertEquals("README.txt", apk.getNextEntry().getName());
		// The first line of README.txt must end with the expected version.
		assertTrue(new Scanner(apk, "UTF-8").nextLine().endsWith("version " + version));
		apk.close();
		// The upgrade screen finishes once the installer starts.
		assertTrue(upgrade.isFinishing());
	}
}
