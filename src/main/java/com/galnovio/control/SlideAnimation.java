package com.galnovio.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Moves the sliding layout frame by frame and reports the end of the move, unless a newer move
 * cancelled it.
 */
class SlideAnimation extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
	final SlidingFrameLayout layout;
	final boolean expand;
	final boolean close;
	boolean cancelled;

	SlideAnimation(SlidingFrameLayout layout, boolean expand, boolean close) {
		this.layout = layout;
		this.expand = expand;
		this.close = close;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		layout.setSlideOffset((Float) animation.getAnimatedValue(), true);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		cancelled = true;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (!cancelled)
			layout.finishSlide(expand, true, close);
	}
}
