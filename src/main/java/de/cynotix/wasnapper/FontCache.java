/*
 * Typefaces are kept in a static map keyed by asset path, so every caller asking for the same path
 * gets back the same Typeface object for the life of the process.
 */
package de.cynotix.wasnapper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each font from the assets once and keeps it.
 */
public class FontCache {

	private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface get(String assetPath, Context context) {
		Typeface typeface = fontCache.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			fontCache.put(assetPath, typeface);
		}
		return typeface;
	}
}
