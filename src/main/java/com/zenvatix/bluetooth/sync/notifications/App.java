package com.zenvatix.bluetooth.sync.notifications;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.zenvatix.bluetooth.sync.notifications.ad.MaxAppOpenManager;
import com.zenvatix.bluetooth.sync.notifications.database.AppDatabase;

import themes.ThemeRegistry;

/**
 * The Application: holds the prefs, the main-thread handler and the database, and the few values
 * that screens hand to each other.
 */
public class App extends Application {
    private static App instance;
    private static Prefs prefs;
    private static Handler handler;
    private AppDatabase database;

    /** Read by the tutorial plans screen. */
    public static int launchCount;
    /** The app-open ad's A/B variant; -1 is none. */
    public static int variant = -1;
    /** The tutorial offer's SKU when one is configured; null picks the default one. */
    public static String offerConfig;
    /** Set when the tutorial is skipped. */
    public static boolean showPaywall;
    /** -1 while no device discovery runs. */
    public static int discoveryState = -1;
    /** Step counters of the tutorial, onboarding and collect-data flows. */
    public static int tutorialScreen;
    public static int onboardingStep;
    public static int currentStep;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first. getInstance and getDatabase read it, and both are null before this line.
        instance = this;
        prefs = new Prefs(this);
        handler = new Handler(Looper.getMainLooper());
        // Without stored consent the SDKs stay off until initAds is called later.
        if (AppLovinPrivacySettings.hasUserConsent(this)) {
            initAds();
        }
        // Created whether or not consent was given.
        new MaxAppOpenManager(this);
    }

    /** Starts the ad SDKs (AppLovin MAX and Google Mobile Ads) once; later calls do nothing. */
    public void initAds() {
        // Google Mobile Ads starts only together with AppLovin. If AppLovin was started elsewhere,
        // this call starts neither.
        if (!AppLovinSdk.getInstance(this).isInitialized()) {
            AppLovinSdk.getInstance(this).initializeSdk();
            MobileAds.initialize(this);
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Prefs getPrefs() {
        return prefs;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * synchronized so two threads cannot build two databases. It needs App.onCreate to have run
     * first.
     */
    public static synchronized AppDatabase getDatabase() {
        if (instance.database == null) {
            // Queries are allowed on the main thread. ThemeRegistry.Seed receives the database
            // callbacks.
            instance.database = Room.databaseBuilder(instance, AppDatabase.class, "app_database")
                    .allowMainThreadQueries()
                    .addCallback(new ThemeRegistry.Seed(instance))
                    .build();
        }
        return instance.database;
    }

    /** Splash app-open ads are off unless a remote setting turns them on; there is none here. */
    public boolean isSplashAdEnabled() {
        return false;
    }

    /** Setup is complete once the onboarding is done. */
    public boolean isSetupComplete() {
        return prefs.isOnboardingDone();
    }

    public boolean isAdEventMuted() {
        return false;
    }

    /** The paywall or onboarding is done: continue the launch flow from the launcher screen. */
    public void onBillingFinished() {
        // getLaunchIntentForPackage can return null, and then nothing starts.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // Needed because the activity is started from the Application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
