/*
 * Draws and removes a first-run overlay inside a FrameLayout. showHighlight builds a tinted layer
 * that fills the frame, places a framed box over each target view at its on-screen position, and
 * adds the layer as the frame's last child. hideHighlight finds that layer again by its tag and
 * removes it.
 */
package com.zenvatix.bluetooth.sync.notifications.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The first-run highlight: a dimmed layer over the screen's content frame with a bright frame
 * around the button to press next (and around any extra views). It lets touches through, so the
 * highlighted button still works.
 */
public class ViewUtils {
    /**
     * The marker that hideHighlight searches for, so that only a layer made here is removed.
     */
    private static final String TAG = "first_run_highlight";

    public static void showHighlight(Activity activity, FrameLayout frame, Button button, View... extra) {
        hideHighlight(frame);
        FrameLayout layer = new FrameLayout(activity);
        layer.setTag(TAG);
        layer.setBackgroundColor(0x66000000);
        int[] origin = new int[2];
        // Boxes are placed relative to this window position. For example, a frame at (0, 200) and
        // a button at (40, 500) give margins of 40 and 300.
        frame.getLocationInWindow(origin);
        addFrame(layer, button, origin);
        for (View view : extra) {
            if (view != null) {
                addFrame(layer, view, origin);
            }
        }
        frame.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public static void hideHighlight(FrameLayout frame) {
        View layer = frame.findViewWithTag(TAG);
        if (layer != null) {
            frame.removeView(layer);
        }
    }

    private static void addFrame(FrameLayout layer, View target, int[] origin) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        GradientDrawable outline = new GradientDrawable();
        outline.setColor(0x33FFFFFF);
        outline.setStroke(6, Color.YELLOW);
        outline.setCornerRadius(12);
        View box = new View(layer.getContext());
        box.setBackground(outline);
        // Sizes come from the last layout pass, so a target that has not been laid out yet gets a
        // 0×0 box.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        params.leftMargin = location[0] - origin[0];
        params.topMargin = location[1] - origin[1];
        layer.addView(box, params);
    }
}
