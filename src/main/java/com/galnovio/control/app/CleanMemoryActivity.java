/*
 * Settings page for memory cleaning, with a back button, a toggle for showing the clean-memory
 * control, and a row that opens MemoryWhiteListActivity. onClick routes every click. The toggle
 * does not write its setting here; it posts message 201 to CleanMemoryHandler, which is given this
 * activity.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galnovio.util.StatsReporter;

public class CleanMemoryActivity extends Activity implements View.OnClickListener{
	private Handler handler;  
	ToggleButton cleanToggle;
	private ImageView backButton;
	private LinearLayout whiteListLayout;
	private final int cleanMessage = 201;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.clean_memory_activity);
	    
	    backButton = (ImageView)findViewById(R.id.controls_center_back);
	    backButton.setOnClickListener(this);
	   
	    cleanToggle = (ToggleButton)findViewById(R.id.show_clean_memory);
	    cleanToggle.setOnClickListener(this);
	    // The toggle starts from the stored setting, so the handler sees the state the user just
	    // changed.
	    cleanToggle.setChecked(AppSettings.isCleanMemoryShown(this));
	    
	    whiteListLayout = (LinearLayout)findViewById(R.id.white_list_layout);
	    whiteListLayout.setOnClickListener(this);
	    
	    handler = new CleanMemoryHandler(this);
    }

	/**
	 * Removes any pending message with the same code before sending, so rapid taps leave at most
	 * one such message queued.
	 */
	private void postMessage(int what){
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton){
			this.onBackPressed();
		}
		else if(v == cleanToggle){
			postMessage(cleanMessage);	
		}else if(v == whiteListLayout){
			startActivity(new Intent(this,MemoryWhiteListActivity.class));
			// The event is logged after the whitelist screen has been started.
			StatsReporter.logEvent(this,"cp_memory_white_list");
		}
	}
	
}
