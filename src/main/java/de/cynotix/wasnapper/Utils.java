package de.cynotix.wasnapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by the activities, BootService and the background scan.
 */
public class Utils {

	private static final String TAG = "Utils";
	/** The scan statistics go to the host that IntroActivity names for crash reports. */
	private static final String OPTIMIZE_URL = "http://crash-upload.example/optimize.php";

	/**
	 * Makes this app the active one and starts the watcher for new camera photos.
	 */
	public static void setActive(Context context) {
		setActive(context, context.getPackageName());
	}

	public static void setActive(Context context, String packageName) {
		Persistence.setValue(packageName, context);
		context.startService(new Intent(context, BootService.class));
	}

	// The switches of MyPrefsActivity and the checkboxes of the layer screen
	public static boolean isPhotoView(Context context) {
		return isOn(context, "LAYER_ENABLED", true);
	}

	public static boolean isCodePerKamera(Context context) {
		return isOn(context, "KAMERA_ENABLED", true);
	}

	public static boolean isPlaySound(Context context) {
		return isOn(context, "RESPONSE_ENABLED", true);
	}

	public static boolean shareFullScreen(Context context) {
		return isOn(context, "SHARE_FULL_SCREEN", false);
	}

	public static boolean isOptimizeOn(Context context) {
		return isOn(context, "KAMERA_OPTIMIZE", false);
	}

	private static boolean isOn(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static boolean firstScan(Context context) {
		return Preferences.read(context, Preferences.PREFERENCE_FIRST_SCAN).length() == 0;
	}

	/**
	 * The camera app that takes still images, or null when the device has none.
	 */
	public static Intent findKamera(Context context) {
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			return null;
		}
		return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	}

	public static int getScreenOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	public static int getWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * qr1, qr2 and qr3 name raw pictures of the app; anything else is a file path.
	 */
	public static boolean bitmapExist(String bitmapName) {
		return bitmapName.equals("qr1") || bitmapName.equals("qr2") || bitmapName.equals("qr3")
				|| new File(bitmapName).exists();
	}

	/**
	 * The launcher icon of an installed app, or null when it is not installed.
	 */
	public static Bitmap getBitmapFromPackageName(Context context, String packageName) {
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
					Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Shows a toast of the given Toast duration; callers may be on a background thread.
	 */
	public static void displayToast(final Context context, final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/**
	 * Keeps the text on screen for total ms by showing it again every interval ms.
	 */
	public static void displayToast(final Context context, final String text, int interval, int total) {
		new CountDownTimer(total, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				displayToast(context, text, Toast.LENGTH_SHORT);
			}

			@Override
			public void onFinish() {
			}
		}.start();
	}

	/**
	 * Ok stops the watcher and closes the activity; refuse only closes the dialog.
	 */
	public static void displayCancelDialog(final Activity activity, String message, String ok, String refuse) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.stopService(new Intent(activity, BootService.class));
						activity.finish();
					}
				})
				.setNegativeButton(refuse, null)
				.show();
	}

	/**
	 * A path in dir that no file takes yet, ending in extension.
	 */
	public static String getUniqueFileName(String dir, String extension) {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File file = new File(dir, "IMG_" + stamp + extension);
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, "IMG_" + stamp + "_" + i + extension);
		}
		return file.getPath();
	}

	/**
	 * An Intent that has GalleryActivity delete the photo named by last.bitmap, or null when
	 * there is no such file. The file Uri keeps it apart from the plain gallery Intent.
	 */
	public static Intent getDeleteIntent(Context context) {
		File file = new File(Preferences.read(context));
		if (!file.exists()) {
			return null;
		}
		return new Intent(context, GalleryActivity.class).setData(Uri.fromFile(file));
	}

	public static String getSearchURL(Context context) {
		return context.getString(R.string.searchURL);
	}

	public static String getShoppingURL(Context context) {
		return context.getString(R.string.amazon);
	}

	public static String getPznURL(Context context) {
		return context.getString(R.string.Versandapothekeâ€Ž);
	}

	/**
	 * Opens url in the browser; the context may be a service.
	 */
	public static void startWebActivity(Context context, String url, String code) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
	}

	public static void startOtherActivity(Context context, String url, String text) {
		startWebActivity(context, url, text);
	}

	/**
	 * Vibrates times pulses of ms each while the response switch is on.
	 */
	public static void vibrate(Context context, int ms, int times) {
		if (isPlaySound(context)) {
			long[] pattern = new long[times * 2];
			for (int i = 1; i < pattern.length; i++) {
				pattern[i] = ms;
			}
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
		}
	}

	public static void playSound(Context context) {
		if (isPlaySound(context)) {
			MediaPlayer player = MediaPlayer.create(context, R.raw.synthbeep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
	}

	public static void sendOptimizeInBackground(final String line) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					post(OPTIMIZE_URL, line);
				} catch (IOException e) {
					Log.i(TAG, "sendOptimizeInBackground: " + e);
				}
			}
		}).start();
	}

	/**
	 * Posts text to url.
	 */
	static void post(String url, String text) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(text.getBytes("UTF-8"));
		out.close();
		connection.getResponseCode();
		connection.disconnect();
	}
}
