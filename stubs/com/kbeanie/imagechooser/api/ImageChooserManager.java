/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser), which no registry here
 * serves: only the members that the app calls. choose() starts the device's picture picker for a
 * result; submit() turns the Uri that comes back into a file path for the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageChooserManager {

	private final Activity activity;
	private final int type;
	private ImageChooserListener listener;

	public ImageChooserManager(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/**
	 * Throws ActivityNotFoundException when no app on the device can pick a picture.
	 */
	public void choose() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			throw new ActivityNotFoundException("no picture picker");
		}
		activity.startActivityForResult(intent, type);
	}

	public void submit(int requestCode, Intent data) {
		try {
			listener.onImageChosen(new ChosenImage(getPath(data.getData())));
		} catch (IOException | RuntimeException e) {
			listener.onError(e.toString());
		}
	}

	/**
	 * A file Uri by its path, a media Uri by its DATA column, anything else by copying its stream
	 * into a file of the app.
	 */
	private String getPath(Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
			Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		File file = new File(activity.getFilesDir(), "chosen_" + System.currentTimeMillis() + ".jpg");
		InputStream in = activity.getContentResolver().openInputStream(uri);
		try {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return file.getPath();
	}
}
