package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.zxing.BarcodeFormat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void qrCodeLinkOpensInBrowser() throws Exception {
		Phone.folder(android.os.Environment.DIRECTORY_PICTURES);
		File photo = Phone.photo("qr.jpg", 480, 640, BarcodeFormat.QR_CODE, "http://example.com/x");
		final ViewPhoto activity = Phone.viewPhoto(photo).get();
		final Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu);
		System.out.println("view " + activity.findViewById(R.id.BTNBackGround).getWidth());
		shadowOf(activity).clickMenuItem(R.id.action_qr);
		Phone.await(() -> !DecodeInBackGround.isRunning() && Preferences.read(activity, "FIRST_SCAN").length() > 0);
		System.out.println("last " + Preferences.read(activity) + " toast " + ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(R.id.action_qr);
		Intent browser = Phone.nextStarted(activity);
		System.out.println(browser);
	}
}
