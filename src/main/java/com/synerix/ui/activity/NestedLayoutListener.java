/*
 * Second stage of the tutorial layout wait: once the second view is laid out, shows the overlay
 * over both the button and that view held by the parent listener.
 */
package com.synerix.ui.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.synerix.utils.TutorialOverlay;

class NestedLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final com.synerix.ui.activity.ButtonLayoutListener buttonListener;

    NestedLayoutListener(ButtonLayoutListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the overlay is shown once for this wait.
        buttonListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        TutorialOverlay.show(buttonListener.activity, buttonListener.activity.binding.container, new View[] {
            buttonListener.button, buttonListener.view
        });
    }
}
