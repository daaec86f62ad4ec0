package com.galnovio.control.app;

import android.content.Intent;
import android.view.View;

/**
 * A float image cell was clicked: its tag is the index into SettingsStyleActivity.floatImageIds.
 */
class FloatItemClickListener implements View.OnClickListener {

	final SettingsStyleActivity activity;

	FloatItemClickListener(SettingsStyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int index = (Integer) view.getTag();
		activity.setItemUsedVisibility(AppSettings.getFloatImageIndex(activity), View.GONE);
		activity.setItemUsedVisibility(index, View.VISIBLE);
		AppSettings.setFloatImageIndex(activity, index);
		activity.sendBroadcast(new Intent("com.galnovio.control.ACTION_FLOAT_IMAGE_CHANGED"));
	}
}
