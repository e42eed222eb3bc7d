package de.cynotix.wasnapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of scanned pictures: the picture path, the code found in it, and the description
 * that DecodeInBackGround.optimize builds ("Code:~QR_CODE~:sW:...").
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "scans";
	private static final String TABLE_IMAGES = "images";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_RESULT = "result";
	private static final String KEY_DESCRIPTION = "description";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_IMAGES + " (" + KEY_IMAGE + " TEXT PRIMARY KEY, " + KEY_RESULT
				+ " TEXT, " + KEY_DESCRIPTION + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}

	/**
	 * A second scan of the same picture replaces its row.
	 */
	public void addImage(String image, String result, String description) {
		ContentValues values = new ContentValues();
		values.put(KEY_IMAGE, image);
		values.put(KEY_RESULT, result);
		values.put(KEY_DESCRIPTION, description);
		getWritableDatabase().insertWithOnConflict(TABLE_IMAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public boolean isImageInDB(String image) {
		return getColumn(image, KEY_IMAGE) != null;
	}

	public String getScanResultFromImage(String image) {
		return getColumn(image, KEY_RESULT);
	}

	/**
	 * The format written between the ~ marks of the description, or null.
	 */
	public String getScanCodeTypeFromImage(String image) {
		String description = getColumn(image, KEY_DESCRIPTION);
		if (description == null) {
			return null;
		}
		String[] parts = description.split("~");
		return parts.length > 1 ? parts[1] : null;
	}

	private String getColumn(String image, String column) {
		Cursor cursor = getReadableDatabase().query(TABLE_IMAGES, new String[] { column }, KEY_IMAGE + " = ?",
				new String[] { image }, null, null, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		close();
		return value;
	}
}
