/*
 * Maps the two tab buttons of the white list to pager pages by comparing the clicked view with the
 * activity's button fields.
 */
package com.galnovio.control.app;

import android.content.Context;
import android.view.View;

/**
 * A tab button of the white list shows its page: user apps page 0, system apps page 1.
 */
class TabClickListener implements View.OnClickListener {

	final MemoryWhiteListActivity activity;

	/**
	 * The context argument is not kept.
	 */
	TabClickListener(Context context, MemoryWhiteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (view == activity.userAppsButton) {
			activity.pager.setCurrentItem(0);
		} else if (view == activity.sysAppsButton) {
			activity.pager.setCurrentItem(1);
		}
	}
}
