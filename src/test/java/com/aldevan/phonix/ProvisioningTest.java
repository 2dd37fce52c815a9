/*
 * Tests the splash screen's timing and provisioning by opcode. A local OperatorServer starts
 * before each test and stops after it. submit opens the opcode screen, types a code, taps OK and
 * waits for either the screen to finish or a toast. A known opcode saves the server, brand,
 * currency, balance URL and codec flags, then opens login. A new pin also wipes the saved user
 * name and the call log, while a rejected opcode or a stopped server leaves everything in place
 * and shows a tip.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.OpcodeActivity;
import com.aldevan.phonix.activities.SplashActivity;
import com.aldevan.phonix.database.CallLog;

import operator.OperatorServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash and provisioning by opcode against the operator stand-in. */
public class ProvisioningTest extends AppTest {

	private OperatorServer operator;

	@Before
	public void startOperator() throws Exception {
		operator = Host.operator();
	}

	@After
	public void stopOperator() {
		operator.stop();
	}

	private Activity submit(String opcode) throws Exception {
		final Activity screen = Host.open(new Intent(app, OpcodeActivity.class));
		type(screen, R.id.opcode, opcode);
		click(screen, R.id.opcode_ok);
		// The request is answered asynchronously, so the wait ends on whichever outcome shows
		// first.
		Host.waitFor(() -> screen.isFinishing() || toast() != null);
		return screen;
	}

	@Test
	public void splashOpensOpcodeEntryOnFirstRunAndLoginOnceProvisioned() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 2.9 s nothing has started; the next 0.1 s crosses the 3 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(started(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// On first run, with SHOWN_ONE_TIME unset, the splash opens opcode entry and finishes
		// itself.
		assertEquals(OpcodeActivity.class.getName(), started(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		prefs.edit().putBoolean(SplashActivity.SHOWN_ONE_TIME, true).commit();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = started(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Login is opened with Intent.EXTRA_TEXT set to true.
		assertTrue(next.getBooleanExtra(Intent.EXTRA_TEXT, false));

		// left and back before the timeout: the next screen opens once, 3 s after the return
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		left.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(started(left.get()));
		// A second read returning null shows that the timer started before the pause opened
		// nothing extra.
		assertNull(started(left.get()));

		// backed out before the timeout: nothing opens
		ActivityController<SplashActivity> gone = Robolectric.buildActivity(SplashActivity.class).setup();
		// The screen is destroyed before its timer fires.
		gone.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(started(gone.get()));
	}

	@Test
	public void okStaysDisabledUnderFourCharacters() throws Exception {
		Activity screen = Host.open(new Intent(app, OpcodeActivity.class));
		type(screen, R.id.opcode, "123");
		// Three characters keep OK disabled; the fourth enables it.
		assertFalse(screen.findViewById(R.id.opcode_ok).isEnabled());
		type(screen, R.id.opcode, "1234");
		assertTrue(screen.findViewById(R.id.opcode_ok).isEnabled());
	}

	@Test
	public void knownOpcodeStoresTheServersSettingsAndFlagsAndOpensLogin() throws Exception {
		Activity screen = submit("1234");
		assertTrue(screen.isFinishing());
		Intent next = started(screen);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(Intent.EXTRA_TEXT, false));
		assertEquals("Phonix", prefs.getString("brand", null));
		assertEquals("127.0.0.1", prefs.getString("sipserver", null));
		assertEquals("5060", prefs.getString("sipport", null));
		assertEquals("UDP", prefs.getString("transport", null));
		assertEquals("USD", prefs.getString("currency", null));
		assertEquals("username", prefs.getString("user", null));
		assertEquals("http://127.0.0.1:" + operator.getPort() + "/balance.php", prefs.getString("balurl", null));
		assertEquals("1234", prefs.getString("pin", null));
		// A successful opcode also marks the first run done, so later splashes go straight to
		// login.
		assertTrue(prefs.getBoolean(SplashActivity.SHOWN_ONE_TIME, false));
		// codecs "11110000000001", audio "10101" as the stand-in's account sends them
		assertTrue(prefs.getBoolean("CODEC", false));
		assertTrue(prefs.getBoolean(app.getString(R.string.MEDIA_PCMU), false));
		assertFalse(prefs.getBoolean(app.getString(R.string.MEDIA_GSM), true));
		assertTrue(prefs.getBoolean(app.getString(R.string.MEDIA_OPUS), false));
		assertTrue(prefs.getBoolean(app.getString(R.string.MEDIA_VAD), false));
		assertFalse(prefs.getBoolean(app.getString(R.string.MEDIA_AEC), true));
		assertTrue(prefs.getBoolean(app.getString(R.string.MEDIA_ANS), false));
	}

	@Test
	public void newPinBlanksCredentialsEmptiesCallLogAndStoresAbsAsPers() throws Exception {
		// The saved pin 1234 differs from the 5678 submitted below; that difference is what blanks
		// the saved account.
		prefs.edit().putString("pin", "1234").putString(app.getString(R.string.str_username), "alice")
				.putBoolean(app.getString(R.string.str_remember), true).commit();
		logCall("Alice", "5551234", 1000, 2000, "outgoing");

		submit("5678");

		assertEquals("", prefs.getString(app.getString(R.string.str_username), ""));
		CallLog log = new CallLog(app);
		log.openReadableDataBase();
		assertEquals(0, log.getNumberOfRows());
		log.closeDatabase();
		// The transport saved for this opcode is PERS.
		assertEquals("PERS", prefs.getString("transport", null));
		assertEquals("5678", prefs.getString("pin", null));
	}

	@Test
	public void rejectedOpcodeAndStoppedServerShowTipsAndKeepTheSavedAccount() throws Exception {
		prefs.edit().putString("pin", "1234").putString(app.getString(R.string.str_username), "alice").commit();
		logCall("Alice", "5551234", 1000, 2000, "outgoing");
		// 9999 is refused, so the screen stays open and shows the invalid-opcode tip.
		assertFalse(submit("9999").isFinishing());
		assertEquals("Invalid Opcode. Please try again.", toast());
		// a rejected pin leaves the saved credentials and the call log alone
		assertEquals("alice", prefs.getString(app.getString(R.string.str_username), ""));
		CallLog log = new CallLog(app);
		log.openReadableDataBase();
		assertEquals(1, log.getNumberOfRows());
		log.closeDatabase();

		// leading zeros and digits past int's range are part of the pin, which the server is asked about
		assertFalse(submit("0042").isFinishing());
		assertEquals("Invalid Opcode. Please try again.", toast());
		assertFalse(submit("12345678901").isFinishing());
		assertEquals("Invalid Opcode. Please try again.", toast());

		// With the server stopped, even the known opcode gets Server not responding, and the
		// screen stays.
		operator.stop();
		assertFalse(submit("1234").isFinishing());
		assertEquals("Server not responding", toast());
	}
}
