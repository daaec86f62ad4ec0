package com.galnovio.control.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one white-list tab: the app's icon and name, and the mark when the app is in the white
 * list (name green then, black otherwise, as AppListItemClickListener sets it on a tap).
 */
class AppListAdapter extends BaseAdapter {

	private final Context context;
	private final List<PackageInfo> packages;
	/** selectedStates.get(i) is the white-list mark of package i; the click listener flips it. */
	final List<Boolean> selectedStates;

	AppListAdapter(Context context, List<PackageInfo> packages, boolean[] enabled) {
		this.context = context;
		this.packages = packages;
		selectedStates = new ArrayList<Boolean>(enabled.length);
		for (boolean e : enabled) {
			selectedStates.add(e);
		}
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppListViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.memory_white_list_item, null);
			holder = new AppListViewHolder();
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.app_select);
			holder.nameText = (TextView) convertView.findViewById(R.id.app_label);
			convertView.setTag(holder);
		} else {
			holder = (AppListViewHolder) convertView.getTag();
		}
		holder.position = position;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = packages.get(position);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.applicationInfo.loadIcon(pm));
		holder.nameText.setText(info.applicationInfo.loadLabel(pm));
		boolean selected = selectedStates.get(position);
		holder.selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		holder.nameText.setTextColor(selected ? 0xff438c00 : 0xff000000);
		return convertView;
	}
}
