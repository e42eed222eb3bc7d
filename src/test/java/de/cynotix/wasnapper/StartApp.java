package de.cynotix.wasnapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the stand-in device as the launcher would, prints which screen shows and
 * writes it to target/start.png. Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("de.cynotix.wasnapper", IntroActivity.class.getName());
		Activity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		Bitmap bitmap = IntroActivity.captureScreen(activity.getWindow().getDecorView());
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.findViewById(R.id.txtWellCome) != null ? ", intro" : "") + "; screenshot " + png);
	}
}
