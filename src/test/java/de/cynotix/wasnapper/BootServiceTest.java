/*
 * Robolectric tests of the camera-photo watcher, with a test provider registered under
 * MediaStore's authority. Inserting a row there notifies a child of the external images Uri, and
 * the service's observer picks that up once the main looper runs. The tests then check the stored
 * path, the notification, the started activities, the browser link and the database row, or that
 * nothing happens while another package is active.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootServiceTest {

	/** The phone's media provider: it keeps the photos' paths and reports each new one. */
	public static class Media extends ContentProvider {
		private final List<String> photos = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Newest first: query ignores sortOrder, so prepending makes the first row the latest
			// photo, which is what BootService's DATE_ADDED DESC query reads with moveToFirst.
			photos.add(0, values.getAsString(MediaStore.Images.Media.DATA));
			// The Uri is a child of the Uri inserted into; the service registered for descendants,
			// so the change reaches its observer.
			Uri photo = Uri.withAppendedPath(uri, String.valueOf(photos.size()));
			getContext().getContentResolver().notifyChange(photo, null);
			return photo;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor is built from the caller's projection, a single DATA column, so each row
			// holds only the path.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String photo : photos) {
				cursor.addRow(new Object[] { photo });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Launches the app, whose activation starts the watcher. */
	private static void startApp() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		DecodeInBackGround.resetResult();
		Phone.launch(null);
		// Robolectric records started services without running them, so the test builds
		// BootService from the recorded Intent; startCommand then registers the observer.
		Intent watcher = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(BootService.class.getName(), watcher.getComponent().getClassName());
		Robolectric.buildService(BootService.class, watcher).create().startCommand(0, 1);
	}

	private static void takePhoto(File photo) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		Phone.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The observer's onChange is posted to a main-thread Handler, so the looper must run
		// before the test asserts.
		Phone.idle();
	}

	private static int notifications() {
		return shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void newPhotoIsNotifiedOpenedAndScanned() throws Exception {
		startApp();
		File photo = Phone.photo("IMG_1.jpg", 480, 640, null, null);
		takePhoto(photo);

		assertEquals(photo.getPath(), Preferences.read(Phone.app()));
		assertEquals(1, notifications());
		Intent intro = Phone.nextStarted();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals(photo.getPath(), intro.getStringExtra("BitmapImage"));
		// Launching IntroActivity with the BitmapImage extra makes it forward to ViewPhoto with
		// the same path.
		Intent view = Phone.nextStarted(Phone.launch(intro).get());
		assertEquals(ViewPhoto.class.getName(), view.getComponent().getClassName());
		assertEquals(photo.getPath(), view.getStringExtra("BitmapImage"));
		// the scan of the photo ends
		Phone.await(() -> Preferences.read(Phone.app(), "FIRST_SCAN").length() > 0);
	}

	private static void opensItsLink(File photo, String link) throws Exception {
		takePhoto(photo);
		// A one-slot array lets the lambda keep the Intent it found.
		final Intent[] started = new Intent[1];
		// With the photo view off, the first started activity is expected to be the browser Intent
		// from the background scan.
		Phone.await(() -> (started[0] = Phone.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals(link, started[0].getDataString());
		assertEquals(link, new DatabaseHandler(Phone.app()).getScanResultFromImage(photo.getPath()));
	}

	@Test
	public void withPhotoViewOffEachPhotoOpensItsOwnLink() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("LAYER_ENABLED", false).commit();
		startApp();
		opensItsLink(Phone.photo("IMG_2.jpg", 480, 640, BarcodeFormat.QR_CODE, "http://example.com/offer"),
				"http://example.com/offer");
		// A second, different photo must open its own link, so neither the last-photo check nor an
		// earlier scan result may get in the way.
		opensItsLink(Phone.photo("IMG_4.jpg", 480, 640, BarcodeFormat.QR_CODE, "https://second.example.com/x"),
				"https://second.example.com/x");
	}

	@Test
	public void whileAnotherAppIsActiveNothingHappens() throws Exception {
		startApp();
		// The active package is switched after start, so the service is running but
		// Persistence.compare fails and newPhoto returns before doing anything.
		Persistence.setValue("com.example.other", Phone.app());
		takePhoto(Phone.photo("IMG_3.jpg", 480, 640, null, null));

		assertEquals("", Preferences.read(Phone.app()));
		assertEquals(0, notifications());
		assertNull(Phone.nextStarted());
	}
}
