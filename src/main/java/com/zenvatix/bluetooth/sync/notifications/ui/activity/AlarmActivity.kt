/*
 * Hosts an alarm navigation graph in one activity, with a toolbar and close button shown on every
 * destination except the launch-alarm one. It also has a banner ad container that is shown only
 * after an ad loads. onCreate inflates the binding before anything else touches it, because the
 * destination listener, the close button and both ad callbacks read that lateinit field. Each
 * creation of the activity logs one opened event.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity

import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ad.BannerAdHelper
import com.zenvatix.bluetooth.sync.notifications.utils.hide
import com.zenvatix.bluetooth.sync.notifications.utils.show
import databinding.ActivityAlarmBinding

class AlarmActivity : AppCompatActivity(), NavController.OnDestinationChangedListener {
    private lateinit var navController: NavController
     /**
      * Assigned in onCreate; every other member reads it, so none of them may run before onCreate.
      */
     private lateinit var binding: ActivityAlarmBinding

  private fun setupCloseButton() {
        binding.btnClose.setOnClickListener {
            finish()
        }
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // Only the launch-alarm destination hides the toolbar, and any other destination shows it
        // again.
        binding.viewToolbar.isVisible = destination.id != R.id.navigation_launch_alarm
    }

    override fun onBackPressed() {
        // Back closes the whole activity instead of popping the navigation back stack, the same as
        // the close button.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlarmBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_alarm) as NavHostFragment
        navController = navHostFragment.navController
        // Registered after the binding is set, so the callback can write to binding.viewToolbar.
        navController.addOnDestinationChangedListener(this)
        setupCloseButton()

        BannerAdHelper.loadBanner(binding.flMRecBanner, object : BannerAdHelper.BannerAdListener {
            override fun onAdLoaded() {
                binding.flMRecBanner.show()
            }

            override fun onAdFailed() {
                binding.flMRecBanner.hide()
            }
        })
        AnalyticsLogger.logEvent(AnalyticsEvent.ALARM_OPENED)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
