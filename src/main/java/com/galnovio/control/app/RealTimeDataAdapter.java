package com.galnovio.control.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of RealTimeDataActivity.allItems: icon, title, and the mark on the row whose number is the
 * stored real-time data type.
 */
class RealTimeDataAdapter extends BaseAdapter {

	final RealTimeDataActivity activity;

	RealTimeDataAdapter(RealTimeDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return RealTimeDataActivity.allItems.length;
	}

	@Override
	public Object getItem(int position) {
		return RealTimeDataActivity.allItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.real_time_data_list_item, null);
		}
		int[] item = RealTimeDataActivity.allItems[position];
		((ImageView) convertView.findViewById(R.id.real_time_data_item_icon)).setImageResource(item[2]);
		((TextView) convertView.findViewById(R.id.real_time_data_item_name)).setText(item[0]);
		convertView.findViewById(R.id.real_time_data_item_selected).setVisibility(
				item[1] == AppSettings.getRealTimeDataType(activity) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
