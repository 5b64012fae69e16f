/*
 * A ViewPager with switchable touch handling. While pagingEnabled is false, both touch handlers
 * return false without reaching the ViewPager code, so swipes never change pages. setPagingEnabled
 * toggles this at runtime.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {
    /**
     * Defaults to true, so the pager swipes normally until it is disabled.
     */
    private boolean pagingEnabled = true;

    public NonSwipeableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
