/*
 * Checks sharing out, sharing in and notifications. Outgoing, the share menu items save a JPEG of
 * the shown view, record its path, post a notification and start Messenger, which forwards an
 * ACTION_SEND; sent runs that Messenger step to get the final intent. Incoming, receive feeds a
 * Share activity a picture stream or a text link and returns whatever it starts. notifyRules
 * drives Notify directly, checking sound, actions, replacement and the on/off switch.
 */
package de.cynotix.wasnapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** What Messenger, started as ViewPhoto starts it, sends. */
	private static Intent sent(Intent toMessenger) {
		assertEquals(Messenger.class.getName(), toMessenger.getComponent().getClassName());
		// Only create runs; the returned intent is the one Messenger starts, or null if it starts
		// none.
		return Phone.nextStarted(Robolectric.buildActivity(Messenger.class, toMessenger).create().get());
	}

	private static List<Notification> notifications() {
		// Lists the notifications currently posted through the NotificationManager.
		return shadowOf((NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void shareSendsShownViewToMessengerWithNotification() throws Exception {
		// The installed app answers ACTION_SEND for images and is expected as the send target.
		ComponentName messenger = Phone.install(Phone.MESSENGER, Intent.ACTION_SEND, "image/*");
		File pictures = Phone.folder(Environment.DIRECTORY_PICTURES);
		ViewPhoto activity = Phone.viewPhoto(Phone.photo("p.jpg", 480, 640, null, null)).get();
		shadowOf(activity).clickMenuItem(R.id.action_share);

		File shared = new File(Preferences.read(activity));
		assertEquals(pictures, shared.getParentFile());
		assertTrue(shared.getName().endsWith(".jpg"));
		// Bounds-only decoding reads just the header, which is enough to get the MIME type and
		// confirm JPEG content beyond the file name.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shared.getPath(), options);
		assertEquals("image/jpeg", options.outMimeType);

		assertEquals(1, notifications().size());
		// A photo notification carries three actions, the same three notifyRules checks.
		assertEquals(3, notifications().get(0).actions.length);

		Intent send = sent(Phone.nextStarted(activity));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(messenger, send.getComponent());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI of the copy in Pictures.
		assertEquals(Uri.parse("file://" + shared.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void builtInPictureIsNotShared() {
		// The test treats the path named qr1 as a built-in picture, which share refuses with a
		// toast.
		ViewPhoto activity = Phone.viewPhoto(new File("qr1")).get();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		Phone.idle();
		assertEquals(activity.getString(R.string.CANTSHARE), ShadowToast.getTextOfLatestToast());
		assertNull(Phone.nextStarted(activity));
	}

	@Test
	public void shareOtherSendsToNoAppInParticular() throws Exception {
		Phone.install(Phone.MESSENGER, Intent.ACTION_SEND, "image/*");
		Phone.folder(Environment.DIRECTORY_PICTURES);
		ViewPhoto activity = Phone.viewPhoto(Phone.photo("p.jpg", 480, 640, null, null)).get();
		shadowOf(activity).clickMenuItem(R.id.action_share_other);

		Intent send = sent(Phone.nextStarted(activity));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// No component, so any app that takes images may handle it.
		assertNull(send.getComponent());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file://" + Preferences.read(activity)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static Intent receive(String type, String extra, Object value) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
		// A Uri goes in as a parcelable extra, anything else is cast to String; e.g. a link goes
		// to EXTRA_TEXT.
		if (value instanceof Uri) {
			intent.putExtra(extra, (Uri) value);
		} else {
			intent.putExtra(extra, (String) value);
		}
		// Returns the started intent, or null when Share opens nothing.
		return Phone.nextStarted(Robolectric.buildActivity(Share.class, intent).setup().get());
	}

	@Test
	public void receivesSharedPictureOrPictureLink() throws Exception {
		File photo = Phone.photo("in.jpg", 480, 640, null, null);
		assertEquals(ViewPhoto.class.getName(), receive("image/jpeg", Intent.EXTRA_STREAM, Uri.fromFile(photo)).getComponent().getClassName());
		// A received file is shown in place, its own path stored.
		assertEquals(photo.getPath(), Preferences.read(Phone.app()));

		final byte[] picture = Files.readAllBytes(photo.toPath());
		// Port 0 takes a free local port; the handler serves the JPEG bytes for every path, so the
		// .png name still loads.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, picture.length);
			exchange.getResponseBody().write(picture);
			exchange.close();
		});
		server.start();
		try {
			String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/holiday.png";
			assertEquals(ViewPhoto.class.getName(), receive("text/plain", Intent.EXTRA_TEXT, link).getComponent().getClassName());
			File loaded = new File(Preferences.read(Phone.app()));
			// A downloaded picture lands in the cache directory byte for byte.
			assertEquals(Phone.app().getCacheDir(), loaded.getParentFile());
			assertArrayEquals(picture, Files.readAllBytes(loaded.toPath()));

			// A link to an HTML page opens nothing.
			assertNull(receive("text/plain", Intent.EXTRA_TEXT, "http://example.com/page.html"));
			// a picture link that does not load opens nothing
			server.removeContext("/");
			assertNull(receive("text/plain", Intent.EXTRA_TEXT, link));

			// a picture the media store does not know still opens the view
			Robolectric.setupContentProvider(BootServiceTest.Media.class, MediaStore.AUTHORITY);
			Uri unknown = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
			assertEquals(ViewPhoto.class.getName(), receive("image/jpeg", Intent.EXTRA_STREAM, unknown).getComponent().getClassName());
		} finally {
			// The server is stopped even when an assert fails, freeing the port.
			server.stop(0);
		}
	}

	@Test
	public void notifyRules() throws Exception {
		Context context = Phone.app();
		File photo = Phone.photo("p.jpg", 480, 640, null, null);
		// Stores the photo as the last bitmap, the state Notify reads.
		Preferences.safe(context, photo.getPath(), "last.bitmap");

		Notify.showNotification(context, "Title", "Text");
		Notification text = notifications().get(0);
		assertEquals("Text", shadowOf(text).getContentText());
		assertEquals(R.drawable.whatssnapp, text.getSmallIcon().getResId());
		// A plain notification has no actions, and with RESPONSE_ENABLED at its default it plays
		// the beep.
		assertNull(text.actions);
		// the response switch chooses the beep, else the silent sound
		String sounds = "android.resource://" + context.getPackageName() + "/";
		assertEquals(Uri.parse(sounds + R.raw.synthbeep), text.sound);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("RESPONSE_ENABLED", false).commit();
		Notify.showNotification(context, "Title", "Text");
		assertEquals(Uri.parse(sounds + R.raw.silent), notifications().get(0).sound);

		Notify.showNotification(context, "Last photo", "Tap", photo.getPath());
		// One notification after three posts: each new one replaces the last.
		assertEquals(1, notifications().size());
		Notification.Action[] actions = notifications().get(0).actions;
		// Action 0 deletes through GalleryActivity with the photo as data, 1 opens the gallery
		// without data, 2 shares through Messenger as JPEG.
		Intent delete = shadowOf(actions[0].actionIntent).getSavedIntent();
		assertEquals(GalleryActivity.class.getName(), delete.getComponent().getClassName());
		assertEquals(photo.getPath(), delete.getData().getPath());
		Intent gallery = shadowOf(actions[1].actionIntent).getSavedIntent();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertNull(gallery.getData());
		Intent share = shadowOf(actions[2].actionIntent).getSavedIntent();
		assertEquals(Messenger.class.getName(), share.getComponent().getClassName());
		assertEquals("image/jpeg", share.getType());

		// a photo notification without a path still shows
		Notify.showNotification(context, "Last photo", "Tap", null);
		assertEquals(1, notifications().size());

		// Without title and text, the notification is removed.
		Notify.showNotification(context);
		assertEquals(0, notifications().size());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("NOTIFY_ENABLED", false).commit();
		// With NOTIFY_ENABLED off, even a photo notification is not posted.
		Notify.showNotification(context, "Last photo", "Tap", photo.getPath());
		assertEquals(0, notifications().size());
	}
}
