package com.galnovio.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galnovio.control.app.LauncherRecommendCallback;
import com.galnovio.control.app.R;

/**
 * Offers the recommended launcher when neither known launcher is installed.
 */
public final class LauncherRecommender {

	private LauncherRecommender() {
	}

	/**
	 * The positive button hands over to the callback; the negative one only closes.
	 */
	public static void show(Activity activity, final LauncherRecommendCallback callback) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.recommend_launcher)
				.setMessage(R.string.laucher_url)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAccepted();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
