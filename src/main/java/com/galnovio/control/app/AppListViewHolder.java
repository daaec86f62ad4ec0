package com.galnovio.control.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one white-list row, kept as the row's tag; position is the row's index in the adapter.
 */
class AppListViewHolder {
	int position;
	ImageView selectedIcon;
	TextView nameText;
}
