/*
 * Waits for the tutorial's target button to be laid out, then shows the tutorial overlay on it.
 * When a second view is given, it first waits for that view's layout through NestedLayoutListener.
 */
package com.synerix.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.synerix.utils.TutorialOverlay;

class ButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final com.synerix.ui.activity.MainActivity activity;
    final Button button;
    final View view;

    ButtonLayoutListener(MainActivity activity, Button button, View view) {
        this.activity = activity;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so this listener acts once and not on every later layout pass.
        button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (view != null) {
            // The nested listener reads the activity, button and view from this instance, so they
            // must all be set before it fires.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new com.synerix.ui.activity.NestedLayoutListener(this));
            return;
        } else {
            TutorialOverlay.show(activity, activity.binding.container, new View[] {
                button
            });
            return;
        }
    }
}
