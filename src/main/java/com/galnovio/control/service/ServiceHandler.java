/*
 * Runs the control service's panel state transitions by message code and does nothing once the
 * service is destroyed or the shared panel is null. On 200 it prepares the layout, makes the
 * window focusable, hides the arrow or float handle, refreshes data and logs usage events. On 201
 * it resets the panel, makes the window non-focusable, clears the brightness override, tears down
 * the shortcut view and posts 202. On 202 it reapplies the layout if the panel is expanded again,
 * or otherwise shows the handle.
 */
package com.galnovio.control.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.galnovio.control.PanelStateHolder;
import com.galnovio.control.app.AppSettings;
import com.galnovio.util.StatsReporter;

class ServiceHandler extends Handler {
	final ControlService service;

	ServiceHandler(ControlService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!service.destroyed) {
			if (ControlService.controlPanel == null)
				return;

			// 200: panel shown, 201: panel hidden, 202: restore arrow or float view
			if (msg.what == 200) {
				ControlService.controlPanel.onPanelShown();

				// The scroll demo broadcast is sent at most once, because the pending flag is
				// cleared right after it.
				if (AppSettings.isScrollDemoPending(service)) {
					service.sendBroadcast(new Intent("com.galnovio.control.SCROLL_DEMO"));
					AppSettings.setScrollDemoPending(service, false);
				}

				service.prepareLayout();

				// FLAG_NOT_FOCUSABLE is left out so the open panel can take focus and key input,
				// while FLAG_NOT_TOUCH_MODAL still passes outside touches to the windows behind.
				service.panelParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// Relaid only when attached, since updateViewLayout needs an attached view.
				if (ControlService.controlPanel.getParent() != null) {
					service.windowManager.updateViewLayout(ControlService.controlPanel,
							service.panelParams);
				}
				service.hideArrowOrFloat(false);

				service.refreshData();

				StatsReporter.onPanelOpened(service);
				// The usage label records the entry handle, for example "float_with_index 3" in
				// float mode or the touch style for the bottom arrow. Assist mode logs a separate
				// event instead.
				if (!AppSettings.isAssistMode(service)) {
					String target;
					if (AppSettings.isFloatMode(service))
						target = "float_with_index "
								+ AppSettings.getFloatImageIndex(service);
					else
						target = "bottom_arrow "
								+ AppSettings.getTouchableStyle(service);
					StatsReporter.logEventWithLabel(service, "cp_use_panel", target);
					// An extra event marks opening the panel over the lock screen.
					if (service.keyguardManager
							.inKeyguardRestrictedInputMode()) {
						StatsReporter.logEvent(service,
								"cp_screen_off_use_panel");
					}
				} else {
					StatsReporter.logEvent(service, "cp_assist_run");
				}

				// One event per appearance setting is logged on every open, recording whether that
				// option is on.
				if (AppSettings.isIosStyle(service)) {
					StatsReporter.logEvent(service, "cp_open_with_ios_style");
				} else {
					StatsReporter
							.logEvent(service, "cp_open_without_ios_style");
				}
				if (AppSettings.isBlurStyle(service)) {
					StatsReporter.logEvent(service, "cp_open_with_blur_style");
				} else {
					StatsReporter.logEvent(service,
							"cp_open_without_blur_style");
				}

				if (AppSettings.isBottomLineShown(service)) {
					// The color-icon style is logged only when the bottom line is shown.
					if (AppSettings.isIconStyle(service)) {
						StatsReporter.logEvent(service,
								"cp_open_with_coloricon_style");
					} else {
						StatsReporter.logEvent(service,
								"cp_open_without_coloricon_style");
					}
					StatsReporter.logEvent(service,
							"cp_show_bottom_shortcut");
				} else {
					StatsReporter.logEvent(service,
							"cp_hide_bottom_shortcut");
				}

				if (AppSettings.isMusicPlayerShown(service)) {
					StatsReporter.logEvent(service, "cp_show_music_player");
				} else {
					StatsReporter.logEvent(service, "cp_hide_music_player");
				}
				if (service.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					StatsReporter.logEvent(service, "cp_use_panel_land");
				} else {
					StatsReporter.logEvent(service,
							"cp_use_panel_portrait");
				}
				if (AppSettings.isCleanMemoryShown(service)) {
					StatsReporter.logEvent(service, "cp_show_clean_memory");
				} else {
					StatsReporter.logEvent(service, "cp_hide_clean_memory");
				}
				if (AppSettings.isOpacitySeekBarShown(service)) {
					StatsReporter.logEvent(service,
							"cp_show_opacity_control");
				} else {
					StatsReporter.logEvent(service,
							"cp_hide_opacity_control");
				}
				if (AppSettings.isVolumeSeekBarShown(service)) {
					StatsReporter.logEvent(service, "cp_show_volumn_control");
				} else {
					StatsReporter.logEvent(service,
							"cp_hide_volumn_control");
				}

				// The system version is reported once, because the flag is cleared before the
				// version is read.
				if (AppSettings.shouldReportSystemVersion(service)) {
					AppSettings.setReportSystemVersion(service, false);
					String log = service.getSystemVersion();
					StatsReporter.logEventWithLabel(service, "get_system_version", log);
				}

			} else if (msg.what == 201) {
				service.resetPanel();

				// Collapsed state: the window becomes non-focusable and may extend beyond the
				// screen limits.
				service.panelParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				// FLAG_ALT_FOCUSABLE_IM is added only outside assist mode, away from the lock
				// screen, with the screen on and when PanelStateHolder reports inactive.
				if (!AppSettings.isAssistMode(service)
						&& !service.keyguardManager
								.inKeyguardRestrictedInputMode()) {
					PowerManager powerManager = (PowerManager) service
							.getSystemService(Context.POWER_SERVICE);
					if (powerManager.isScreenOn()) {
						if (!PanelStateHolder.getInstance().isActive()) {
							service.panelParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
						}
					}
				}

				// The override is cleared before 202 is queued, so the layout update in 202
				// carries none.
				service.panelParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				// 202 is posted to the service's handler instead of being handled inline.
				service.handler.sendEmptyMessage(202);
				ControlService.controlPanel.setPanelShowing(false);
				ControlService.controlPanel.setVisibility(View.GONE);
				// Realtime data type 1 gets one more update when the panel closes.
				if (AppSettings.getRealTimeDataType(service) == 1) {
					ControlService.controlPanel.updateRealtimeData();
				}
				// The shortcut view is hidden, detached from the panel and its drawing cache
				// freed, and the reference is cleared so this block runs only once per view.
				if (service.shortcutView != null) {
					service.shortcutView.setVisibility(View.GONE);
					ControlService.controlPanel.removeView(service.shortcutView);
					service.shortcutView.destroyDrawingCache();
					service.shortcutView = null;
				}

				service.sendBroadcast(new Intent(
						"com.galnovio.control.ACTION_CLOSE_SHORTCUT_ACITVITY"));
				StatsReporter.onPanelClosed(service);

			} else if (msg.what == 202) {
				// Expansion is checked again because the panel may have reopened after 201 queued
				// this message. If it did, the layout is reapplied and the state refreshed with
				// -1; otherwise the arrow or float handle returns.
				boolean panelShow = service.slidingPanel.isExpanded();
				if (ControlService.controlPanel.getParent() != null) {
					if (panelShow) {
						service.windowManager.updateViewLayout(ControlService.controlPanel,
								service.panelParams);
						ControlService.controlPanel.refreshState(-1);
					} else {
						service.showArrowOrFloat(false);
					}
				}
			}
		}
	}
}
