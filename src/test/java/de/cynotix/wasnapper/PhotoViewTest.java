/*
 * Checks the photo screen: how the stored last photo is scaled and shown, when the screen closes
 * itself, how touch gestures change the image matrix and the view's rotation, and that exit asks
 * first. Each test seeds the screen through Phone.viewPhoto, which stores the photo's path before
 * ViewPhoto is built, so the file must already exist on disk. Gestures are made from synthetic
 * MotionEvents by touch, and wait advances the main looper's clock, so taps, double taps and long
 * presses are told apart by simulated time, not real time.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	/**
	 * The cast fails with a ClassCastException if the view holds any drawable other than a
	 * BitmapDrawable.
	 */
	private static Bitmap shown(ViewPhoto activity) {
		return ((BitmapDrawable) ((ScaleMoveZoomImageView) activity.findViewById(R.id.BTNBackGround)).getDrawable()).getBitmap();
	}

	@Test
	public void showsPhotoFillingTheDisplayTurnedAndOverlayOnce() throws Exception {
		// With a null format, Phone.photo writes a plain coloured 1600 x 1200 JPEG, wider than
		// high, into DCIM.
		File photo = Phone.photo("landscape.jpg", 1600, 1200, null, null);
		ViewPhoto activity = Phone.viewPhoto(photo).get();

		// a landscape photo on the portrait display is turned and covers it
		Bitmap bitmap = shown(activity);
		// Turned upright, the 1600-pixel side runs along the display height, and a width at least
		// the display width means the picture covers the screen, possibly cropping at the sides.
		assertEquals(Utils.getHeight(activity), bitmap.getHeight());
		assertTrue(bitmap.getWidth() >= Utils.getWidth(activity));

		View overlay = activity.findViewById(R.id.layoutInfo);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.BTNBackGround).getVisibility());

		// A second ViewPhoto starts with the overlay already hidden, so the hidden state outlives
		// the first activity.
		activity = Robolectric.buildActivity(ViewPhoto.class).setup().get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutInfo).getVisibility());
	}

	@Test
	public void withoutPhotoShowsKameraIcon() {
		// A null photo stores an empty path, and sameAs compares the shown bitmap pixel by pixel
		// with the camera icon resource.
		ViewPhoto activity = Phone.viewPhoto(null).get();
		assertTrue(shown(activity).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_kamera)));
	}

	@Test
	public void pictureThatDoesNotDecodeClosesTheView() throws Exception {
		File broken = new File(Phone.folder(Environment.DIRECTORY_DCIM), "broken.jpg");
		// Text bytes with a .jpg name do not decode as a picture.
		Files.write(broken.toPath(), "no picture".getBytes());
		assertTrue(Phone.viewPhoto(broken).get().isFinishing());
	}

	@Test
	public void closesWhenAnotherAppIsActive() throws Exception {
		// The first launch is done beforehand, so only the other package recorded by Persistence
		// should make the screen close.
		Phone.launch(null);
		Persistence.setValue("com.example.other", Phone.app());
		// Only create runs, and a null BTNBackGround shows that no layout was set before
		// finishing.
		ViewPhoto activity = Robolectric.buildActivity(ViewPhoto.class).create().get();
		assertTrue(activity.isFinishing());
		assertNull(activity.findViewById(R.id.BTNBackGround));
	}

	/**
	 * xy holds x,y pairs, one per pointer, with ids 0, 1, ...; four floats give two pointers. The
	 * event carries pressure and size 1, precision 1 and zero for meta state, buttons, device,
	 * edges, source and flags, and is dispatched at once to the view.
	 */
	private static void touch(View view, int action, float... xy) {
		long now = SystemClock.uptimeMillis();
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void wait(int ms) {
		// Runs the main looper's due tasks while moving its clock on by ms, which is what lets
		// gesture detectors see time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static float[] values(ScaleMoveZoomImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	/** The zoom of the matrix, whatever its turn. */
	private static float zoom(float[] m) {
		// A scale s turned by angle a puts s cos a in MSCALE_X and s sin a in MSKEW_Y, so the
		// hypotenuse is s; e.g. scale 2 turned 90 degrees gives 0 and 2, hence 2. A mirrored
		// matrix gives a negative entry, but the result stays positive.
		return (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
	}

	/**
	 * Pass 100 ms between two taps to keep them inside the double-tap timeout, and 400 ms after a
	 * lone tap so it counts as a single tap.
	 */
	private static void tap(View view, float x, float y, int thenWait) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		wait(thenWait);
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The first 1-pixel move starts the drag; the tests expect movement to count from there,
		// so dx = -40 shifts by 41 pixels, from x + 1 to x - 40.
		touch(view, MotionEvent.ACTION_MOVE, x + 1, y + 1);
		touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
		wait(400);
	}

	@Test
	public void gesturesZoomPanTurnAndFlip() throws Exception {
		ViewPhoto activity = Phone.viewPhoto(Phone.photo("p.jpg", 480, 640, null, null)).get();
		ScaleMoveZoomImageView view = (ScaleMoveZoomImageView) activity.findViewById(R.id.BTNBackGround);
		// Sizes come from the laid-out view; cx and cy are its centre.
		float w = view.getWidth(), h = view.getHeight(), cx = w / 2, cy = h / 2;

		// a double tap goes to the maximum zoom, a second one back
		tap(view, 40, 100, 100);
		// The off-centre pair counts as a double tap and jumps to zoom 10; a second pair returns
		// to 1.
		tap(view, 40, 100, 400);
		assertEquals(10f, zoom(values(view)), 0.01f);
		tap(view, 40, 100, 100);
		tap(view, 40, 100, 400);
		assertEquals(1f, zoom(values(view)), 0.01f);

		// a tap steps the zoom
		tap(view, cx, cy, 400);
		// A single tap at the centre steps the zoom from 1 to 2.
		assertEquals(2f, zoom(values(view)), 0.01f);

		// a drag in the middle pans
		float x = values(view)[Matrix.MTRANS_X];
		drag(view, cx, cy, -40, 0);
		// 41 rather than 40, as explained in drag.
		assertEquals(x - 41, values(view)[Matrix.MTRANS_X], 0.01f);

		// a drag along the bottom band turns, 360 degrees a view width
		drag(view, cx, h - 5, -40, 0);
		// The bottom band turns the whole view; 41 pixels of drag on a 480-pixel-wide view would
		// give 360 / 480 * 41 = 30.75, rounded to 31 degrees.
		assertEquals(Math.round(360f / w * 41), view.getRotation(), 0.01f);

		// two fingers turn by the turn of the line between them and pinch
		float angle = view.getRotation();
		touch(view, MotionEvent.ACTION_DOWN, cx - 50, cy);
		// The pointer index 1, shifted into the action's index bits, marks the second finger as
		// the one going down.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
		touch(view, MotionEvent.ACTION_MOVE, cx - 100, cy - 100, cx + 100, cy + 100);
		assertEquals(angle + 45, view.getRotation(), 0.01f);
		assertTrue(zoom(values(view)) > 2.5f);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy - 100, cx + 100, cy + 100);
		touch(view, MotionEvent.ACTION_UP, cx - 100, cy - 100);
		wait(400);

		// a long press on the left edge flips the image
		float[] m = values(view);
		// The determinant of the matrix's 2 x 2 part is positive for a plain turn and zoom and
		// turns negative once the image is mirrored.
		assertTrue(m[Matrix.MSCALE_X] * m[Matrix.MSCALE_Y] - m[Matrix.MSKEW_X] * m[Matrix.MSKEW_Y] > 0);
		longPress(view, 5, cy);
		m = values(view);
		assertTrue(m[Matrix.MSCALE_X] * m[Matrix.MSCALE_Y] - m[Matrix.MSKEW_X] * m[Matrix.MSKEW_Y] < 0);
	}

	private static void longPress(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// One second of looper time between down and up is long enough to count as a long press.
		wait(1000);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void flippedOrPinchedZoomKeepsItsStepsAndLimits() throws Exception {
		ViewPhoto activity = Phone.viewPhoto(Phone.photo("p.jpg", 480, 640, null, null)).get();
		ScaleMoveZoomImageView view = (ScaleMoveZoomImageView) activity.findViewById(R.id.BTNBackGround);
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;

		// mirrored left to right, taps still step 2, 4, 8 and stop there
		longPress(view, 5, cy);
		// Four taps after the mirror are expected to give 2, 4, 8 and then stay at 8, the last
		// step.
		for (int i = 0; i < 4; i++) {
			tap(view, cx, cy, 400);
		}
		assertEquals(8f, zoom(values(view)), 0.01f);
		// the next tap, off the centre, goes back to the view as laid out
		tap(view, cx + 50, cy + 50, 400);
		// An identity matrix is the view as laid out.
		assertTrue(view.getImageMatrix().isIdentity());

		// a long press on the top edge mirrors it upside down
		longPress(view, cx, 5);
		float[] m = values(view);
		// After the reset, a flip from the top edge mirrors only the y axis.
		assertTrue(m[Matrix.MSCALE_X] > 0 && m[Matrix.MSCALE_Y] < 0);

		// pinched, a double tap still goes to the maximum zoom
		touch(view, MotionEvent.ACTION_DOWN, cx - 50, cy);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
		// The fingers spread from 100 to 300 apart, so the pinch zooms in before the double tap.
		touch(view, MotionEvent.ACTION_MOVE, cx - 150, cy, cx + 150, cy);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy);
		touch(view, MotionEvent.ACTION_UP, cx - 150, cy);
		wait(400);
		assertTrue(zoom(values(view)) > 1.2f);
		tap(view, 40, 100, 100);
		tap(view, 40, 100, 400);
		assertEquals(10f, zoom(values(view)), 0.01f);

		// a new layout shows the view as laid out
		view.requestLayout();
		wait(100);
		// The new layout puts the image matrix back to identity.
		assertTrue(view.getImageMatrix().isIdentity());
	}

	@Test
	public void exitAsksFirst() throws Exception {
		ViewPhoto activity = Phone.viewPhoto(null).get();
		// Cancelling keeps the screen; confirming finishes it and stops BootService.
		shadowOf(activity).clickMenuItem(R.id.action_exit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.action_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(activity.isFinishing());
		assertEquals(BootService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
	}
}
