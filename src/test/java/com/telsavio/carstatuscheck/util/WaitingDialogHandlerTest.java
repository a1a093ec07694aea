/*
 * Takes one WaitingDialogHandler through a plain close and then a close with a message, recording
 * each postAction outcome in order.
 */
package com.telsavio.carstatuscheck.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaitingDialogHandlerTest {

	@Test
	public void closeDismissesOrAlertsAndReportsOutcome() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Boolean> outcomes = new ArrayList<Boolean>();
		WaitingDialogHandler handler = new WaitingDialogHandler(activity) {

			@Override
			public void postAction(boolean success) {
				outcomes.add(success);
			}
		};
		handler.setAttribute("step", 1);
		handler.show("Loading");
		// show clears attributes that were set before it.
		assertNull(handler.getAttribute("step"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog can't be cancelled, so only close ends it.
		assertFalse(shadowOf(progress).isCancelable());

		handler.close();
		ShadowLooper.idleMainLooper();
		assertFalse(handler.isShowing());
		assertEquals("[true]", outcomes.toString());

		handler.show("Again");
		handler.close("Server down");
		ShadowLooper.idleMainLooper();
		assertFalse(handler.isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Server down", shadowOf(alert).getMessage().toString());
		// With a message, postAction waits for the user: the list is unchanged until the alert's
		// button is pressed.
		assertEquals("[true]", outcomes.toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(alert.isShowing());
		// The alert's button reports false, so a failed close after a plain one gives [true,
		// false].
		assertEquals("[true, false]", outcomes.toString());
	}
}
