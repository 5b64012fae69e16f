/*
 * A FrameLayout that measures itself and its children from the parent's width spec alone and
 * ignores the height spec it is given.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The Kotlin intrinsic throws if context is null.
        Intrinsics.checkNotNullParameter(context, "context");
    }

    // Uses the width spec for both dimensions so the view stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
