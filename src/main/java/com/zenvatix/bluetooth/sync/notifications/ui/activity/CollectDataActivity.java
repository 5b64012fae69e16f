/*
 * Runs the age-and-gender onboarding flow inside a navigation host and keeps the answers in fields
 * exposed through public getters and setters. onCreate logs the first open, marks first open in
 * prefs, attaches to the host fragment and preloads an ad. onResume requests notification
 * permission when prefs say to. saveProfileIfSet writes only the values whose "set" flag is true
 * to a private SharedPreferences file and logs one event if anything was written. finishAndShowAd
 * shows the ad unless the user is ad-free, then closes the activity.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import advertising.AdManager;
import billing.AdPolicy;

import analytics.AnalyticsLogger;

import java.util.Objects;

public class CollectDataActivity extends AppCompatActivity implements NavController.OnDestinationChangedListener {
    /**
     * Registered during field initialisation, before the activity starts, as
     * registerForActivityResult requires. A grant logs an event; a denial is recorded in prefs.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) AnalyticsLogger.logEvent("s_watch_tutorial_permissions_allow_click");
                else App.getPrefs().onNotificationPermissionDenied();
            });
    private NavController navController;
    /**
     * The defaults "m" and 65 are returned by the getters until they are set, but they are saved
     * only once their flags are true.
     */
    private String gender = "m";
    private int age = 65;
    private boolean genderSet;
    private boolean ageSet;

    private void requestNotificationPermission() {
        // Requests permission only on API 33 and above, and only when it has not been granted yet.
        // On older versions nothing happens.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    public final void finishAndShowAd() {
        // The activity finishes right after show is called, whether or not an ad was displayed.
        if (!AdPolicy.isAdFree()) AdManager.show(this, false, null);
        finish();
    }

    public final int getAge() {
        return this.age;
    }

    public final String getGender() {
        return this.gender;
    }

    public final boolean isGenderSet() {
        return this.genderSet;
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {

    }

    public final void saveProfileIfSet() {
        boolean logged = false;
        if (this.ageSet) {
            // Both the file name and the key are the package name with a prefix, "tst" and "age"
            // respectively. apply() writes asynchronously.
            getSharedPreferences("tst" + getPackageName(), MODE_PRIVATE).edit().putInt("age" + getPackageName(), this.age).apply();
            logged = true;
        }
        if (this.genderSet) {
            getSharedPreferences("tst" + getPackageName(), MODE_PRIVATE).edit().putString("sex" + getPackageName(), this.gender).apply();
            logged = true;
        }
        // A single event is logged even when both age and gender were written.
        if (logged) AnalyticsLogger.logEvent("s_watch_age_and_gender_sent");
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final void setAgeSet(boolean ageSet) {
        this.ageSet = ageSet;
    }

    public final void setGender(String gender) {

        this.gender = gender;
    }

    public final void setGenderSet(boolean genderSet) {
        this.genderSet = genderSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collect_data);
        AnalyticsLogger.logEvent("s_watch_age_and_gender_first_open");
        // First open is flagged and saved before the navigation host is looked up.
        App.getPrefs().setFirstOpen(true);
        App.getPrefs().save();
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.collectdata_host_fragment);
        Objects.requireNonNull(navHostFragment);
        this.navController = navHostFragment.getNavController();
        if (navController != null) navController.addOnDestinationChangedListener(this);
        // The ad is loaded here in onCreate, ahead of any later finishAndShowAd call that shows
        // it.
        AdManager.load(this, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, so coming back to the screen can prompt again as long
        // as prefs still ask for it.
        if (App.getPrefs().shouldRequestNotificationPermission()) requestNotificationPermission();
    }
}
