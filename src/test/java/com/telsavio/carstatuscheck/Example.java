/*
 * Builds three decorated commands, queues them on one AsyncManager and shows a
 * WaitingDialogHandler until the last one reports. The listener keeps the first failure and closes
 * the dialog with or without it. Once the worker thread ends, the main looper runs, and an error
 * alert, if one is showing, is printed and dismissed.
 */
package com.telsavio.carstatuscheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.telsavio.carstatuscheck.util.WaitingDialogHandler;
import com.telsavio.ws.AsyncManager;
import com.telsavio.ws.CommandListener;
import com.telsavio.ws.DebugDecorator;
import com.telsavio.ws.ImageCacheDecorator;
import com.telsavio.ws.ImageSplitterDecorator;
import com.telsavio.ws.LastDiskCacheDecorator;
import com.telsavio.ws.ScaleImageDecorator;
import com.telsavio.ws.WSCommand;
import com.telsavio.ws.WSFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does what the app's screens would: a waiting dialog while the queued commands run. Started as the
 * README says, with -Durl=... and -Dimage=...
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final WaitingDialogHandler dialog = new WaitingDialogHandler(activity) {

			@Override
			public void postAction(boolean success) {
				System.out.println("dialog closed, all succeeded: " + success);
			}
		};
		dialog.show("Checking");

		// The cache decorator stores replies in folder "shortener", and when offline it replays
		// the newest one.
		WSCommand shortener = WSFactory.getCacheDecoratedCommand(app, "shortener", "shortener");
		shortener.setParameter("url", System.getProperty("url"));
		// The last-response cache keeps the dummy reply under the key "dummy", and it replays that
		// reply when a later call fails.
		WSCommand dummy = new DebugDecorator(app, new LastDiskCacheDecorator(WSFactory.getCommand(app, "dummy"), "dummy", app));
		// The image cache fetches or loads the bitmap, scaling makes it 100 by 100, and the
		// splitter keeps the upper half, so a success prints 100x50.
		WSCommand image = new ImageSplitterDecorator(new ScaleImageDecorator(
				new ImageCacheDecorator(app, WSFactory.getCommand(app, "image")), 100, 100));
		image.setParameter("url", System.getProperty("image"));

		final CountDownLatch done = new CountDownLatch(1);
		AsyncManager manager = new AsyncManager();
		CommandListener listener = new CommandListener() {

			private String failure;

			public void commandReady(WSCommand command, Object callbackData, boolean status) {
				System.out.println(callbackData + ": " + (status ? "ok" : "failed") + ", status " + command.status());
				if (!status) {
					// Keeps only the first failure message; later failures are printed but do not
					// reach the alert.
					failure = failure != null ? failure : callbackData + " failed: " + command.status();
				} else if (callbackData.equals("shortener")) {
					System.out.println("  short_url " + command.getResult("short_url") + ", _timestamp "
							+ command.getResult("_timestamp"));
				} else if (callbackData.equals("dummy")) {
					Object response = command.getResult("_response");
					System.out.println("  response length " + (response == null ? "-" : ((String) response).length()));
				} else {
					Bitmap bitmap = (Bitmap) command.getResult("bitmap");
					System.out.println("  bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
				}
				// The image command is queued last and AsyncManager runs its queue in order, so
				// this callback comes last and closes the dialog.
				if (callbackData.equals("image")) {
					if (failure == null) {
						dialog.close();
					} else {
						dialog.close(failure);
					}
					done.countDown();
				}
			}
		};
		manager.queue(shortener, listener, "shortener");
		manager.queue(dummy, listener, "dummy");
		manager.queue(image, listener, "image");
		manager.start();
		// The result of the wait is not checked; after 60 seconds without the image callback, the
		// manager is ended anyway.
		done.await(60, TimeUnit.SECONDS);
		manager.end();
		manager.join();

		// Runs the main looper's pending work, so the dialog state is current before it is read.
		ShadowLooper.idleMainLooper();
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest instanceof AlertDialog && latest.isShowing()) {
			System.out.println("alert: " + shadowOf((AlertDialog) latest).getMessage() + " [Ok]");
			((AlertDialog) latest).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			ShadowLooper.idleMainLooper();
		}
	}
}
