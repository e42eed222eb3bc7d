/*
 * Serves as the app's entry screen: on the first resume it shows a fullscreen intro layout, and on
 * later resumes it forwards straight to another screen. onCreate installs a CustomExceptionHandler
 * as the process-wide default handler, and both onCreate and onResume call Utils.setActive.
 * onResume uses the PREF_FIRSTCALL preference as a one-shot flag. Forwarding prefers a BitmapImage
 * path carried by the launching intent and opens ViewPhoto with it; otherwise Utils.isPhotoView
 * chooses between MyPrefsActivity and the camera intent from Utils.findKamera. Static helpers
 * capture views as bitmaps and name or write media files.
 */
package de.cynotix.wasnapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IntroActivity extends Activity implements View.OnClickListener {

	/**
	 * Type codes accepted by getOutputMediaFile; any other value yields no file.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Request code that _onActivityResult must see before it handles a capture result.
	 */
	private static final int CAPTURE_IMAGE = 100;
	private static final String TAG = "IntroActivity";

	/**
	 * Content URI queried in the MediaStore when a capture result has no data URI, and whose path
	 * is used directly when the result intent itself is null.
	 */
	private Uri mPhotoUri;
	/**
	 * Holds this activity, so intents are started through a Context reference.
	 */
	private Context context;
	/**
	 * Assigned only when the intro layout is shown in onResume; _onActivityResult clears its
	 * bitmap first and so relies on that layout having been set.
	 */
	private ImageView imageView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// The instanceof check keeps the handler from being installed again when the activity is
		// recreated in the same process.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {

			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, this.getCacheDir()
					.getAbsolutePath(), "http://crash-upload.example/upload.php"));

		}
		Utils.setActive(this);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		android.util.Log.i(TAG, "onWindowFocusChanged(" + hasFocus + ")");
	}

	public void onRestart() {
		super.onRestart();

		android.util.Log.i(TAG, "onRestart");
	}

	public void onStart() {
		super.onStart();

		android.util.Log.i(TAG, "onStart");
	}

	public void onPause() {
		super.onPause();

		android.util.Log.i(TAG, "onPause");
	}

	public void onStop() {
		super.onStop();

		android.util.Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		super.onDestroy();
		android.util.Log.i(TAG, "onDestroy");

	}

	public void onResume() {
		super.onResume();

		Utils.setActive(this);
		
		// An empty stored value means first launch; writing "NO" right away sends later resumes
		// into the forwarding branch.
		if (Preferences.read(this, "PREF_FIRSTCALL").length() == 0) {

			Preferences.safe(this, "NO", "PREF_FIRSTCALL");
			setContentView(R.layout.intro);
			// FLAG_FULLSCREEN hides the status bar, and dimAmount 0 stops anything behind the
			// window from being darkened.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.dimAmount = 0.0f;
			getWindow().setAttributes(lp);
			// Alpha 0xdc is 220 of 255, so the white background is about 86 percent opaque.
			getWindow().setBackgroundDrawable(new ColorDrawable(0xdcffffff));

			TextView tv = (TextView) findViewById(R.id.txtWellCome);
			Typeface face = FontCache.get("fonts/Billabong.ttf", this);
			tv.setTypeface(face);
			TextView tv1 = (TextView) findViewById(R.id.txtEditAndShare);
			tv1.setTypeface(face);
			imageView = (ImageView) findViewById(R.id.imageView);

		} else {

			// Take back to where you started ..
			Intent i;
			Intent intent = getIntent();
			// With a BitmapImage extra, the path is stored under last.bitmap and the value
			// Preferences.safe returns is passed on to ViewPhoto.
			if ((intent != null) && (intent.hasExtra("BitmapImage"))) {
				i = new Intent(context.getApplicationContext(), ViewPhoto.class);

				String bitmapPath = intent.getStringExtra("BitmapImage");

				String lastBitmap = Preferences.safe(context, bitmapPath, "last.bitmap");

				i.putExtra("BitmapImage", lastBitmap);

			} else {
				// Without that extra, false from Utils.isPhotoView opens the settings screen and
				// true opens whatever camera intent Utils.findKamera returns, which may be null.
				if (!Utils.isPhotoView(context))
					i = new Intent(context.getApplicationContext(), MyPrefsActivity.class);
				else
					i = Utils.findKamera(this.context);
			}
			if (i != null) {
				// CLEAR_TOP is set first, and NEW_TASK is added rather than set so both flags
				// apply.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		}

	}

	@Override
	public void onClick(View v) {

		// Opens the camera intent from Utils.findKamera, or only logs when it returns null.
		Intent i = Utils.findKamera(this.context);
		if (i != null) {
			this.startActivity(i);
		} else {
			android.util.Log.d("ScreenShotActivity", "No Camera found!");
		}

	}

	/**
	 * Only CAPTURE_IMAGE with RESULT_OK leads anywhere; the picture path comes from the result's
	 * data URI, from a MediaStore lookup of mPhotoUri, or from mPhotoUri itself when the result
	 * intent is null. That path is stored under last.bitmap and ViewPhoto is opened with the
	 * returned value; canceled and other results are only logged.
	 */
	protected void _onActivityResult(int requestCode, int resultCode, Intent i) {

		imageView.setImageBitmap(null);

		android.util.Log.d(TAG, "onActivityResult received");

		if (requestCode == CAPTURE_IMAGE) {

			android.util.Log.d(TAG, "requestCode == CAPTURE_IMAGE");

			if (resultCode == RESULT_OK) {

				android.util.Log.d(TAG, "resultCode == RESULT_OK");

				if (i != null) {

					Uri fileUri = null;

					// Without a data URI, the DATA column (a file system path) of the first row
					// for mPhotoUri is read; if the query returns no cursor, fileUri stays null
					// and nothing is opened.
					if (i.getData() == null) {

						/*
						 * No data URI was returned; look up the file path of
						 * mPhotoUri in the MediaStore instead.
						 */

						String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION,
								MediaStore.Images.ImageColumns.DATA };

						Cursor c = getContentResolver().query(mPhotoUri, projection, null, null, null);

						if (c != null) {

							c.moveToFirst();

							String photoFileName = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

							fileUri = Uri.parse(photoFileName);

							android.util.Log.d(TAG, "Image saved to:" + fileUri.getPath());

						}
					} else {

						android.util.Log.d(TAG, "Image saved to:" + i.getData());

						fileUri = i.getData();

					}

					// getPath() serves both sources: a parsed plain path such as /sdcard/a.jpg
					// returns that same string.
					if (fileUri != null) {

						String lastBitmap = Preferences.safe(context, fileUri.getPath(), "last.bitmap");

						Intent intent = new Intent(context.getApplicationContext(), ViewPhoto.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						intent.putExtra("BitmapImage", lastBitmap);

						context.startActivity(intent);
					}
				} else {

					// With no result intent, mPhotoUri's path is used instead, and ViewPhoto still
					// opens after the toast.
					Toast.makeText(this, "Intent data is NULL", Toast.LENGTH_LONG).show();

					android.util.Log.d(TAG, "Intent data is NULL [" + mPhotoUri.getPath() + "]");

					String lastBitmap = Preferences.safe(context, mPhotoUri.getPath(), "last.bitmap");

					Intent intent = new Intent(context.getApplicationContext(), ViewPhoto.class);

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.putExtra("BitmapImage", lastBitmap);

					context.startActivity(intent);

				}

			} else if (resultCode == RESULT_CANCELED) {

				android.util.Log.d(TAG, "resultCode == RESULT_CANCELED");

			} else {
				android.util.Log.d(TAG, "Image capture failed, advise user");
			}
		}
	}

	/** Create a File for saving an image or video */
	private static Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		return file != null ? Uri.fromFile(file) : null;
	}

	/** Create a File for saving an image or video */
	private static File getOutputMediaFile(int type) {
		File file = null;

		// Names a file in a MyCameraApp folder inside the shared Pictures directory; only the
		// folder is created here, never the file.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"MyCameraApp");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				android.util.Log.d("MyCameraApp", "failed to create directory");
				return file;
			}
		}

		// The stamp has one-second resolution, so names differ only between calls in different
		// seconds, e.g. IMG_ plus the yyyyMMdd_HHmmss stamp plus .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		// Any type other than the two constants leaves file null, e.g. type 3 returns null.
		if (type == MEDIA_TYPE_IMAGE) {

			file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

		} else if (type == MEDIA_TYPE_VIDEO) {

			file = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");

		}

		return file;
	}

	@SuppressWarnings("deprecation")
	public static Bitmap takeScreenshot(Activity activity) {
		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		return v.getDrawingCache();
	}

	/**
	 * Method to capture anything on the screen
	 */
	public static Bitmap captureScreen(View v) {
		Bitmap screenshot = null;
		if (v != null) {
			try {
				// Uses the measured size, so the view must already be measured; a size of 0 makes
				// createBitmap throw, which is caught and leaves the result null.
				screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			} catch (Exception e) {
				android.util.Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
			}
		}
		return screenshot;
	}

	/**
	 * Method to save the screenshot on the external disk.
	 * 
	 * @param bitmap
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveImage(Bitmap bitmap, String fileName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 40 has no effect on PNG, which is lossless; the whole encoded image is held in
		// memory before it is written.
		bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
		// Goes directly into the external storage root under the given name; an existing file is
		// kept by createNewFile and then truncated by FileOutputStream.
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		// The finally block closes the stream even when the write throws, and the IOException
		// still reaches the caller.
		try {
			fo.write(bytes.toByteArray());
		} finally {
			fo.close();
		}
	}
}
