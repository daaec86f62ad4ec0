package com.galnovio.control.app;

import android.view.View;

/**
 * The back arrow leaves the screen as the back key does, so the choice is sent out.
 */
class RealTimeBackListener implements View.OnClickListener {

	final RealTimeDataActivity activity;

	RealTimeBackListener(RealTimeDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
