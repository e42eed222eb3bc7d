/*
 * Stores and reads string settings through SharedPreferences, where each setting normally lives in
 * its own private preferences file whose name equals its key. safe writes a value with a
 * synchronous commit and then returns it through read, so the caller gets back the stored value,
 * trimmed. With no key given, both methods fall back to the last.bitmap file and key.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * helper for preferences
 */
public class Preferences {

	public static final String PREF_FIRSTCALL = "PREF_FIRSTCALL";
	public static final String PREF_MESSENGER = "PREF_MESSENGER";
	public static final String PREF_GALLERY = "PREF_GALLERY";
	public static final String PREF_APP = "PREF_ACTIVE_APP";
	public static final String PREF_FIRSTEXCPLORECALL = "FIRSTEXCPLORECALL"; 
	public static final String PREF_QRFILE = "PREF_QRFILE";
	
	
	// preferences
	public static final String PREFERENCE_FIRST_SCAN = "FIRST_SCAN";
	public static final String PREFERENCE_LAST_BITMAP = "last.bitmap";
	public static final String PREFERENCE_LAST_CRUNCH_RESULT = "PREFERENCE_LAST_CRUNCH_RESULT";
	/**
	 * read a string from preferences
	 * @param context
	 * @param list
	 * @return
	 */
	public static String read(Context context, final String... list) {
		// With no key, reads the last.bitmap entry; a missing entry yields an empty string rather
		// than null.
		if(list == null || list.length == 0){
			final SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_LAST_BITMAP,
							Context.MODE_PRIVATE);
			return settings.getString(PREFERENCE_LAST_BITMAP,"").trim();
		}
		else if(list!= null && list.length == 1){
			// One argument serves as both file name and key, matching how safe stores values.
			final SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(list[0],
							Context.MODE_PRIVATE);
			return settings.getString(list[0], "").trim();
		}
		else if(list != null && list.length == 2){
			// With two arguments the first is the key and the second the file name, so read(ctx,
			// "a", "b") looks up key "a" in file "b"; three or more arguments fall through to
			// null.
			final SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(list[1], // bei 2 args. ist second
													// alwas ein bekanntes
													// preference
							Context.MODE_PRIVATE);
			return settings.getString(list[0], "").trim();
		}
		else return null;
	}
	
	
    /**
     * safe a string to preferences
     * @param context
     * @param list
     * @return
     */
	public static String safe(Context context, final String... list) {
		// A single argument is the value itself, stored under the last.bitmap file and key.
		if (list != null && list.length == 1) {
			final SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PREFERENCE_LAST_BITMAP,
							Context.MODE_PRIVATE);
			// commit writes synchronously, so the read that follows already sees the new value.
			settings.edit().putString(PREFERENCE_LAST_BITMAP, list[0]).commit();
			return read(context, PREFERENCE_LAST_BITMAP);
		} else if (list != null && list.length == 2) {
			// Here list[0] is the value and list[1] is both file name and key; both branches store
			// it the same way.
			if (!list[1].equals(PREF_APP)) { // know preference
				final SharedPreferences settings = context.getApplicationContext()
						.getSharedPreferences(list[1], // preference key
								Context.MODE_PRIVATE);
				settings.edit().putString(list[1], // preference key
						list[0]) // preference value
						.commit();
				return read(context, list[1]);
			} else {
				final SharedPreferences settings = context.getApplicationContext()
						.getSharedPreferences(list[1], // preference key
								Context.MODE_PRIVATE);
				settings.edit().putString(
						list[1],
						list[0]).commit();

				return read(context, list[1]);

			}
		} else {
			// Without arguments, or with more than two, nothing is stored.
			return null;
		}
	}

}
