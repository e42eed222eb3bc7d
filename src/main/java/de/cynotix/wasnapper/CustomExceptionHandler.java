package de.cynotix.wasnapper;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes the stack trace of an uncaught exception to a file under localPath, posts it to url,
 * and then hands the exception on to the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomExceptionHandler";
	private final Thread.UncaughtExceptionHandler defaultUEH;
	private final String localPath;
	private final String url;

	public CustomExceptionHandler(Context context, String localPath, String url) {
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.localPath = localPath;
		this.url = url;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter result = new StringWriter();
		e.printStackTrace(new PrintWriter(result));
		final String stacktrace = result.toString();

		try {
			FileWriter writer = new FileWriter(localPath + "/" + System.currentTimeMillis() + ".stacktrace");
			writer.write(stacktrace);
			writer.close();
		} catch (IOException ex) {
			Log.e(TAG, "write: " + ex);
		}

		// The upload runs off the calling thread; it ends before the default handler stops the app.
		Thread upload = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Utils.post(url, stacktrace);
				} catch (IOException ex) {
					Log.e(TAG, "upload: " + ex);
				}
			}
		});
		upload.start();
		try {
			upload.join();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}

		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
