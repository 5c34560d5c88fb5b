package com.calrotia.sleepambience;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages a SQLite database of the custom sounds.
 */
public class SoundDatabase {

	/**
	 * Every public query opens and closes the helper itself, so callers never hold an open
	 * connection. The database field is only meaningful inside those calls.
	 */
	private final Context context;
	private SoundDatabaseHelper helper;
	private SQLiteDatabase database;

	/**
	 * Constructor for the SoundDatabase class
	 * 
	 * @param context
	 */
	public SoundDatabase(Context context) {
		this.context = context;
		helper = new SoundDatabaseHelper(this, this.context);
	}

	/**
	 * Opens the database for read access.
	 * 
	 * @return SoundDatabase object.
	 */
	public SoundDatabase openReadable() {
		database = helper.getReadableDatabase();
		return this;
	}

	/**
	 * Opens the database for write access.
	 * 
	 * @return SoundDatabase object.
	 */
	public SoundDatabase openWritable() {
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns sound information for the given title.
	 * 
	 * @param title
	 * @return The row as a string array, or null if there is none.
	 */
	public String[] getSoundByName(String title) {
		openReadable();

		String[] columns = new String[] { "_id", "soundname", "filepath", "type", "imagepath" };
		String where = "soundname=?";
		Cursor c = database.query("sounds", columns, where, new String[] { title }, null, null, null);

		// Indexes refer to the projection above, so its column order defines the order in the
		// returned arrays.
		int iRow = c.getColumnIndex("_id");
		int iTit = c.getColumnIndex("soundname");
		int iPat = c.getColumnIndex("filepath");
		int iTyp = c.getColumnIndex("type");
		int iImg = c.getColumnIndex("imagepath");

		String[] result = null;

		// Returns null, not an empty array, when nothing matches. If several rows share a title,
		// only the first is returned.
		if (c.getCount() != 0) {
			c.moveToFirst();

			result = new String[] {
					c.getString(iRow),
					c.getString(iTit),
					c.getString(iPat),
					c.getString(iTyp),
					c.getString(iImg)
			};

			c.moveToNext();
		}

		// The cursor must be closed before close() shuts the database underneath it.
		c.close();
		close();

		return result;
	}

	/**
	 * Gets all sounds of type 0.
	 * 
	 * @return A list of rows as string arrays.
	 */
	public List<String[]> getSoundsOfTypeZero() {
		openReadable();

		String[] columns = new String[] { "_id", "soundname", "filepath", "type", "imagepath" };
		String where = "type=?";
		// type is an INTEGER column. SQLite converts the text argument "0" to a number for the
		// comparison, so matching rows are found.
		Cursor c = database.query("sounds", columns, where, new String[] { "0" }, null, null, null);

		int iRow = c.getColumnIndex("_id");
		int iTit = c.getColumnIndex("soundname");
		int iPat = c.getColumnIndex("filepath");
		int iTyp = c.getColumnIndex("type");
		int iImg = c.getColumnIndex("imagepath");

		List<String[]> result = new ArrayList<String[]>();

		// On an empty result, isAfterLast is already true, so the loop is skipped and an empty
		// list is returned.
		c.moveToFirst();

		while (!c.isAfterLast()) {
			result.add(new String[] {
					c.getString(iRow),
					c.getString(iTit),
					c.getString(iPat),
					c.getString(iTyp),
					c.getString(iImg)
			});

			c.moveToNext();
		}

		c.close();
		close();

		return result;
	}

	/**
	 * Gets all sounds of type 1.
	 * 
	 * @return A list of rows as string arrays.
	 */
	public List<String[]> getSoundsOfTypeOne() {
		openReadable();

		String[] columns = new String[] { "_id", "soundname", "filepath", "type", "imagepath" };
		String where = "type=?";
		Cursor c = database.query("sounds", columns, where, new String[] { "1" }, null, null, null);

		int iRow = c.getColumnIndex("_id");
		int iTit = c.getColumnIndex("soundname");
		int iPat = c.getColumnIndex("filepath");
		int iTyp = c.getColumnIndex("type");
		int iImg = c.getColumnIndex("imagepath");

		List<String[]> result = new ArrayList<String[]>();

		c.moveToFirst();

		while (!c.isAfterLast()) {
			result.add(new String[] {
					c.getString(iRow),
					c.getString(iTit),
					c.getString(iPat),
					c.getString(iTyp),
					c.getString(iImg)
			});

			c.moveToNext();
		}

		c.close();
		close();

		return result;
	}

	/**
	 * Inserts a sound into the custom sounds database.
	 * 
	 * @return The new row id
	 */
	public long insertSound(String title, String filePath, int type, String imagePath) {
		openWritable();

		ContentValues values = new ContentValues();
		values.put("soundname", title);
		values.put("filepath", filePath);
		values.put("type", type);
		values.put("imagepath", imagePath);

		// Returns -1 if the insert fails. "soundname" only matters as the null-column hack for
		// empty values, which never occurs here.
		long rowId = database.insert("sounds", "soundname", values);
		close();

		return rowId;
	}

	/**
	 * Deletes a sound with the given title, along with its files.
	 * 
	 * @param title
	 */
	public void deleteSound(String title) {
		// Both File.delete results are ignored, so missing files do not stop the row deletion
		// below.
		File file = new File(Global.getCustomSoundsDir(context), Global.getSoundFilePath(context, title));
		file.delete();

		File imageFile = new File(Global.getCustomImagesDir(context), Global.getSoundImagePath(context, title));
		imageFile.delete();

		openWritable();

		String where = "soundname=?";
		database.delete("sounds", where, new String[] { title });
		close();
	}

	/**
	 * Closes the connection to the database.
	 */
	public void close() {
		// Closing the helper also closes the database field, which stays unusable until the next
		// open call.
		helper.close();
	}
}
