/*
 * Personalization screen with toggles, a panel-alpha seek bar, and rows that open other settings
 * screens. Most toggles do not write their settings here; onClick posts a distinct message (202 to
 * 209) to PersonalizedHandler, which is given this activity. The landscape toggle writes its
 * setting at once. Every click first calls Events.loadAndShowAds, whatever view was clicked. A
 * receiver for the DIALOG_DISMISS and BLUR_CLOSE broadcasts is registered in onCreate and
 * unregistered in onDestroy. The alpha seek bar stores progress on every change and broadcasts
 * ACTION_UPDATE_BACKGROUND_ALPHA when a drag ends.
 */
package com.galnovio.control.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.meme.sdk_2x.com.binder.proxy.Events;
import com.galnovio.activity.AppSettingsActivity;
import com.galnovio.activity.ToggleSettingsActivity;
import com.galnovio.control.SlidingFrameLayout;

public class PersonalizedActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	private ImageView backButton;
	ToggleButton iosStyleToggle, shakeToggle, blurToggle, iconToggle, musicPlayerToggle, bottomLineToggle, opacitySeekBarToggle, volumeSeekBarToggle;
	private LinearLayout toggleSetLayout, appShowSetLayout, controlsStyleLayout;
	private ToggleButton landToggle;
	private TextView iconStyleText, appShortcutText;
	private ImageView shortcutImage, ambilightImage;
	SeekBar alphaSeekBar;
	private Handler handler;
	
	/**
	 * Message codes for PersonalizedHandler; postMessage keeps at most one of each pending.
	 */
	private final int iosStyleMessage = 202;
	private final int shakeMessage = 203;
	private final int blurMessage = 204;
	private final int iconMessage = 205;
	/**
	 * Created on the first icon-toggle click and reused for later ones.
	 */
	ProgressDialog progressDialog = null;
	private final int musicMessage = 206;
	private final int bottomLineMessage = 207;
	private final int opacityMessage = 208;
	private final int volumeMessage = 209;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.personalized_settings_layout);
	    
	    backButton = (ImageView)findViewById(R.id.controls_center_back);
	    backButton.setOnClickListener(this);
	    
	    alphaSeekBar = (SeekBar) findViewById(R.id.settings_panel_alpha);
		// The starting value is read for the current iOS-style setting.
		alphaSeekBar.setProgress(SlidingFrameLayout.getAlphaProgress(this, AppSettings.isIosStyle(this)));
		alphaSeekBar.setOnSeekBarChangeListener(this);
	    
	    iosStyleToggle = (ToggleButton)findViewById(R.id.ios_style);
	    iosStyleToggle.setOnClickListener(this);
	    
	    shakeToggle = (ToggleButton)findViewById(R.id.shake_to_open);
	    shakeToggle.setOnClickListener(this);
	    
	    toggleSetLayout = (LinearLayout)findViewById(R.id.toggle_set_layout);
	    toggleSetLayout.setOnClickListener(this);
	    
	    appShowSetLayout = (LinearLayout)findViewById(R.id.app_show_set_layout);
	    appShowSetLayout.setOnClickListener(this);
	    appShortcutText =  (TextView)findViewById(R.id.set_app_shortcut_text);
	    shortcutImage =  (ImageView)findViewById(R.id.set_app_shorcut_image);
	    
	    iosStyleToggle.setChecked(AppSettings.isIosStyle(this));
	    shakeToggle.setChecked(AppSettings.isShakeToOpen(this));
	    
	    blurToggle = (ToggleButton)findViewById(R.id.blur_style);
	    blurToggle.setOnClickListener(this);
	    blurToggle.setChecked(AppSettings.isBlurStyle(this));
	    
	    iconToggle = (ToggleButton)findViewById(R.id.icon_style);
	    iconToggle.setOnClickListener(this);
	    iconToggle.setChecked(AppSettings.isIconStyle(this));
	    iconStyleText= (TextView)findViewById(R.id.icon_style_text);
	    ambilightImage = (ImageView)findViewById(R.id.ambilight_iamge);
	    
	    musicPlayerToggle = (ToggleButton)findViewById(R.id.show_music_player);
	    musicPlayerToggle.setOnClickListener(this);
	    musicPlayerToggle.setChecked(AppSettings.isMusicPlayerShown(this));
	    
	    bottomLineToggle = (ToggleButton)findViewById(R.id.show_bottom_line);
	    bottomLineToggle.setOnClickListener(this);
	    // The bottom-line toggle is set through setSettingsEnabled, which also enables or disables
	    // the controls that depend on it.
	    setSettingsEnabled(AppSettings.isBottomLineShown(this));
	    
	    opacitySeekBarToggle = (ToggleButton)findViewById(R.id.show_opacity_seekbar);
	    opacitySeekBarToggle.setOnClickListener(this);
	    opacitySeekBarToggle.setChecked(AppSettings.isOpacitySeekBarShown(this));
	    
	    volumeSeekBarToggle = (ToggleButton)findViewById(R.id.show_volumn_seekbar);
	    volumeSeekBarToggle.setOnClickListener(this);
	    volumeSeekBarToggle.setChecked(AppSettings.isVolumeSeekBarShown(this));
	    
	    landToggle = (ToggleButton)findViewById(R.id.show_land);
	    landToggle.setOnClickListener(this);
	    landToggle.setChecked(AppSettings.isLandscapeShown(this));
	    
	    controlsStyleLayout = (LinearLayout)findViewById(R.id.controls_center_style);
	    controlsStyleLayout.setOnClickListener(this);
	    
	    IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnovio.control.DIALOG_DISMISS");
		filter.addAction("com.galnovio.control.BLUR_CLOSE");
        // receiver is assigned by its field initializer, which runs before onCreate, so it is
        // non-null here.
        registerReceiver(receiver, filter);
		
	    handler = new PersonalizedHandler(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * With the bottom line off, the app-shortcut row stops responding to clicks, its text and the
	 * icon-style text are disabled, the icon toggle is disabled, and both images switch to their
	 * disabled drawables. Turning it on reverses every one of these.
	 */
	void setSettingsEnabled(boolean isEnabled) {
		if (isEnabled) {
			bottomLineToggle.setChecked(true);
			appShowSetLayout.setClickable(true);
			appShortcutText.setEnabled(true);
			shortcutImage.setImageResource(R.drawable.app_set_image);
			iconStyleText.setEnabled(true);
			iconToggle.setClickable(true);
			iconToggle.setEnabled(true);
			ambilightImage.setImageResource(R.drawable.ambilight_iamge);
		} else {
			bottomLineToggle.setChecked(false);
			appShowSetLayout.setClickable(false);
			appShortcutText.setEnabled(false);
			shortcutImage.setImageResource(R.drawable.app_set_image_disable);
			iconStyleText.setEnabled(false);
			iconToggle.setClickable(false);
			iconToggle.setEnabled(false);
			ambilightImage.setImageResource(R.drawable.ambilight_iamge_disable);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Removes any pending message with the same code, so repeated taps before the handler runs
	 * collapse into one.
	 */
	private void postMessage(int what){
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	@Override
	public void onClick(View v) {
		Log.d("_MyLog:","click_in_pers");
		// Runs on every click before the view is matched, including the back button.
		Events.loadAndShowAds("click_in_PersA", PersonalizedActivity.this);
		if(v == backButton){
			// Any exception from back handling is swallowed.
			try{
				this.onBackPressed();
			}catch(Exception e){
			}
			
		}else if(v == iosStyleToggle){
			postMessage(iosStyleMessage);
		}else if (v == shakeToggle){
			postMessage(shakeMessage);
		}else if(v == toggleSetLayout){
			final Intent intent = new Intent(PersonalizedActivity.this,ToggleSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}else if (v == appShowSetLayout){
			final Intent intent = new Intent(PersonalizedActivity.this,AppSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}else if(v == blurToggle){
			postMessage(blurMessage);
		}else if(v == iconToggle){
			// The dialog is indeterminate and cancelable, and it is shown before the message is
			// posted.
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(this,null,
						this.getResources().getString(R.string.please_wait_text), true, true);
			}else{
				progressDialog.show();
			}
			postMessage(iconMessage);
		}else if(v == musicPlayerToggle){
			postMessage(musicMessage);
		}else if(v == bottomLineToggle){
			postMessage(bottomLineMessage);
		}else if(v == opacitySeekBarToggle){
			postMessage(opacityMessage);
		}else if(v == volumeSeekBarToggle){
			postMessage(volumeMessage);
		}else if(v == landToggle){
			// The toggle has already flipped when the click listener runs, so isChecked gives the
			// new state.
			AppSettings.setLandscapeShown(this, landToggle.isChecked());
		}else if(v == controlsStyleLayout) {
			startActivity(new Intent(this, SettingsStyleActivity.class));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is stored on every step, including steps not made by the user.
		if (seekBar == alphaSeekBar)
			SlidingFrameLayout.setAlphaProgress(this, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // The broadcast goes out only on release, so listeners refresh once per drag.
        sendBroadcast(new Intent("com.galnovio.control.ACTION_UPDATE_BACKGROUND_ALPHA"));
	}
	
	private BroadcastReceiver receiver = new PersonalizedReceiver(this);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregister failures are ignored, and the field is cleared so the receiver is not
		// unregistered twice.
		if(receiver != null){
			try{
				this.unregisterReceiver(receiver);
			}catch(Exception e){
			}
			receiver = null;
		}
	}
	
}
