/*
 * Covers the main screen's dial pad. It checks key entry and deletion within eighteen characters,
 * and the balance fetched from a URL built from saved settings. It also checks that an outgoing
 * call starts with only the digits kept, and that during calls the keys send DTMF while the
 * conference box joins or splits calls. The balance test runs against a local OperatorServer whose
 * port is written into the saved balance URL.
 */
package com.aldevan.phonix;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.activities.MainActivity;

import operator.OperatorServer;

import org.junit.Test;

import static org.junit.Assert.*;

/** The dial pad, the balance, DTMF and conference, and the dial key of an outgoing call. */
public class DialPadTest extends AppTest {

	private String number(MainActivity main) {
		return text(main, R.id.etsipaddress);
	}

	@Test
	public void keysEditTheNumberWithinEighteenDigits() throws Exception {
		provision();
		MainActivity main = (MainActivity) Host.open(new Intent(app, MainActivity.class));
		assertEquals("Phonix", text(main, R.id.tv_title_dialpad));
		assertEquals("disconnected", text(main, R.id.call_status));

		for (int key : new int[] { R.id.one, R.id.two, R.id.star, R.id.sharp, R.id.zero }) {
			click(main, key);
		}
		assertEquals("12*#0", number(main));
		// A long press on zero adds a plus sign instead of a digit.
		main.findViewById(R.id.zero).performLongClick();
		assertEquals("12*#0+", number(main));
		click(main, R.id.ibEditdelete);
		assertEquals("12*#0", number(main));
		// Forty more key presses would make 45 characters; the field stops at 18.
		for (int i = 0; i < 20; i++) {
			click(main, R.id.nine);
			click(main, R.id.zero);
		}
		assertEquals(18, number(main).length());
		// A long press on delete clears the whole number.
		main.findViewById(R.id.ibEditdelete).performLongClick();
		assertEquals("", number(main));
	}

	@Test
	public void balanceComesFromTheBuiltUrlOrShowsNotAvailable() throws Exception {
		OperatorServer operator = Host.operator();
		provision();
		String balurl = "http://127.0.0.1:" + operator.getPort() + "/balance.php";
		prefs.edit().putString("user", "username").putString("password", "pwd").putString("balurl", balurl)
				.putString("const1", "type=balance").commit();
		MainActivity main = signIn();
		final TextView balance = (TextView) main.findViewById(R.id.balance);
		final NumpadFragment numpad = (NumpadFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// The balance is filled in asynchronously, so the test waits until the placeholder text is
		// gone.
		Host.waitFor(() -> !balance.getText().toString().contains(NumpadFragment.DEFAULT_BALANCE));
		assertEquals("USD 12.50", balance.getText().toString().trim());

		// A wrong password makes the next request fail, which shows as Not available.
		prefs.edit().putString("passwrd", "wrong").commit();
		numpad.connected();
		Host.waitFor(() -> balance.getText().toString().contains("Not available"));
		assertEquals("Not available", balance.getText().toString().trim());

		// a "/" user key puts the saved user name in the path
		prefs.edit().putString("user", "/").putString(app.getString(R.string.str_username), "bob")
				.putString("currency", "EUR").commit();
		// connected() asks for the balance again using the current settings.
		numpad.connected();
		Host.waitFor(() -> balance.getText().toString().contains("EUR"));
		assertEquals("EUR 3.75", balance.getText().toString().trim());

		// the licence-server address asks nothing
		prefs.edit().putString("user", "username").putString("balurl", "http://lic.example/balance.php").commit();
		numpad.connected();
		// connected() restores the placeholder first; with that address no request follows, so the
		// placeholder stays.
		assertEquals(NumpadFragment.DEFAULT_BALANCE, balance.getText().toString());
		operator.stop();
	}

	@Test
	public void dialOpensTheCallScreenWithDigitsOnly() throws Exception {
		provision();
		MainActivity main = signIn();
		// Spaces, brackets and the plus sign are dropped, so +1 (555) 1234 becomes 15551234.
		type(main, R.id.etsipaddress, "+1 (555) 1234");
		click(main, R.id.tv_dial);
		Intent call = started(main);
		assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("15551234", call.getStringExtra("number"));
		assertEquals("outgoing", call.getStringExtra("type"));

		// A number with no digits at all is refused with a tip.
		type(main, R.id.etsipaddress, "+");
		click(main, R.id.tv_dial);
		assertEquals("Invalid phone number", toast());
		// Going offline stops the call before any screen is started.
		app.setOnlineState(false);
		type(main, R.id.etsipaddress, "5551234");
		click(main, R.id.tv_dial);
		assertEquals("No internet connectivity.", toast());
		assertNull(started(main));
	}

	private long call(String number) throws Exception {
		dial(number);
		return app.getCurrentSession().getSessionId();
	}

	@Test
	public void keysSendDtmfAndConferenceJoinsAndHolds() throws Exception {
		provision();
		MainActivity main = signIn();
		long first = call("5551234");
		// While a call is up, the keys go to it as DTMF in the order pressed.
		for (int key : new int[] { R.id.five, R.id.star, R.id.sharp }) {
			click(main, key);
		}
		assertEquals("5*#", sdk.getCall(first).getDtmf());

		long second = call("5552222");
		CheckBox conference = (CheckBox) main.findViewById(R.id.conference);
		// Ticking the box puts both calls into one conference, both in the engine and in the app.
		conference.performClick();
		assertTrue(sdk.isConference());
		assertTrue(app.isConference());
		assertTrue(sdk.getCall(first).isInConference() && sdk.getCall(second).isInConference());

		conference.performClick();
		assertFalse(sdk.isConference());
		assertTrue(sdk.getCall(first).isHeld());
		assertTrue(app.getLines()[0].getHoldState());
		assertFalse(sdk.getCall(second).isHeld());

		// Offline, the box refuses the tick and shows a registration tip.
		app.setOnlineState(false);
		conference.performClick();
		assertFalse(conference.isChecked());
		assertEquals("Not register, please regist at first.", toast());
	}
}
