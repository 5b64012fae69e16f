/*
 * Shows a full-screen app-open ad when the app comes back to the foreground, and at most once per
 * splash flag while the splash screen is up. The constructor wires everything: it observes process
 * start, records the most recently started activity in the static currentActivity, and begins the
 * first ad load. Process ON_START calls tryShowAd, a finished load calls showAdOnSplash, and a
 * hidden or failed display starts the next load. Display events go to analytics.
 * SplashActivity.isSplashShown is shared with that activity so the splash ad does not repeat.
 */
package com.zenvatix.bluetooth.sync.notifications.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.SplashActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;
import billing.AdPolicy;

public class MaxAppOpenManager implements LifecycleObserver, MaxAdListener, Application.ActivityLifecycleCallbacks {
  /**
   * Written only in onActivityStarted and read by both show paths. It keeps the last started
   * activity until another one starts.
   */
  public static Activity currentActivity = null;
  private final App app;
  private final MaxAppOpenAd appOpenAd;

  public MaxAppOpenManager(App app) {
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    this.app = app;
    app.registerActivityLifecycleCallbacks(this);
    appOpenAd = new MaxAppOpenAd("YOUR_AD_UNIT_ID", app);
    appOpenAd.setListener(this);
    appOpenAd.loadAd();
  }

  private void tryShowAd() {
    // Returns before looking at currentActivity when the ad SDK is not initialized or AdPolicy
    // reports the user as ad-free.
    if (appOpenAd == null || !AppLovinSdk.getInstance(app).isInitialized() || AdPolicy.isAdFree()) {
      return;
    }

    // Any Throwable is swallowed and no ad is shown. This includes a NullPointerException when
    // getCanonicalName returns null for an anonymous activity class.
    try {
      if (currentActivity instanceof BillingActivity) {
        return;
      }
      if (currentActivity == null) {
        return;
      }

      // Only show over the app's own screens.
      if (!currentActivity.getClass().getCanonicalName().contains("com.zenvatix.bluetooth.sync.notifications.ui")) {
        return;
      }

      // When no ad is ready, a new load starts and nothing shows now. The finished load then
      // reaches showAdOnSplash, which shows only over the splash screen.
      if (appOpenAd.isReady()) {
        if (currentActivity instanceof SplashActivity) {
          // Unlike showAdOnSplash, this path also requires isSplashAdEnabled. Setting the flag
          // afterwards keeps either path from showing a second splash ad.
          if (App.getInstance().isSplashAdEnabled() && !SplashActivity.isSplashShown) {
            appOpenAd.showAd();
            AnalyticsLogger.logEvent(AnalyticsEvent.SPLASH_AOA_ENABLED);
            SplashActivity.isSplashShown = true;
          }
        } else {
          appOpenAd.showAd();
        }
      } else {
        appOpenAd.loadAd();
      }
    } catch (Throwable ignored) {
    }
  }

  public void showAdOnSplash() {
    if (currentActivity instanceof SplashActivity) {
      // The ad shows whether or not the splash ad is enabled; that setting only picks which
      // analytics event is logged.
      if (appOpenAd.isReady() && !AdPolicy.isAdFree() && !SplashActivity.isSplashShown) {
        String eventName;
        if (App.getInstance().isSplashAdEnabled()) {
          eventName = AnalyticsEvent.SPLASH_AOA_ENABLED;
        } else {
          eventName = AnalyticsEvent.SPLASH_AOA_DEFAULT;
        }
        AnalyticsLogger.logEvent(eventName);
        appOpenAd.showAd();
        SplashActivity.isSplashShown = true;
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onAdClicked(MaxAd ad) {

  }

  @Override
  public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    // A failed display also starts a fresh load.
    appOpenAd.loadAd();
  }

  @Override
  public void onAdDisplayed(MaxAd ad) {
    AnalyticsLogger.logEvent("s_watch_ads_aoa_open");
    // A variant of -1 skips all variant events. Values other than -1 and outside 1 to 5 log only
    // AOA_VARIANT.
    if (App.variant != -1) {
      AnalyticsLogger.logEvent(AnalyticsEvent.AOA_VARIANT);
      String eventName;
      switch (App.variant) {
        case 1:
          eventName = AnalyticsEvent.AOA_VARIANT_1;
          AnalyticsLogger.logEvent(eventName);
          break;
        case 2:
          eventName = AnalyticsEvent.AOA_VARIANT_2;
          AnalyticsLogger.logEvent(eventName);
          break;
        case 3:
          eventName = AnalyticsEvent.AOA_VARIANT_3;
          AnalyticsLogger.logEvent(eventName);
          break;
        case 4:
          eventName = AnalyticsEvent.AOA_VARIANT_4;
          AnalyticsLogger.logEvent(eventName);
          break;
        case 5:
          eventName = AnalyticsEvent.AOA_VARIANT_5;
          AnalyticsLogger.logEvent(eventName);
          break;
      }
    }
    // Incomplete setup is logged even when ad events are muted. Muting only suppresses
    // AOA_SETUP_COMPLETE.
    if (!App.getInstance().isSetupComplete()) {
      AnalyticsLogger.logEvent(AnalyticsEvent.AOA_SETUP_INCOMPLETE);
      return;
    } else if (App.getInstance().isAdEventMuted()) {
      return;
    }
    AnalyticsLogger.logEvent(AnalyticsEvent.AOA_SETUP_COMPLETE);
  }

  @Override
  public void onAdHidden(MaxAd ad) {
    // Preloads the next ad so a later foreground start finds one ready.
    appOpenAd.loadAd();
  }

  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {

  }

  @Override
  public void onAdLoaded(MaxAd ad) {
    showAdOnSplash();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    tryShowAd();
  }
}
