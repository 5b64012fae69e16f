package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvatix.bluetooth.sync.notifications.App;

/**
 * The launcher screen: routes to the onboarding until it is done, then to the main screen.
 * App.onBillingFinished() starts it again after the onboarding and the paywalls.
 */
public class SplashActivity extends AppCompatActivity {
    /** Set by the app-open ad once it has shown over this screen. */
    public static boolean isSplashShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided again on every launch from the onboarding flag.
        Class<?> next = App.getPrefs().isOnboardingDone() ? MainActivity.class : OnBoardingActivity.class;
        startActivity(new Intent(this, next));
        // Finished so that Back from the next screen does not return here.
        finish();
    }
}
