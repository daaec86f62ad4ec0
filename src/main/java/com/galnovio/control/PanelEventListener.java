package com.galnovio.control;

/**
 * Told by SlidingFrameLayout how its panel moves. slideUp is true when the panel was animated and
 * false when it was set at once; the offset runs from 1 (collapsed) to 0 (expanded).
 */
public interface PanelEventListener {
	void onPanelCollapsed(ControlPanel slidingPanel, boolean slideUp, boolean close);

	void onPanelExpanded(ControlPanel slidingPanel, boolean slideUp);

	void onPanelSlide(ControlPanel slidingPanel, float slideOffset);
}
