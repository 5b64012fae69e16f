/*
 * Second stage of ButtonLayoutListener: after the paired view's layout pass it unregisters itself,
 * then highlights the button together with that view, taking both views and the activity from the
 * parent listener.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zenvatix.bluetooth.sync.notifications.utils.ViewUtils;

class ViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ButtonLayoutListener parent;

    ViewLayoutListener(ButtonLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        this.parent.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        MainActivity activity = this.parent.activity;
        FrameLayout layout = activity.binding.contentFrame;
        ViewUtils.showHighlight(activity, layout, this.parent.button, this.parent.view);
    }
}
