/*
 * Creates and versions the SQLite file that holds call records, a single table whose name and
 * column names are public constants used when building queries. On first open the helper runs the
 * create statement. When the stored version differs from DATABASE_VERSION, it drops the table and
 * rebuilds it empty.
 */
package com.aldevan.phonix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "calllog";
	
	public static final String COLUMN_ID = "_id";
	public static final String NAME = "name";
	public static final String PHONE_NUMBER = "number";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String TYPE = "type";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "calllog.db";
	
	/**
	 * Number, start time and type are not null, so inserting a row without them fails.
	 */
	private static final String CREATE_DATABASE = "create table if not exists "
			+ TABLE_NAME + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ NAME + " text, " 
			+ PHONE_NUMBER + " text not null, "
			+ START_TIME + " timestamp not null, " 
			+ END_TIME + " timestamp, " 
			+ TYPE + " text not null);";

	/**
	 * Set the context of database
	 * @param context
	 */
	public MySqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DATABASE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping discards every stored call before onCreate rebuilds the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
