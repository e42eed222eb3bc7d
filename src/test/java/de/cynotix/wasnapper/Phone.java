package de.cynotix.wasnapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The stand-in phone: the apps and folders it brings, photos its camera takes, and the app's own
 * start.
 */
final class Phone {

	static final String CAMERA = "com.example.camera";
	static final String MESSENGER = "com.whatsapp";
	static final String PICKER = "com.example.gallery";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs an app whose one activity answers action (and type, if given). */
	static ComponentName install(String packageName, String action, String type) throws Exception {
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (type != null) {
			filter.addDataType(type);
		}
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
		return component;
	}

	static ComponentName camera() throws Exception {
		return install(CAMERA, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null);
	}

	static File folder(String type) {
		File dir = Environment.getExternalStoragePublicDirectory(type);
		dir.mkdirs();
		return dir;
	}

	/** A photo of the camera, w x h, showing the code (QR_CODE, EAN_13, ...) or, for null, none. */
	static File photo(String name, int w, int h, BarcodeFormat format, String code) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 180, 150));
		if (format != null) {
			int size = Math.min(w, h) * 4 / 5;
			BitMatrix matrix = new MultiFormatWriter().encode(code, format, size, format == BarcodeFormat.QR_CODE ? size : size / 2);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					bitmap.setPixel((w - matrix.getWidth()) / 2 + x, (h - matrix.getHeight()) / 2 + y,
							matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File file = new File(folder(Environment.DIRECTORY_DCIM), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** Starts the app as the launcher does; later launches leave the intro screen. */
	static ActivityController<IntroActivity> launch(Intent intent) {
		return Robolectric.buildActivity(IntroActivity.class, intent).setup();
	}

	/** The app after its first launch, with the photo view open on photo (null: none stored). */
	static ActivityController<ViewPhoto> viewPhoto(File photo) {
		launch(null);
		Preferences.safe(app(), photo == null ? "" : photo.getPath(), "last.bitmap");
		ActivityController<ViewPhoto> controller = Robolectric.buildActivity(ViewPhoto.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, while background work goes on. */
	static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
		}
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}
}
