/*
 * Starts ControlService, writes first-run defaults once, then hands control to AssistHandler by
 * posting message 200 after 8 ms. The AppSettings initialized flag keeps the defaults from
 * overwriting values on later launches.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galnovio.control.service.ControlService;

public class AssistActivity extends Activity{
    private Handler handler = new AssistHandler(this);
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.startService(new Intent(AssistActivity.this,
                ControlService.class));
		
        // write the default settings once
        if(!AppSettings.isInitialized(this)){
        	AppSettings.setNotificationEnabled(this, false);
        	AppSettings.setVibrateEnabled(this, false);
        	AppSettings.setTriggerAlpha(this, 50);
        	AppSettings.setTriggerSize(this, 4);
        	// The initialized flag is written after the four defaults.
        	AppSettings.setInitialized(this, true);
        }
        handler.sendEmptyMessageDelayed(200, 8);
    }
}
