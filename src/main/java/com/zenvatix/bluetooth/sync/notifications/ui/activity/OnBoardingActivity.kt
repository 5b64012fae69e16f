package com.zenvatix.bluetooth.sync.notifications.ui.activity

import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R

open class OnBoardingActivity : AppCompatActivity(), NavController.OnDestinationChangedListener{

    /** Navigation controller for onboarding steps. */
    private var navController: NavController? = null

    /** UMP consent information. */
    private lateinit var consentInformation: ConsentInformation

    /** Items selected during onboarding. */
    private val selectedItems = mutableListOf<Int>()

    /**
     * Sets the onboarding flags on the app, starts it and closes this screen.
     * Errors are ignored.
     */
    fun finishOnboarding() {
        // Steps run in order. If one throws, the rest are skipped silently, so finish() is not
        // reached if an earlier call fails.
        runCatching {
            App.getPrefs().setOnboardingDone(true)
            App.getInstance().onBillingFinished()
            finish()
        }
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
    }



    /**
     * Returns the backing list itself, not a copy, so later changes to selectedItems show through.
     */
    fun getSelectedItems(): List<Int> {
        return selectedItems
    }

    /**
     * If the user already gave consent to AppLovin, ads are initialized
     * directly. Otherwise the UMP consent flow is started.
     */
    fun checkConsentAndStart() {
        // Once consent has been stored with setHasUserConsent, the UMP flow is skipped on later
        // launches.
        if (AppLovinPrivacySettings.hasUserConsent(this)) {
            (application as App).initAds()
        } else {
            requestConsent()
        }
    }

    /**
     * Requests a consent info update. On success the consent form is shown
     * if required; on failure the error is logged.
     */
    private fun requestConsent() {
        // Requests are always tagged as not under the age of consent.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            { onConsentUpdated(this) },
            { formError -> logConsentError(formError) }
        )
    }

    /** Consent info updated: show the consent form if required. */
    private fun onConsentUpdated(activity: OnBoardingActivity) {
        // UMP shows the form only when required. Otherwise the callback still runs with a null
        // error, so ads are initialized.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
            onConsentFormResult(activity, formError)
        }
    }

    /** Form dismissed: log an error, or init ads and pass the consent to AppLovin. */
    private fun onConsentFormResult(activity: OnBoardingActivity, formError: FormError?) {
        if (formError != null) {
            AnalyticsLogger.logEvent(AnalyticsEvent.CONSENT_ERROR)
            Log.w("devlog", String.format("%s: %s", formError.errorCode, formError.message))
            return
        }

        AnalyticsLogger.logEvent(AnalyticsEvent.CONSENT_GRANTED)
        (activity.application as App).initAds()
        // Consent is recorded after any null-error result, including when no form was shown.
        AppLovinPrivacySettings.setHasUserConsent(true, activity)
    }

    /** Consent info update error handler: just log. */
    private fun logConsentError(formError: FormError) {
        AnalyticsLogger.logEvent(AnalyticsEvent.CONSENT_ERROR)
        Log.w("devlog", String.format("%s: %s", formError.errorCode, formError.message))
    }

    /** Permission launcher for POST_NOTIFICATIONS (Android 13+). */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            onPermissionResult(isGranted)
        }

    /** After permission result: allow analytics or handle denial. */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            AnalyticsLogger.logEvent("s_watch_tutorial_permissions_allow_click")
        } else {
            App.getPrefs().onNotificationPermissionDenied()
        }
    }

    private fun requestNotificationPermission() {

        // For Android 13+ (API 33), you need to request POST_NOTIFICATIONS permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                // Runs only on API 33+ and only when not yet granted. On older versions nothing is
                // requested.
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.onboarding_host_fragment) as NavHostFragment?
        navController = navHostFragment!!.navController
        navController?.addOnDestinationChangedListener(this)
        // Runs on every onCreate, including recreation after a configuration change.
        checkConsentAndStart()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not only on first creation. Whether it asks again depends only
        // on the prefs flag.
        if (App.getPrefs().shouldRequestNotificationPermission()) requestNotificationPermission()
    }
}
