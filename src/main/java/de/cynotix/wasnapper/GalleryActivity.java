/*
 * Opens the image chooser library's picker when created and passes the chosen file's path to
 * ViewPhoto through last.bitmap. A cancelled pick, a library error, or a device without a picker
 * each end the activity.
 */
package de.cynotix.wasnapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;

/**
 * Picks a picture with the device's picker and shows it in ViewPhoto. Started with a file Uri
 * (Utils.getDeleteIntent), it first deletes that photo.
 */
public class GalleryActivity extends Activity implements ImageChooserListener {

	private static final String TAG = "GalleryActivity";
	/** The request code that ViewPhoto.onActivityResult accepts too. */
	private static final int CHOOSE_IMAGE = 291;

	private ImageChooserManager imageChooserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the Intent from Utils.getDeleteIntent carries data; a plain start has none and goes
		// straight to the picker.
		Uri delete = getIntent().getData();
		if (delete != null) {
			Log.i(TAG, "delete " + delete.getPath());
			new File(delete.getPath()).delete();
			// Clears last.bitmap, so Preferences.read then gives an empty string, as GalleryTest
			// checks.
			Preferences.safe(this, "");
			Notify.showNotification(this);
		}

		imageChooserManager = new ImageChooserManager(this, CHOOSE_IMAGE);
		imageChooserManager.setImageChooserListener(this);
		try {
			// choose starts the picker for a result and throws ActivityNotFoundException when no
			// app can handle it.
			imageChooserManager.choose();
		} catch (ActivityNotFoundException e) {
			// The dialog is not cancelable, so its button is the only way out, and that button
			// finishes the activity.
			new AlertDialog.Builder(this)
					.setTitle(R.string.noGaleryTitle)
					.setMessage(R.string.noGaleryText)
					.setCancelable(false)
					.setPositiveButton(R.string.noGaleryOkay, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled pick, finishes the activity.
		if (resultCode == RESULT_OK && requestCode == CHOOSE_IMAGE) {
			imageChooserManager.submit(requestCode, data);
		} else {
			finish();
		}
	}

	@Override
	public void onImageChosen(ChosenImage image) {
		Preferences.safe(this, image.getFilePathOriginal(), "last.bitmap");
		startActivity(new Intent(this, ViewPhoto.class));
		finish();
	}

	@Override
	public void onError(String reason) {
		Log.i(TAG, "onError " + reason);
		finish();
	}
}
