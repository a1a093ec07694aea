/*
 * Shows a non-cancellable progress dialog and closes it later from any thread by posting a message
 * to a Handler tied to the thread that built this object. show() must run before close() or
 * isShowing(), since both use the dialog it creates. On success the dialog is dismissed and
 * postAction(true) runs at once. On failure an alert shows the message, and postAction(false) runs
 * only when the user taps Ok. The attribute table belongs to one show-close cycle and every show()
 * empties it.
 */
package com.telsavio.carstatuscheck.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Hashtable;

public class WaitingDialogHandler {

	private ProgressDialog dialog = null;
	private Handler handler;
	private Context context;
	private Hashtable<String, Object> attributes;

	/**
	 * Held in a field so that the Ok listener, created before the alert is built, can dismiss it.
	 */
	AlertDialog alert = null;

	public WaitingDialogHandler(Context context) {
		init(context);
	}

	@Inject
	public WaitingDialogHandler(Provider<Context> context) {
		init(context.get());
	}

	private void init(Context ctx) {
		context = ctx;
		attributes = new Hashtable<String, Object>();
		// Handler() binds to the Looper of the constructing thread, so this object must be built
		// on a thread that has one, normally the UI thread; messages from close() are handled
		// there even when sent from a worker.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle params = msg.getData();
				// A missing "ok" key reads as false and takes the failure path.
				boolean ok = params.getBoolean("ok");
				if (ok) {
					dialog.dismiss();
					postAction(true);
				} else {
					dialog.dismiss();
					AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
					alertbox.setMessage(params.getString("message"));
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int which) {
							postAction(false);
							alert.dismiss();
						}
					});
					alert = alertbox.create();
					alert.show();
				}
			}
		};
	}

	public void show() {
		// Attributes from the previous cycle are discarded here.
		attributes.clear();
		dialog = ProgressDialog.show(context, "Loading data...", "Wait a few seconds", true);
		dialog.setCancelable(false);
	}

	public void show(String title) {
		attributes.clear();
		dialog = ProgressDialog.show(context, title, "Wait a few seconds", true);
		dialog.setCancelable(false);
	}

	public void close() {
		Message msg = Message.obtain();
		Bundle params = new Bundle();
		params.putBoolean("ok", true);
		msg.setData(params);
		// The outcome reaches handleMessage on the handler's thread, not on the caller's.
		handler.sendMessage(msg);
	}

	public void close(String message) {
		Message msg = Message.obtain();
		Bundle params = new Bundle();
		params.putBoolean("ok", false);
		params.putString("message", message);
		msg.setData(params);
		handler.sendMessage(msg);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Empty hook for subclasses; it receives true right after a successful close and false only
	 * after the failure alert is acknowledged.
	 */
	public void postAction(boolean success) {
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * Returns the builder unshown, so callers can still adjust it; its Ok button adds nothing
	 * beyond the default dismissal.
	 */
	public static final AlertDialog.Builder getOkDialog(Context context, String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});

		return alertbox;
	}
};
