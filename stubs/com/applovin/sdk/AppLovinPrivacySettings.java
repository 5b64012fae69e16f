// Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin MAX SDK, not served here): keeps
// the user's consent answer in the app's SharedPreferences.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static final String FILE = "applovin_privacy";

    private AppLovinPrivacySettings() {
    }

    public static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("consent", false);
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("consent", consent).apply();
    }
}
