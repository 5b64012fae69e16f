/*
 * Holds the app's settings, onboarding and purchase flags in the private SharedPreferences file
 * "app_prefs", each key read with its own default. Construction stamps the first-launch time once,
 * and isOlderThanHours measures app age from that stamp. Boolean flags go through get and put, so
 * an unset flag reads false; the watch and local addresses, auto-connect and the default theme,
 * vibration and offer count have their own defaults. Every setter calls apply, which changes the
 * in-memory value at once and writes it in the background; save runs a blocking commit on the
 * calling thread.
 */
package com.zenvatix.bluetooth.sync.notifications;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's settings and purchase flags, kept in SharedPreferences. Each setter applies its value at
 * once; save() writes everything pending to disk before it returns.
 */
public class Prefs {
    /**
     * 3,600,000 ms; being a long, it makes hours * HOUR_MS a long product, so 1,000 hours
     * (3,600,000,000 ms) does not overflow int.
     */
    private static final long HOUR_MS = 60L * 60L * 1000L;

    /**
     * The application context is kept so that a Prefs made from an activity does not hold that
     * activity.
     */
    private final Context context;
    private final SharedPreferences prefs;

    public Prefs(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Only the first construction on an install writes the stamp; later ones keep the earliest
        // value.
        if (!prefs.contains("first_launch")) {
            prefs.edit().putLong("first_launch", System.currentTimeMillis()).apply();
        }
    }

    public void save() {
        // commit blocks until the edit returns, so call this off the main thread where a stall
        // matters.
        prefs.edit().commit();
    }

    private boolean get(String key) {
        // A missing key reads false, so every flag stored through this helper starts out off.
        return prefs.getBoolean(key, false);
    }

    private void put(String key, boolean value) {
        // apply updates the in-memory map at once, so a read right after sees the new value even
        // before the disk write ends.
        prefs.edit().putBoolean(key, value).apply();
    }

    /** True when at least the given number of hours has passed since the app's first launch. */
    public boolean isOlderThanHours(int hours) {
        // With no stamp the default is the current time, so the difference is about 0 and only
        // hours <= 0 gives true. For example hours = 24 needs 86,400,000 ms since the stamp.
        return System.currentTimeMillis() - prefs.getLong("first_launch", System.currentTimeMillis()) >= hours * HOUR_MS;
    }

    // Link to the watch

    public String getWatchAddress() {
        // Unset reads as the empty string, and the setter stores null as "", so this never returns
        // null.
        return prefs.getString("watch_address", "");
    }

    public void setWatchAddress(String address) {
        prefs.edit().putString("watch_address", address == null ? "" : address).apply();
    }

    public boolean isAutoConnectEnabled() {
        // Read directly rather than through get, because auto-connect defaults to on while the
        // other flags default to off.
        return prefs.getBoolean("auto_connect", true);
    }

    public void setAutoConnectEnabled(boolean enabled) {
        put("auto_connect", enabled);
    }

    public String getLocalAddress() {
        return prefs.getString("local_address", "");
    }

    public void setLocalAddress(String address) {
        prefs.edit().putString("local_address", address == null ? "" : address).apply();
    }

    // Defaults for apps without their own row

    public int getSelectedTheme() {
        return prefs.getInt("default_theme", 0);
    }

    public void setSelectedTheme(int theme) {
        prefs.edit().putInt("default_theme", theme).apply();
    }

    public int getDefaultVibration() {
        return prefs.getInt("default_vibration", 1);
    }

    public void setDefaultVibration(int vibration) {
        prefs.edit().putInt("default_vibration", vibration).apply();
    }

    // Hints, tutorials and onboarding

    public boolean isHintShown() {
        return get("hint_shown");
    }

    public void setHintShown(boolean shown) {
        put("hint_shown", shown);
    }

    public int getOfferCount() {
        return prefs.getInt("offer_count", 0);
    }

    public void setOfferCount(int count) {
        prefs.edit().putInt("offer_count", count).apply();
    }

    public boolean isOnboardingDone() {
        return get("onboarding_done");
    }

    public void setOnboardingDone(boolean done) {
        put("onboarding_done", done);
    }

    public boolean isTutorialCompleted() {
        return get("tutorial_completed");
    }

    public void setTutorialCompleted(boolean completed) {
        put("tutorial_completed", completed);
    }

    public boolean isTutorialSkipped() {
        return get("tutorial_skipped");
    }

    public void setTutorialSkipped(boolean skipped) {
        put("tutorial_skipped", skipped);
    }

    public boolean isFirstOpen() {
        return get("first_open");
    }

    public void setFirstOpen(boolean firstOpen) {
        put("first_open", firstOpen);
    }

    public boolean isPlansShown() {
        return get("plans_shown");
    }

    public void markPlansShown() {
        put("plans_shown", true);
    }

    public boolean isRated() {
        return get("rated");
    }

    public void setRated(boolean rated) {
        put("rated", rated);
    }

    public void markReviewShown() {
        put("review_shown", true);
    }

    public boolean isBluetoothTutorialDone() {
        return get("bluetooth_tutorial_done");
    }

    public void setBluetoothTutorialDone(boolean done) {
        put("bluetooth_tutorial_done", done);
    }

    public boolean isDiscoverTutorialDone() {
        return get("discover_tutorial_done");
    }

    public void setDiscoverTutorialDone(boolean done) {
        put("discover_tutorial_done", done);
    }

    /** Called when the user refused the notification permission: it is not asked for again. */
    public void onNotificationPermissionDenied() {
        put("notification_permission_denied", true);
    }

    /** True on Android 13+ while the permission is missing and the user has not refused it. */
    public boolean shouldRequestNotificationPermission() {
        // All three must hold: API 33 or later, the denied flag unset, and the permission not
        // granted. Nothing in this class clears the denied flag, so after
        // onNotificationPermissionDenied this stays false.
        return Build.VERSION.SDK_INT >= 33 && !get("notification_permission_denied")
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    // Purchase flags (AdPolicy.isAdFree reads them)

    public boolean isPremium() {
        return get("premium");
    }

    public void setPremium(boolean premium) {
        put("premium", premium);
    }

    public boolean isProductPurchased() {
        return get("product_purchased");
    }

    public void setProductPurchased(boolean purchased) {
        put("product_purchased", purchased);
    }

    public boolean isMonthTrial() {
        return get("month_trial");
    }

    public void setMonthTrial(boolean trial) {
        put("month_trial", trial);
    }

    public boolean isYearTrial() {
        return get("year_trial");
    }

    public void setYearTrial(boolean trial) {
        put("year_trial", trial);
    }

    public boolean isTrialActive() {
        return get("trial_active");
    }

    public void setTrialActive(boolean active) {
        put("trial_active", active);
    }

    public boolean isSubscribed() {
        return get("subscribed");
    }

    public void setSubscribed(boolean subscribed) {
        put("subscribed", subscribed);
    }

    public boolean isProPurchased() {
        return get("pro_purchased");
    }

    public void setProPurchased(boolean purchased) {
        put("pro_purchased", purchased);
    }

    public boolean isVipPurchased() {
        return get("vip_purchased");
    }

    public void setVipPurchased(boolean purchased) {
        put("vip_purchased", purchased);
    }

    public boolean isMonthSubscribed() {
        return get("month_subscribed");
    }

    public void setMonthSubscribed(boolean subscribed) {
        put("month_subscribed", subscribed);
    }

    public boolean isYearSubscribed() {
        return get("year_subscribed");
    }

    public void setYearSubscribed(boolean subscribed) {
        put("year_subscribed", subscribed);
    }

    public boolean isUnlimitedSubscribed() {
        return get("unlimited_subscribed");
    }

    public void setUnlimitedSubscribed(boolean subscribed) {
        put("unlimited_subscribed", subscribed);
    }

    public boolean isOfferPurchased() {
        return get("offer_purchased");
    }

    public void setOfferPurchased(boolean purchased) {
        put("offer_purchased", purchased);
    }

    public void setPurchaseFailed(boolean failed) {
        put("purchase_failed", failed);
    }
}
