/*
 * Drives the main screen: it binds BlueService, turns its adapter and client states into button
 * labels, enabled flags and status text, and sends typed text to the connected device in the
 * notification message format. Access means a premium purchase or this package being an enabled
 * notification listener; without it updateDeviceStatus disables sending and connecting, and
 * updateAccessState may open a rate dialog whose action leads to the listener settings. A
 * first-run hint, tracked by the hintShown preference that isAdsAllowed reads, locks a set of
 * views and highlights the next button to press until a later Connect or scanner tap marks it
 * shown. Billing callbacks acknowledge purchases and store them as preference flags, and
 * AdPolicy.isAdFree gates banners, interstitials, offers and the tutorial. The service arrives
 * through an asynchronous binding, so many handlers first check blueService for null.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;

import com.android.billingclient.api.Purchase;
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ad.BannerAdHelper;
import com.zenvatix.bluetooth.sync.notifications.ad.AdConfig;
import com.zenvatix.bluetooth.sync.notifications.ad.InterstitialAdHelper;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;
import com.zenvatix.bluetooth.sync.notifications.utils.ViewUtils;

import feedback.EventTracker;
import feedback.RateDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import advertising.AdManager;
import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;
import billing.AdPolicy;
import billing.BillingHelper;

import databinding.ActivityMainBinding;

import entity.AppNotification;
import entity.SmsNotification;

/**
 * BillingHelper is built with this activity in onCreate, and the BillingListener methods at the
 * end turn purchase lists into preference flags.
 */
public class MainActivity extends BaseActivity implements BillingHelper.BillingListener {

    /**
     * Created in onCreate and released in onDestroy; the purchase callbacks check it for null
     * before acknowledging.
     */
    private BillingHelper billingHelper;
    /**
     * Set when Connect had to switch Bluetooth on first; updateDeviceStatus clears it and opens
     * device search once the adapter reports STATE_ON.
     */
    private boolean connectRequested;
    /**
     * Becomes true on a granted first result for request 1000, and gates the Connect flow in
     * toggleConnection.
     */
    private boolean permissionGranted;
    /**
     * Remembers a Connect tap that had to wait for permission, so onRequestPermissionsResult can
     * run toggleConnection again.
     */
    private boolean pendingConnect;
    /**
     * Set when the tutorial opens; onResume then shows the hint, and updateAccessState lets the
     * rate dialog open even while the hint is pending.
     */
    private boolean tutorialPending;
    /**
     * Written only through setNotificationsGranted from updateAccessState and read through
     * hasNotificationAccess.
     */
    private boolean notificationsGranted;

    /**
     * Package-visible so the two layout listeners can reach contentFrame for the highlight.
     */
    ActivityMainBinding binding;
    private RateDialog rateDialog;
    /**
     * Filled on the first setViewsEnabled call and reused on later calls.
     */
    private ArrayList<View> clickableViews;
    private String placementId = "YOUR_PLACEMENT_ID";

    /**
     * Any failure to start the browser, such as no activity handling the intent, is caught and
     * ignored.
     */
    protected void openWebsite() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("http://website.example/"));
            startActivity(browserIntent);
        } catch (Throwable th) {
        }
    }

    /**
     * Premium counts as access even when the notification listener is off; otherwise the flag last
     * set by updateAccessState decides.
     */
    public boolean hasNotificationAccess() {
        return isPremium() || notificationsGranted;
    }

    /**
     * For premium users the stored flag ends up true whatever the caller passes.
     */
    public void setNotificationsGranted(boolean notificationsGranted) {
        this.notificationsGranted = isPremium() ? true : notificationsGranted;
    }

    private void onConnectClick(View view) {
        toggleConnection();
    }

    private void onToggleBluetoothClick(View view) {
        toggleBluetooth();
    }

    private void onScanClick(View view) {
        openBarcodeScanner();
    }

    private void onSendClick(View view) {
        sendMessage();
    }

    private void onWebsiteClick(View view) {
        openWebsite();
    }

    private void onRefreshClick(View view) {
        refreshAccessState();
    }

    private void onSettingsClick(View view) {
        openSettingsScreen();
    }

    private void onNotificationsClick(View view) {
        openNotificationSettings();
    }

    private void onDiscoverClick(View view) {
        requestDiscoverable();
    }

    private void onPurchaseClick(View view) {
        openPurchase();
    }

    /**
     * The subscribe banner and the premium button both lead to the same purchase screen.
     */
    private void onSubscribeClick(View view) {
        openPurchase();
    }

    /**
     * Both delayed hint callbacks act only while the hint is still pending, so a tap that marks it
     * shown during the one-second delay cancels them.
     */
    private void showHintAfterBluetoothOff() {
        if (isAdsAllowed()) {
            showHint();
        }
    }

    private void showHintAfterConnecting() {
        if (isAdsAllowed()) {
            showHint();
        }
    }

    /**
     * Sets both clickable and enabled on each listed view; onCreate locks them on first run and
     * the hint-ending paths and onResume unlock them. The hint targets (Connect, Bluetooth,
     * grant-access and scanner buttons) are not in the list, so they stay usable while the rest is
     * locked.
     */
    private void setViewsEnabled(boolean enabled) {
        if (this.clickableViews == null) {
            this.clickableViews = new ArrayList<>();
            this.clickableViews.add(this.binding.messageInput);
            this.clickableViews.add(this.binding.adBanner);
            this.clickableViews.add(this.binding.premiumLayout);
            this.clickableViews.add(this.binding.subscribeBanner);
            this.clickableViews.add(this.binding.settingsButton);
            this.clickableViews.add(this.binding.websiteButton);
            this.clickableViews.add(this.binding.devicePanel);
            this.clickableViews.add(this.binding.notificationSettingsButton);
            this.clickableViews.add(this.binding.premiumButton);
            this.clickableViews.add(this.binding.sendButton);
            this.clickableViews.add(this.binding.actionPanel);
            this.clickableViews.add(this.binding.discoverButton);
        }
        Iterator<View> it = this.clickableViews.iterator();
        while (it.hasNext()) {
            View next = it.next();
            next.setClickable(enabled);
            next.setEnabled(enabled);
        }
    }

    /**
     * On Android 12 (S) and later the Bluetooth scan, connect and advertise permissions are asked
     * together with location; earlier versions ask only for the two location permissions. The
     * order matters to onRequestPermissionsResult, which checks index 0 alone.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"} : new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 1000);
    }

    /**
     * Sends the connected device's own name to it as a message after one second, ignoring send
     * errors. Each named-connection update in updateDeviceStatus calls this, so repeated state
     * updates send the name again each time.
     */
    private void sendConnectedName() {
        if (this.blueService.getConnectedName() != null && !this.blueService.getConnectedName().isEmpty()) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainActivity.this.blueService.sendMessage(MainActivity.this.blueService.getConnectedName());
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }
    }

    /**
     * While discoverable the button shows the discovering label and is disabled; otherwise it is
     * enabled only with notification access.
     */
    private void updateDiscoverButton(boolean discoverable) {
        Button button;
        boolean enabled;
        if (discoverable) {
            this.binding.discoverButton.setText(R.string.button_discovering);
            button = this.binding.discoverButton;
            enabled = false;
        } else {
            this.binding.discoverButton.setText(R.string.button_discover);
            button = this.binding.discoverButton;
            enabled = hasNotificationAccess();
        }
        button.setEnabled(enabled);
    }

    /**
     * Ad-free users lose every upsell and ad view and the method returns. Otherwise, only when
     * canShowAds allows, all three slots are hidden and exactly one is chosen at random.
     */
    private void updateBannerVisibility() {
        if (AdPolicy.isAdFree()) {
            this.binding.premiumButton.setVisibility(8);
            this.binding.premiumLayout.setVisibility(8);
            this.binding.adBanner.setVisibility(8);
            this.binding.subscribeBanner.setVisibility(8);
            this.binding.crossPromo.setVisibility(8);
            return;
        }
        if (!canShowAds()) {
            return;
        }
        this.binding.adBanner.setVisibility(8);
        this.binding.subscribeBanner.setVisibility(8);
        this.binding.crossPromo.setVisibility(8);
        if (!AdPolicy.isAdFree()) {
            // Picks one of the banner layouts at random
            int nextInt = new Random().nextInt(3);
            // Mapping of the roll: 0 shows the subscribe banner, 2 the ad banner, and 1 the ad
            // banner if a given package is installed or the cross-promo view if not. Example: a
            // roll of 1 with that package missing leaves only crossPromo visible, so no banner ad
            // is requested below.
            if (nextInt != 0) {
                if (nextInt == 1) {
                    if (ContextUtils.isAppInstalled("com.phonefinder.bluetooth.search.phoenix", getPackageManager())) {
                        this.binding.adBanner.setVisibility(0);
                        this.binding.subscribeBanner.setVisibility(8);
                        this.binding.crossPromo.setVisibility(8);
                    } else {
                        this.binding.adBanner.setVisibility(8);
                        this.binding.subscribeBanner.setVisibility(8);
                        this.binding.crossPromo.setVisibility(0);
                    }
                } else if (nextInt == 2) {
                    this.binding.adBanner.setVisibility(0);
                    this.binding.subscribeBanner.setVisibility(8);
                    this.binding.crossPromo.setVisibility(8);
                }
            } else {
                this.binding.adBanner.setVisibility(8);
                this.binding.crossPromo.setVisibility(8);
                this.binding.subscribeBanner.setVisibility(0);
            }
        }
        // A banner ad is requested only when the adBanner slot was chosen; a failed load reveals
        // the subscribe banner, and a successful one hides it again.
        if (this.binding.adBanner.getVisibility() == 0) {
            BannerAdHelper.loadBanner(this.binding.adBanner, new BannerAdHelper.BannerAdListener() {
                @Override
                public void onAdFailed() {
                    MainActivity.this.binding.subscribeBanner.setVisibility(0);
                }

                @Override
                public void onAdLoaded() {
                    MainActivity.this.binding.adBanner.setVisibility(0);
                    MainActivity.this.binding.subscribeBanner.setVisibility(8);
                }
            });
        }
    }

    /**
     * No-op until the service is bound. Access means premium or this package being listed among
     * the enabled notification listeners. allowRateDialog only decides whether the rate dialog may open
     * when access is missing.
     */
    private void updateAccessState(boolean allowRateDialog) {
        if (this.blueService != null) {
            // The enabled-listener list is read from the system on each call, so turning access
            // off in settings shows up at the next onStart, onResume or grant-button tap.
            if (!isPremium() && !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
                setNotificationsGranted(false);
                // The flag changes before the status refresh so updateDeviceStatus takes its
                // no-access branch.
                updateDeviceStatus(this.blueService.getState());
                // Any open dialog is cancelled before a new one may be built, so two never stack.
                if (this.rateDialog != null && this.rateDialog.isShowing()) {
                    this.rateDialog.cancel();
                }
                // The dialog needs allowRateDialog and either the hint already shown or the tutorial opened.
                if (!isAdsAllowed() || this.tutorialPending) {
                    if (allowRateDialog) {
                        // The dialog's action opens the notification listener settings screen
                        // through openDeviceSettingsAfterAd.
                        this.rateDialog = new RateDialog(this, new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.openDeviceSettingsAfterAd();
                            }
                        }, this);
                        this.rateDialog.show();
                    }
                }
            } else {
                setNotificationsGranted(true);
                if (this.rateDialog != null && this.rateDialog.isShowing()) {
                    this.rateDialog.cancel();
                }
                updateDeviceStatus(this.blueService.getState());
                // With access present the permission request follows; a granted result may resume
                // a Connect tap that was waiting.
                requestLocationPermission();
                if (isAdsAllowed()) {
                    showHint();
                }
            }
        }
    }

    /**
     * Starts the intent only if some activity resolves it, so devices without that settings screen
     * simply see nothing happen.
     */
    private void openDeviceSettings() {
        Intent intent = ContextUtils.getNotificationListenerSettingsIntent();
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Request code 100 routes the picked device address back through onActivityResult.
     */
    private void openFindDevice() {
        startActivityForResult(new Intent(this, FindDeviceActivity.class), 100);
    }

    /**
     * Highlights the next step of the first run: grant access if it is missing, else the Bluetooth
     * button while the service is unbound or the adapter off, else Connect paired with the scanner
     * button. A button with zero width or height is not measured yet, so ButtonLayoutListener
     * waits for layout; a measured paired highlight waits 500 ms, and a single one shows at once.
     */
    private void showHint() {
        if (!App.getPrefs().isHintShown()) {
            final Button button = !hasNotificationAccess() ? this.binding.grantAccessButton : (this.blueService == null || !this.blueService.isBluetoothEnabled()) ? this.binding.bluetoothButton : this.binding.connectButton;
            final View view = button == this.binding.connectButton ? this.binding.scannerButton : null;
            if (button.getHeight() == 0 || button.getWidth() == 0) {
                button.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this, button, view));
            } else if (view == null) {
                ViewUtils.showHighlight(this, this.binding.contentFrame, button);
            } else {
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.showHighlight(MainActivity.this, MainActivity.this.binding.contentFrame, button, view);
                    }
                }, 500);
            }
        }
    }

    /**
     * Called right after startConnection in onCreate to query both one-time purchases and
     * subscriptions.
     */
    private void startBilling() {
        this.billingHelper.queryPurchases();
        this.billingHelper.querySubscriptions();
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, and createBitmap throws on a width or height below 1.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Focus is cleared first, then the soft keyboard is hidden for the message field's window.
     */
    private void hideKeyboard() {
        EditText editText = this.binding.messageInput;
        if (editText != null) {
            editText.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(this.binding.messageInput.getWindowToken(), 0);
            }
        }
    }

    /**
     * The grant-access button reruns the access check rather than opening settings; the listener
     * settings are reached through the rate dialog.
     */
    private void setupListeners() {
        this.binding.connectButton.setOnClickListener(view -> onConnectClick(view));
        this.binding.bluetoothButton.setOnClickListener(view -> onToggleBluetoothClick(view));
        this.binding.sendButton.setOnClickListener(view -> onSendClick(view));
        this.binding.websiteButton.setOnClickListener(view -> onWebsiteClick(view));
        this.binding.grantAccessButton.setOnClickListener(view -> onRefreshClick(view));
        this.binding.settingsButton.setOnClickListener(view -> onSettingsClick(view));
        this.binding.notificationSettingsButton.setOnClickListener(view -> onNotificationsClick(view));
        this.binding.discoverButton.setOnClickListener(view -> onDiscoverClick(view));
        this.binding.premiumButton.setOnClickListener(view -> onPurchaseClick(view));
        this.binding.subscribeBanner.setOnClickListener(view -> onSubscribeClick(view));
        this.binding.scannerButton.setOnClickListener(view -> onScanClick(view));
    }

    /**
     * Shows the offer at most three times with growing waits: count 0 after 24 hours, count 1
     * after 48, count 2 after 168. The count is incremented and saved after each showing, so at 3
     * no branch matches. Example: count 1 at 30 hours fails the 48-hour check and nothing shows.
     */
    private void checkAdSchedule() {
        if (!AdPolicy.isAdFree()) {
            if ((App.getPrefs().getOfferCount() == 0 && App.getPrefs().isOlderThanHours(24)) || ((App.getPrefs().getOfferCount() == 1 && App.getPrefs().isOlderThanHours(48)) || (App.getPrefs().getOfferCount() == 2 && App.getPrefs().isOlderThanHours(168)))) {
                AdPolicy.showOffer(this);
                App.getPrefs().setOfferCount(App.getPrefs().getOfferCount() + 1);
                App.getPrefs().save();
            }
        }
    }

    /**
     * Skipped for ad-free users; the tutorialPending mark lets onResume show the hint when the
     * tutorial returns.
     */
    private void openTutorial() {
        if (!AdPolicy.isAdFree()) {
            this.tutorialPending = true;
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    private boolean isPremium() {
        return AdPolicy.isAdFree();
    }

    /**
     * True until the first-run hint is marked shown; callers use it to gate the hint flow, not ad
     * loading.
     */
    private boolean isAdsAllowed() {
        return !App.getPrefs().isHintShown();
    }

    private void openDeviceSettingsAfterAd() {
        openDeviceSettings();
    }

    /**
     * The scanner tap ends the first-run hint: hintShown is saved at once, and two seconds later
     * the highlight is removed and the views unlocked. Because the flag is saved before
     * updateAccessState(true), a missing access can now open the rate dialog. Then, with the
     * service unbound or Bluetooth on, it launches the scanner action in one of two helper apps or
     * falls back to the store page; with Bluetooth off only a snackbar shows.
     */
    protected void openBarcodeScanner() {
        Intent intent;
        if (isAdsAllowed()) {
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideHighlight(MainActivity.this.binding.contentFrame);
                    MainActivity.this.setViewsEnabled(true);
                }
            }, 2000);
            App.getPrefs().setHintShown(true);
            App.getPrefs().save();
        }
        updateAccessState(true);
        if (this.blueService == null || this.blueService.isBluetoothEnabled()) {
            if (ContextUtils.isAppInstalled("com.qr.barcode.scanner.sample", getPackageManager())) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.barcode.picture.scanner.reader");
                intent.putExtra("OPENED_APP", getPackageName());
                // If no activity handles the action, the store page opens instead.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.sample"));
                }
            } else if (ContextUtils.isAppInstalled("com.qr.barcode.scanner.demo", getPackageManager())) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.barcode.picture.scanner.reader");
                intent.putExtra("OPENED_APP", getPackageName());
                if (intent.resolveActivity(getPackageManager()) == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.sample"));
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.sample"));
            }
            startActivity(intent);
            return;
        }
        Snackbar.make(this.binding.contentFrame, getString(R.string.please_enable_bt), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Does nothing until blueService is bound. The permissions are asked for by the one request
     * 1000 below.
     */
    protected void toggleConnection() {
        if (this.blueService == null) {
            return;
        }
        // While the client state is 2 or 3 the button acts as Disconnect and clears the saved
        // watch address.
        if (this.blueService.getClientState() == 3 || this.blueService.getClientState() == 2) {
            this.blueService.disconnect();
            App.getPrefs().setWatchAddress("");
            App.getPrefs().save();
            AnalyticsLogger.logEvent(AnalyticsEvent.DISCONNECT);
            return;
        }
        AnalyticsLogger.logEvent(AnalyticsEvent.CONNECT);
        // The connect flow spans taps and callbacks in this order: permission first (resumed
        // through pendingConnect), then Bluetooth on (resumed in updateDeviceStatus through
        // connectRequested), then device search. Only the last step ends the first-run hint.
        if (!this.permissionGranted) {
            this.pendingConnect = true;
            requestLocationPermission();
        } else if (!this.blueService.isBluetoothEnabled()) {
            this.connectRequested = true;
            this.blueService.setBluetoothEnabled(true);
        } else {
            openFindDevice();
            // Ad choice used by several actions here: once isOlderThanHours(48) holds an
            // interstitial shows through InterstitialAdHelper, before that AdManager shows one and
            // an analytics event is logged.
            if (AdConfig.isEnabled()) {
                if (App.getPrefs().isOlderThanHours(48)) {
                    InterstitialAdHelper.show(this);
                } else {
                    AdManager.show(this, false, null);
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_ad_revenue", new Bundle());
                }
            }
            // Ending the hint here works like the scanner tap: the flag is saved now and the views
            // unlock two seconds later.
            if (isAdsAllowed()) {
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.hideHighlight(MainActivity.this.binding.contentFrame);
                        MainActivity.this.setViewsEnabled(true);
                    }
                }, 2000);
                App.getPrefs().setHintShown(true);
                App.getPrefs().save();
            }
        }
    }

    /**
     * The analytics event is logged before the check, and on Android 12 and later without
     * BLUETOOTH_ADVERTISE (asked for by request 1000) the method returns silently.
     */
    protected void requestDiscoverable() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        AnalyticsLogger.logEvent(AnalyticsEvent.MAKE_DISCOVERABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADVERTISE") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The system discoverable prompt opens first, then the same ad choice as in
        // toggleConnection follows.
        startActivity(intent);
        if (AdConfig.isEnabled()) {
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.show(this);
            } else {
                AdManager.show(this, false, null);
                FirebaseAnalytics.getInstance(this).logEvent("smart_switch_ad_revenue", new Bundle());
            }
        }
    }

    /**
     * Needs notification access, else only a toast shows. While the first-run hint is pending, a
     * tap can switch Bluetooth on but returns early when the adapter is already on.
     */
    protected void toggleBluetooth() {
        if (!hasNotificationAccess()) {
            Toast.makeText(this, getString(R.string.enable_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isAdapterEnabled = this.blueService.isBluetoothEnabled();
        if (isAdapterEnabled) {
            if (isAdsAllowed()) {
                return;
            }
            AnalyticsLogger.logEvent(AnalyticsEvent.BLUETOOTH_DISABLE);
        } else {
            AnalyticsLogger.logEvent(AnalyticsEvent.BLUETOOTH_ENABLE);
        }
        this.blueService.setBluetoothEnabled(!isAdapterEnabled);
    }

    /**
     * Wired to the grant-access button; true allows the rate dialog when access is still missing.
     */
    protected void refreshAccessState() {
        updateAccessState(true);
    }

    protected void openSettingsScreen() {
        startActivity(new Intent(this, SettingsActivityNew.class));
        if (AdConfig.isEnabled()) {
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.show(this);
            } else {
                AdManager.show(this, false, null);
                FirebaseAnalytics.getInstance(this).logEvent("smart_switch_ad_revenue", new Bundle());
            }
        }
    }

    protected void openNotificationSettings() {
        startActivity(new Intent(this, NotificationSettingsActivity.class));
        if (AdConfig.isEnabled()) {
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.show(this);
            } else {
                AdManager.show(this, false, null);
                FirebaseAnalytics.getInstance(this).logEvent("smart_switch_ad_revenue", new Bundle());
            }
        }
    }

    protected void openPurchase() {
        AdPolicy.openPurchaseScreen(this);
    }

    /**
     * Builds a notification-format message from the typed text, using this app's own stored theme
     * and vibration rows when present, else the defaults in preferences, plus the launcher icon as
     * Base64 PNG. Example: no theme row and one vibration row give getSelectedTheme() with that
     * row's vibration.
     */
    protected void sendMessage() {
        EditText editText = this.binding.messageInput;
        if (editText == null || TextUtils.isEmpty(editText.getText())) {
            Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
        } else if (this.blueService != null) {
            List<AppNotification> themeRows = App.getDatabase().getNotificationDao().findByPackage(getPackageName());
            List<SmsNotification> vibrationRows = App.getDatabase().smsNotificationDao().findByPackage(getPackageName());
            // When several rows exist for the package, the first one returned is used.
            int themeId = themeRows.size() > 0 ? themeRows.get(0).getThemeId() : App.getPrefs().getSelectedTheme();
            int vibration = vibrationRows.size() > 0 ? vibrationRows.get(0).getVibration() : App.getPrefs().getDefaultVibration();
            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 70 is ignored by compress.
            icon.compress(Bitmap.CompressFormat.PNG, 70, byteArrayOutputStream);
            // Base64.DEFAULT wraps lines and ends the output with a newline.
            String iconBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            Log.d("d", "d");
            String message = NotificationUtils.buildMessage(getString(R.string.app_name), getString(R.string.messages_title_1), this.binding.messageInput.getText().toString(), "", "", getPackageName(), themeId, iconBase64, vibration);
            // The message goes out before the optional ad, with the same ad choice as in
            // toggleConnection.
            this.blueService.sendMessage(message);
            if (AdConfig.isEnabled()) {
                if (App.getPrefs().isOlderThanHours(48)) {
                    InterstitialAdHelper.show(this);
                } else {
                    AdManager.show(this, false, null);
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_ad_revenue", new Bundle());
                }
            }
        }
    }

    /**
     * Name and image are reset first, so they stay filled only while connected with a known
     * name. The state in i may be an adapter code from 10 to 13 or a smaller code.
     */
    protected void updateDeviceStatus(int i) {
        boolean connecting;
        boolean waiting;
        this.binding.deviceNameText.setText("");
        this.binding.deviceImage.setImageResource(R.drawable.smartwatch_img_no_connect);
        if (this.blueService == null) {
            return;
        }
        // A pending Connect proceeds to device search exactly once.
        if (i == BluetoothAdapter.STATE_ON && this.connectRequested) {
            this.connectRequested = false;
            openFindDevice();
        }
        // The error text stays only if no branch below picks another label.
        String string = getString(R.string.device_status_error);
        int clientState = this.blueService.getClientState();
        // connected starts from the client state and is forced true in the connected branch below.
        boolean connected = clientState == 3;
        // 10 and 13: the adapter is off or turning off
        if (i != BluetoothAdapter.STATE_OFF && i != BluetoothAdapter.STATE_TURNING_OFF) {
            // State 1 or client state 2 marks connecting, which disables Connect below while
            // keeping sending off.
            if (i == 1 || clientState == 2) {
                string = getString(R.string.device_status_connecting);
                waiting = false;
                connecting = true;
            } else if (i == 2 || clientState == 3) {
                // State 2 while the client is still 1 shows waiting: connected becomes true but
                // waiting keeps sending and Connect disabled.
                if (i == 2 && clientState == 1) {
                    string = getString(R.string.device_status_waiting);
                    waiting = true;
                } else {
                    if (TextUtils.isEmpty(this.blueService.getConnectedName())) {
                        string = getString(R.string.device_status_connected);
                    } else {
                        string = getString(R.string.device_status_connected_with_name, this.blueService.getConnectedName());
                        this.binding.deviceNameText.setText(this.blueService.getConnectedName());
                        this.binding.deviceImage.setImageResource(R.drawable.smartwatch_img_connected);
                        sendConnectedName();
                    }
                    waiting = false;
                }
                connecting = false;
                connected = true;
            } else {
                // STATE_TURNING_ON and STATE_ON both relabel the Bluetooth button as disable; only
                // turning on schedules the hint one second later.
                if (i != BluetoothAdapter.STATE_TURNING_ON) {
                    if (i == 0) {
                        string = getString(R.string.device_status_on_connect);
                    } else if (i == 3) {
                        string = getString(R.string.device_status_disconnecting);
                    } else if (i == BluetoothAdapter.STATE_ON) {
                        string = getString(R.string.device_status_on_connect);
                        this.binding.bluetoothButton.setText(R.string.button_disable_bluetooth);
                    }
                } else {
                    string = getString(R.string.device_status_on_connect);
                    this.binding.bluetoothButton.setText(R.string.button_disable_bluetooth);
                    App.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.showHintAfterConnecting();
                        }
                    }, 1000);
                }
                waiting = false;
                connecting = false;
            }
        } else {
            // Adapter off forces a service disconnect, relabels the Bluetooth button as enable and
            // schedules the hint check one second later.
            this.blueService.disconnect();
            string = getString(R.string.device_status_off_connect);
            this.binding.bluetoothButton.setText(R.string.button_enable_bluetooth);
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showHintAfterBluetoothOff();
                }
            }, 1000);
            waiting = false;
            connecting = false;
        }
        boolean isAdapterEnabled = this.blueService.isBluetoothEnabled();
        // Example: adapter on with client state 3 gives the Disconnect label; adapter off with
        // client state 3 still gives Connect.
        int connectLabel = isAdapterEnabled && connected ? R.string.button_disconnect : R.string.button_connect;
        this.binding.connectButton.setText(connectLabel);
        // Without access, sending, input, Connect and Discover are disabled, the grant button
        // replaces Discover, and the status shows the not-granted text instead of the computed
        // label.
        if (!hasNotificationAccess()) {
            this.binding.statusText.setText(getString(R.string.device_status, getString(R.string.device_status_notifications_not_granted)));
            this.binding.sendButton.setEnabled(false);
            this.binding.sendButton.setImageResource(R.drawable.send_message_disable);
            this.binding.messageInput.setEnabled(false);
            this.binding.connectButton.setEnabled(false);
            this.binding.discoverButton.setEnabled(false);
            this.binding.grantAccessButton.setVisibility(0);
            this.binding.discoverButton.setVisibility(8);
            return;
        }
        // Discover stays disabled while the adapter is already discoverable.
        this.binding.discoverButton.setEnabled(!this.blueService.isDiscoverable());
        this.binding.bluetoothButton.setEnabled(true);
        this.binding.grantAccessButton.setVisibility(8);
        this.binding.discoverButton.setVisibility(0);
        this.binding.statusText.setText(getString(R.string.device_status, string));
        this.binding.sendButton.setEnabled(connected && !waiting);
        this.binding.sendButton.setImageResource((connected && !waiting) ? R.drawable.send_message : R.drawable.send_message_disable);
        this.binding.messageInput.setEnabled(connected && !waiting);
        this.binding.connectButton.setEnabled(!(connecting || waiting));
    }

    /**
     * The listener and connection are created before bindBlueService, since the binding callback
     * registers serviceListener with the service.
     */
    protected void initCallbacks() {
        this.serviceListener = new BlueService.BlueServiceListener() {
            @Override
            public void onConnected() {
                MainActivity.this.binding.messageInput.setText("");
                MainActivity.this.hideKeyboard();
            }

            @Override
            public void onStateChanged(int i) {
                MainActivity.this.updateDeviceStatus(i);
            }

            @Override
            public void onMessage(String str) {
            }

            @Override
            public void onScanModeChanged(boolean z) {
                MainActivity.this.updateDiscoverButton(z);
            }
        };
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Once bound, the service gets this activity, the Discover and Bluetooth buttons
                // are synced to its state, and only then is the listener added.
                MainActivity.this.blueService = ((BlueService.LocalBinder) iBinder).getService();
                MainActivity.this.blueService.setActivity(MainActivity.this);
                MainActivity.this.updateDiscoverButton(MainActivity.this.blueService.isDiscoverable());
                MainActivity.this.binding.bluetoothButton.setText(MainActivity.this.blueService.isBluetoothEnabled() ? R.string.button_disable_bluetooth : R.string.button_enable_bluetooth);
                MainActivity.this.blueService.addListener(MainActivity.this.serviceListener);
                // false keeps the rate dialog from opening on bind; onStart and the grant button
                // pass true.
                MainActivity.this.updateAccessState(false);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Later handlers see null and skip service work until a new binding arrives.
                MainActivity.this.blueService = null;
            }
        };
        bindBlueService();
    }

    /**
     * Only a successful result for request 100 with a bound service connects to the returned
     * EXTRA_DEVICE_ADDRESS. Ten seconds later, if the last state is not 1 and the client state is
     * not 3, a connect failure is logged and tracked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null && resultCode == RESULT_OK && requestCode == 100 && this.blueService != null) {
            this.blueService.connect(intent.getStringExtra("EXTRA_DEVICE_ADDRESS"));
            EventTracker.getInstance().track(this, 2);
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // blueService is read again inside the delayed check since it may have been
                    // unbound meanwhile, and a finishing activity skips it.
                    if (MainActivity.this.blueService != null && MainActivity.this.blueService.getLastState() != 1 && !MainActivity.this.isFinishing() && MainActivity.this.blueService.getClientState() != 3) {
                        AnalyticsLogger.logEvent("s_watch_connect_fail");
                        EventTracker.getInstance().track(MainActivity.this, 3);
                    }
                }
            }, 10000);
        }
    }

    /**
     * Sets up layout, the ads SDK and billing, registers the Bluetooth receiver, starts the
     * service and binds it. On first run the views are locked and the tutorial opened, and an ad
     * is preloaded with the same 48-hour split used when showing.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_main, null, false);
        setContentView(this.binding.getRoot());
        MobileAds.initialize(this);
        RxBillingImpl billingSource = new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer<>()));
        this.billingHelper = new BillingHelper(this, billingSource);
        // The observer makes the billing connection follow this activity's lifecycle.
        getLifecycle().addObserver(new BillingConnectionManager<>(billingSource));
        this.billingHelper.startConnection();
        startBilling();
        registerBluetoothReceiver();
        startBlueService();
        initCallbacks();
        // Locked views stay locked until a hint-ending tap or a later onResume after the hint is
        // shown.
        if (isAdsAllowed()) {
            setViewsEnabled(false);
        }
        if (!App.getPrefs().isHintShown()) {
            openTutorial();
        }
        checkAdSchedule();
        if (!AdPolicy.isAdFree()) {
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.load(this);
            } else {
                AdManager.load(this, Boolean.FALSE, null);
            }
        }
        setupListeners();
    }

    /**
     * Undoes onCreate: unbinds the service, unregisters the receiver registered there and releases
     * billing.
     */
    @Override
    protected void onDestroy() {
        unbindBlueService();
        unregisterReceiver(this.bluetoothReceiver);
        this.billingHelper.release();
        super.onDestroy();
    }

    /**
     * Banners hide on pause; onResume's updateBannerVisibility picks a slot again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.binding.adBanner.setVisibility(8);
        this.binding.subscribeBanner.setVisibility(8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of request 1000 is read, which is ACCESS_FINE_LOCATION.
        // Nothing in this class resets permissionGranted.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.permissionGranted = true;
            if (this.pendingConnect) {
                this.pendingConnect = false;
                toggleConnection();
            }
        }
    }

    /**
     * Re-syncs after returning from settings, the tutorial or a purchase: unlocks views once the
     * hint is shown, rechecks access only when it was missing (allowing the dialog only after the
     * hint), resumes the hint after the tutorial and rerolls the banners.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isAdsAllowed()) {
            ViewUtils.hideHighlight(this.binding.contentFrame);
            setViewsEnabled(true);
        }
        if (!hasNotificationAccess()) {
            updateAccessState(!isAdsAllowed());
        }
        if (this.tutorialPending && isAdsAllowed()) {
            showHint();
        }
        updateBannerVisibility();
        // App.showPaywall is a one-shot flag; clearing it first means the paywall opens once per
        // request.
        if (App.showPaywall) {
            App.showPaywall = false;
            AdPolicy.openPurchaseScreen(this);
        }
    }

    /**
     * Rechecks access whenever the activity becomes visible, allowing the rate dialog;
     * updateAccessState does nothing until the service is bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        updateAccessState(true);
    }

    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onConnectionError(Throwable th) {
    }

    @Override
    public void onBillingClosed() {
    }

    /**
     * Acknowledges each reported purchase, then ORs each product SKU into the productPurchased
     * flag, so a stored true is kept. A null list skips acknowledgement and goes to isPurchased as
     * is.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> list) {
        if (list != null) {
            for (Purchase next : list) {
                BillingHelper billingHelper2 = this.billingHelper;
                if (billingHelper2 != null) {
                    billingHelper2.acknowledge(next.getPurchaseToken());
                }
            }
        }
        for (String next2 : AdPolicy.PRODUCT_SKUS) {
            App.getPrefs().setProductPurchased(App.getPrefs().isProductPurchased() || AdPolicy.isPurchased(next2, list));
            App.getPrefs().save();
        }
    }

    /**
     * Acknowledges restored purchases and maps them onto preference flags.
     */
    @Override
    public void onPurchasesRestored(List<Purchase> list) {
        for (Purchase next : list) {
            BillingHelper billingHelper2 = this.billingHelper;
            if (billingHelper2 != null) {
                billingHelper2.acknowledge(next.getPurchaseToken());
            }
        }
        // The two trial flags and trialActive are overwritten from this list. Example: a list
        // holding only the year-trial SKU sets yearTrial true and monthTrial false.
        App.getPrefs().setMonthTrial(AdPolicy.isPurchased("subscribe_month_trial", list));
        App.getPrefs().setYearTrial(AdPolicy.isPurchased("subscribe_year_trial_nofree", list));
        boolean trialActive = false;
        for (String next2 : AdPolicy.TRIAL_SKUS) {
            trialActive = trialActive || AdPolicy.isPurchased(next2, list);
        }
        App.getPrefs().setTrialActive(trialActive);
        // Subscribed, premium, pro and VIP are ORed with their stored values, so a restore can set
        // them but not clear them.
        for (String next3 : AdPolicy.SUBSCRIPTION_SKUS) {
            App.getPrefs().setSubscribed(App.getPrefs().isSubscribed() || AdPolicy.isPurchased(next3, list));
        }
        for (String next4 : AdPolicy.PREMIUM_SKUS) {
            App.getPrefs().setPremium(App.getPrefs().isPremium() || AdPolicy.isPurchased(next4, list));
        }
        for (String next5 : AdPolicy.PRO_SKUS) {
            App.getPrefs().setProPurchased(App.getPrefs().isProPurchased() || AdPolicy.isPurchased(next5, list));
        }
        for (String next6 : AdPolicy.VIP_SKUS) {
            App.getPrefs().setVipPurchased(App.getPrefs().isVipPurchased() || AdPolicy.isPurchased(next6, list));
        }
        App.getPrefs().save();
        // Being ad-free hides the upsell views and ad banner right away; the other banners wait
        // for the next updateBannerVisibility.
        if (this.binding.premiumButton != null && this.binding.premiumLayout != null && AdPolicy.isAdFree()) {
            this.binding.premiumButton.setVisibility(8);
            this.binding.premiumLayout.setVisibility(8);
            this.binding.adBanner.setVisibility(8);
        }
        // Stores whether ads apply in a separate preferences file whose name and key both include
        // the package name; apply() writes asynchronously.
        SharedPreferences.Editor edit = getSharedPreferences("tst" + getPackageName(), 0).edit();
        edit.putBoolean("ads" + getPackageName(), !AdPolicy.isAdFree());
        edit.apply();
    }
}
