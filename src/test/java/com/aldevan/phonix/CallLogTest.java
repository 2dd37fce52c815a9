/*
 * Exercises the call-log store directly: each test starts from a freshly opened log with three
 * rows, and the log is closed again after every test. Two of the rows are for 5551234 and one is a
 * missed call from 5559999. The tests check the row count, the last row id, an update that touches
 * only the end time, the query grouped by number, the newest-first detail query and deletion.
 */
package com.aldevan.phonix;

import android.database.Cursor;

import com.aldevan.phonix.database.CallLog;
import com.aldevan.phonix.database.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The call-log store. */
public class CallLogTest extends AppTest {

	private CallLog log;

	@Before
	public void fill() {
		log = new CallLog(app);
		log.openDatabase();
		// The rows get ids 1, 2 and 3 in insert order. The id-based update and delete below rely
		// on that order.
		log.insertRow(new Contact("Alice", 0, "5551234", 1000, 0, "outgoing"));
		log.insertRow(new Contact(null, 0, "5559999", 2000, 0, "missed call"));
		log.insertRow(new Contact("Alice", 0, "5551234", 3000, 4000, "incoming"));
	}

	@After
	public void close() {
		log.closeDatabase();
	}

	@Test
	public void insertCountsAndUpdatesOnlyTheEndTimeOfTheRow() {
		assertEquals(3, log.getNumberOfRows());
		assertEquals(3, log.getLastRowID());
		// Only the end time of the passed Contact is applied: row 1 keeps the name Alice and its
		// start time of 1000, while its end time becomes 9000.
		log.update_Row(new Contact(null, 0, null, 0, 9000, null), 1);
		// The detail list is newest first, so index 0 is the row started at 3000 and index 1 is
		// row 1.
		List<Contact> rows = log.getCallList(log.getDetailCallLog("5551234"));
		assertEquals(9000, rows.get(1).getEndTime());
		assertEquals("Alice", rows.get(1).getName());
		assertEquals(1000, rows.get(1).getStartTime());
		assertEquals(4000, rows.get(0).getEndTime());
	}

	@Test
	public void groupedQueryCountsPerNumberAndDetailQueryIsNewestFirst() {
		Cursor grouped = log.getCallLog();
		Map<String, Integer> counts = new HashMap<>();
		while (grouped.moveToNext()) {
			// Column 2 holds the number and column 5 the number of rows logged for it.
			counts.put(grouped.getString(2), grouped.getInt(5));
		}
		grouped.close();
		assertEquals(Map.of("5551234", 2, "5559999", 1), counts);

		List<Contact> detail = log.getCallList(log.getDetailCallLog("5551234"));
		assertEquals(2, detail.size());
		assertEquals("incoming", detail.get(0).getType());
		assertEquals("outgoing", detail.get(1).getType());
		// A null number matches no row and gives an empty list.
		assertTrue(log.getCallList(log.getDetailCallLog(null)).isEmpty());
	}

	@Test
	public void deleteRemovesOneRowAndClearEmptiesTheLog() {
		// The id is passed as a string; id 2 is the only row for 5559999.
		log.deleteRow("2");
		assertEquals(2, log.getNumberOfRows());
		assertTrue(log.getCallList(log.getDetailCallLog("5559999")).isEmpty());
		log.clearDatabase();
		assertEquals(0, log.getNumberOfRows());
	}
}
