package com.galnovio.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galnovio.control.SlidingFrameLayout;

/**
 * Handles PersonalizedActivity's toggles, messages 202 to 209. Each toggle is already flipped when
 * its message runs: the new state is saved and, except for shake to open (203), the service is told
 * with the action ServiceActionReceiver handles.
 */
class PersonalizedHandler extends Handler {

	final PersonalizedActivity activity;

	PersonalizedHandler(PersonalizedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		String action = null;
		switch (message.what) {
		case 202:
			boolean iosStyle = activity.iosStyleToggle.isChecked();
			AppSettings.setIosStyle(activity, iosStyle);
			// Each style keeps its own alpha, so the bar moves to the new style's value.
			activity.alphaSeekBar.setProgress(SlidingFrameLayout.getAlphaProgress(activity, iosStyle));
			action = "IOS_STYLE";
			break;
		case 203:
			AppSettings.setShakeToOpen(activity, activity.shakeToggle.isChecked());
			break;
		case 204:
			AppSettings.setBlurStyle(activity, activity.blurToggle.isChecked());
			action = "BLUR_STYLE";
			break;
		case 205:
			AppSettings.setIconStyle(activity, activity.iconToggle.isChecked());
			action = "ICON_STYLE";
			break;
		case 206:
			AppSettings.setMusicPlayerShown(activity, activity.musicPlayerToggle.isChecked());
			action = "SHOW_MUSIC_PLAYER";
			break;
		case 207:
			boolean shown = activity.bottomLineToggle.isChecked();
			AppSettings.setBottomLineShown(activity, shown);
			activity.setSettingsEnabled(shown);
			action = "SHOW_BOTTOM_LINE";
			break;
		case 208:
			AppSettings.setOpacitySeekBarShown(activity, activity.opacitySeekBarToggle.isChecked());
			action = "SHOW_OPACITY_SEEKBAR";
			break;
		case 209:
			AppSettings.setVolumeSeekBarShown(activity, activity.volumeSeekBarToggle.isChecked());
			action = "SHOW_VOLUMN_SEEKBAR";
			break;
		}
		if (action != null) {
			activity.sendBroadcast(new Intent("com.galnovio.control." + action));
		}
	}
}
