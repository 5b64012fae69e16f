/*
 * Waits for a button's first layout pass, then highlights it over the activity's content frame.
 * When a second view is given, it first chains a listener that waits for that view's layout.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.zenvatix.bluetooth.sync.notifications.utils.ViewUtils;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MainActivity activity;
    final Button button;
    final View view;

    ButtonLayoutListener(MainActivity activity, Button button, View view) {
        this.activity = activity;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at once so later layout passes do not run this again.
        this.button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (this.view != null) {
            this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(this));
        } else {
            ViewUtils.showHighlight(this.activity, this.activity.binding.contentFrame, this.button);
        }
    }
}
