/*
 * Tests the traveller contact screens: listing, adding with each validation message, picking from
 * the phone's contacts, editing, deleting, and failure handling. PhoneBook is registered under the
 * ContactsContract authority so the app's contact queries read one fixed row. The main test keeps
 * the list in an ActivityController and calls pause then resume to make it reload after each
 * change, comparing the names shown with the server's stored staff. The last test holds the
 * AsyncTask executor's runnables so the first load and a refresh can be run in a fixed order.
 */
package com.privavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.privavex.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ContactsTest extends AppTestCase {

	/** The phone's contacts: one person with one number, written with the country code. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/** Both the people and the numbers: columns Contacts._ID, DISPLAY_NAME and Phone.NUMBER. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same single row whatever its URI or projection, so person and
			// number lookups both see contact 7 with its number written with the country code.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
			c.addRow(new Object[] { 7, "赵六", "+8613900005555" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Names shown by the contact list, once it shows as many rows as expected. */
	private static List<String> names(Activity list, int count) throws Exception {
		// Waiting for the exact count first keeps rows from being read before the list has loaded.
		waitForRows(list, count);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			names.add(text(row(list, i), R.id.nameTv));
		}
		return names;
	}

	/**
	 * J29: the list; add with each message, the identity type wheel and the phone's contacts; edit (the server's
	 * refusal, then a kept change); delete after confirming. The list shows each change.
	 */
	@Test
	public void contacts() throws Exception {
		// Registered before sign-in so the add screen's contact picker finds this provider.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		signIn();
		ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class).setup();
		assertEquals(Arrays.asList("张三", "李四", "王小宝"), names(list.get(), 3));

		click(list.get(), R.id.addBtn);
		Activity add = follow(list.get());
		submit(add, R.id.addBtn, "姓名不能为空");
		type(add, R.id.usernameEt, "赵");
		submit(add, R.id.addBtn, "联系方式不能为空");
		type(add, R.id.phoneEt, "139000055");
		submit(add, R.id.addBtn, "联系方式格式不正确");
		type(add, R.id.phoneEt, "13900005555");
		submit(add, R.id.addBtn, "证件类型不能为空");
		// The identity type comes from a wheel dialog: clicking its third item and confirming
		// fills the field, as the assertion below shows.
		click(add, R.id.identityTypeEt);
		WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.identityTypeView);
		wheel.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confrimBtn).performClick();
		assertEquals("护照", text(add, R.id.identityTypeEt));
		submit(add, R.id.addBtn, "证件号码不能为空");
		// A two-character number fails the identity check; this field is replaced further down,
		// after the contact is picked.
		type(add, R.id.identityEt, "E1");
		submit(add, R.id.addBtn, "证件号码不正确");

		click(add, R.id.phoneContact);
		Intent pick = nextStarted(add);
		Activity phoneBook = open(PhoneContactListAcitivity.class, pick);
		waitForRows(phoneBook, 1);
		row(phoneBook, 0).performClick();
		// The picker's result code and intent are handed back by hand, since Robolectric does not
		// return results between activities itself. Name and phone are replaced from the contact
		// while the chosen identity type stays.
		shadowOf(add).receiveResult(pick, shadowOf(phoneBook).getResultCode(), shadowOf(phoneBook).getResultIntent());
		assertEquals("赵六", text(add, R.id.usernameEt));
		// The country code is gone from the number on the form, so it passes the phone check.
		assertEquals("13900005555", text(add, R.id.phoneEt));
		type(add, R.id.identityEt, "E7654321");
		submit(add, R.id.addBtn, "添加成功");
		// get(3) is user 1's fourth staff entry, the one just added after the three listed, which
		// confirms the wheel's choice reached the server.
		assertEquals(2, server.state().staffOf(1).get(3).identitytype);
		assertEquals("", server.lastQuery("user/adduserstaff.do"));

		// Pause then resume makes the list fetch again, so the new contact shows without reopening
		// the screen.
		list.pause().resume();
		assertEquals(Arrays.asList("张三", "李四", "王小宝", "赵六"), names(list.get(), 4));

		row(list.get(), 1).performClick();
		Activity edit = follow(list.get());
		assertEquals("护照", text(edit, R.id.identityTypeEt));
		type(edit, R.id.usernameEt, "李四四");
		type(edit, R.id.identityEt, "E1");
		// The server refuses the short identity number, and the toast shows the numeric code
		// travelserver.Api.INVALID as text.
		submit(edit, R.id.saveBtn, String.valueOf(travelserver.Api.INVALID));
		type(edit, R.id.identityEt, "E12345678");
		submit(edit, R.id.saveBtn, "修改成功");
		assertEquals("", server.lastQuery("user/modifyuserstaff.do"));
		list.pause().resume();
		assertEquals(Arrays.asList("张三", "李四四", "王小宝", "赵六"), names(list.get(), 4));

		row(list.get(), 0).performClick();
		Activity delete = follow(list.get());
		click(delete, R.id.delBtn);
		// Delete asks first; only the confirm dialog's positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		list.pause().resume();
		assertEquals(Arrays.asList("李四四", "王小宝", "赵六"), names(list.get(), 3));
		assertEquals(3, server.state().staffOf(1).size());
	}

	/** J29: a malformed contact list answer is told and ends the loading; a detail whose list is gone closes. */
	@Test
	public void failedContactListEndsItsLoading() throws Exception {
		signIn();
		// An empty JSON object lacks the fields the list reads; the app must show the
		// use_last_data message and still end the list's loading.
		server.answer("user/getuserstaffs.do", "{}");
		ContactListActivity list = open(ContactListActivity.class);
		waitForToast(app().getString(R.string.use_last_data));
		assertFalse(listBusy(list));

		// contactsList is static and shared with the detail screen; emptied, it leaves the detail
		// nothing to show, so it finishes at once.
		ContactListActivity.contactsList.clear();
		assertTrue(open(ContactDetailActivity.class, new Intent(app(), ContactDetailActivity.class)
				.putExtra(ContactDetailActivity.MODE, ContactDetailActivity.MODE_DETAIL)).isFinishing());
	}

	/** J29: pulling the phone's contacts to refresh during their first load lists each once. */
	@Test
	public void phoneContactsRefreshedDuringTheirLoadListEachOnce() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final List<Runnable> loads = new ArrayList<Runnable>();
		// The executor only collects tasks, so both the first load and the refresh's load wait
		// until they are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable load) {
				loads.add(load);
			}
		});
		PhoneContactListAcitivity phoneBook = open(PhoneContactListAcitivity.class);
		phoneBook.onRefresh();
		// Running the first load after the refresh was requested is the overlap under test;
		// waitForRows wants exactly one row, so a doubled contact fails.
		loads.get(0).run();
		loads.get(1).run();
		waitForRows(phoneBook, 1);
	}
}
