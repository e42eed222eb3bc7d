/*
 * Checks the scan action on the photo screen: decoding a barcode from the shown photo, storing its
 * text and format in DatabaseHandler under the shown path, choosing the menu icon by outcome and
 * opening a page for a stored code. Scans run in the background, so tests poll with Phone.await,
 * which idles the main looper until the FIRST_SCAN preference is non-empty or 60 s pass.
 * isbnAndPznRules checks the ScanUtils digit rules directly.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.google.zxing.BarcodeFormat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static int scanIcon(ViewPhoto activity) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Returns the resource id the menu icon drawable was made from, which tells the icons
		// apart.
		return shadowOf(menu.findItem(R.id.action_qr).getIcon()).getCreatedFromResId();
	}

	private static ViewPhoto scan(File photo) throws Exception {
		// The Pictures folder is made first because the shown path is expected to end up there.
		Phone.folder(Environment.DIRECTORY_PICTURES);
		final ViewPhoto activity = Phone.viewPhoto(photo).get();
		shadowOf(activity).clickMenuItem(R.id.action_qr);
		return activity;
	}

	@Test
	public void qrCodeLinkIsStoredAndOpenedOnSecondPress() throws Exception {
		File photo = Phone.photo("qr.jpg", 480, 640, BarcodeFormat.QR_CODE, "https://example.com/menu?day=1");
		ViewPhoto activity = scan(photo);
		Phone.await(() -> Preferences.read(Phone.app(), "FIRST_SCAN").length() > 0);

		// The shown path lies under Pictures, not the DCIM file the camera wrote, and is the key
		// for both database reads.
		String shown = Preferences.read(Phone.app());
		assertTrue(shown.startsWith(Phone.folder(Environment.DIRECTORY_PICTURES).getPath()));
		DatabaseHandler db = new DatabaseHandler(Phone.app());
		assertEquals("https://example.com/menu?day=1", db.getScanResultFromImage(shown));
		assertEquals("QR_CODE", db.getScanCodeTypeFromImage(shown));
		assertEquals(R.drawable.ic_action_scan_qrcode, scanIcon(activity));

		// With a code stored, a second press opens the link instead of scanning again.
		shadowOf(activity).clickMenuItem(R.id.action_qr);
		Intent browser = Phone.nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/menu?day=1", browser.getDataString());
	}

	@Test
	public void storedCodesOpenShopPharmacyOrSearchPage() throws Exception {
		Phone.camera();
		String shop = Phone.app().getString(R.string.amazon);
		// Each row pairs a stored code with the page it should open: 13-digit EANs go to the shop
		// address, the PZN-shaped code to the PZN address with a "PZN-" prefix, hence the double
		// dash, and anything else to the search address.
		String[][] cases = {
				{ "9780306406157", shop + "9780306406157" }, // ISBN
				{ "4006381333931", shop + "4006381333931" }, // other EAN
				{ "0401234567012", shop + "0401234567012" }, // EAN with a leading zero
				{ "-1234562", Utils.getPznURL(Phone.app()) + "PZN--1234562" },
				{ "Table 7", Phone.app().getString(R.string.searchURL) + "Table 7" } };
		for (String[] c : cases) {
			File photo = Phone.photo("code.jpg", 480, 640, null, null);
			// The code is written straight into the database, so no scan runs and the press only
			// opens a page.
			new DatabaseHandler(Phone.app()).addImage(photo.getPath(), c[0], "Code:~EAN_13~:sW:1");
			ViewPhoto activity = Phone.viewPhoto(photo).get();
			assertEquals(R.drawable.ic_action_scan_barcode, scanIcon(activity));
			shadowOf(activity).clickMenuItem(R.id.action_qr);
			// Uri.decode undoes percent escapes, such as the space in "Table 7".
			assertEquals(c[1], Uri.decode(Phone.nextStarted(activity).getDataString()));
		}
	}

	@Test
	public void pictureWithoutCodeGivesCodenoIcon() throws Exception {
		ViewPhoto activity = scan(Phone.photo("plain.jpg", 480, 640, null, null));
		Phone.await(() -> Preferences.read(Phone.app(), "FIRST_SCAN").length() > 0);
		// A scan that finds nothing shows the codeno icon, a toast and stores no entry for the
		// shown path.
		assertEquals(R.drawable.ic_action_scan_codeno, scanIcon(activity));
		assertEquals(activity.getString(R.string.ToastScanNone), ShadowToast.getTextOfLatestToast());
		assertFalse(new DatabaseHandler(activity).isImageInDB(Preferences.read(activity)));
	}

	@Test
	public void codePerCameraOffLeavesFoundCodeAlone() throws Exception {
		// commit writes the preference synchronously, so it is set before the screen reads it.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("KAMERA_ENABLED", false).commit();
		ViewPhoto activity = scan(Phone.photo("qr.jpg", 480, 640, BarcodeFormat.QR_CODE, "http://example.com/"));
		// "scanning", then codeOff when the scan starts and again when it ends with a code
		Phone.await(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(activity.getString(R.string.app_name) + "\n\n" + activity.getString(R.string.codeOff),
				ShadowToast.getTextOfLatestToast());
		// The code is found but neither stored nor used: no icon change, no database entry, no
		// page opened.
		assertNotEquals(R.drawable.ic_action_scan_qrcode, scanIcon(activity));
		assertFalse(new DatabaseHandler(activity).isImageInDB(Preferences.read(activity)));
		assertNull(Phone.nextStarted(activity));
	}

	@Test
	public void isbnAndPznRules() {
		// Valid and invalid cases differ only in the last digit. ISBN-10 weights 10 down to 1 must
		// sum to a multiple of 11, with X as 10: for 0306406152 the sum is 132 = 11 * 12.
		assertTrue(ScanUtils.isISBN("0306406152"));
		assertTrue(ScanUtils.isISBN("123456789X"));
		assertFalse(ScanUtils.isISBN("0306406153"));
		assertTrue(ScanUtils.isISBN("9780306406157"));
		assertFalse(ScanUtils.isISBN("9780306406158"));
		assertFalse(ScanUtils.isISBN("4006381333931"));
		assertFalse(ScanUtils.isISBN("97803064061"));
		assertFalse(ScanUtils.isISBN(null));

		// PZN cases need the leading dash and seven or eight digits. For -1234562, digits times 2
		// to 7 sum to 112, and 112 mod 11 = 2 matches the last digit; for -12345678, weights 1 to
		// 7 give 140, and 140 mod 11 = 8.
		assertTrue(ScanUtils.isPZN("-1234562"));
		assertFalse(ScanUtils.isPZN("-1234563"));
		assertTrue(ScanUtils.isPZN("-12345678"));
		assertFalse(ScanUtils.isPZN("-12345679"));
		assertFalse(ScanUtils.isPZN("12345678"));
		assertFalse(ScanUtils.isPZN("-123456"));
		assertFalse(ScanUtils.isPZN(null));
	}
}
