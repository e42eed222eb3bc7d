/*
 * Robolectric tests of launching the app: the intro screen on first start, where later starts
 * lead, and the crash handler's stack trace file and upload.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchShowsIntroAndTapStartsCamera() throws Exception {
		Phone.camera();
		IntroActivity intro = Phone.launch(null).get();
		TextView welcome = (TextView) intro.findViewById(R.id.txtWellCome);
		// FontCache hands back the same object for each path, so assertSame proves the welcome
		// text uses the cached font.
		assertSame(FontCache.get("fonts/Billabong.ttf", intro), welcome.getTypeface());

		((View) welcome.getParent()).performClick();
		assertEquals(Phone.CAMERA, Phone.nextStarted().getComponent().getPackageName());
	}

	@Test
	public void laterLaunchesRoute() throws Exception {
		Phone.launch(null);
		// a phone without camera app: the photo view's route starts nothing
		Phone.launch(null);
		assertNull(Phone.nextStarted());

		Phone.camera();

		// A launch with BitmapImage goes to ViewPhoto and also saves the path as last.bitmap.
		Phone.launch(new Intent().putExtra("BitmapImage", "/sdcard/DCIM/a.jpg"));
		Intent view = Phone.nextStarted();
		assertEquals(ViewPhoto.class.getName(), view.getComponent().getClassName());
		assertEquals("/sdcard/DCIM/a.jpg", view.getStringExtra("BitmapImage"));
		assertEquals("/sdcard/DCIM/a.jpg", Preferences.read(Phone.app()));

		Phone.launch(null);
		assertEquals(Phone.CAMERA, Phone.nextStarted().getComponent().getPackageName());

		// With the photo view switched off, a launch goes to the settings screen instead of the
		// camera.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("LAYER_ENABLED", false).commit();
		Phone.launch(null);
		assertEquals(MyPrefsActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void crashLeavesStackTraceFileAndUpload() throws Exception {
		File uploads = Files.createTempDirectory("uploads").toFile();
		HttpServer server = UploadServer.start(0, uploads);
		// The proxy settings send the handler's plain HTTP post to the local upload server instead
		// of the real host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This is set before launch because CustomExceptionHandler captures the default handler in
		// its constructor; set any later, the crash would not reach this recorder.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		try {
			IntroActivity intro = Phone.launch(null).get();
			RuntimeException crash = new IllegalStateException("crash in the photo view");
			// After launch the default handler is the app's own; calling it directly runs it on
			// this thread, and its join on the upload means both files exist when it returns.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// The stack trace file is expected in the cache directory.
			File[] traces = intro.getCacheDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
			assertEquals(1, traces.length);
			assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("crash in the photo view"));
			File[] received = uploads.listFiles((dir, name) -> name.endsWith("_upload.php"));
			assertEquals(1, received.length);
			assertTrue(new String(Files.readAllBytes(received[0].toPath())).contains("crash in the photo view"));
			assertSame(crash, handedOn.get(0));
		} finally {
			// Restores the handler and the proxy so later tests in the same JVM are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
