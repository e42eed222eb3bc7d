/*
 * Robolectric tests of GalleryActivity as reached from ViewPhoto's menu: picking a picture, a
 * device without a picker, and deleting the shown photo. Each test builds the activity from the
 * Intent that ViewPhoto started, so its onCreate sees the same data as in the app.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/** GalleryActivity as ViewPhoto starts it from the menu item. */
	private static GalleryActivity gallery(ViewPhoto activity, int menuItem) {
		shadowOf(activity).clickMenuItem(menuItem);
		Intent intent = Phone.nextStarted(activity);
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs onCreate, which deletes the photo when the Intent has data and then calls
		// choose.
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	@Test
	public void galleryShowsThePickedPicture() throws Exception {
		// Registers an app for GET_CONTENT on images, so choose finds a picker instead of
		// throwing.
		Phone.install(Phone.PICKER, Intent.ACTION_GET_CONTENT, "image/*");
		ViewPhoto activity = Phone.viewPhoto(Phone.photo("old.jpg", 480, 640, null, null)).get();
		GalleryActivity gallery = gallery(activity, R.id.action_gallery);

		ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picked = Phone.photo("picked.jpg", 640, 480, null, null);
		// Delivers the result with the request code of the started pick, so onActivityResult
		// passes it to the manager and onImageChosen stores the path.
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		assertEquals(picked.getPath(), Preferences.read(gallery));
		Intent view = Phone.nextStarted(gallery);
		assertEquals(ViewPhoto.class.getName(), view.getComponent().getClassName());
		ViewPhoto shown = Robolectric.buildActivity(ViewPhoto.class, view).setup().get();
		assertFalse(shown.isFinishing());
		// ViewPhoto is started without an extra, so a drawable here shows that it loaded the path
		// from last.bitmap.
		assertNotNull(((ScaleMoveZoomImageView) shown.findViewById(R.id.BTNBackGround)).getDrawable());
	}

	@Test
	public void withoutPickerADialogShowsAndEnds() {
		// No picker is installed here, so choose throws and the dialog appears.
		ViewPhoto activity = Phone.viewPhoto(null).get();
		GalleryActivity gallery = gallery(activity, R.id.action_gallery);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(gallery.getString(R.string.noGaleryText), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted click handling before the test checks that finish was called.
		Phone.idle();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void deleteRemovesTheShownPhoto() throws Exception {
		Phone.install(Phone.PICKER, Intent.ACTION_GET_CONTENT, "image/*");
		File photo = Phone.photo("gone.jpg", 480, 640, null, null);
		ViewPhoto activity = Phone.viewPhoto(photo).get();
		// The delete menu item starts GalleryActivity with the photo's file Uri; onCreate deletes
		// the file, clears last.bitmap and still opens the picker.
		GalleryActivity gallery = gallery(activity, R.id.action_delete);

		assertFalse(photo.exists());
		assertEquals("", Preferences.read(gallery));
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(gallery).getNextStartedActivityForResult().intent.getAction());
	}
}
