/*
 * Saves the tapped grid cell as style groupOffset + position, refreshes the grid to move the
 * selection and broadcasts the change. Positions of 3 or more are ignored.
 */
package com.galnovio.control.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TouchableGridItemClickListener implements AdapterView.OnItemClickListener {

	final TouchableAreaActivity activity;
	
	TouchableGridItemClickListener(TouchableAreaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < 3) {
			AppSettings.setTouchableStyle(activity, TouchableAreaActivity.groupOffset + position);
			activity.gridAdapter.notifyDataSetChanged();
			activity.sendBroadcast(new Intent("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
		}
	}

}
