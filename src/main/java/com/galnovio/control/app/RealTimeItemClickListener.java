/*
 * Turns a tap in the real-time list into the stored data type, shows or hides the China code field
 * to match, and has the list drawn again.
 */
package com.galnovio.control.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the tapped row's number as the real-time data type. The footer (only added where the
 * China stock is enabled) sits after the rows and stands for type 15, the typed China code, whose field shows only then.
 */
class RealTimeItemClickListener implements AdapterView.OnItemClickListener {

	final RealTimeDataActivity activity;

	RealTimeItemClickListener(RealTimeDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any position past the last row is the footer. For a real row, the saved type is the
		// value in the row's second column, not the position itself.
		if (position < RealTimeDataActivity.allItems.length) {
			AppSettings.setRealTimeDataType(activity, RealTimeDataActivity.allItems[position][1]);
			activity.chinaStockValue.setVisibility(View.GONE);
		} else {
			AppSettings.setRealTimeDataType(activity, 15);
			activity.chinaStockValue.setVisibility(View.VISIBLE);
		}
		// Called after the save, so the list is redrawn against the new type.
		activity.adapter.notifyDataSetChanged();
	}
}
