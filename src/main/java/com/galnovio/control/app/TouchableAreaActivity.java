/*
 * Edits the edge trigger area: a group (bottom, left or right), one of three positions in that
 * group, width and height through seek bars, and an arrow toggle. The nine styles in
 * touchableStyles come three per group, so style / 3 gives the group. The static groupOffset
 * (group × 3) lets TouchableGridAdapter and TouchableGridItemClickListener turn grid positions 0–2
 * into style indexes. Area changes are saved in AppSettings and announced with
 * ACTION_TOUCH_AREA_CHANGED. While the screen is visible, ControlService runs and is told to enter
 * and then leave an adjust mode.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.galnovio.control.PanelStateHolder;
import com.galnovio.control.service.ControlService;

public class TouchableAreaActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private ImageView backButton;

    ToggleButton arrowToggle;
    private SeekBar widthSeekBar;
    private SeekBar heightSeekBar;

    private View leftArea;
    private View bottomArea;
    private View rightArea;

    private ImageView leftSelectedImage;
    private ImageView bottomSelectedImage;
    private ImageView rightSelectedImage;

    /**
     * Codes 201 and 202 match the two cases in TouchableAreaHandler.
     */
    private final int adjustAreaStartMessage = 201;
    private final int arrowToggleMessage = 202;

    private Handler handler;
    /**
     * Time of the last broadcast from onProgressChanged, used to throttle broadcasts while
     * dragging.
     */
    private long lastBroadcastTime;

    /**
     * Each row is {string id, drawable id}. Rows 0–2 are bottom, 3–5 left and 6–8 right, matching
     * the group ids given to the area views in onCreate.
     */
    public static final int[][] touchableStyles = new int[][] {
            new int[] { R.string.touchable_bottom_left,
                    R.drawable.style_touchable_bottom_left },
            new int[] { R.string.touchable_bottom_center,
                    R.drawable.style_touchable_bottom_center },
            new int[] { R.string.touchable_bottom_right,
                    R.drawable.style_touchable_bottom_right },
            new int[] { R.string.touchable_left_top,
                    R.drawable.style_touchable_left_top },
            new int[] { R.string.touchable_left_center,
                    R.drawable.style_touchable_left_center },
            new int[] { R.string.touchable_left_bottom,
                    R.drawable.style_touchable_left_bottom },
            new int[] { R.string.touchable_right_top,
                    R.drawable.style_touchable_right_top },
            new int[] { R.string.touchable_right_center,
                    R.drawable.style_touchable_right_center },
            new int[] { R.string.touchable_right_bottom,
                    R.drawable.style_touchable_right_bottom } };

    TouchableGridAdapter gridAdapter;
    /**
     * Static so the adapter and grid listener can read it without a reference. It is shared by all
     * instances and set in onCreate and onClick.
     */
    static int groupOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.touch_settings_layout);

        handler = new TouchableAreaHandler(this);

        backButton = (ImageView) findViewById(R.id.controls_center_back);
        backButton.setOnClickListener(this);

        arrowToggle = (ToggleButton) findViewById(R.id.arrow_enabled);
        arrowToggle.setOnClickListener(this);
        arrowToggle.setChecked(AppSettings.isArrowEnabled(this));

        // The view ids are reused as the area group index: 0 bottom, 1 left, 2 right
        leftArea = findViewById(R.id.touchable_left);
        // After this overwrite these views can no longer be found by their layout ids.
        leftArea.setId(1);
        leftSelectedImage = (ImageView) findViewById(R.id.left_selected);
        leftArea.setOnClickListener(this);

        bottomArea = findViewById(R.id.touchable_bottom);
        bottomArea.setId(0);
        bottomSelectedImage = (ImageView) findViewById(R.id.bottom_selected);
        bottomArea.setOnClickListener(this);

        rightArea = findViewById(R.id.touchable_right);
        rightArea.setId(2);
        rightSelectedImage = (ImageView) findViewById(R.id.right_selected);
        rightArea.setOnClickListener(this);

        widthSeekBar = (SeekBar) findViewById(R.id.settings_touchable_width);
        widthSeekBar.setProgress(AppSettings.getTouchableWidth(this));
        widthSeekBar.setOnSeekBarChangeListener(this);
        heightSeekBar = (SeekBar) findViewById(R.id.settings_touchable_height);
        heightSeekBar.setProgress(AppSettings.getTouchableHeight(this));
        heightSeekBar.setOnSeekBarChangeListener(this);
        
        // For example, a stored style of 7 gives group 2 (right) and offset 6, so the grid shows
        // styles 6–8.
        int group = AppSettings.getTouchableStyle(this) / 3;
        groupOffset = group * 3;
        updateSelectedIndicator(group);

        GridView gridView = (GridView) findViewById(R.id.touchable_grid_view);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new TouchableGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new TouchableGridItemClickListener(this));
        
        // Announces the current settings once when the screen opens.
        sendBroadcast(new Intent("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started on each start. 600 ms later the handler broadcasts
        // ACTION_ADJUST_AREA_START.
        startService(new Intent(this, ControlService.class));
        handler.sendEmptyMessageDelayed(adjustAreaStartMessage, 600);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending start message first keeps a stop within 600 ms of start from being
        // followed by a late start broadcast.
        handler.removeMessages(adjustAreaStartMessage);
        sendBroadcast(new Intent("com.galnovio.control.ACTION_ADJUST_AREA_STOP"));
        // If the control center is enabled, the service keeps running for it and is left alone.
        if (!AppSettings.isControlCenterEnabled(this)) {
            stopService(new Intent(this, ControlService.class));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Values are saved on every change, even programmatic setProgress calls such as those in
        // onClick, because fromUser is not checked.
        if (seekBar == widthSeekBar) {
            AppSettings.setTouchableWidth(this, progress);
        } else if (seekBar == heightSeekBar) {
            AppSettings.setTouchableHeight(this, progress);
        }
        long time = System.currentTimeMillis();
        // Broadcasts at most once per 168 ms. For changes at 1000, 1100 and 1200 ms, only 1000 and
        // 1200 broadcast.
        if (time - lastBroadcastTime > 168) {
            lastBroadcastTime = time;
            sendBroadcast(new Intent("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A final broadcast on release sends the last value even if the throttle skipped it.
        sendBroadcast(new Intent("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
    }

    private void postMessage(int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            try {
                onBackPressed();
            } catch (Exception e) {
            }
        } else if (view == arrowToggle) {
            postMessage(arrowToggleMessage);
        } else {
            // Any other clicked view is an area row whose id is its group number.
            int group = AppSettings.getTouchableStyle(this) / 3;
            int id = view.getId();
            // Tapping the current group does nothing. Switching groups resets size, arrow and
            // style.
            if (group != id) {
                groupOffset = id * 3;
                updateSelectedIndicator(id);
                // Bottom gets height 16 with the arrow on. The sides get height 16 or 3, chosen by
                // PanelStateHolder, with the arrow off.
                if (id == 0) {
                    AppSettings.setTouchableWidth(this, 50);
                    AppSettings.setTouchableHeight(this, 16);
                    arrowToggle.setChecked(true);
                    AppSettings.setArrowEnabled(this, true);
                } else {
                    AppSettings.setTouchableWidth(this, 50);
                    if (PanelStateHolder.getInstance().useLargeTouchHeight()) {
                        AppSettings.setTouchableHeight(this, 16);
                    } else {
                        AppSettings.setTouchableHeight(this, 3);
                    }
                    arrowToggle.setChecked(false);
                    AppSettings.setArrowEnabled(this, false);
                }
                // Picks the middle position of the group. For example, choosing left (1) gives
                // offset 3 and style 4. The setProgress calls below fire onProgressChanged, which
                // saves the same values again and may broadcast.
                AppSettings.setTouchableStyle(this, 1 + groupOffset);
                widthSeekBar.setProgress(AppSettings.getTouchableWidth(this));
                heightSeekBar.setProgress(AppSettings.getTouchableHeight(this));
                gridAdapter.notifyDataSetChanged();
                sendBroadcast(new Intent("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED"));
            }
        }
    }

    /**
     * Shows only the marker for index 0, 1 or 2. Any other value leaves all three hidden.
     */
    private void updateSelectedIndicator(int index) {
        leftSelectedImage.setVisibility(View.INVISIBLE);
        bottomSelectedImage.setVisibility(View.INVISIBLE);
        rightSelectedImage.setVisibility(View.INVISIBLE);
        switch (index) {
        case 1:
            leftSelectedImage.setVisibility(View.VISIBLE);
            break;
        case 2:
            rightSelectedImage.setVisibility(View.VISIBLE);
            break;
        case 0:
            bottomSelectedImage.setVisibility(View.VISIBLE);
            break;
        }
    }
}
