/*
 * Lets the user choose which launcher apps are tracked, and set each app's vibration level and
 * theme. onCreate starts a background thread that runs loadApps. loadApps builds the list of
 * installed launcher apps with their stored vibration, sorts it, and then posts the adapter setup,
 * the search filter and the click listeners to the UI thread. The notify-app table holds rows per
 * package, and the toggle icon depends on how many rows it has. The banner ad is loaded in
 * onResume unless the user is ad-free, and it is hidden in onPause.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ad.BannerAdHelper;

import adapter.AppsAdapter;

import feedback.EventTracker;
import helper.VibrationDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import databinding.ActivityNotificationSettingsBinding;

import entity.NotifyApp;
import entity.SmsNotification;

import model.AppInfo;

import billing.AdPolicy;

import base.SmartWatchBaseActivity;

public class NotificationSettingsActivity extends SmartWatchBaseActivity {

    private ActivityNotificationSettingsBinding binding;

    /**
     * Holds the full launcher-app list that loadApps builds. Toggle-all and the row count check
     * use it, and the search filter never shortens it.
     */
    private List<AppInfo> apps;
    /**
     * Holds a copy of apps that the search filter matches against, so every query starts from the
     * complete list.
     */
    private List<AppInfo> allApps;

    private AppsAdapter appAdapter;

    /**
     * Set only by updateToggleIcon. toggleAllApps reads it to decide whether to fill or empty the
     * table.
     */
    private boolean allSelected = false;

    /**
     * An ad-free user gets the container hidden. If canShowAds from the base class returns false,
     * the container keeps its current visibility. Otherwise the container is shown and a banner is
     * requested, and the empty onAdFailed leaves the container visible when loading fails.
     */
    private void updateAdVisibility() {
        if (AdPolicy.isAdFree()) {
            binding.adContainer.setVisibility(View.GONE);
            return;
        }

        if (!canShowAds()) {
            return;
        }

        if (!AdPolicy.isAdFree()) {
            binding.adContainer.setVisibility(View.VISIBLE);
        }

        BannerAdHelper.loadBanner(binding.adContainer, new BannerAdHelper.BannerAdListener() {

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded() {
                binding.adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares the number of notify-app rows with the number of listed apps. For example, 40 rows
     * and 40 apps give the notification_off icon and allSelected true, while 39 rows give
     * notification_on and false. Rows for packages that are not in the list also count. apps must
     * already be built, so this runs only after loadApps.
     */
    private void updateToggleIcon() {
        if (App.getDatabase().notifyAppDao().getAll().size() >= apps.size()) {
            binding.toggleAllButton.setImageResource(R.drawable.notification_off);
            allSelected = true;
        } else {
            binding.toggleAllButton.setImageResource(R.drawable.notification_on);
            allSelected = false;
        }
    }

    /**
     * Deletes the rows for each package first, so this path leaves at most one row per package. A
     * new row is inserted only when selected is false, so selected true simply removes the rows.
     * The adapter then gets the table's current rows.
     */
    private void applyChanges(List<AppInfo> appList, boolean selected) {
        for (AppInfo app : appList) {
            List<NotifyApp> notifyApps =
                    App.getDatabase().notifyAppDao().findByPackage(
                            app.getPackageName());

            if (notifyApps.size() > 0) {
                App.getDatabase().notifyAppDao().delete(notifyApps.toArray(new NotifyApp[notifyApps.size()]));
            }

            if (!selected) {
                App.getDatabase().notifyAppDao().insert(new NotifyApp(app.getPackageName()));
            }
        }

        appAdapter.setNotifyApps(App.getDatabase().notifyAppDao().getAll());
    }

    private void setupAdapter(List<AppInfo> apps) {
        appAdapter = new AppsAdapter(apps, new AppsAdapter.Listener() {
            @Override
            public void onAppsChanged(List<AppInfo> appList, boolean selected) {
                applyChanges(appList, selected);
            }

            @Override
            public void onThemeClicked(String packageName) {
                Intent intent = new Intent(NotificationSettingsActivity.this,
                        ChooseThemeActivity.class);
                intent.putExtra("PACKAGE", packageName);
                startActivity(intent);
            }

            @Override
            public void onVibrationClicked(final String packageName, final int position) {

                // The first stored row for the package sets the dialog's starting level, and the
                // default from preferences is used when there is none.
                List<SmsNotification> matched = App.getDatabase().smsNotificationDao().findByPackage(packageName);
                int initialVibro;
                if (matched.size() > 0) {
                    initialVibro = matched.get(0).getVibration();
                } else {
                    initialVibro = App.getPrefs().getDefaultVibration();
                }

                VibrationDialog dialog =
                        new VibrationDialog(NotificationSettingsActivity.this,
                                new VibrationDialog.VibrationListener() {
                                    @Override
                                    public void onVibrationSelected(int vibro) {

                                        // Stronger vibration levels are premium-only
                                        if (!AdPolicy.isAdFree() && vibro >= 2) {
                                            // For a non-premium choice of level 2 or above, the
                                            // purchase screen opens. Nothing is stored and the
                                            // adapter keeps its old value.
                                            EventTracker.getInstance().track(
                                                    NotificationSettingsActivity.this
                                                    , 0);
                                            return;
                                        }

                                        // Delete-then-insert keeps one vibration row for the
                                        // package. If the insert throws, the exception is only
                                        // logged and the adapter row still shows the new level.
                                        List<SmsNotification> matched =
                                                App.getDatabase().smsNotificationDao().findByPackage(
                                                        packageName);

                                        if (matched.size() > 0) {
                                            App.getDatabase().smsNotificationDao().delete(matched
                                                    .toArray(new SmsNotification[matched.size()]));
                                        }

                                        try {
                                            App.getDatabase().smsNotificationDao().insert(new SmsNotification(vibro, packageName));
                                        } catch (Exception ex) {
                                            Log.d("d", "d");
                                        }

                                        appAdapter.updateVibration(position, vibro);
                                    }
                                }, initialVibro);
                dialog.show();
            }
        }, this);

        // The adapter gets the current notify-app rows before it is attached, so its first draw
        // reflects them.
        appAdapter.setNotifyApps(App.getDatabase().notifyAppDao().getAll());

        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        binding.appsList.setLayoutManager(mLayoutManager);

        binding.appsList.setAdapter(appAdapter);
    }

    private void setupClickListeners() {
        binding.themeButton.setOnClickListener(this::onThemeClicked);
        binding.homeButton.setOnClickListener(this::onHomeClicked);
        binding.websiteButton.setOnClickListener(this::onWebsiteClicked);
        binding.settingsButton.setOnClickListener(this::onSettingsClicked);
        binding.permissionButton.setOnClickListener(this::onPermissionClicked);
        binding.toggleAllButton.setOnClickListener(this::onToggleAllClicked);
    }

    private void onThemeClicked(View v) {
        openThemeChooser();
    }

    private void onHomeClicked(View v) {
        openHome();
    }

    private void onWebsiteClicked(View v) {
        openWebsite();
    }

    private void onSettingsClicked(View v) {
        openSettings();
    }

    private void onPermissionClicked(View v) {
        openPurchase();
    }

    private void onToggleAllClicked(View v) {
        toggleAllApps();
    }

    /**
     * Runs on the background thread started in onCreate. It queries every activity with the MAIN
     * action and the LAUNCHER category, and then builds one AppInfo per package from the results.
     */
    private void loadApps() {
        try {
            List<SmsNotification> list =
                    App.getDatabase().smsNotificationDao().getAll();

            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> ril =
                    getPackageManager().queryIntentActivities(i, 0);

            apps = new ArrayList<>();
            for (ResolveInfo ri : ril) {
                Drawable icon = getResources().getDrawable(
                        R.drawable.ic_android);
                // If the package lookup throws, the row keeps the generic ic_android icon and an
                // empty name, and it is still listed.
                String name = "";

                String packageName = ri.activityInfo.packageName;
                try {
                    ApplicationInfo info =
                            getApplicationContext().getPackageManager().getApplicationInfo(packageName,
                                    PackageManager.GET_META_DATA);
                    icon =
                            getPackageManager().getApplicationIcon(ri.activityInfo.packageName);
                    name =
                            getApplicationContext().getPackageManager().getApplicationLabel(info)
                                    .toString();
                } catch (Exception e) {

                }

                // Use the stored vibration for this package, else the default
                int vibro = App.getPrefs().getDefaultVibration();
                if (list.size() > 0) {
                    for (SmsNotification notif : list) {
                        // Stored packages are matched without regard to case, and the first match
                        // wins.
                        if (notif.getPackageName().equalsIgnoreCase(packageName)) {
                            vibro = notif.getVibration();

                            break;
                        }
                    }
                }

                AppInfo app = new AppInfo(name, packageName,
                        icon, vibro);
                // contains relies on AppInfo equality to drop repeated entries, such as a package
                // with several launcher activities. Any package whose name contains this app's own
                // package name is left out.
                if (!apps.contains(app)) {
                    if (!packageName.contains(getPackageName())) {
                        apps.add(app);
                    }
                }
            }

            // List.sort exists only from API 24. On older versions the list keeps the order of the
            // launcher query.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apps.sort(new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo object1, AppInfo object2) {
                        // Compares names in lower case and reduces the result to -1, 0 or 1. An
                        // empty name sorts before any other name.
                        int res = object1.getName().toLowerCase().compareTo(
                                object2.getName().toLowerCase());

                        if (res < 0) {
                            return -1;
                        } else if (res > 0) {
                            return 1;
                        }

                        return 0;
                    }
                });
            }

            allApps = new ArrayList<>();
            allApps.addAll(apps);
        } catch (OutOfMemoryError e) {
            finish();
            return;
        }

        // View work has to run on the UI thread. The posts run in the order they are made, so
        // updateToggleIcon sets allSelected before the adapter exists and the click listeners are
        // attached last.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToggleIcon();

                setupAdapter(apps);

                binding.progressBar.setVisibility(View.GONE);
            }
        });

        runOnUiThread(() -> binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the apps whose label contains the query, ignoring case. An empty query
                // matches every app, and apps itself is never changed.
                final String searchQuery = s.toString();

                List<AppInfo> filteredList =
                        new ArrayList<>();
                for (AppInfo app : allApps) {
                    if (app.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                        filteredList.add(app);
                    }
                }
                appAdapter.setApps(filteredList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }));

        runOnUiThread(this::setupClickListeners);
    }

    /**
     * Premium only. Otherwise the purchase screen opens and nothing changes. When not all apps are
     * selected, the rows are replaced with one per listed app. Otherwise all rows are deleted.
     */
    protected void toggleAllApps() {
        // For a user who is not ad-free, EventTracker is called and no rows change.
        if (!AdPolicy.isAdFree()) {
            EventTracker.getInstance().track(this
                    , 0);
            return;
        }

        if (!allSelected) {
            App.getDatabase().notifyAppDao().deleteAll();

            List<NotifyApp> nApps = new ArrayList<>();
            for (AppInfo app : apps) {
                nApps.add(new NotifyApp(app.getPackageName()));
            }

            App.getDatabase().notifyAppDao().insert(
                    nApps.toArray(new NotifyApp[nApps.size()]));
        } else {
            App.getDatabase().notifyAppDao().deleteAll();
        }

        // The icon and allSelected are recomputed from the new row count, so the next tap does the
        // opposite action.
        updateToggleIcon();

        appAdapter.setNotifyApps(App.getDatabase().notifyAppDao().getAll());

        // Resets the adapter to the full list, which drops any filter applied by the search text.
        List<AppInfo> filteredList =
                new ArrayList<>();
        filteredList.addAll(apps);

        appAdapter.setApps(filteredList);
    }

    protected void openThemeChooser() {
        Intent intent = new Intent(this, ChooseThemeActivity.class);
        startActivity(intent);
    }

    protected void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void openWebsite() {
        // Throwable is caught so that, for example, an ActivityNotFoundException when no app
        // handles ACTION_VIEW leaves the screen open.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://app-site.example/"));
            startActivity(browserIntent);
        } catch (Throwable e) {
        }
    }

    protected void openSettings() {
        Intent intent = new Intent(this, SettingsActivityNew.class);
        startActivity(intent);
    }

    protected void openPurchase() {
        AdPolicy.openPurchaseScreen(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =
                DataBindingUtil.inflate(getLayoutInflater(),
                        R.layout.activity_notification_settings,
                        null, false);
        setContentView(binding.getRoot());

        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // before the color has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGrey));
        }

        // The ads SDK is initialized here, before onResume requests a banner through
        // updateAdVisibility.
        MobileAds.initialize(this);

        // Installed apps are queried off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadApps();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ad container is hidden while paused, and updateAdVisibility decides again in
        // onResume.
        binding.adContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The permission button is only ever hidden here and is never made visible again.
        if (AdPolicy.isAdFree()) {
            binding.permissionButton.setVisibility(View.GONE);
        }

        updateAdVisibility();
    }
}
