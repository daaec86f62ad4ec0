package com.galnovio.control.app;

import android.content.Intent;
import android.net.Uri;

/**
 * Called by LauncherRecommender when the user accepts: opens the recommended launcher's page.
 */
public final class LauncherRecommendCallback {

	final SettingsActivity activity;

	LauncherRecommendCallback(SettingsActivity activity) {
		this.activity = activity;
	}

	public void onAccepted() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(activity.getString(R.string.laucher_url))));
	}
}
