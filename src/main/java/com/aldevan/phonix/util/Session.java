/*
 * Plain mutable state shared by reference: MyApplication's lines, InCallActivity and the hold
 * hooks all read and set the same object. Line.isIdle is derived from the two call flags.
 */
package com.aldevan.phonix.util;

/**
 * The state of one call session: its engine id (-1 while idle), whether an incoming call is
 * waiting to be answered, whether a call is up, and whether it is on hold.
 */
public class Session {

	private long sessionId = -1;
	private boolean recvCallState;
	private boolean sessionState;
	private boolean holdState;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public boolean getRecvCallState() {
		return recvCallState;
	}

	public void setRecvCallState(boolean recvCallState) {
		this.recvCallState = recvCallState;
	}

	public boolean getSessionState() {
		return sessionState;
	}

	public void setSessionState(boolean sessionState) {
		this.sessionState = sessionState;
	}

	public boolean getHoldState() {
		return holdState;
	}

	public void setHoldState(boolean holdState) {
		this.holdState = holdState;
	}

	/** Back to idle. */
	public void reset() {
		sessionId = -1;
		recvCallState = false;
		sessionState = false;
		holdState = false;
	}
}
