/*
 * Caches a grid cell's icon and label views so getView can skip repeated lookups.
 */
package com.galnovio.control.app;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView iconView;
	TextView labelView;
}
