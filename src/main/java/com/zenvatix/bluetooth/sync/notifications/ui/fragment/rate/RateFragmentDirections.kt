package com.zenvatix.bluetooth.sync.notifications.ui.fragment.rate

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zenvatix.bluetooth.sync.notifications.R

/** The actions of the rate navigation graph, as Safe Args (Kotlin) names them. */
class RateFragmentDirections private constructor() {
    companion object {
        /**
         * Navigates by action_next, which carries no arguments.
         */
        fun actionNext(): NavDirections = ActionOnlyNavDirections(R.id.action_next)
    }
}
