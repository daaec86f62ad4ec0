/*
 * ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch handlers
 * return false without passing the event on, so the pager neither intercepts nor handles drags.
 * Paging starts enabled and setPagingEnabled changes it.
 */
package com.galnovio.control.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A custom ViewPager that allows disabling paging.
 */
public class MemoryWhiteListViewPager extends android.support.v4.view.ViewPager {
    private boolean pagingEnabled = true;

    public MemoryWhiteListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MemoryWhiteListViewPager(Context context) {
        super(context);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit evaluation means ViewPager never receives the event while paging is
        // disabled.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
