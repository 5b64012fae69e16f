package com.zenvatix.bluetooth.sync.notifications.ui.fragment.collectdata

import androidx.activity.OnBackPressedCallback

/**
 * Enabled from construction, so it takes every back press while registered and does nothing with
 * it.
 */
internal class ChooseBackCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        /**
         * Back presses are ignored on this screen.
         */
    }
}
