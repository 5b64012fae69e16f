/*
 * An always-enabled back callback whose handler does nothing, so back presses are swallowed.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing

import androidx.activity.OnBackPressedCallback

class BackPressBlocker : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = Unit
}
