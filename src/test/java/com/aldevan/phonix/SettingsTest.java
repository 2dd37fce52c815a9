/*
 * Tests the settings tab. The codec list shows and stores each preference flag, and the account
 * dialog validates and saves new credentials, then signs in again. Change opcode and logout end
 * calls, unregister and move on to the next screen. Helpers find a CheckBoxPreference in the codec
 * list by its string key and read whether it is ticked.
 */
package com.aldevan.phonix;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.activities.OpcodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows, codec settings, account change, change opcode and logout. */
public class SettingsTest extends AppTest {

	private int position(ListView list, int key) {
		// Walks the adapter for a CheckBoxPreference whose key matches the string resource; other
		// items are skipped, and no match fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CheckBoxPreference && ((CheckBoxPreference) item).getKey().equals(app.getString(key))) {
				return i;
			}
		}
		throw new AssertionError("no preference " + app.getString(key));
	}

	private ListView codecSettings(MainActivity main) {
		click(main, R.id.tab_setting);
		click(main, R.id.codec_setting);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AudioSettingFragment);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The list's rows are built first, so they can be clicked and read.
		shadowOf(list).populateItems();
		return list;
	}

	private boolean checked(ListView list, int key) {
		return ((CheckBoxPreference) list.getAdapter().getItem(position(list, key))).isChecked();
	}

	@Test
	public void codecSettingsShowTheStoredFlagsAndATickStoresIt() throws Exception {
		provision();
		prefs.edit().putBoolean("CODEC", true).putBoolean(app.getString(R.string.MEDIA_PCMU), true).commit();
		MainActivity main = (MainActivity) Host.open(new Intent(app, MainActivity.class));
		ListView list = codecSettings(main);
		assertTrue(checked(list, R.string.MEDIA_PCMU));
		assertFalse(checked(list, R.string.MEDIA_G729));
		// Only checks that the ANS row exists, since position throws if it is missing.
		position(list, R.string.MEDIA_ANS);

		int g729 = position(list, R.string.MEDIA_G729);
		// A click on the G729 row ticks it and stores true.
		list.performItemClick(list.getChildAt(g729), g729, g729);
		assertTrue(prefs.getBoolean(app.getString(R.string.MEDIA_G729), false));

		// Back leaves codec settings for the settings list; reopening the list shows the stored
		// tick.
		main.onBackPressed();
		Host.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment);
		assertTrue(checked(codecSettings(main), R.string.MEDIA_G729));
	}

	@Test
	public void accountChangeStoresCredentialsAndLogsInAgainByItself() throws Exception {
		provision();
		MainActivity main = signIn();
		click(main, R.id.tab_setting);
		click(main, R.id.account_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText user = (EditText) dialog.findViewById(R.id.change_username);
		EditText password = (EditText) dialog.findViewById(R.id.change_password);
		assertEquals("alice", user.getText().toString());

		// An empty user name is refused with a tip, and the main screen stays.
		user.setText("");
		dialog.findViewById(R.id.btnChngSave).performClick();
		Host.idle();
		assertEquals("Invalid input", toast());
		assertFalse(main.isFinishing());

		user.setText("bob");
		password.setText("hunter2");
		dialog.findViewById(R.id.btnChngSave).performClick();
		assertEquals("bob", prefs.getString(app.getString(R.string.str_username), null));
		// Saving finishes main and unregisters; once the next screen runs, the engine is
		// registered again as bob.
		assertTrue(main.isFinishing());
		assertFalse(sdk.isRegistered());
		Host.next(main);
		assertTrue(sdk.isRegistered());
		assertEquals("bob", prefs.getString("logged_in_user", null));
	}

	@Test
	public void changeOpcodeAndLogoutTearDownTheLinesAndUnregister() throws Exception {
		provision();
		MainActivity main = signIn();
		dial("5551234");
		long session = app.getLines()[0].getSessionId();
		click(main, R.id.tab_setting);
		click(main, R.id.change_opcode);
		assertNull(sdk.getCall(session));
		assertTrue(app.getLines()[0].isIdle());
		assertFalse(sdk.isRegistered());
		assertFalse(app.isOnline());
		assertEquals(OpcodeActivity.class.getName(), started(main).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		main = signIn();
		click(main, R.id.tab_setting);
		// Logout also clears the logged-in flag, so the next login screen will not sign in by
		// itself.
		click(main, R.id.logout);
		assertFalse(sdk.isRegistered());
		assertFalse(prefs.getBoolean("dolbees_havelogedin", true));
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
