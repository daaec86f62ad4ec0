/*
 * A small dialog that is built entirely in its constructor. It sets the title and layout and makes
 * itself the click handler of all three buttons, so onClick tells the buttons apart by view id.
 */
package com.galnovio.control.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The weekly rating prompt. Ok opens the app's market page, cancel only closes, and "no longer"
 * turns the reminder off for good. Every choice closes the dialog.
 */
final class ReminderDialog extends Dialog implements View.OnClickListener {

	final SettingsActivity activity;

	ReminderDialog(SettingsActivity activity) {
		super(activity);
		this.activity = activity;
		setTitle(R.string.rating_prompt_dialog_title);
		setContentView(R.layout.rating_prompt_dialog);
		findViewById(R.id.rating_prompt_ok).setOnClickListener(this);
		findViewById(R.id.rating_prompt_cancel).setOnClickListener(this);
		findViewById(R.id.alert_no_longer).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.rating_prompt_ok) {
			// The market link uses this app's own package name, so the store shows the listing of
			// whatever package the activity runs under.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName()));
			// NEW_TASK lets the store open in a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} else if (id == R.id.alert_no_longer) {
			AppSettings.setReminderEnabled(activity, false);
		}
		// Runs after every branch, including cancel, which has no branch of its own.
		dismiss();
	}
}
