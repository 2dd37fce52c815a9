/*
 * Drives calls end to end through the app, the sdk engine object and the call screens, then reads
 * the calllog table directly to see what each call left behind. Outgoing and accepted incoming
 * calls write one row when they start and set its end time when they end. Rejected incoming calls,
 * and those the far end cancels, are logged as missed. The tests also cover a refused call, an
 * incoming call with every line busy, two calls on separate screens, and holding the SIP call
 * while the phone's own call is off hook.
 */
package com.aldevan.phonix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.database.MySqliteHelper;
import com.aldevan.phonix.util.Line;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Calls through the engine, their call-log rows, and hold on a GSM call. */
public class CallTest extends AppTest {

	/** Each row as "name|number|type|ended", newest first. */
	private String rows() {
		// The last column is 1 once end_time is past start_time, so a call still up reads false
		// and an ended one reads true.
		Cursor c = new MySqliteHelper(app).getReadableDatabase()
				.rawQuery("select name, number, type, end_time > start_time from calllog order by _id desc", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			out.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
					.append('|').append(c.getInt(3) == 1).append(';');
		}
		c.close();
		return out.toString();
	}

	/** The phone's own call goes to that state. */
	private void gsm(String state) {
		// Sends the platform phone-state broadcast with the given state, then idles so it is
		// handled before the caller asserts.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		Host.idle();
	}

	private Activity incoming() throws Exception {
		// The incoming call must start the call screen with type incoming and the caller's number;
		// that same intent is then used to open the screen.
		sdk.incomingCall("5550000");
		Host.idle();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals("incoming", screen.getStringExtra("type"));
		assertEquals("5550000", screen.getStringExtra("number"));
		return Host.open(screen);
	}

	@Test
	public void outgoingCallIsPlacedLoggedAndEndedByHangUp() throws Exception {
		provision();
		signIn();
		contacts.addContact("Alice Example", "5551234", null);
		Activity call = dial("5551234");
		assertEquals("Alice Example", text(call, R.id.c_name));
		Line line = app.getLines()[0];
		long session = line.getSessionId();
		assertTrue(line.getSessionState());
		assertEquals("5551234", sdk.getCall(session).remote);
		assertEquals("Alice Example|5551234|outgoing|false;", rows());

		// The short sleep makes the end time later than the start time, so the row's last field
		// turns true on hang-up.
		Thread.sleep(5);
		click(call, R.id.hang);
		assertNull(sdk.getCall(session));
		// A line with no call reports a session id of -1.
		assertEquals(-1, line.getSessionId());
		assertEquals("Alice Example|5551234|outgoing|true;", rows());
		assertTrue(call.isFinishing());
	}

	@Test
	public void callTheEngineRefusesShowsATipAndCloses() throws Exception {
		// Without provisioning and sign-in the engine refuses the call, and no row is written.
		Activity call = dial("5551234");
		assertEquals("Call failed", toast());
		assertTrue(call.isFinishing());
		assertEquals("", rows());
	}

	@Test
	public void incomingCallAcceptedIsLoggedIncomingAndEndsWhenTheFarEndCloses() throws Exception {
		provision();
		signIn();
		Activity call = incoming();
		// A number not in the contacts shows as (Unknown) on screen, while the logged name stays
		// null.
		assertEquals("(Unknown)", text(call, R.id.c_name));
		Line line = app.getLines()[0];
		assertTrue(line.getRecvCallState());
		long session = line.getSessionId();

		click(call, R.id.btn_accept);
		assertTrue(sdk.getCall(session).isAnswered());
		assertTrue(line.getSessionState());
		// The row is written as soon as the call is accepted, before it ends.
		assertEquals("null|5550000|incoming|false;", rows());

		Thread.sleep(5);
		sdk.remoteHangUp(session);
		Host.idle();
		assertEquals("null|5550000|incoming|true;", rows());
		assertTrue(line.isIdle());
		assertTrue(call.isFinishing());
	}

	@Test
	public void rejectedOrCancelledIncomingCallsAreLoggedMissed() throws Exception {
		provision();
		signIn();
		Activity call = incoming();
		long session = app.getLines()[0].getSessionId();
		click(call, R.id.btn_reject);
		assertNull(sdk.getCall(session));
		assertTrue(call.isFinishing());
		// A reject writes a missed row whose end time is not past its start.
		assertEquals("null|5550000|missed call|false;", rows());

		call = incoming();
		// A call the far end hangs up before it is answered is also logged as missed; rows read
		// newest first.
		sdk.remoteHangUp(app.getLines()[0].getSessionId());
		Host.idle();
		assertTrue(call.isFinishing());
		assertEquals("null|5550000|missed call|false;null|5550000|missed call|false;", rows());
	}

	@Test
	public void incomingCallWithAllLinesBusyIsRejected() throws Exception {
		provision();
		signIn();
		for (Line line : app.getLines()) {
			// With every line marked in session there is no free line, so the engine's call is
			// ended and no screen opens.
			line.setSessionState(true);
		}
		long session = sdk.incomingCall("5550000");
		Host.idle();
		assertNull(sdk.getCall(session));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eachCallScreenFollowsItsOwnCallWhenTwoAreUp() throws Exception {
		provision();
		signIn();
		ActivityController<InCallActivity> first = Robolectric.buildActivity(InCallActivity.class,
				new Intent(app, InCallActivity.class).putExtra("number", "5550123").putExtra("type", "outgoing"))
				.setup().pause();
		long session = app.getLines()[0].getSessionId();
		Activity second = incoming();
		sdk.remoteAnswer(session);
		Host.idle();
		// The paused first screen still follows its own session: once the far end answers, it
		// shows the active-call status.
		assertEquals(app.getString(R.string.str_acall), text(first.get(), R.id.status));
		click(second, R.id.btn_accept);
		click(second, R.id.hang);
		first.resume();

		// With the second call already hung up, the phone going off hook holds the first call.
		gsm(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(sdk.getCall(session).isHeld());

		Thread.sleep(5);
		sdk.remoteHangUp(session);
		Host.idle();
		assertTrue(first.get().isFinishing());
		// Both calls ended, so both rows read true, the incoming one being newer.
		assertEquals("null|5550000|incoming|true;null|5550123|outgoing|true;", rows());
	}

	@Test
	public void gsmCallOffHookHoldsTheSipCallAndIdleUnholdsIt() throws Exception {
		provision();
		signIn();
		dial("5551234");
		// The dialled call is the app's current session, which is the one held and unheld below.
		long session = app.getCurrentSession().getSessionId();

		gsm(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(sdk.getCall(session).isHeld());
		assertTrue(app.getCurrentSession().getHoldState());

		gsm(TelephonyManager.EXTRA_STATE_IDLE);
		assertFalse(sdk.getCall(session).isHeld());
		assertFalse(app.getCurrentSession().getHoldState());
	}
}
