/*
 * Reads and writes the tracks table, where each row holds a name, a cont string of name,intensity
 * pairs and an inter string of name,intensity,minDelay,maxDelay groups. openReadable or
 * openWritable stores the database that getTrack and the write methods use. countTracks opens a
 * readable database by itself. getTrack returns the four columns in the order that
 * AmbiencePlayer.play reads, with cont at index 2 and inter at index 3.
 */
package com.calrotia.sleepambience;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class TrackDatabase {
	private final Context context; 
	private TrackDbHelper helper;
	/**
	 * Stays null until openReadable, openWritable or countTracks runs, so one of these must come
	 * before getTrack, insertTrack, updateTrack or deleteTrack.
	 */
	private SQLiteDatabase db;

	public TrackDatabase(Context ctx) {
		this.context = ctx;
		helper = new TrackDbHelper(this, context);
	}

	public TrackDatabase openReadable() {
		db = helper.getReadableDatabase();
		return this;
	}
	
	public TrackDatabase openWritable() {
		db = helper.getWritableDatabase();
		return this;
	}
	
	public long countTracks() {
		db = helper.getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, "tracks");
	}
	
	public String[] getTrack(int selector) {
		final String TRACK_ID_COLUMN = "_id", TRACKNAME_COLUMN = "trackname", TRACK_CONT_COLUMN = "cont", TRACK_INTER_COLUMN = "inter";
		
		// Specify the columns we want printed.
		final String[] columns = new String[] {
				TRACK_ID_COLUMN, TRACKNAME_COLUMN, TRACK_CONT_COLUMN, TRACK_INTER_COLUMN
		};
		
		// Create the cursor.
		Cursor cursor = db.query("tracks", columns, null, null, null, null, null);
		
		// Get the index for each column.
		final int iId = cursor.getColumnIndex(TRACK_ID_COLUMN);
		final int iName = cursor.getColumnIndex(TRACKNAME_COLUMN);
		final int iCont = cursor.getColumnIndex(TRACK_CONT_COLUMN);
		final int iInter = cursor.getColumnIndex(TRACK_INTER_COLUMN);
		
		// Create an array to put the track info in.
		String[] track = new String[4];

		// Selection is by position in the query result, not by _id, and the query has no ORDER BY.
		// A selector of 3 moves to position 2, the third row returned, which need not be the row
		// whose _id is 3 once rows have been deleted.
		selector -= 1; // The selector is 1-based.
		cursor.moveToPosition(selector);
		track[0] = cursor.getString(iId); 		// Set track [0] (_id).
		track[1] = cursor.getString(iName); 	// Set track [1] (trackname).
		track[2] = cursor.getString(iCont);		// Set track [2] (cont).
		track[3] = cursor.getString(iInter);		// Set track [3] (inter).

		cursor.close();
		return track;
	}
	
	public long insertTrack(String trackname, String cont, String inter) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("trackname", trackname);
		initialValues.put("cont", cont);
		initialValues.put("inter", inter);
		
		// Passing trackname as the null-column hack still lets an insert go through when the
		// values are empty. The returned value is the new row id, or -1 on error.
		return db.insert("tracks", "trackname", initialValues);
	}
	
	public void updateTrack(String newname, String oldname, String cont, String inter) {
		ContentValues cv = new ContentValues();
		cv.put("trackname", newname);
		cv.put("cont", cont);
		cv.put("inter", inter);
		
		// Every row whose name equals oldname is changed, because the schema does not make
		// trackname unique.
		db.update("tracks", cv, "trackname=?", new String[] {oldname});
	}
	
	public int deleteTrack(String trackname) {
		// Returns the number of rows removed, which is 0 when no track has that name.
		return db.delete("tracks", "trackname=?", new String[] {trackname});
	}
	
	public void close() {
		helper.close();
	}
	
	/**
	 * Takes the database as a parameter because TrackDbHelper.onCreate calls it while the database
	 * is still being opened, before the db field has been assigned. The insert result is ignored.
	 */
	public void insertTrackInto(SQLiteDatabase db, String trackname, String cont, String inter) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("trackname", trackname);
		initialValues.put("cont", cont);
		initialValues.put("inter", inter);
		
		db.insert("tracks", "trackname", initialValues);
	}
}
