/*
 * Adds a fixed line number to Session. MyApplication creates eight, numbered 0 to 7 to match their
 * array index.
 */
package com.aldevan.phonix.util;

/**
 * One of the application's call lines: a session with its place among the lines.
 */
public class Line extends Session {

	private final int lineNumber;

	public Line(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/** True while the line holds neither a call nor a waiting incoming call. */
	public boolean isIdle() {
		return !getSessionState() && !getRecvCallState();
	}
}
