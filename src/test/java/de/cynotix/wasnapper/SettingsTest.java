/*
 * Checks the settings screens of MyPrefsActivity: header rows whose switches write boolean
 * preferences, an info row linking to mail and a web page, the layer screen whose action bar
 * switch enables or disables its entries, a back action that returns the way the user came, and
 * the camera action. Every test first runs the app's launch, directly or through Phone.viewPhoto,
 * and then builds the settings screen with prefs, which idles the looper so posted work is done
 * before views are read.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static MyPrefsActivity prefs(Intent intent) {
		MyPrefsActivity prefs = Robolectric.buildActivity(MyPrefsActivity.class, intent).setup().get();
		Phone.idle();
		return prefs;
	}


	@Test
	public void headerSwitchesStoreTheirPreferencesAndInfoRowLinks() {
		Phone.launch(null);
		MyPrefsActivity prefs = prefs(null);
		ListView list = prefs.getListView();
		// Four switch rows in the order of keys, then the info row.
		assertEquals(5, list.getChildCount());
		String[] keys = { "NOTIFY_ENABLED", "LAYER_ENABLED", "KAMERA_ENABLED", "RESPONSE_ENABLED" };
		for (int row = 0; row < keys.length; row++) {
			Switch toggle = (Switch) list.getChildAt(row).findViewById(R.id.switchWidget);
			assertTrue(toggle.isChecked());
			toggle.performClick();
			// getBoolean defaults to true, so the assert passes only if the click wrote false for
			// the key.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean(keys[row], true));
		}
		// NOTIFY_ENABLED is now off, so no notification is posted.
		Notify.showNotification(prefs, "Title", "Text");
		NotificationManager manager = (NotificationManager) prefs.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		View info = list.getChildAt(4);
		assertEquals(View.INVISIBLE, info.findViewById(R.id.switchWidget).getVisibility());
		info.findViewById(R.id.infoMail).performClick();
		Intent chooser = Phone.nextStarted(prefs);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent sits wrapped in the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { prefs.getString(R.string.text_infoMail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		info.findViewById(R.id.infoLink).performClick();
		assertEquals(prefs.getString(R.string.text_infoLinkURL), Phone.nextStarted(prefs).getDataString());
	}

	@Test
	public void layerScreenSwitchShowsInActionBarAndDisablesEntries() {
		Phone.launch(null);
		// a click on the layer header shows the layer screen in place
		MyPrefsActivity layer = prefs(null);
		ListView list = layer.getListView();
		// Row 1 is the layer header; clicking it shows the layer fragment in the same activity.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Phone.idle();
		Switch toggle = (Switch) layer.getActionBar().getCustomView();
		// The layer fragment is taken to be the first one the manager holds.
		LayerPreferencesFragment fragment = (LayerPreferencesFragment) layer.getFragmentManager().getFragments().get(0);
		assertTrue(toggle.isChecked());
		assertTrue(fragment.findPreference("SHARE_FULL_SCREEN").isEnabled());

		toggle.performClick();
		// Switching off turns photo view off and disables the dependent entries.
		assertFalse(Utils.isPhotoView(layer));
		assertFalse(fragment.findPreference("SHARE_FULL_SCREEN").isEnabled());
		assertFalse(fragment.findPreference("KAMERA_OPTIMIZE").isEnabled());
	}

	private static Intent back(Activity screen) {
		// The back menu item finishes the screen and starts the one to return to, which this
		// helper returns.
		shadowOf(screen).clickMenuItem(R.id.action_pref_back);
		assertTrue(screen.isFinishing());
		return Phone.nextStarted(screen);
	}

	@Test
	public void backFollowsTheWayIn() {
		ViewPhoto activity = Phone.viewPhoto(null).get();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		MyPrefsActivity headers = prefs(Phone.nextStarted(activity));

		// the layer screen as a screen of its own, as PreferenceActivity starts one
		headers.startWithFragment(LayerPreferencesFragment.class.getName(), null, null, 0);
		// the layer screen goes off and on again before back
		MyPrefsActivity layer = Robolectric.buildActivity(MyPrefsActivity.class, Phone.nextStarted(headers)).setup().pause().resume().get();
		Intent fromLayer = back(layer);
		assertEquals(MyPrefsActivity.class.getName(), fromLayer.getComponent().getClassName());
		// Back from the headers, opened from the photo screen, leads to ViewPhoto.
		assertEquals(ViewPhoto.class.getName(), back(prefs(fromLayer)).getComponent().getClassName());
	}

	@Test
	public void cameraActionActivatesAndOpensCamera() throws Exception {
		ViewPhoto activity = Phone.viewPhoto(null).get();
		shadowOf(activity).clickMenuItem(R.id.action_camera);
		// The photo screen's camera item asks for a capture intent without naming a camera app.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Phone.nextStarted(activity).getAction());

		Phone.camera();
		// Another package is recorded as active, so the next step has to switch it back.
		Persistence.setValue("com.example.other", Phone.app());
		MyPrefsActivity prefs = prefs(null);
		shadowOf(prefs).clickMenuItem(R.id.action_pref_kamera);
		// The camera item records the app's own package as active and starts the installed camera
		// in a new task.
		assertTrue(Persistence.compare(prefs, prefs.getPackageName()));
		Intent camera = Phone.nextStarted(prefs);
		assertEquals(Phone.CAMERA, camera.getComponent().getPackageName());
		assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
