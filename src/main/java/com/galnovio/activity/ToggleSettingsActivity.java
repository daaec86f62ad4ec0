/*
 * Shows each panel toggle in a grid with a checkbox for whether it is shown, and flips that
 * setting on a tap. The adapter walks ControlPanel's toggle arrays in order, so a grid position is
 * the same toggle index AppSettings is keyed by. Nothing is cached here: every checkbox reads
 * AppSettings when it is drawn.
 */
package com.galnovio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.control.ControlPanel;
import com.galnovio.control.app.AppSettings;
import com.galnovio.control.app.R;

/**
 * Which of the panel's toggles show: every toggle with a mark; a tap flips and stores it. The panel
 * reads the choice when it is next shown.
 */
public class ToggleSettingsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View backButton;
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toggle_settings_layout);
		backButton = findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(this);
		adapter = new ToggleAdapter();
		GridView gridView = (GridView) findViewById(R.id.hide_toggle_gridview);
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
		// Reads the stored flag and writes its opposite; the redraw that follows makes each
		// checkbox read the flag again.
		AppSettings.setToggleShown(this, position, !AppSettings.isToggleShown(this, position));
		adapter.notifyDataSetChanged();
	}

	private class ToggleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Labels and icons are parallel arrays of equal length, so one count serves both.
			return ControlPanel.toggleLabels.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is the label's string resource id, boxed.
			return ControlPanel.toggleLabels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.toggle_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.toggle_icon)).setImageResource(ControlPanel.toggleIcons[position]);
			((TextView) convertView.findViewById(R.id.toggle_name)).setText(ControlPanel.toggleLabels[position]);
			((CheckBox) convertView.findViewById(R.id.toggle_item)).setChecked(
					AppSettings.isToggleShown(ToggleSettingsActivity.this, position));
			return convertView;
		}
	}
}
