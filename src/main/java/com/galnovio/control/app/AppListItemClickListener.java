/*
 * Toggles an app's whitelist membership when a row of the app list is tapped. It flips the
 * adapter's selected flag, restyles the row through its view holder, saves the change through
 * AppListManager and logs an add or remove event. Rows whose view has no holder tag are ignored.
 */
package com.galnovio.control.app;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

import com.galnovio.control.AppListManager;
import com.galnovio.util.StatsReporter;

class AppListItemClickListener implements AdapterView.OnItemClickListener {

	
	final AppListActivity activity;
	
	AppListItemClickListener(AppListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppListViewHolder viewHolder = (AppListViewHolder) view.getTag();
		if (viewHolder != null) {
			// The new state is the inverse of the stored one, so each tap toggles the row.
			boolean selected = !activity.adapter.selectedStates.get(viewHolder.position); 
			activity.adapter.selectedStates.set(position, selected);
			viewHolder.selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			// Selected rows get opaque green text and unselected rows get opaque black text.
			viewHolder.nameText.setTextColor(selected ? 0xff438c00 : 0xff000000);
			PackageInfo packageInfo = (PackageInfo) activity.adapter.getItem(viewHolder.position);
			// AppListManager is initialised with the activity before every write.
			AppListManager.init(activity);
			AppListManager.setInWhiteList(packageInfo, selected);
			if (selected) {
				StatsReporter.logEventWithLabel(activity, "addAppToWhiteList", packageInfo.packageName);
			} else {
				StatsReporter.logEventWithLabel(activity, "removeAppFromWhiteList", packageInfo.packageName);
			}
		}
	}

}
