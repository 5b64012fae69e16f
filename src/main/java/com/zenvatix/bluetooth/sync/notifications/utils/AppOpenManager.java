/*
 * Manages one full-screen app-open ad. The activity callbacks track the foreground activity, and
 * each ON_START tries to show the cached ad on it. When the ad can't be shown, a load is requested
 * instead, and a loaded ad counts as usable for four hours. Dismissal clears the ad and starts the
 * next load. A load that finishes while SplashActivity is current is shown at once.
 */
package com.zenvatix.bluetooth.sync.notifications.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.SplashActivity;

import java.util.Date;

import adsdk.ContentCallback;
import adsdk.LoadError;
import adsdk.RequestConfig;
import adsdk.ShowError;
import openad.OpenAd;
import policy.AdPolicy;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every instance shares it. It is set when an ad goes full screen and cleared on
     * dismissal, which blocks a second show in between.
     */
    private static boolean showingAd = false;
    private App app = App.getInstance();
    private OpenAd appOpenAd;
    private Activity currentActivity;
    private OpenAd.LoadListener loadCallback;
    /**
     * Epoch milliseconds of the last successful load. It is only checked together with a non-null
     * ad.
     */
    private long loadTime;
    private boolean loadingAd = false;

    private RequestConfig createAdRequest() {
        return new RequestConfig.Builder().build();
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long j) {
        // Converts hours to milliseconds. For j = 4 the limit is 14,400,000 ms, so an ad loaded 5
        // hours (18,000,000 ms) ago fails the check.
        return new Date().getTime() - this.loadTime < j * 3600000;
    }

    public void loadAd() {
        // Skips when a load is already running, a fresh ad is cached, or the policy asks for
        // suppression, so repeated calls never start duplicate loads.
        if (!this.loadingAd && !isAdAvailable() && !AdPolicy.shouldSuppressAds()) {
            this.loadingAd = true;
            this.loadCallback = new OpenAd.LoadListener() {
                @Override
                public void onAdFailedToLoad(LoadError loadError) {
                    AppOpenManager.this.loadingAd = false;
                }

                @Override
                public void onAdLoaded(OpenAd openAd) {
                    AppOpenManager.this.appOpenAd = openAd;
                    AppOpenManager.this.loadingAd = false;
                    AppOpenManager.this.loadTime = new Date().getTime();
                    // Shows right away only if the splash screen is in front; anywhere else the ad
                    // waits for the next foreground start.
                    if (AppOpenManager.this.currentActivity != null && (AppOpenManager.this.currentActivity instanceof SplashActivity)) {
                        AppOpenManager.this.showAdIfAvailable();
                    }
                }
            };
            OpenAd.load(this.app, "ca-app-pub-0000000000000000/0000000000", createAdRequest(), 1, this.loadCallback);
        }
    }

    public boolean isAdAvailable() {
        return this.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the tracked one; the next start or
        // resume sets it again.
        this.currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    public void showAdIfAvailable() {
        // Every failed check falls through to loadAd, which itself returns early when a load is
        // running or a fresh ad exists, so this path also keeps an ad ready.
        if (showingAd || !isAdAvailable() || AdPolicy.shouldSuppressAds() || !App.getInstance().isAppOpenAdEnabled()) {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
            return;
        }
        Log.d("AppOpenManager", "Will show ad.");
        ContentCallback contentCallback = new ContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropping the used ad makes isAdAvailable false, so the loadAd that follows
                // actually fetches a new one.
                AppOpenManager.this.appOpenAd = null;
                AppOpenManager.showingAd = false;
                AppOpenManager.this.loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(ShowError showError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                FirebaseAnalytics.getInstance(AppOpenManager.this.currentActivity).logEvent("smart_switch_ad_revenue", new Bundle());
                AppOpenManager.showingAd = true;
            }
        };
        this.appOpenAd.setContentCallback(contentCallback);
        this.appOpenAd.show(this.currentActivity);
    }
}
