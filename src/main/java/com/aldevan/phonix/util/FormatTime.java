package com.aldevan.phonix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatTime {
	long time;

	/**
	 * Initialize the time to be formated in constructor of FormatTime
	 * 
	 * @param time
	 */
	public FormatTime(long time) {
		this.time = time;
	}

	/**
	 * 
	 * returns formatted time
	 * 
	 * @return time in format hh:mm:ss
	 */
	public String getFormatedTime() {
		// Here time is seconds. For example, 3725 gives 01:02:05. Hours do not wrap, so 360000
		// seconds gives 100:00:00.
		long sec = (time % 60);
		long min = ((time / 60) % 60);
		long hours = time / 3600;
		String ss = null;
		String mm = null;
		String hh = null;

		if (sec < 10) {
			ss = String.format(Locale.US, "0%d", sec);
		} else {
			ss = String.valueOf(sec);
		}
		if (min < 10) {
			mm = String.format(Locale.US, "0%d", min);
		} else {
			mm = String.valueOf(min);
		}
		if (hours < 10) {
			hh = String.format(Locale.US, "0%d", hours);
		} else {
			hh = String.valueOf(hours);
		}

		return String.format("%s:%s:%s", hh, mm, ss);
	}

	public String getFormattedDateAndTime() {
		// Here the same field is milliseconds since the epoch. The pattern pairs 12-hour hh with
		// an AM/PM marker and uses the device's default time zone and locale.
		Date d = new Date(this.time);
		Calendar c = Calendar.getInstance();
		TimeZone tz = c.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM, hh:mm a",
				Locale.getDefault());
		sdf.setTimeZone(tz);
		return sdf.format(d);
	}

}
