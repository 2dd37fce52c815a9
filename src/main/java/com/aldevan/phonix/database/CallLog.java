package com.aldevan.phonix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * openDatabase or openReadableDataBase must be called before any other method, because database
 * and dbHelper stay null until then. Call closeDatabase when done.
 */
public class CallLog {
	//set MySqliteHelper object
	private MySqliteHelper dbHelper;
	//set SQLLiteDatabase as database
	private SQLiteDatabase database;
	private Context context;

	/**
	 * set the context of callLog activity
	 * 
	 * @param context
	 */
	public CallLog(Context context) {
		this.context = context;
	}

	/**
	 * Open the database for reading and writing.
	 * 
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public void openDatabase() {
		dbHelper = new MySqliteHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Open the database for reading . If the disk space is full, the database
	 * is returned in read-only mode.
	 * 
	 * @throws SQLException
	 *             if the database cannot be opened for reading
	 */
	public void openReadableDataBase() {
		dbHelper = new MySqliteHelper(context);
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Close database for call log
	 */
	public void closeDatabase() {
		database.close();
		dbHelper.close();
	}

	/**
	 * Insert into data base call-log object in a row
	 * 
	 * @param contact
	 *            object
	 * @return the status of the operation
	 */
	public Boolean insertRow(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(MySqliteHelper.NAME, contact.getName());
		values.put(MySqliteHelper.PHONE_NUMBER, contact.getNumber());
		values.put(MySqliteHelper.TYPE, contact.getType());
		values.put(MySqliteHelper.START_TIME, contact.getStartTime());
		values.put(MySqliteHelper.END_TIME, contact.getEndTime());
		// A null number or type breaks the not null columns of the table; insert then gives -1
		// and false is returned.
		return database.insert(MySqliteHelper.TABLE_NAME, null, values) != -1;
	}

	/**
	 * delete row from data base based on given id
	 * 
	 * @param id
	 *            of row to be deleted from database
	 */
	public void deleteRow(String id) {
		// The id is bound as an argument and compared with _id.
		database.delete(MySqliteHelper.TABLE_NAME, MySqliteHelper.COLUMN_ID + " = ?",new String[] { id });
	}

	/**
	 * clear the database table
	 */
	public void clearDatabase() {
		database.delete(MySqliteHelper.TABLE_NAME, null, null);
	}

	/**
	 * get unique rows from database database
	 * 
	 * @return rows
	 */
	public Cursor getCallLog() {
		// One row per phone number, with COUNT(*) as that number's call total in the unnamed sixth
		// column. The other columns are bare columns of an aggregate, so SQLite takes them from
		// one row of the group. Groups are ordered by that row's _id, newest first.
		String query1 = "select " + MySqliteHelper.COLUMN_ID + ", "
				+ MySqliteHelper.NAME + ", " + MySqliteHelper.PHONE_NUMBER
				+ ", " + MySqliteHelper.START_TIME + ", "
				+ MySqliteHelper.END_TIME + ", COUNT(*) ," + MySqliteHelper.TYPE
				+ " from " + MySqliteHelper.TABLE_NAME + " GROUP BY "
				+ MySqliteHelper.PHONE_NUMBER + " ORDER BY " + MySqliteHelper.COLUMN_ID + " DESC;";
		return database.rawQuery(query1, null);
	}

	/**
	 * get detail data for given number from database
	 * 
	 * @param phoneNO
	 * @return cursor over the rows of the given number
	 */
	public Cursor getDetailCallLog(String phoneNO) {
		System.out.println("phone no IN CALL LOG is " + phoneNO);
		String query = "select * from " + MySqliteHelper.TABLE_NAME + " WHERE "
				+ MySqliteHelper.PHONE_NUMBER + " = ? ORDER BY "
				+ MySqliteHelper.COLUMN_ID + " DESC;";
		System.out.println("query is " + query);
		// String.valueOf turns a null phoneNO into the text "null", which is then matched
		// literally.
		return database.rawQuery(query, new String[] { String.valueOf(phoneNO) });
	}

	/**
	 * get data from database and process that to return ArratList
	 * 
	 * @param row
	 *            Cursor object for Database
	 * @return ArrayList for data to be send to adapter list
	 */
	public ArrayList<Contact> getCallList(Cursor row) {
		// A null cursor yields null, not an empty list. The cursor is closed after reading, so
		// callers must not use it again.
		if (row != null) {
			ArrayList<Contact> list = new ArrayList<Contact>();
			while (row.moveToNext()) {
				// getColumnIndex gives -1 for an absent column, so every cursor passed in must
				// carry all six columns. Both query methods above do.
				String name = row.getString(row.getColumnIndex(MySqliteHelper.NAME));
				int rowid = row.getInt(row.getColumnIndex(MySqliteHelper.COLUMN_ID));
				String number = row.getString(row.getColumnIndex(MySqliteHelper.PHONE_NUMBER));

				long start_time = row.getLong(row.getColumnIndex(MySqliteHelper.START_TIME));
				long end_time = row.getLong(row.getColumnIndex(MySqliteHelper.END_TIME));
				String type = row.getString(row.getColumnIndex(MySqliteHelper.TYPE));

				list.add(new Contact(name, rowid, number, start_time, end_time, type));
			}
			row.close();
			return list;
		}
		return null;
	}

	/**
	 * update the end time of the row with id in database
	 * 
	 * @param contact
	 *            object holding the new end time
	 * @param id
	 *            that the update needs to take place
	 */
	public void update_Row(Contact contact, int id) {
		ContentValues values = new ContentValues();
		values.put(MySqliteHelper.END_TIME, contact.getEndTime());
		// Only END_TIME is written. The other columns of the row keep their values.
		database.update(MySqliteHelper.TABLE_NAME, values,MySqliteHelper.COLUMN_ID + " = ?", new String[] { Integer.toString(id) });
	}

	/**
	 * get the rows whose number column holds the literal value 'number'
	 * 
	 * @param columnName
	 *            not used
	 * 
	 * @return cursor over the matching rows
	 */
	public Cursor getNumberofRows(String columnName) {
		String query = "SELECT * FROM " + MySqliteHelper.TABLE_NAME + " WHERE "
				+ MySqliteHelper.PHONE_NUMBER + " = 'number';";
		System.out.println("count query is " + query);
		return database.rawQuery(query, null);
	}

	/**
	 * get number of total rows in current data base. a quick method by sqlite
	 * 
	 * @return counts
	 */
	public int getNumberOfRows() {
		// queryNumEntries returns a long, and the count is narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(database,MySqliteHelper.TABLE_NAME);
	}

	/**
	 * get the last inserted row id
	 * 
	 * @return id of last row inserted in database
	 */
	public int getLastRowID() {
		String query = "SELECT " + MySqliteHelper.COLUMN_ID + " FROM  "
				+ MySqliteHelper.TABLE_NAME + " ORDER BY " + MySqliteHelper.COLUMN_ID
				+ " DESC LIMIT 1;";
		Cursor row = database.rawQuery(query, null);
		// The table must hold at least one row. On an empty result, getInt reads from a cursor
		// that is not on a row and throws.
		row.moveToNext();
		int id = row.getInt(row.getColumnIndex(MySqliteHelper.COLUMN_ID));
		row.close();
		return id;
	}

}
