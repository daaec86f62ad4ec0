/*
 * Reacts to slide callbacks from the control panel's sliding container on behalf of
 * ControlService. When the panel fully expands, it zeroes the touch strip height and queues
 * message 200 to the service handler. When it collapses, it hides the panel, restores the touch
 * strip height and queues 201. During a slide it fades the panel background and fires the
 * slide-start hook once, tracked by panelFaded until the next collapse.
 */
package com.galnovio.control.service;

import android.view.View;

import com.galnovio.control.ControlPanel;
import com.galnovio.control.PanelEventListener;
import com.galnovio.control.app.AppSettings;

class PanelEventHandler implements PanelEventListener
{
	/**
	 * True once onSlideStarted has fired for the current slide; cleared on collapse.
	 */
	boolean panelFaded;
	final ControlService service;
	
	PanelEventHandler(ControlService service) {
		this.service = service;
		panelFaded = false;
	}
	
	@Override
	public void onPanelCollapsed(ControlPanel slidingPanel, boolean slideUp, boolean close) {
		if (ControlService.controlPanel != null)
			ControlService.controlPanel.setVisibility(View.GONE);
		panelFaded = false;
		if (close) {
			service.showArrowOrFloat(true);
		}
		if (slideUp) {
			if (service.slidingPanel != null) {
				// The touch strip height from settings is scaled by display density, so 20 at
				// density 2.0 gives 40 pixels.
				service.slidingPanel
						.setPanelHeight((int) (AppSettings.getTouchableHeight(service)
								* service.getResources().getDisplayMetrics().density));
			}
			service.handler
					.sendEmptyMessage(201);
		}
	}

	@Override
	public void onPanelExpanded(ControlPanel slidingPanel, boolean slideUp) {
		if (slideUp) {
			if (service.slidingPanel != null) {
				service.slidingPanel.setPanelHeight(0);
			}
			service.handler.sendEmptyMessage(200);
		}
	}

	@Override
	public void onPanelSlide(ControlPanel slidingPanel, float slideOffset) {
		if (ControlService.controlPanel != null) {
			ControlService.controlPanel.onSliding();
			// Background alpha falls as the offset rises: an offset of 0.25 gives alpha 0.75.
			ControlService.controlPanel.setBackgroundAlpha(1 - slideOffset);
		}
		if (slideOffset < 1) {
			if (!panelFaded) {
				if (ControlService.controlPanel != null)
					ControlService.controlPanel.onSlideStarted();
				panelFaded = true;
			}
		}
	}
}
