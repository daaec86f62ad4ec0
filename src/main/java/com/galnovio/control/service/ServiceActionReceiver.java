/*
 * Dispatches broadcast actions to ControlService by matching the intent's action string against a
 * chain of constants. Settings changes are copied from AppSettings into the shared static control
 * panel, usually followed by refreshPanel. Screen on/off, unlock, restart, locale change and the
 * end of area adjustment stop the service, the screen and unlock branches after collapsing or
 * hiding views. Battery and brightness values are converted before they reach the panel. Any
 * exception a branch throws is caught and dropped, so that branch simply stops where it failed.
 */
package com.galnovio.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.galnovio.activity.LocaleHelper;
import com.galnovio.activity.ThemeManager;
import com.galnovio.control.app.AppSettings;

class ServiceActionReceiver extends BroadcastReceiver {
	
	final ControlService service;

	ServiceActionReceiver(ControlService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			// Declared outside the chain; only the manual-brightness branch assigns it.
			float screenBrightness;
			if ("com.galnovio.control.ACTION_UPDATE_REALTIME_DATA".equals(action)) {
				if (ControlService.controlPanel != null) {
					// Live readings on the panel are refreshed first, then the service refreshes
					// its own data.
					ControlService.controlPanel.updateRealtimeData();
				}
				service.refreshData();

			} else if ("com.galnovio.control.ACTION_UPDATE_BACKGROUND_ALPHA".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.updateBackgroundAlpha(AppSettings.isIosStyle(service));
				}

			} else if ("com.galnovio.control.ACTION_ADJUST_AREA_START".equals(action)) {
				// Starting area adjustment hides the panel, the float view and the arrow so only
				// the adjust overlay stays on screen.
				ControlService.controlPanel.setVisibility(View.GONE);
				service.floatView.hide(true);
				service.arrowView.hide();

				// The getParent check keeps the same view from being added to the window manager
				// twice, which would throw.
				if (service.adjustView != null
						&& service.adjustView.getParent() == null)
					service.windowManager.addView(service.adjustView,
							service.adjustParams);

			} else if ("com.galnovio.control.ACTION_ADJUST_AREA_STOP".equals(action)) {
				// Ending the adjustment stops the whole service.
				service.stopSelf();

			} else if ("com.galnovio.control.ACTION_TOUCH_AREA_CHANGED".equals(action)) {
				// Touch area and its layout are recomputed; the adjust overlay is relaid only when
				// float mode is off.
				service.updateTouchArea();
				service.updateTouchAreaLayout();
				if (!AppSettings.isFloatMode(service))
					service.windowManager.updateViewLayout(service.adjustView,
							service.adjustParams);

			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				ThemeManager.getInstance(service).reload();
				LocaleHelper.getInstance(service).reset();
				service.stopSelf();

			} else if ("com.galnovio.control.ACTION_FLOAT_IMAGE_CHANGED".equals(action)) {
				if (service.floatView != null)
					service.floatView.updateImage();

			} else if ("com.galnovio.control.panle.LONG_CLICK".equals(action)) {
				// A long click stores -1 for both float coordinates, vibrates for 300 ms and
				// switches on float mode.
				AppSettings.setFloatPositionX(service, -1);
				AppSettings.setFloatPositionY(service, -1);
				Vibrator vibrator = (Vibrator) service
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(300);
				AppSettings.setFloatMode(service, true);

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Screen off collapses the panel, hides the float view and updates the arrow
				// before the service stops.
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.onScreenOff();
					ControlService.controlPanel.collapse(false);
				}
				if (service.floatView != null) {
					service.floatView.hide(true);
				}
				if (service.arrowView != null) {
					service.arrowView.updateVisibility(true);
				}
				service.stopSelf();

			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (service.floatView != null) {
					// The float view is shown again only when float mode is on.
					if (AppSettings.isFloatMode(service))
						service.floatView.show(true);
				}
				if (service.arrowView != null) {
					service.arrowView.updateVisibility(true);
				}
				service.stopSelf();

			} else if ("com.galnovio.control.ACTION_RESTART".equals(action)
					|| Intent.ACTION_USER_PRESENT.equals(action)) {
				// ACTION_RESTART and unlock share this branch; only unlock also updates the arrow,
				// and only when the arrow is enabled.
				if (ControlService.controlPanel != null)
					ControlService.controlPanel.collapse(false);
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					if (service.arrowView != null
							&& AppSettings.isArrowEnabled(service))
						service.arrowView.updateVisibility(false);
				}
				service.stopSelf();

			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// Unlike the other collapse calls in this receiver, this one passes true.
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.collapse(true);
				}

			} else if ("com.galnovio.control.ARROW_SHOW".equals(action)) {
				if (service.arrowView != null) {
					service.arrowView.refresh(false);
				}

			} else if ("com.galnovio.control.ARROW_HIDE".equals(action)) {
				// Handled identically to ARROW_SHOW.
				if (service.arrowView != null) {
					service.arrowView.refresh(false);
				}

			} else if ("com.galnovio.control.ARROR_OR_FLOAT_SHOW".equals(action)) {
				service.showArrowOrFloat(true);

			} else if ("com.galnovio.control.ARROR_OR_FLOAT_HIDE".equals(action)) {
				service.hideArrowOrFloat(true);

			} else if ("com.galnovio.control.IOS_STYLE".equals(action)) {
				// Each style or visibility toggle copies the new setting into the panel and then
				// calls refreshPanel; ICON_STYLE refreshes the icons instead.
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setIosStyle(AppSettings.isIosStyle(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.BLUR_STYLE".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setBlurStyle(AppSettings.isBlurStyle(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.ICON_STYLE".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setIconStyle(AppSettings.isIconStyle(service));
					ControlService.controlPanel.refreshIcons();
				}

			} else if ("com.galnovio.control.SHOW_MUSIC_PLAYER".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setShowMusicPlayer(AppSettings.isMusicPlayerShown(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.SHOW_BOTTOM_LINE".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setShowBottomLine(AppSettings.isBottomLineShown(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.SHOW_OPACITY_SEEKBAR".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setShowOpacity(AppSettings.isOpacitySeekBarShown(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.SHOW_VOLUMN_SEEKBAR".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setShowVolumn(AppSettings.isVolumeSeekBarShown(service));
				}
				service.refreshPanel();

			} else if ("com.galnovio.control.app.CLEAN_MEMORY".equals(action)) {
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.cleanMemory();
					// The float view's memory indicator is updated only when the panel exists.
					service.floatView.setShowMemory(AppSettings.isCleanMemoryShown(service));
				}

			} else if ("com.galnovio.control.PANEL_SHOW".equals(action)) {
				service.refreshPanel();

			} else if ("com.galnovio.control.ACTION_UPDATE_SCREEN_BRIGHTNESS".equals(action)) {
				if (ControlService.controlPanel != null) {
					// Acts only while the panel is attached to a window, since updateViewLayout
					// needs an attached view.
					if (ControlService.controlPanel.getParent() != null) {
						int autoBright = Settings.System.getInt(
								service.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE);
						// With automatic brightness any override is removed, so the window
						// follows the system value.
						if (autoBright == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
							service.panelParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
							service.windowManager.updateViewLayout(
									ControlService.controlPanel, service.panelParams);
						} else {
							int brightness = Settings.System.getInt(
									service.getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS);
							// Maps the 0–255 system value to the window's 0–1 range: 128 gives
							// about 0.502, values of 0 or less are clamped to 0.004, and values
							// above 255 become 1.0.
							if (brightness <= 0)
								screenBrightness = 0.004f;
							else if (brightness > 255)
								screenBrightness = 1.0f;
							else
								screenBrightness = (brightness) / 255f;
							// Apply the manual brightness once, then fall back to the system value
							service.panelParams.screenBrightness = screenBrightness;
							service.windowManager.updateViewLayout(
									ControlService.controlPanel, service.panelParams);

							// The field is reset right after the manual value is applied.
							// DelayedLayoutUpdater pushes that about 100 ms later, so the override
							// lasts only briefly.
							service.panelParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
							service.handler.postDelayed(
									new DelayedLayoutUpdater(this), 100);
						}
					}
				}

			} else if ("com.galnovio.control.PANEL_CLOSE".equals(action)) {
				if (service.slidingPanel != null) {
					// Only an expanded panel is collapsed; a collapsed one is left alone.
					if (service.slidingPanel.isExpanded()) {
						service.slidingPanel.setExpanded(false, true);
					}
				}

			} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras default to level 0 and scale 100, giving 0%.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Integer division truncates: level 45 of scale 50 gives 90, and level 1 of scale
				// 3 gives 33.
				int percentage = level * 100 / scale;
				if (ControlService.controlPanel != null) {
					ControlService.controlPanel.setBatteryLevel(percentage);
				}
			}
		} catch (Exception e) {
		}
	}
}
