/*
 * Receives ACTION_SEND shares of an image stream, or of text ending in .jpg or .png, and turns
 * them into a local file path. That path goes to Preferences.safe under "last.bitmap", and
 * ViewPhoto is then started. All of this runs in onResume, and the activity finishes afterwards
 * whatever the intent held. Text shares are first fetched through LoadImageFromURL, and the string
 * it returns is parsed as a Uri. shareToOtherApps reads the stored path back and launches
 * Messenger.
 */
package de.cynotix.wasnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class Share extends Activity {
	private static String TAG = "Share";
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Log.i(TAG, "onCreate()");			
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Only ACTION_SEND with a MIME type is handled; any other intent goes straight to
		// finish().
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/") && intent.getParcelableExtra(Intent.EXTRA_STREAM)!=null) {
				handleSendImage(intent.getParcelableExtra(Intent.EXTRA_STREAM)); // Handle single image being sent
			}
			// The else below belongs to this check, so an "image/png" share is handled above and
			// then also logs its type.
			if (type.startsWith("text/plain")) {
				Log.i(TAG, "Extra_Stream:" + intent.getStringExtra(Intent.EXTRA_TEXT));
				// The suffix test is case-sensitive, so text ending in ".JPG" is not loaded.
				if (intent.getStringExtra(Intent.EXTRA_TEXT)!=null && (intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(".jpg") || intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(".png") ) ) {
					LoadImageFromURL lurl = new LoadImageFromURL(getApplicationContext());
					String loadedFile = lurl.loadImageFromUrl(intent.getStringExtra(Intent.EXTRA_TEXT)) ;
					Log.i(TAG, "File:" + loadedFile);
					// A null result from the loader becomes a null Uri, which handleSendImage
					// ignores.
					handleSendImage(loadedFile != null ? Uri.parse(loadedFile) : null);
				}
			} else {
				Log.i(TAG, "Type:" + type);
			}
		}
		finish();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The Uri's own path wins if a file exists there, otherwise the MediaStore path is tried; if
	 * neither exists nothing is stored, but ViewPhoto still starts.
	 */
	void handleSendImage(Uri imageUri) {
		if (imageUri != null) {
			String fileName=getRealPathFromURI(getApplicationContext(), imageUri);
			// Falling back to the Uri string keeps fileName non-null for the logging and the
			// second existence check below.
			if (fileName == null) fileName = imageUri.toString();
			Log.i("Info", "imageUri(1aa) = " + imageUri.getPath());
			Log.i("Info", "imageUri(1a) = " + fileName);
			Log.i("Info", "imageUri(1b) = " + fileName.replace("file://", ""));
			Log.i("Info", "imageUri(1c) = " + Uri.parse(fileName.replace("file://", "")));
			File file = new File(imageUri.getPath());
			if (file.exists()) {
				Preferences.safe(this, imageUri.getPath(), "last.bitmap");
			} else {
				File fileU = new File(fileName);
				if (fileU.exists()) {
					Preferences.safe(this, fileName, "last.bitmap");
				}
			}
			Intent viewIntent = new Intent(getApplicationContext(),ViewPhoto.class);
			startActivity(viewIntent);			
		}
	}
	/**
	 * Returns the DATA column of the first row, or null when the Uri is null, there is no cursor,
	 * the column is missing, there are no rows, or the query throws IllegalArgumentException.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		if (contentUri==null) return null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			if (proj==null) return null;
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			if (cursor==null) return null;
			int column_index;
			try {
				column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			} catch (Exception e) {
				if (cursor != null) cursor.close();
				return null;
			}
			String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();
			return path;
		} catch (IllegalArgumentException e) {  
			if (cursor != null) cursor.close();
		}		
		return null;
	}
	public void shareToOtherApps() {
		Log.i(TAG, "shareImage");
		String fileBmp = Preferences.read(this, "last.bitmap");
		// These three stored values stop the share with a toast before anything is sent.
		if (fileBmp.equals("qr1") || fileBmp.equals("qr2") || fileBmp.equals("qr3")) {
			Utils.displayToast(context, getString(R.string.CANTSHARE), 2000, 7000);
			return;
		}

		Utils.sendOptimizeInBackground(Installation.getUniqueID(context)+"=0x02");
		Intent intent = new Intent(context, Messenger.class);
		if (intent!=null) { 
			Notify.showNotification(context, null);
			intent.putExtra("TOSOCIAL", Messenger.TO_OTHER);
			startActivity(intent);
		}
		finish();
	}
	/**
	 * TAG is static, so the new tag applies to every Share instance from then on.
	 */
	protected void setTAG(String tag) { 
		Log.i("Info","setTAG= "+tag);
		TAG=tag; 
	}
}
