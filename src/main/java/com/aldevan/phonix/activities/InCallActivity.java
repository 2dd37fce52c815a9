/*
 * Runs one call screen per SIP call and keeps its Line, the session id and the call-log row in
 * step with the engine. onCreate either takes the line the application already claimed for an
 * incoming invite, or claims an idle line and places the call. The screen then joins the static
 * open list, through which the application's events and the GSM hold hooks reach it. Button taps
 * and remote events both end in a line reset plus a row write or end-time update, and then finish.
 */
package com.aldevan.phonix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevan.phonix.MyApplication;
import com.aldevan.phonix.NumpadFragment;
import com.aldevan.phonix.R;
import com.aldevan.phonix.database.CallLog;
import com.aldevan.phonix.database.Contact;
import com.aldevan.phonix.util.ContactInfo;
import com.aldevan.phonix.util.Line;
import com.aldevan.phonix.util.Session;
import com.portsip.PortSipSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screen. Extras: "number" and "type" ("outgoing", or "incoming" with the "line" the
 * application put the call on). Each call gets one call-log row, whose end time is written when an
 * answered call ends.
 */
public class InCallActivity extends Activity implements View.OnClickListener {

	/** The open call screens, oldest first. */
	private static final List<InCallActivity> open = new ArrayList<InCallActivity>();

	private MyApplication myApp;
	private PortSipSdk sdk;
	private Line line;
	private long sessionId;
	private String number;
	private String name;
	/**
	 * Stays -1 until writeRow stores the inserted row's id. remoteClosed and endCall use it to
	 * tell a placed or answered call from one that was never answered.
	 */
	private int rowId = -1;
	private TextView status;
	private Button hang;
	private View callAccept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_call);
		myApp = (MyApplication) getApplicationContext();
		sdk = myApp.getPortSIPSDK();
		number = getIntent().getStringExtra("number");
		name = new ContactInfo(number, this).getName();
		((TextView) findViewById(R.id.c_name)).setText(name != null ? name : "(Unknown)");
		((TextView) findViewById(R.id.ph_number)).setText(number);
		status = (TextView) findViewById(R.id.status);
		hang = (Button) findViewById(R.id.hang);
		callAccept = findViewById(R.id.ll_callAccept);
		hang.setOnClickListener(this);
		findViewById(R.id.btn_accept).setOnClickListener(this);
		findViewById(R.id.btn_reject).setOnClickListener(this);

		if ("incoming".equals(getIntent().getStringExtra("type"))) {
			// The number comes from MyApplication.onInviteIncoming, which has already set this
			// line's session id and receiving flag.
			line = myApp.getLines()[getIntent().getIntExtra("line", 0)];
			sessionId = line.getSessionId();
			status.setText(R.string.incomming);
			hang.setVisibility(View.GONE);
		} else {
			callAccept.setVisibility(View.GONE);
			line = myApp.findIdleLine();
			// With no idle line the engine is not asked at all. Both that -1 and any negative id
			// returned by call take the failure branch.
			sessionId = line == null ? -1 : sdk.call(number);
			if (sessionId < 0) {
				Toast.makeText(this, "Call failed", Toast.LENGTH_SHORT).show();
				finish();
				// Returning before open.add keeps a failed call's screen out of the list, so no
				// engine event can find it.
				return;
			}
			line.setSessionId(sessionId);
			line.setSessionState(true);
			NumpadFragment._CurrentlyLine = line.getLineNumber();
			status.setText(R.string.outgoing);
			// An outgoing call gets its row at once, so a remote close counts as an ended call
			// rather than a missed one.
			writeRow("outgoing");
		}
		open.add(this);
	}

	/** In front again: a call still up on this screen's line is the current line again. */
	@Override
	protected void onResume() {
		super.onResume();
		// The session id check matters because the line may have been reset and reused by another
		// call since this screen set it up.
		if (line != null && line.getSessionState() && line.getSessionId() == sessionId) {
			NumpadFragment._CurrentlyLine = line.getLineNumber();
		}
	}

	@Override
	protected void onDestroy() {
		open.remove(this);
		super.onDestroy();
	}

	/** The newest open call screen of that session, or null. */
	private static InCallActivity find(long sessionId) {
		for (int i = open.size() - 1; i >= 0; i--) {
			if (open.get(i).sessionId == sessionId) {
				return open.get(i);
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept:
			if (sdk.answerCall(sessionId) == 0) {
				// Clearing the receiving flag while setting the call-up flag keeps the line
				// non-idle throughout. Nothing here runs unless answerCall returned 0.
				line.setRecvCallState(false);
				line.setSessionState(true);
				NumpadFragment._CurrentlyLine = line.getLineNumber();
				// The row is written at answer time, so its start time is when the call was taken,
				// not when it began ringing.
				writeRow("incoming");
				callAccept.setVisibility(View.GONE);
				hang.setVisibility(View.VISIBLE);
				status.setText(R.string.str_acall);
			}
			break;
		case R.id.btn_reject:
			sdk.rejectCall(sessionId, 486);
			line.reset();
			writeRow("missed call");
			finish();
			break;
		case R.id.hang:
			sdk.hangUp(sessionId);
			line.reset();
			endCall();
			break;
		}
	}

	/** The far end took the call. */
	public static void remoteAnswered(long sessionId) {
		InCallActivity screen = find(sessionId);
		if (screen != null) {
			screen.status.setText(R.string.str_acall);
		}
	}

	/**
	 * The far end hung up or cancelled; the application has already freed the line. A call with
	 * no row yet was never answered.
	 */
	public static void remoteClosed(long sessionId) {
		InCallActivity screen = find(sessionId);
		if (screen == null) {
			return;
		}
		if (screen.rowId != -1) {
			screen.endCall();
		} else {
			screen.writeRow("missed call");
			screen.finish();
		}
	}

	/** A GSM call went off-hook: put the current SIP call on hold. */
	public static void hold() {
		setHold(true);
	}

	/** The GSM call ended: take the current SIP call off hold. */
	public static void unhold() {
		setHold(false);
	}

	private static void setHold(boolean hold) {
		if (open.isEmpty()) {
			return;
		}
		// Acts through the newest screen's application and engine, but on the current line's
		// session, which need not be that screen's own line.
		InCallActivity current = open.get(open.size() - 1);
		Session session = current.myApp.getCurrentSession();
		if (!session.getSessionState() || session.getHoldState() == hold) {
			return;
		}
		int result = hold ? current.sdk.hold(session.getSessionId())
				: current.sdk.unHold(session.getSessionId());
		if (result == 0) {
			// The stored hold state follows only a change the engine accepted, so a failed hold
			// leaves the state as it was.
			session.setHoldState(hold);
		}
	}

	private void writeRow(String type) {
		CallLog callLog = new CallLog(this);
		callLog.openDatabase();
		callLog.insertRow(new Contact(name, 0, number, System.currentTimeMillis(), 0, type));
		rowId = callLog.getLastRowID();
		callLog.closeDatabase();
	}

	private void endCall() {
		if (rowId != -1) {
			CallLog callLog = new CallLog(this);
			callLog.openDatabase();
			// Only the end time is new here. rowId goes both into the record and as the row to
			// update.
			callLog.update_Row(new Contact(name, rowId, number, 0, System.currentTimeMillis(),
					null), rowId);
			callLog.closeDatabase();
		}
		finish();
	}
}
