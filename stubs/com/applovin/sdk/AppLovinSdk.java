// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): the SDK is not
// served here. initializeSdk marks it ready at once; nothing is fetched.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static AppLovinSdk instance;
    private boolean initialized;

    private AppLovinSdk() {
    }

    /**
     * The context goes unused in this stub.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initializeSdk() {
        initialized = true;
        Log.i("AppLovinSdk", "SDK initialized (stand-in)");
    }

    public boolean isInitialized() {
        return initialized;
    }
}
