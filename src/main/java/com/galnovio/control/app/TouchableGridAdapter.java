/*
 * Supplies the three grid cells for the current group. Each cell's label and icon come from
 * TouchableAreaActivity.touchableStyles at groupOffset + position, and the cell whose index equals
 * the stored style is marked selected. Cell views are reused through a ViewHolder kept as the
 * view's tag.
 */
package com.galnovio.control.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class TouchableGridAdapter extends BaseAdapter {

    private Context context;

    public TouchableGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Always three, one per position within a group.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are simply the positions.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.touchable_gridview_item, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.touchable_gravity_item_image);
            holder.labelView = (TextView) convertView
                    .findViewById(R.id.touchable_gravity_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, with offset 3, position 2 shows style 5. Any exception, such as an index
        // past 8, is swallowed and the cell keeps its previous content.
        try {
            holder.iconView
                    .setImageResource((TouchableAreaActivity.touchableStyles[TouchableAreaActivity.groupOffset
                            + position])[1]);
            holder.labelView
                    .setText((TouchableAreaActivity.touchableStyles[TouchableAreaActivity.groupOffset
                            + position])[0]);

            // For example, with a stored style of 4 and offset 3, only position 1 is selected.
            if (AppSettings.getTouchableStyle(context) == TouchableAreaActivity.groupOffset
                    + position) {
                holder.labelView.setSelected(true);
            } else {
                holder.labelView.setSelected(false);
            }
        } catch (Exception e) {
        }

        return convertView;
    }

}
