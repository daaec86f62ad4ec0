/*
 * Lists every launchable activity in a grid, each with a checkbox for whether its package is in
 * the stored shown-apps string, and flips that membership on a tap. onCreate reads the string once
 * into an ordered set. Each tap edits the set, writes the whole set back joined by commas and asks
 * the adapter to redraw. getView reads each checkbox from that same set. Grid positions are
 * indexes into the launcher query result held in apps.
 */
package com.galnovio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;

/**
 * Which apps make up the panel's bottom line: every launchable app with a mark; a tap flips and
 * stores it (AppSettings.getShownApps, package names joined by commas). The panel reads the choice
 * when it is next shown.
 */
public class AppSettingsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View backButton;
	private BaseAdapter adapter;
	private List<ResolveInfo> apps;
	/**
	 * Insertion-ordered, so a newly marked package goes to the end of the stored string while
	 * earlier marks keep their order.
	 */
	private Set<String> shownApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings_layout);
		backButton = findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(this);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = getPackageManager().queryIntentActivities(intent, 0);
		shownApps = new LinkedHashSet<String>(Arrays.asList(AppSettings.getShownApps(this).split(",")));
		// An empty stored string splits into one empty element, and so does each doubled comma;
		// dropping it keeps "" out of the set and out of the string written back.
		shownApps.remove("");
		adapter = new AppAdapter();
		GridView gridView = (GridView) findViewById(R.id.hide_app_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks are kept per package, so two launcher activities of one package show and flip
		// together.
		String packageName = apps.get(position).activityInfo.packageName;
		// remove returns false only when the package was absent, and only then is it added, so one
		// call flips the mark either way.
		if (!shownApps.remove(packageName)) {
			shownApps.add(packageName);
		}
		// An empty set joins to an empty string, which the split in onCreate turns back into an
		// empty set.
		AppSettings.setShownApps(this, TextUtils.join(",", shownApps));
		adapter.notifyDataSetChanged();
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.applist_item, parent, false);
			}
			ResolveInfo info = apps.get(position);
			((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.loadIcon(getPackageManager()));
			((TextView) convertView.findViewById(R.id.app_label)).setText(info.loadLabel(getPackageManager()));
			((CheckBox) convertView.findViewById(R.id.app_select)).setChecked(
					shownApps.contains(info.activityInfo.packageName));
			return convertView;
		}
	}
}
