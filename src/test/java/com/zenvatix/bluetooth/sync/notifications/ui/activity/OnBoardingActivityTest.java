/*
 * Drives OnBoardingActivity under Robolectric through its Next button, its ad-consent check and
 * its notification-permission request, then checks App.getPrefs(), the started launcher intent and
 * the log lines written under the AppLovinSdk and FirebaseAnalytics tags. setUp resets the static
 * consent fields of UserMessagingPlatform, the AppLovinSdk singleton and ShadowLog before each
 * test, so each case chooses its own consent outcome and counts only its own log lines. Each test
 * builds the activity with start(), which also runs the main looper, so work posted during
 * creation has run before the assertions.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import analytics.AnalyticsEvent;

/** Onboarding: welcome, next, finish; the ad consent states; the notification permission. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // NOT_REQUIRED with no errors is the default outcome; tests that need the form or a
        // failure overwrite these fields before calling start().
        UserMessagingPlatform.consentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        UserMessagingPlatform.updateError = null;
        UserMessagingPlatform.formError = null;
        // Clearing the static instance makes getInstance build a new SDK object, so isInitialized
        // and the "SDK initialized" count do not carry over from an earlier test.
        ReflectionHelpers.setStaticField(AppLovinSdk.class, "instance", null);
        // count reads ShadowLog, so lines left from an earlier test would inflate its totals.
        ShadowLog.clear();
    }

    private OnBoardingActivity start() {
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // setup() only runs the lifecycle; idling the main looper runs tasks posted during
        // creation before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Counts log entries under the tag whose message begins with the given text; the prefix match
     * also counts lines that add more text after it.
     */
    private static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(message)).count();
    }

    @Test
    public void nextFinishesOnboardingAndContinuesFromTheLauncher() {
        OnBoardingActivity activity = start();
        activity.findViewById(R.id.btnNext).performClick();
        // The click's work may be posted, so the looper is idled before the finish and the launch
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(App.getPrefs().isOnboardingDone());
        assertTrue(activity.isFinishing());
        // Onboarding hands off to the package's own launch activity; comparing components ignores
        // flags and extras.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), next.getComponent());
    }

    @Test
    public void consentGivenBeforeStartsTheAdSdkOnceWithoutTheForm() {
        AppLovinPrivacySettings.setHasUserConsent(true, app);
        start();
        assertTrue(AppLovinSdk.getInstance(app).isInitialized());
        // Consent stored before start lets the SDK start exactly once, and zero CONSENT_GRANTED
        // events show that no form answer was logged.
        assertEquals(1, count("AppLovinSdk", "SDK initialized"));
        assertEquals(0, count("FirebaseAnalytics", AnalyticsEvent.CONSENT_GRANTED));
    }

    @Test
    public void requiredConsentAnsweredStartsTheAdSdkOnceAndIsKept() {
        // With REQUIRED and no formError, the form path is expected to end granted: one
        // CONSENT_GRANTED event, one SDK start and the consent saved for AppLovin.
        UserMessagingPlatform.consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
        start();
        assertEquals(1, count("AppLovinSdk", "SDK initialized"));
        assertEquals(1, count("FirebaseAnalytics", AnalyticsEvent.CONSENT_GRANTED));
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
    }

    @Test
    public void consentErrorsAreLoggedAndOnboardingGoesOn() {
        // An update error on the first check is logged as CONSENT_ERROR, yet start() still returns
        // a working screen.
        UserMessagingPlatform.updateError = new FormError(2, "offline");
        OnBoardingActivity activity = start();
        assertEquals(1, count("FirebaseAnalytics", AnalyticsEvent.CONSENT_ERROR));

        UserMessagingPlatform.updateError = null;
        UserMessagingPlatform.consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
        UserMessagingPlatform.formError = new FormError(3, "form failed");
        // Calling checkConsentAndStart again on the same activity covers the second failure path,
        // a form error after REQUIRED; the count reaching 2 shows each failure logs once, since
        // ShadowLog is not cleared in between.
        activity.checkConsentAndStart();
        assertEquals(2, count("FirebaseAnalytics", AnalyticsEvent.CONSENT_ERROR));
        // Neither failure may start the SDK or record consent.
        assertFalse(AppLovinSdk.getInstance(app).isInitialized());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app));

        // Consent failures must not block the Next button from finishing onboarding.
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.getPrefs().isOnboardingDone());
    }

    @Test
    public void notificationPermissionDenialIsRemembered() {
        OnBoardingActivity activity = start();
        // On this SDK start() asks for POST_NOTIFICATIONS right away; the recorded request
        // supplies the code and names passed back below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertTrue(App.getPrefs().shouldRequestNotificationPermission());

        // Robolectric shows no dialog, so the answer is delivered by calling the callback with the
        // recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(App.getPrefs().shouldRequestNotificationPermission());

        // Back on the screen, the refused permission is not asked for again, here or in the
        // collect-data screen.
        ActivityController<OnBoardingActivity> again = Robolectric.buildActivity(OnBoardingActivity.class).setup();
        // pause().resume() repeats the point where the screen could ask again; a null last request
        // means this instance never asked.
        again.pause().resume();
        assertNull(shadowOf(again.get()).getLastRequestedPermission());
        assertNull(shadowOf(Robolectric.buildActivity(CollectDataActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void notificationPermissionGrantedIsLoggedAndNotMarkedDenied() {
        OnBoardingActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow first makes any permission check made inside the callback see the
        // grant.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, count("FirebaseAnalytics", "s_watch_tutorial_permissions_allow_click"));
        // After revoking again the stored flag is still true, so a grant does not mark the
        // permission as refused.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(App.getPrefs().shouldRequestNotificationPermission());
    }

    @Test
    @Config(sdk = 32)
    public void noPermissionIsAskedBeforeAndroid13() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so at API 32 no request is
        // recorded.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
