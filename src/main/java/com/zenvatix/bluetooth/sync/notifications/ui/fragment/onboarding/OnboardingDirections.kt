package com.zenvatix.bluetooth.sync.notifications.ui.fragment.onboarding

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zenvatix.bluetooth.sync.notifications.R

/** The actions of the onboarding navigation graph, as Safe Args (Kotlin) names them. */
class OnboardingDirections private constructor() {
    companion object {
        /**
         * Navigates by action_next, which carries no arguments.
         */
        fun actionNext(): NavDirections = ActionOnlyNavDirections(R.id.action_next)
    }
}
