package de.cynotix.wasnapper;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

/**
 * Watches the media images for new camera photos while this app is the active one: each new photo
 * becomes last.bitmap, is announced by Notify, opens in the photo view and is scanned for a code,
 * as the switches say.
 */
public class BootService extends Service {

	private static final String TAG = "BootService";
	private ContentObserver observer;
	private String lastPhoto;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (observer == null) {
			observer = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					newPhoto(uri);
				}
			};
			getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}

	private void newPhoto(Uri uri) {
		if (!Persistence.compare(this, getPackageName())) {
			return;
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// the media store reports one photo more than once
		if (path == null || path.equals(lastPhoto)) {
			return;
		}
		lastPhoto = path;
		Log.i(TAG, "new photo " + path);

		Preferences.safe(this, path, "last.bitmap");
		Notify.showNotification(this, getString(R.string.lastFoto), getString(R.string.bmpShut), path);
		if (Utils.isPhotoView(this)) {
			Intent intro = new Intent(this, IntroActivity.class);
			intro.putExtra("BitmapImage", path);
			intro.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intro);
		}
		if (Utils.isCodePerKamera(this)) {
			DecodeInBackGround.resetResult();
			new DecodeInBackGround(this, null, null).execute(Uri.parse(path));
		}
	}
}
