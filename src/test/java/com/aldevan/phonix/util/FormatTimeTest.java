package com.aldevan.phonix.util;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FormatTimeTest {

	@Test
	public void secondsFormatAsHoursMinutesSecondsWithoutWrapping() {
		assertEquals("00:00:00", new FormatTime(0).getFormatedTime());
		assertEquals("01:02:05", new FormatTime(3725).getFormatedTime());
		assertEquals("100:00:00", new FormatTime(360000).getFormatedTime());
	}

	@Test
	public void millisecondsFormatAsDayAndTime() {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			Locale.setDefault(Locale.US);
			assertEquals("Thu, 1 Jan, 01:05 PM", new FormatTime(13 * 3600_000L + 5 * 60_000L).getFormattedDateAndTime());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}
}
