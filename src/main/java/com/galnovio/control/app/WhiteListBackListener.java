/*
 * Sends the on-screen back arrow into the activity's own back handling, so the arrow and the back
 * key share one exit path.
 */
package com.galnovio.control.app;

import android.view.View;

/**
 * The back arrow of the white list leaves it as the back key does, tab activities included.
 */
class WhiteListBackListener implements View.OnClickListener {

	final MemoryWhiteListActivity activity;

	WhiteListBackListener(MemoryWhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
