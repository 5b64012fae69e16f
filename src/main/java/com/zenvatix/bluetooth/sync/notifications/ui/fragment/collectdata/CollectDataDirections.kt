package com.zenvatix.bluetooth.sync.notifications.ui.fragment.collectdata

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zenvatix.bluetooth.sync.notifications.R

/** The actions of the collect-data navigation graph, as Safe Args (Kotlin) names them. */
class CollectDataDirections private constructor() {
    companion object {
        /**
         * Navigates by the to_features action, which carries no arguments.
         */
        fun toFeatures(): NavDirections = ActionOnlyNavDirections(R.id.to_features)
    }
}
