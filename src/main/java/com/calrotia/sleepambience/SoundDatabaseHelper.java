package com.calrotia.sleepambience;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database helper class for the custom sounds database.
 */
class SoundDatabaseHelper extends SQLiteOpenHelper {

	final SoundDatabase owner;

	/**
	 * Constructor for the SoundDatabaseHelper object.
	 * 
	 * @param context 	context
	 */
	public SoundDatabaseHelper(SoundDatabase owner, Context context) {
		// Version 1. Raising it calls onUpgrade, which leaves the existing table and rows
		// untouched.
		super(context, "dbcustomsounds", null, 1);
		this.owner = owner;
	}

	/**
	 * Creates the sounds table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY is the rowid, so insert returns this value.
		db.execSQL("CREATE TABLE sounds(_id INTEGER PRIMARY KEY ASC, soundname TEXT, filepath TEXT, type INTEGER, imagepath TEXT);");
	}

	/**
	 * When the database is upgraded, its contents are kept.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Do nothing
	}
}
