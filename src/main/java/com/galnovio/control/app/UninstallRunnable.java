/*
 * A callback that holds the waiting dialog, so the dialog can be closed at the moment the
 * uninstall request goes out.
 */
package com.galnovio.control.app;

import android.app.ProgressDialog;

/**
 * Runs once the device admin has been removed: closes the waiting dialog and asks the system to
 * uninstall the app, as the uninstall entry does without an admin.
 */
final class UninstallRunnable implements Runnable {

	final SettingsActivity activity;
	private final ProgressDialog dialog;

	UninstallRunnable(SettingsActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Dismissed first, so the dialog does not stay on screen behind the system's uninstall
		// screen.
		dialog.dismiss();
		activity.uninstall();
	}
}
