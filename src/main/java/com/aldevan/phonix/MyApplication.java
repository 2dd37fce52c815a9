/*
 * Keeps one PortSipSdk and eight Line objects for the whole process and receives the engine's
 * events as its SipEventListener. Registration results set the online flag and go to the login
 * screen that hooked itself in. An incoming invite claims the first idle line and opens
 * InCallActivity on it, and answer and close events reach InCallActivity's static handlers by
 * session id. The lines array is built once in onCreate and handed out by reference, so every
 * screen reads and changes the same Session objects.
 */
package com.aldevan.phonix;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;

import com.aldevan.phonix.activities.InCallActivity;
import com.aldevan.phonix.activities.LoginActivity;
import com.aldevan.phonix.activities.MainActivity;
import com.aldevan.phonix.util.Line;
import com.aldevan.phonix.util.Session;
import com.portsip.PortSipSdk;
import com.portsip.SipEventListener;

/**
 * Owns the SIP engine and the call lines, and turns the engine's events into screens.
 */
public class MyApplication extends Application implements SipEventListener {

	public static final int MAX_LINES = 8;
	public static boolean isForgroundMode = false;

	private PortSipSdk sdk;
	/**
	 * The index equals the line number, because onCreate gives lines[i] the number i, and
	 * InCallActivity looks a line up by the number carried in its intent.
	 */
	private final Line[] lines = new Line[MAX_LINES];
	private boolean online;
	private boolean conference;
	private SurfaceView remoteSurfaceView;
	private MainActivity mainActivity;
	private LoginActivity loginActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		for (int i = 0; i < MAX_LINES; i++) {
			lines[i] = new Line(i);
		}
		sdk = new PortSipSdk(this);
	}

	public PortSipSdk getPortSIPSDK() {
		return sdk;
	}

	public Line[] getLines() {
		return lines;
	}

	public Session findSessionByIndex(int index) {
		return lines[index];
	}

	public Session getCurrentSession() {
		return lines[NumpadFragment._CurrentlyLine];
	}

	/** The first line with no call on it, or null when all are busy. */
	public Line findIdleLine() {
		for (Line line : lines) {
			if (line.isIdle()) {
				return line;
			}
		}
		return null;
	}

	/**
	 * Idle lines are skipped, so searching for -1, the id of every idle line, returns null rather
	 * than a free line.
	 */
	public Line findLineBySessionId(long sessionId) {
		for (Line line : lines) {
			if (!line.isIdle() && line.getSessionId() == sessionId) {
				return line;
			}
		}
		return null;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnlineState(boolean online) {
		this.online = online;
	}

	public boolean isConference() {
		return conference;
	}

	public void setConfrenceMode(boolean conference) {
		this.conference = conference;
	}

	/**
	 * Created on first use and then kept, so every caller gets the same SurfaceView.
	 */
	public SurfaceView getRemoteSurfaceView() {
		if (remoteSurfaceView == null) {
			remoteSurfaceView = new SurfaceView(this);
		}
		return remoteSurfaceView;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/** The login screen waiting for a registration result, or null. */
	public void setLoginActivity(LoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	@Override
	public void onRegisterSuccess() {
		setOnlineState(true);
		if (loginActivity != null) {
			loginActivity.onRegistration(true);
		}
	}

	@Override
	public void onRegisterFailure(int code) {
		setOnlineState(false);
		if (loginActivity != null) {
			loginActivity.onRegistration(false);
		}
	}

	@Override
	public void onInviteIncoming(long sessionId, String caller) {
		// Marking the line as receiving before the screen opens makes it non-idle, so a second
		// invite that arrives meanwhile gets another line or is rejected.
		Line line = findIdleLine();
		if (line == null) {
			sdk.rejectCall(sessionId, 486);
			return;
		}
		line.setSessionId(sessionId);
		line.setRecvCallState(true);
		Intent intent = new Intent(this, InCallActivity.class);
		// The application context is not an activity, and Android requires this flag to start an
		// activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("number", caller);
		intent.putExtra("type", "incoming");
		intent.putExtra("line", line.getLineNumber());
		startActivity(intent);
	}

	@Override
	public void onInviteAnswered(long sessionId) {
		InCallActivity.remoteAnswered(sessionId);
	}

	@Override
	public void onInviteClosed(long sessionId) {
		Line line = findLineBySessionId(sessionId);
		if (line != null) {
			line.reset();
		}
		InCallActivity.remoteClosed(sessionId);
	}
}
