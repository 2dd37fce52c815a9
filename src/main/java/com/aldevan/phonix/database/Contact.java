/*
 * An immutable value handed to CallLog. InCallActivity builds one with the start time when a
 * call's row is written and another with the row id and end time when it ends, and the tests
 * insert rows with both times set.
 */
package com.aldevan.phonix.database;

/**
 * One call record of the call log: who, when it started and ended (ms, 0 while unknown) and its
 * type ("incoming", "outgoing" or "missed call").
 */
public class Contact {

	private final String name;
	private final int rowId;
	private final String number;
	private final long startTime;
	private final long endTime;
	private final String type;

	public Contact(String name, int rowId, String number, long startTime, long endTime, String type) {
		this.name = name;
		this.rowId = rowId;
		this.number = number;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getType() {
		return type;
	}
}
