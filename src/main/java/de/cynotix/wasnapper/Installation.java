/*
 * Returns an id that stays the same across calls. The first call writes a random UUID string to a
 * file in the app's files directory, and every call reads that file back.
 */
package de.cynotix.wasnapper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made once for each installation and kept in a file of the app.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String getUniqueID(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes);
		} catch (IOException e) {
			// Any read or write failure reaches the caller as an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
