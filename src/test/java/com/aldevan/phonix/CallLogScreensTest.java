/*
 * Drives MainActivity's contact pick, call-log list and call-detail fragment. Call-log rows are
 * written straight to the database, and contacts are added to a provider that keeps every cursor
 * it returns. After each screen loads, the tests check that all those cursors and every opened
 * photo stream were closed. They then read texts, icons and picture widths from the populated rows
 * and follow clicks to the started intents or to the fragment that replaces the list.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.activities.MainActivity;

import contacts.ContactsStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contact pick, the call log and a number's call detail. */
public class CallLogScreensTest extends AppTest {

	/**
	 * Base time in milliseconds for the seeded calls. Only the offsets from it matter to the
	 * assertions.
	 */
	private static final long T = 1_700_000_000_000L;

	/** The contacts stand-in, keeping each cursor that it hands out. */
	public static class KeepingCursors extends ContactsStandIn {
		/**
		 * Null results are kept too, and the closed check accepts them.
		 */
		final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}
	}

	private KeepingCursors provider;

	@Before
	public void keepCursors() {
		// Runs after AppTest.startHost, because JUnit runs a superclass's @Before methods first,
		// so this provider replaces the one registered there.
		contacts = provider = Robolectric.setupContentProvider(KeepingCursors.class, ContactsContract.AUTHORITY);
	}

	private void assertContactCursorsClosed() {
		for (Cursor cursor : provider.cursors) {
			assertTrue(cursor == null || cursor.isClosed());
		}
	}

	private ListView list(MainActivity main) {
		ListView list = ((android.support.v4.app.ListFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.content)).getListView();
		// Makes the shadow list build its row views, so getChildAt returns rows instead of null.
		shadowOf(list).populateItems();
		return list;
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_callType)).getDrawable()).getCreatedFromResId();
	}

	private MainActivity callLogWithCalls() throws Exception {
		// Gives number 5551234 two calls, one of 65 000 ms with an end time and one still without,
		// and gives 5559999, which has no contact, one missed call.
		logCall("Alice Example", "5551234", T, T + 65_000, "incoming");
		logCall("Alice Example", "5551234", T + 100_000, 0, "outgoing");
		logCall(null, "5559999", T + 200_000, 0, "missed call");
		MainActivity main = (MainActivity) Host.open(new Intent(app, MainActivity.class));
		click(main, R.id.call_log);
		return main;
	}

	@Test
	public void pickedContactsNumberLandsInTheDialPad() throws Exception {
		long id = contacts.addContact("Alice Example", "555 1234", null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Host.idle();
		click(main, R.id.tab_contacts);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// Paused before the result and resumed after it, as when a real picker returns.
		controller.pause();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/" + id)));
		controller.resume();
		Host.idle();
		assertEquals("555 1234", text(main, R.id.etsipaddress));
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_numpad)).isChecked());
	}

	@Test
	public void callLogShowsOneRowPerNumberWithCountNameDurationAndType() throws Exception {
		Uri photo = Uri.parse("content://com.android.contacts/contacts/1/photo");
		contacts.addContact("Alice Example", "5551234", photo.toString());
		final int[] openPhotos = { 0 };
		// The counter rises on every open of the photo and falls on every close, so 0 after
		// loading means no stream was left open.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			openPhotos[0]++;
			return new ByteArrayInputStream(new byte[0]) {
				@Override
				public void close() {
					openPhotos[0]--;
				}
			};
		});
		MainActivity main = callLogWithCalls();
		ListView list = list(main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, openPhotos[0]);
		assertContactCursorsClosed();
		// Row 0 is the unknown number, whose only call is the latest at T + 200 000, and row 1 is
		// the contact's number.
		View unknown = list.getChildAt(0), alice = list.getChildAt(1);
		assertEquals("(Unknown)", text(unknown, R.id.contact_name));
		assertEquals("(1)", text(unknown, R.id.txtNoOfCall));
		assertEquals("5559999", text(unknown, R.id.contact_number));
		assertEquals("00:00:00", text(unknown, R.id.call_duration));
		assertEquals(R.drawable.zerotheme_calllog_missed, icon(unknown));
		assertEquals("Alice Example", text(alice, R.id.contact_name));
		assertEquals("(2)", text(alice, R.id.txtNoOfCall));
		// 65 000 ms is 1 minute 5 seconds, shown as 00:01:05, while the missed call with end time
		// 0 shows 00:00:00.
		assertEquals("00:01:05", text(alice, R.id.call_duration));
		assertEquals(R.drawable.zerotheme_calllog_incoming, icon(alice));

		alice.findViewById(R.id.nameNoLayout).performClick();
		Intent call = started(main);
		assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("5551234", call.getStringExtra("number"));

		// the list's view built again without the list being created again
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment callLog = fragments.findFragmentById(R.id.content);
		// Detaching and attaching rebuild the fragment's view while keeping the fragment, and the
		// list must still show both numbers.
		fragments.beginTransaction().detach(callLog).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(callLog).commit();
		fragments.executePendingTransactions();
		assertEquals(2, list(main).getAdapter().getCount());

		list(main).getChildAt(1).findViewById(R.id.imgDetailHIstoryButton).performClick();
		Host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CallDetailHistory);
	}

	@Test
	public void callDetailShowsHeaderCallsAndActions() throws Exception {
		File photo = File.createTempFile("photo", ".png");
		// The contact photo is a real PNG from the app's drawables, copied so the contact can
		// point at it with a file URI.
		Files.copy(new File("src/main/res/drawable/zerotheme_calllog_incoming.png").toPath(), photo.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		contacts.addContact("Alice Example", "5551234", Uri.fromFile(photo).toString());
		MainActivity main = callLogWithCalls();

		main.loadHistoryFragment("5559999", "");
		Host.idle();
		assertEquals("(Unknown)", text(main, R.id.headerUserName));
		assertContactCursorsClosed();
		ImageView picture = (ImageView) main.findViewById(R.id.headerUserImage);
		// The unknown number's header shows a 48-pixel-wide picture, and the contact with the
		// copied photo shows a 16-pixel one.
		assertEquals(48, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		click(main, R.id.headerbackImg);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CallHistory);

		main.loadHistoryFragment("5551234", "Alice Example");
		Host.idle();
		assertEquals("Alice Example", text(main, R.id.headerUserName));
		assertEquals("5551234", text(main, R.id.headerPhoneNO));
		picture = (ImageView) main.findViewById(R.id.headerUserImage);
		assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		ListView list = list(main);
		// The two calls fill entries 1 and 2: the outgoing call at T + 100 000 comes before the
		// incoming one at T.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Outgoing", text(list.getChildAt(1), R.id.txtIncommingCall));
		assertEquals("00:00:00", text(list.getChildAt(1), R.id.call_duration));
		assertEquals("Incoming", text(list.getChildAt(2), R.id.txtIncommingCall));
		assertEquals("00:01:05", text(list.getChildAt(2), R.id.call_duration));

		click(main, R.id.headerPhoneNO);
		assertEquals("5551234", started(main).getStringExtra("number"));
		// A long click opens a popup, whose two items are then run directly by id.
		main.findViewById(R.id.headerPhoneNO).performLongClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		menu.getMenu().performIdentifierAction(R.id.deletelog, 0);
		assertEquals("going to delete", toast());
		menu.getMenu().performIdentifierAction(R.id.addnewcontect, 0);
		assertEquals(Intent.ACTION_INSERT, started(main).getAction());

		// The add-contact button shows its toast and starts an insert with the number as the phone
		// extra.
		click(main, R.id.headerAddContactBtn);
		assertEquals("cliked", toast());
		Intent add = started(main);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("5551234", add.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
	}
}
