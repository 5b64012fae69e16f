package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing;

import androidx.activity.OnBackPressedCallback;

// intercept back press
public final class BackPressCallback extends OnBackPressedCallback {
    BackPressCallback() {
        super(true);
    }

    @Override
    public void handleOnBackPressed() {
    }
}
