/*
 * Back-press callback created enabled with an empty handler, so back presses are consumed and
 * ignored while it is registered.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    @Override // androidx.activity.OnBackPressedCallback
    public void handleOnBackPressed() {
    }

    BackPressCallback() {
        super(true);
    }
}
