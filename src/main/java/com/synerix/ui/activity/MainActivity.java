/*
 * Main screen of a Bluetooth app: it binds to BlueService, mirrors adapter and connection state
 * into buttons and status text, and sends messages built from the typed text through the service.
 * Billing is set up in onCreate, and purchase callbacks write entitlement flags into App
 * preferences that later gate banners, rating prompts and interstitial ads. Most controls depend
 * on hasAccess(), which refreshConnectionState recomputes from premium status and whether this app
 * is an enabled notification listener. A first-run tutorial flag drives the overlay: until
 * connecting or opening the QR scanner marks it shown, the listed controls stay disabled and
 * tooltips point at the button to tap next. Connecting passes through permission request 1000,
 * device picker result 100 and a 10-second check.
 */
package com.synerix.ui.activity;

import android.Manifest.permission;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.Purchase;
import com.synerix.App;
import com.synerix.ads.AdPolicy;
import com.synerix.ads.BannerAd;
import com.synerix.ads.InterstitialAds;
import com.synerix.analytics.AnalyticsEvent;
import com.synerix.analytics.AnalyticsTracker;
import com.synerix.billing.BillingHelper;
import com.synerix.billing.PurchaseConfig;
import com.synerix.common.AppLinks;
import com.synerix.common.PremiumChecker;
import com.synerix.database.entity.DeviceRecord;
import com.synerix.database.entity.ProfileRecord;
import com.synerix.databinding.MainBinding;
import com.synerix.service.BlueService;
import com.synerix.utils.IntentUtils;
import com.synerix.utils.MessageFactory;
import com.synerix.utils.TutorialOverlay;
import com.synerix.view.dialog.ConnectionDialog;
import com.synerix.view.dialog.ForegroundNotifier;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.zenvatix.bluetooth.sync.notifications.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity
        extends BaseBluetoothActivity implements BillingHelper.BillingListener
{
    /**
     * Created in onCreate and released in onDestroy; both purchase callbacks use it to acknowledge
     * each purchase token they receive.
     */
    private BillingHelper billingHelper;
    /**
     * Set when a connect had to switch Bluetooth on first; updateConnectionStatus clears it and
     * opens the device picker once the adapter reports STATE_ON.
     */
    private boolean connectPending;
    /**
     * Set only by a granted result of permission request 1000 and not reset afterwards in this
     * activity.
     */
    private boolean permissionGranted;
    /**
     * True while a connect waits on the permission request, so that a granted result resumes
     * connectDevice.
     */
    private boolean permissionRequested;
    /**
     * Set once the last message has been resent on the current connection; kept across screens.
     */
    private static boolean lastMessageResent;
    /**
     * Built lazily on the first setControlsEnabled call and reused afterwards; building it reads
     * binding, so it needs the layout inflated in onCreate.
     */
    private ArrayList<View> buttons;
    /**
     * Set when openTutorial starts the tutorial screen. It lets refreshConnectionState show its
     * dialog, and onResume show the tooltip, while the tutorial flag is still unset.
     */
    private boolean tutorialActive;
    /**
     * Dialog from the last refresh that offered one; refreshConnectionState cancels it if still
     * showing before it decides anything else.
     */
    private ConnectionDialog dialog;

    /**
     * Set only through setLocationAllowed, from refreshConnectionState's notification-listener
     * check; premium forces it true.
     */
    private boolean locationAllowed;
    /**
     * Package-visible so both layout listeners can reach the overlay container; null until
     * onCreate inflates the layout.
     */
    MainBinding binding;

    private void onConnectClick(View view)
    {
        connectDevice();
    }

    private void onToggleClick(View view)
    {
        toggleBluetooth();
    }

    private void onQrClick(View view)
    {
        openQrScanner();
    }

    private void onSendClick(View view)
    {
        sendMessage();
    }

    private void onWebsiteClick(View view)
    {
        openWebsite();
    }

    private void onStatusClick(View view)
    {
        onStatusRefresh();
    }

    private void onSettingsClick(View view)
    {
        openSettings();
    }

    private void onNotificationsClick(View view)
    {
        openNotificationSettings();
    }

    private void onDiscoverableClick(View view)
    {
        requestDiscoverable();
    }

    private void onPremiumClick(View view)
    {
        showPurchaseScreen();
    }

    /**
     * The purchase banner and the premium button both open the same purchase screen.
     */
    private void onSubscribeClick(View view)
    {
        showPurchaseScreen();
    }

    /**
     * Posted one second after Bluetooth goes off. It shows the tooltip only while the tutorial
     * flag is unset, and the tooltip picks its target from the state at that moment.
     */
    private void showTipLater()
    {

        if (needsPurchase())
        {
            showTutorialTooltip();
        }
    }

    /**
     * Same check as showTipLater, posted one second after the adapter starts turning on.
     */
    private void showTipLaterAgain()
    {
        if (needsPurchase())
        {
            showTutorialTooltip();
        }
    }

    /**
     * Sets both clickable and enabled on the listed views. The connect, Bluetooth, permission and
     * QR buttons are not in the list, so they stay usable while the first-run tutorial keeps the
     * rest disabled.
     */
    private void setControlsEnabled(boolean enabled)
    {
        if (buttons == null)
        {
            buttons = new ArrayList<>();
            buttons.add(binding.messageText);
            buttons.add(binding.adBanner);
            buttons.add(binding.premiumImage);
            buttons.add(binding.purchaseBanner);
            buttons.add(binding.settingsButton);
            buttons.add(binding.websiteButton);
            buttons.add(binding.adRemoveButton);
            buttons.add(binding.notificationsButton);
            buttons.add(binding.premiumButton);
            buttons.add(binding.sendButton);
            buttons.add(binding.subscribeButton);
            buttons.add(binding.discoverButton);
        }

        for (View view : buttons)
        {
            view.setClickable(enabled);
            view.setEnabled(enabled);
        }
    }

    /**
     * Request code 1000 is what onRequestPermissionsResult matches to resume a waiting connect.
     */
    private void requestLocationPermission()
    {
        ActivityCompat.requestPermissions(this,
                new String[]{permission.ACCESS_FINE_LOCATION},
                1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000)
        {
            // An empty result array, which the platform reports when the request is interrupted,
            // is treated like a denial, so nothing resumes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                permissionGranted = true;
                // Resume the connect request that was waiting for the permission
                if (permissionRequested)
                {
                    // Cleared before calling connectDevice so a single grant resumes one waiting
                    // connect; connectDevice sets it again if it has to ask once more.
                    permissionRequested = false;

                    connectDevice();
                }
            }
        }
    }

    /**
     * Resends the service's last stored message one second after the call, when there is one. Any
     * exception from sending is swallowed, so a failure does not propagate out of the handler
     * task.
     */
    private void reconnectLastDevice()
    {

        // A null or empty last message means nothing is scheduled.
        if (blueService.getLastMessage() != null && !blueService.getLastMessage().isEmpty())
        {
            App.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        blueService.sendMessage(blueService.getLastMessage());
                    } catch (Exception ex)
                    {
                    }
                }
            }, 1000);
        }
    }

    /**
     * Called from onResume. A completed purchase hides every promotion view; otherwise, when
     * banners may be shown, one of three outcomes is picked at random and an ad load may later
     * change what is visible.
     */
    private void updateBannerVisibility()
    {

        // A completed purchase hides the premium button, premium image and all three promotion
        // slots, then stops here.
        if (PurchaseConfig.hasPurchased())
        {
            binding.premiumButton.setVisibility(View.GONE);
            binding.premiumImage.setVisibility(View.GONE);
            binding.adBanner.setVisibility(View.GONE);
            binding.purchaseBanner.setVisibility(View.GONE);
            binding.appPromo.setVisibility(View.GONE);
            return;
        }

        // When banners may not be shown, the current visibility is left exactly as it is.
        if (!canShowBanners())
        {
            return;
        }

        // All three slots are reset first so that the random pick below turns at most one of them
        // back on.
        binding.adBanner.setVisibility(View.GONE);
        binding.purchaseBanner.setVisibility(View.GONE);
        binding.appPromo.setVisibility(View.GONE);

        if (PurchaseConfig.hasPurchased())
        {
            return;
        }

        // Show only one banner
        switch (new Random().nextInt(3))
        {
            // nextInt(3) yields 0, 1 or 2 with equal chance: 0 shows the purchase banner and 2 the
            // ad banner.
            case 0:
                binding.adBanner.setVisibility(View.GONE);
                binding.appPromo.setVisibility(View.GONE);
                binding.purchaseBanner.setVisibility(View.VISIBLE);
                break;

            case 1:
                // Case 1 depends on whether one particular other package is installed: if so the
                // ad banner shows, otherwise the app promo.
                if (IntentUtils.isInstalled("com.phonefinder.bluetooth.search.phoenix",
                        this.getPackageManager()))
                {
                    binding.adBanner.setVisibility(View.VISIBLE);
                    binding.purchaseBanner.setVisibility(View.GONE);
                    binding.appPromo.setVisibility(View.GONE);
                } else
                {
                    binding.adBanner.setVisibility(View.GONE);
                    binding.purchaseBanner.setVisibility(View.GONE);
                    binding.appPromo.setVisibility(View.VISIBLE);
                }

                break;

            case 2:
                binding.adBanner.setVisibility(View.VISIBLE);
                binding.purchaseBanner.setVisibility(View.GONE);
                binding.appPromo.setVisibility(View.GONE);
                break;
        }

        // Only a visible ad banner triggers a load. A failed load also makes the purchase banner
        // visible next to it; a successful load keeps the ad and hides the purchase banner.
        if (binding.adBanner.getVisibility() == View.VISIBLE)
        {
            new BannerAd(binding.adBanner,
                    new BannerAd.BannerListener()
                    {
                        @Override
                        public void onFailed()
                        {
                            binding.purchaseBanner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoaded()
                        {
                            binding.adBanner.setVisibility(View.VISIBLE);
                            binding.purchaseBanner.setVisibility(View.GONE);
                        }
                    }).load();
        }
    }

    /**
     * Recomputes access from premium status or this app being an enabled notification listener,
     * updates the status views, then either offers the connection dialog or requests location
     * permission. showPopup false, as used after the service binds, refreshes state without
     * opening the dialog.
     */
    private void refreshConnectionState(boolean showPopup)
    {
        // Nothing is shown until the service has bound; onServiceConnected calls this again once
        // it has.
        if (blueService == null)
        {
            return;
        }

        // Example: a non-premium user whose package is not among the enabled listeners gets false
        // here, loses access, and sees the dialog when showPopup is true and the tutorial check
        // below allows it.
        boolean showLocationDialog = isPremium() || NotificationManagerCompat.getEnabledListenerPackages(this)
                .contains(getPackageName());
        if (!showLocationDialog)
        {
            setLocationAllowed(false);
            updateConnectionStatus(blueService.getState());

            if (dialog != null && dialog.isShowing())
            {
                dialog.cancel();
            }

            // While the tutorial flag is unset and the tutorial screen was not opened in this
            // instance, no dialog is shown.
            if (needsPurchase() && !tutorialActive)
            {
                return;
            }

            if (showPopup)
            {
                // The dialog receives openStoreFromDialog as its callback, which starts the
                // IntentUtils settings intent when something can handle it.
                dialog = new ConnectionDialog(this, this::openStoreFromDialog, this);
                dialog.show();
            }
        } else
        {
            setLocationAllowed(true);

            if (dialog != null && dialog.isShowing())
            {
                dialog.cancel();
            }

            updateConnectionStatus(blueService.getState());
            // With access, location permission is requested every time this branch runs, whether
            // or not it is already granted.
            requestLocationPermission();

            if (needsPurchase())
            {
                showTutorialTooltip();
            }
        }
    }

    /**
     * While discovery runs, the button shows the discovering label and is disabled; afterwards it
     * is enabled only if hasAccess() is true.
     */
    private void updateDiscoverButton(boolean waitForDisc)
    {
        if (waitForDisc)
        {
            binding.discoverButton.setText(R.string.button_discovering);
            binding.discoverButton.setEnabled(false);
        } else
        {
            binding.discoverButton.setText(R.string.button_discover);
            binding.discoverButton.setEnabled(hasAccess());
        }
    }

    /**
     * Starts the intent only when some activity resolves it, so a device without a handler does
     * nothing instead of throwing.
     */
    private void openStoreIntent()
    {
        Intent intent = IntentUtils.getSettingsIntent();
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(intent);
        }
    }

    private void openDevicePicker()
    {
        // Request code 100 is matched in onActivityResult, which reads the chosen device address
        // and connects to it.
        startActivityForResult(new Intent(MainActivity.this, FindDeviceActivity.class), 100);
    }

    private void openStoreFromDialog()
    {
        openStoreIntent();
    }

    /**
     * Points the overlay at the control needed next: the permission button without access, connect
     * together with QR when Bluetooth is on, otherwise the Bluetooth button. It does nothing once
     * the tutorial flag is set.
     */
    private void showTutorialTooltip()
    {
        if (App.getPrefs().isTutorialShown())
        {
            return;
        }

        // Find out view for tooltip
        Button button = null;
        View secondView = null;

        if (!hasAccess())
        {
            button = binding.permissionButton;
        } else if (blueService != null && blueService.isBluetoothEnabled())
        {
            button = binding.connectButton;
            secondView = binding.qrButton;
        } else
        {
            button = binding.bluetoothButton;
        }

        // A zero width or height means the button is not measured yet; ButtonLayoutListener then
        // shows the overlay after layout, also waiting for the QR button when there is one.
        if (button.getHeight() == 0 || button.getWidth() == 0)
        {
            // Not laid out yet, wait for the layout pass
            button.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ButtonLayoutListener(this, button, secondView));
        } else
        {
            if (secondView == null)
            {
                TutorialOverlay.show(MainActivity.this, binding.container, button);
            } else
            {
                // With a second view, the overlay over both views is shown after 500 ms; a single
                // button is shown at once.
                final Button flButton = button;
                final View flSecondView = secondView;
                App.getHandler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TutorialOverlay.show(MainActivity.this, binding.container, flButton,
                                flSecondView);
                    }
                }, 500);
            }
        }
    }

    /**
     * Called once from onCreate, after billingHelper.init(), to query subscriptions and then
     * purchases.
     */
    private void initBilling()
    {
        billingHelper.querySubscriptions();
        billingHelper.queryPurchases();
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap; createBitmap throws
     * for a width or height of zero or less, which drawables without an intrinsic size report.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas, otherwise the drawable would draw with whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Clears focus, then asks the input method manager to hide the keyboard for the message
     * field's window; called after a message is sent.
     */
    private void hideKeyboard()
    {
        if (binding.messageText == null)
        {
            return;
        }

        binding.messageText.clearFocus();
        InputMethodManager iMM =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (iMM == null)
        {
            return;
        }

        iMM.hideSoftInputFromWindow(binding.messageText.getWindowToken(), 0);
    }

    /**
     * The permission button maps to onStatusClick, which re-runs refreshConnectionState with the
     * popup allowed.
     */
    private void bindClickListeners()
    {
        binding.connectButton.setOnClickListener((view) -> onConnectClick(view));
        binding.bluetoothButton.setOnClickListener((view) -> onToggleClick(view));
        binding.sendButton.setOnClickListener((view) -> onSendClick(view));
        binding.websiteButton.setOnClickListener((view) -> onWebsiteClick(view));
        binding.permissionButton.setOnClickListener((view) -> onStatusClick(view));
        binding.settingsButton.setOnClickListener((view) -> onSettingsClick(view));
        binding.notificationsButton.setOnClickListener((view) -> onNotificationsClick(view));
        binding.discoverButton.setOnClickListener((view) -> onDiscoverableClick(view));
        binding.premiumButton.setOnClickListener((view) -> onPremiumClick(view));
        binding.purchaseBanner.setOnClickListener((view) -> onSubscribeClick(view));
        binding.qrButton.setOnClickListener((view) -> onQrClick(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and then set as the content view; every other method reads views
        // through binding, so this must run before them.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_main, null, false);
        setContentView(binding.getRoot());

        MobileAds.initialize(this);

        final RxBillingImpl billingClient =
                new RxBillingImpl(
                        new BillingClientFactory(getApplicationContext(),
                                new RepeatConnectionTransformer<>()));

        billingHelper = new BillingHelper(this, billingClient);

        // BillingConnectionManager observes this activity's lifecycle, so the billing connection
        // follows it.
        getLifecycle().addObserver(new BillingConnectionManager<>(billingClient));

        billingHelper.init();
        initBilling();

        initBase();
        // The receiver registered here is unregistered in onDestroy.
        registerStateReceiver();

        // Creates the listener and service connection and requests the bind; blueService stays
        // null until onServiceConnected runs.
        initServiceCallbacks();

        // First run: the listed controls stay disabled until the tutorial flag is set and onResume
        // or a delayed task enables them.
        if (needsPurchase())
        {
            setControlsEnabled(false);
        }

        if (!App.getPrefs().isTutorialShown())
        {
            openTutorial();
        }

        showRatingPrompt();
        // Without a purchase, interstitials are loaded only once hasElapsed(48) is true; before
        // that the other branch is used instead.
        if (!PurchaseConfig.hasPurchased())
        {
            if (App.getPrefs().hasElapsed(48))
            {
                InterstitialAds.load(this);
            } else
            {
                e.d.a.c.a.b(this, Boolean.FALSE, null);
            }
        }
        bindClickListeners();
    }

    private void showRatingPrompt()
    {
        if (PurchaseConfig.hasPurchased())
        {
            return;
        }

        // Ask for a rating after 24 hours, 48 hours and one week
        if ((App.getPrefs().getRateCount() == 0) && App.getPrefs().hasElapsed(24)
                || (App.getPrefs().getRateCount() == 1) && App.getPrefs().hasElapsed(48)
                || (App.getPrefs().getRateCount() == 2) && App.getPrefs().hasElapsed(168))
        {
            PurchaseConfig.showRating(this);

            // Incrementing moves to the next threshold, and after the third prompt the count is 3,
            // so no condition matches again. Example: count 1 with 50 hours elapsed shows the
            // prompt and stores 2.
            App.getPrefs().setRateCount(App.getPrefs().getRateCount() + 1);
            App.getPrefs().save();
        }
    }

    /**
     * Premium users skip the tutorial screen, so tutorialActive stays false for them.
     */
    private void openTutorial()
    {
        if (PremiumChecker.isPremium())
        {
            return;
        }

        tutorialActive = true;
        startActivity(new Intent(MainActivity.this, TutorialActivity.class));
    }

    /**
     * True for premium users, or when the last refreshConnectionState found this app enabled as a
     * notification listener.
     */
    public boolean hasAccess()
    {
        return isPremium() || locationAllowed;
    }

    private boolean isPremium()
    {
        return PremiumChecker.isPremium();
    }

    /**
     * True until the tutorial is marked shown, which connectDevice and openQrScanner do on first
     * use.
     */
    private boolean needsPurchase()
    {
        return !App.getPrefs().isTutorialShown();
    }

    /**
     * Billing errors, connection events and failures are ignored here, so stored entitlements stay
     * as they were.
     */
    @Override
    public void onBillingError(Throwable throwable)
    {
    }

    @Override
    public void onBillingConnected()
    {
    }

    @Override
    public void onBillingFailure(Throwable throwable)
    {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases)
    {
        // Every reported purchase is acknowledged, whatever its product.
        for (Purchase p : purchases)
        {
            if (billingHelper != null)
            {
                billingHelper.acknowledge(p.getPurchaseToken());
            }
        }

        // Month and year flags are overwritten from this list, so a list without those products
        // clears them.
        App.getPrefs().setMonthSubscribed(PurchaseConfig.contains("subscribe_month_trial", purchases));
        App.getPrefs().setYearSubscribed(PurchaseConfig.contains("subscribe_year_trial_nofree", purchases));

        for (String sku : PurchaseConfig.SUBSCRIPTION_SKUS)
        {
            App.getPrefs().setSubscribed(PurchaseConfig.contains(sku, purchases));
        }

        // These flags are OR-ed with their stored value: once true they stay true even if a later
        // list lacks the product.
        for (String sku : PurchaseConfig.FULL_VERSION_SKUS)
        {
            App.getPrefs().setFullVersion(App.getPrefs().isFullVersion() || PurchaseConfig.contains(sku, purchases));
        }

        for (String sku : PurchaseConfig.PACK_SKUS)
        {
            App.getPrefs().setPackPurchased(App.getPrefs().isPackPurchased() || PurchaseConfig.contains(sku, purchases));
        }

        for (String sku : PurchaseConfig.ADDON_SKUS)
        {
            App.getPrefs().setAddonPurchased(App.getPrefs().isAddonPurchased() || PurchaseConfig.contains(sku, purchases));
        }

        for (String sku : PurchaseConfig.UNLOCK_SKUS)
        {
            App.getPrefs().setUnlockPurchased(App.getPrefs().isUnlockPurchased() || PurchaseConfig.contains(sku, purchases));
        }

        App.getPrefs().save();

        // Views are only hidden on a completed purchase; nothing is shown again here when no
        // purchase is found.
        if (binding.premiumButton != null && binding.premiumImage != null)
        {
            if (PurchaseConfig.hasPurchased())
            {
                binding.premiumButton.setVisibility(View.GONE);
                binding.premiumImage.setVisibility(View.GONE);
                binding.adBanner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPurchasesRestored(List<Purchase> purchases)
    {
        // A null list skips acknowledgement.
        if (purchases != null)
        {
            for (Purchase p : purchases)
            {
                if (billingHelper != null)
                {
                    billingHelper.acknowledge(p.getPurchaseToken());
                }
            }
        }

        // The ads-removed flag is OR-ed like the other purchase flags and saved after each SKU.
        for (String sku : PurchaseConfig.AD_REMOVAL_SKUS)
        {
            App.getPrefs().setAdsRemoved(App.getPrefs().isAdsRemoved() || PurchaseConfig.contains(sku, purchases));
            App.getPrefs().save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful device-picker result (code 100) carrying data connects, and only while
        // the service is bound.
        if (data != null && resultCode == RESULT_OK && requestCode == 100 && blueService != null)
        {
            String address = data.getStringExtra("EXTRA_DEVICE_ADDRESS");
            blueService.connect(address);
            ForegroundNotifier.getInstance().show(this, 2);
            // Report a failed connection if nothing happened after 10 seconds
            Runnable checkConnection = new Runnable()
            {
                @Override
                public void run()
                {
                    BlueService service = blueService;
                    if (service != null && service.getLinkState() != 1 && !isFinishing()
                            && blueService.getConnectionState() != 3)
                    {
                        ForegroundNotifier.getInstance().show(MainActivity.this, 3);
                    }
                }
            };
            // Posted for 10000 ms and not removed when the activity goes away; the task itself
            // checks isFinishing before showing the failure notice.
            App.getHandler().postDelayed(checkConnection, 10000);
        }
    }

    /**
     * Undoes onCreate's setup: unbinds the service, unregisters the state receiver and releases
     * billing before the superclass call.
     */
    @Override
    protected void onDestroy()
    {
        unbindBlueService();
        unregisterReceiver(stateReceiver);

        billingHelper.release();
        super.onDestroy();
    }

    /**
     * Banners are hidden on pause; onResume calls updateBannerVisibility, which picks again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        binding.adBanner.setVisibility(View.GONE);
        binding.purchaseBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Once the tutorial flag is set, the overlay is removed and controls are enabled on every
        // resume.
        if (!needsPurchase())
        {
            TutorialOverlay.hide(binding.container);
            setControlsEnabled(true);
        }

        // Without access, the connection dialog may pop up only after the tutorial is done; during
        // it the state is refreshed without a popup.
        if (!hasAccess())
        {
            if (needsPurchase())
            {
                refreshConnectionState(false);
            } else
            {
                refreshConnectionState(true);
            }
        }

        // Returning from the tutorial screen with the flag still unset points the tooltip at the
        // next control.
        if (tutorialActive && needsPurchase())
        {
            showTutorialTooltip();
        }

        updateBannerVisibility();
    }

    /**
     * Refreshes with the popup allowed each time the activity becomes visible; it does nothing
     * until the service has bound.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        refreshConnectionState(true);
    }

    protected void onStatusRefresh()
    {
        refreshConnectionState(true);
    }

    /**
     * Any failure to start the browser, such as no handler for the link, is swallowed.
     */
    protected void openWebsite()
    {
        try
        {
            final Intent launchIntent =
                    new Intent(android.content.Intent.ACTION_VIEW);
            launchIntent.setData(
                    Uri.parse("http://smartwatch-site.example/"));
            startActivity(launchIntent);
        } catch (Throwable e)
        {
        }
    }

    /**
     * The interstitial follows the screen start and only when AdPolicy allows it; hasElapsed(48)
     * decides between InterstitialAds and the other call.
     */
    protected void openSettings()
    {
        startActivity(new Intent(MainActivity.this, SettingsActivityNew.class));

        if (AdPolicy.canShow())
        {
            if (App.getPrefs().hasElapsed(48))
            {
                InterstitialAds.show(this);
            } else
            {
                e.d.a.c.a.d(this, false, null);
            }
        }
    }

    protected void openNotificationSettings()
    {
        // Same ad rule as openSettings, after starting the notification settings screen.
        startActivity(new Intent(MainActivity.this, NotificationSettingsActivity.class));

        if (AdPolicy.canShow())
        {
            if (App.getPrefs().hasElapsed(48))
            {
                InterstitialAds.show(this);
            } else
            {
                e.d.a.c.a.d(this, false, null);
            }
        }
    }

    /**
     * Logs the event, then asks the system to make the device discoverable with its default
     * duration, followed by the same ad rule as the settings screens.
     */
    protected void requestDiscoverable()
    {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);

        AnalyticsTracker.log(AnalyticsEvent.MAKE_DISCOVERABLE);
        startActivity(discoverableIntent);

        if (AdPolicy.canShow())
        {
            if (App.getPrefs().hasElapsed(48))
            {
                InterstitialAds.show(this);
            } else
            {
                e.d.a.c.a.d(this, false, null);
            }
        }
    }

    protected void showPurchaseScreen()
    {
        PurchaseConfig.openPurchase(this);
    }

    protected void openQrScanner()
    {
        // Opening the scanner counts as finishing the tutorial: the flag is saved at once, and
        // overlay removal with re-enabled controls follows 2000 ms later.
        if (needsPurchase())
        {
            App.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TutorialOverlay.hide(binding.container);
                    setControlsEnabled(true);
                }
            }, 2000);
            App.getPrefs().setTutorialShown(true);
            App.getPrefs().save();
        }

        refreshConnectionState(true);

        // With Bluetooth off only a snackbar is shown; a null service skips this check and goes on
        // to the scanner.
        if (blueService != null && !(blueService.isBluetoothEnabled()))
        {
            Snackbar.make(
                            binding.container, getString(R.string.please_enable_bt), Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        // Open an installed scanner app, otherwise its store page
        Intent intent;
        String link;
        // The primary scanner is tried first. For an installed scanner the custom scan action is
        // used, falling back to its store page when no activity answers that action.
        if (IntentUtils.isInstalled(AppLinks.PRIMARY_SCANNER, getPackageManager()))
        {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.qr.scanner.reader.custom.scan");
            intent.putExtra("OPENED_APP", getPackageName());

            if (intent.resolveActivity(getPackageManager()) == null)
            {
                link = "https://play.google.com/store/apps/details?id=" + AppLinks.PRIMARY_SCANNER;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
            }
        } else if (IntentUtils.isInstalled(AppLinks.SECONDARY_SCANNER, getPackageManager()))
        {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.qr.scanner.reader.custom.scan");
            intent.putExtra("OPENED_APP", getPackageName());

            if (intent.resolveActivity(getPackageManager()) == null)
            {
                link = "https://play.google.com/store/apps/details?id=" + AppLinks.SECONDARY_SCANNER;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
            }
        } else
        {
            // With neither scanner installed, the store page of the secondary scanner is opened.
            link = "https://play.google.com/store/apps/details?id=" + AppLinks.SECONDARY_SCANNER;
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        }

        startActivity(intent);
    }

    /**
     * serviceListener and serviceConnection are not declared here, so they come from
     * BaseBluetoothActivity; both are assigned before bindBlueService is called at the end.
     */
    protected void initServiceCallbacks()
    {
        serviceListener = new BlueService.StateListener()
        {
            // Incoming messages are ignored on this screen.
            @Override
            public void onMessage(String message)
            {
            }

            @Override
            public void onMessageSent()
            {
                // A confirmed send clears the input field and hides the keyboard.
                binding.messageText.setText("");
                hideKeyboard();
            }

            @Override
            public void onStateChanged(int state)
            {
                updateConnectionStatus(state);
            }

            @Override
            public void onDiscoveringChanged(boolean waitForDisc)
            {
                updateDiscoverButton(waitForDisc);
            }
        };

        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // From here blueService is set until onServiceDisconnected. The activity is
                // registered with the service and the listener is added before the first state
                // refresh.
                blueService = ((BlueService.LocalBinder) service).getService();
                blueService.setActivity(MainActivity.this);

                updateDiscoverButton(blueService.isDiscovering());

                // The Bluetooth button label starts from the adapter state at bind time;
                // updateConnectionStatus keeps it current afterwards.
                binding.bluetoothButton.setText(
                        (blueService.isBluetoothEnabled()) ? R.string.button_disable_bluetooth : R.string.button_enable_bluetooth);
                blueService.addListener(serviceListener);

                refreshConnectionState(false);
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                blueService = null;
            }
        };

        bindBlueService();
    }

    /**
     * Without access only a toast is shown. While the tutorial flag is unset, Bluetooth can be
     * switched on but a request to switch it off is ignored.
     */
    protected void toggleBluetooth()
    {
        if (!hasAccess())
        {
            Toast.makeText(this, getString(R.string.enable_permission), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean enabled = blueService.isBluetoothEnabled();
        String event;
        if (enabled)
        {
            if (needsPurchase())
            {
                return;
            }
            event = AnalyticsEvent.DISABLE_BLUETOOTH;
        } else
        {
            event = AnalyticsEvent.ENABLE_BLUETOOTH;
        }
        AnalyticsTracker.log(event);
        // Example: adapter on and tutorial done logs DISABLE_BLUETOOTH and requests
        // setBluetoothEnabled(false).
        blueService.setBluetoothEnabled(!enabled);
    }

    /**
     * Works as a toggle: a connected (3) or connecting (2) service is disconnected; otherwise
     * permission and Bluetooth are handled before the device picker opens.
     */
    protected void connectDevice()
    {
        // Asked through request 1000, whose result resumes this connect.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)
        {
            permissionRequested = true;
            requestLocationPermission();
            return;
        }

        if (blueService.getConnectionState() == 3 || blueService.getConnectionState() == 2)
        {
            blueService.disconnect();
            App.getPrefs().setLastDevice(""); // Disconnesso su richiesta dell'utente, non riconnettere
            App.getPrefs().save();

            AnalyticsTracker.log(AnalyticsEvent.DISCONNECT_DEVICE);
        } else
        {
            AnalyticsTracker.log(AnalyticsEvent.CONNECT_DEVICE);

            // permissionGranted is only set by the permission result, so the first connect in this
            // activity asks once more even after the system check above passed, and the grant then
            // resumes this method.
            if (!permissionGranted)
            {
                permissionRequested = true;
                requestLocationPermission();
                return;
            }

            if (!(blueService.isBluetoothEnabled()))
            {
                // Bluetooth is switched on first; the pending flag makes updateConnectionStatus
                // open the picker when STATE_ON arrives.
                connectPending = true;
                blueService.setBluetoothEnabled(true);
            } else
            {
                openDevicePicker();

                // The picker starts before the interstitial, which here uses
                // AdPolicy.canShowOnConnect instead of canShow.
                if (AdPolicy.canShowOnConnect())
                {
                    if (App.getPrefs().hasElapsed(48))
                    {
                        InterstitialAds.show(this);
                    } else
                    {
                        e.d.a.c.a.d(this, false, null);
                    }
                }
                // The first path that reaches the picker marks the tutorial shown, and the overlay
                // is removed with controls re-enabled 2000 ms later.
                if (needsPurchase())
                {
                    App.getHandler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TutorialOverlay.hide(binding.container);
                            setControlsEnabled(true);
                        }
                    }, 2000);
                    App.getPrefs().setTutorialShown(true);
                    App.getPrefs().save();
                }
            }
        }
    }

    /**
     * Takes adapter states (10 to 13) and profile states (0 to 3) in one int; these ranges do not
     * overlap, so one branch chain can test both, combined with the service's own connection
     * state.
     */
    protected void updateConnectionStatus(int state)
    {
        // Name and icon are reset first; only the connected-with-name branch sets them again.
        binding.deviceNameText.setText("");
        binding.statusIcon.setImageResource(2131165488);

        // Without a bound service only that reset happens.
        if (blueService == null)
        {
            return;
        }

        // Completes a connect that had to switch Bluetooth on first, and does so once because the
        // flag is cleared.
        if (state == BluetoothAdapter.STATE_ON && connectPending)
        {
            connectPending = false;
            openDevicePicker();
        }

        String strConnStatus = getString(R.string.device_status_error);
        // Service connection state: 2 connecting, 3 connected
        int connectionState = blueService.getConnectionState();
        boolean connected = connectionState == 3;
        boolean connecting = false;
        boolean disconnecting = false;

        // Branch order matters: adapter off wins over any service state, and service connecting
        // (2) is checked before connected (3).
        if (state == BluetoothAdapter.STATE_OFF ||
                state == BluetoothAdapter.STATE_TURNING_OFF)
        {
            // Bluetooth going off also disconnects the service and, one second later, may show the
            // tooltip.
            blueService.disconnect();
            strConnStatus = getString(R.string.device_status_off_connect);
            binding.bluetoothButton.setText(R.string.button_enable_bluetooth);
            App.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showTipLater();
                }
            }, 1000);
        } else if (state == BluetoothProfile.STATE_CONNECTING ||
                connectionState == 2)
        {
            strConnStatus = getString(R.string.device_status_connecting);
            connecting = true;
        } else if (state == BluetoothProfile.STATE_CONNECTED ||
                connectionState == 3)
        {
            connected = true;
            // The profile reports connected while the service reports state 1: shown as waiting,
            // with send, input and connect blocked through the disconnecting flag.
            if (state == BluetoothProfile.STATE_CONNECTED &&
                    connectionState == 1)
            {
                strConnStatus = getString(R.string.device_status_waiting);
                disconnecting = true;
            } else
            {
                if (TextUtils.isEmpty(blueService.getDeviceName()))
                {
                    strConnStatus = getString(R.string.device_status_connected);
                } else
                {
                    strConnStatus =
                            getString(R.string.device_status_connected_with_name, blueService.getDeviceName());
                    binding.deviceNameText.setText(blueService.getDeviceName());
                    binding.statusIcon.setImageResource(2131165487);

                    // The last message is resent once per connection, on the first connected
                    // update that carries a device name.
                    if (!lastMessageResent)
                    {
                        reconnectLastDevice();
                    }
                    lastMessageResent = true;
                }
            }
        } else if (state == BluetoothAdapter.STATE_TURNING_ON)
        {
            strConnStatus = getString(R.string.device_status_on_connect);
            binding.bluetoothButton.setText(R.string.button_disable_bluetooth);
            App.getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showTipLaterAgain();
                }
            }, 1000);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED)
        {
            strConnStatus = getString(R.string.device_status_on_connect);
        } else if (state == BluetoothProfile.STATE_DISCONNECTING)
        {
            strConnStatus = getString(R.string.device_status_disconnecting);
        } else if (state == BluetoothAdapter.STATE_ON)
        {
            strConnStatus = getString(R.string.device_status_on_connect);
            binding.bluetoothButton.setText(R.string.button_disable_bluetooth);
        }

        if (!connected)
        {
            // Any update without a connection re-arms the one-time resend for the next connection.
            lastMessageResent = false;
        }

        // The label reads disconnect only when Bluetooth is on and a connection exists; otherwise
        // it reads connect.
        binding.connectButton.setText((blueService.isBluetoothEnabled()) ?
                (connected ?
                        R.string.button_disconnect : R.string.button_connect) :
                R.string.button_connect);

        // Without access, messaging and connecting are disabled whatever the connection state, and
        // the permission button takes the discover button's place.
        if (!hasAccess())
        {
            binding.statusText.setText(getString(R.string.device_status,
                    getString(R.string.device_status_notifications_not_granted)));
            binding.sendButton.setEnabled(false);
            binding.sendButton.setImageResource(2131165475);
            binding.messageText.setEnabled(false);

            binding.connectButton.setEnabled(false);
            binding.discoverButton.setEnabled(false);

            binding.permissionButton.setVisibility(View.VISIBLE);
            binding.discoverButton.setVisibility(View.GONE);
        } else
        {
            // Permessi presenti
            binding.discoverButton.setEnabled(!blueService.isDiscovering());

            binding.bluetoothButton.setEnabled(true);
            binding.permissionButton.setVisibility(View.GONE);
            binding.discoverButton.setVisibility(View.VISIBLE);

            binding.statusText.setText(getString(R.string.device_status, strConnStatus));
            // Example: STATE_CONNECTED with service state 3 gives connected true and disconnecting
            // false, enabling send and input; with service state 1 both stay disabled.
            binding.sendButton.setEnabled(connected && !disconnecting);
            binding.sendButton.setImageResource(
                    (connected && !disconnecting) ? 2131165474 : 2131165475);
            binding.messageText.setEnabled(connected && !disconnecting);
            binding.connectButton.setEnabled(!connecting && !disconnecting);
        }
    }

    protected void sendMessage()
    {
        // An empty field only shows a toast; a null service then skips sending without any notice.
        if (binding.messageText == null || TextUtils.isEmpty(binding.messageText.getText()))
        {
            Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
            return;
        }

        if (blueService != null)
        {
            List<DeviceRecord> devices = App.getDatabase().deviceDao().findByPackage(
                    getPackageName());
            List<ProfileRecord> profiles = App.getDatabase().profileDao().findByPackage(getPackageName());

            // If we've found any database entries, use the value
            // of the first one we've got. If not, fall back to default values
            int deviceId = devices.size() > 0 ? devices.get(0).getId() :
                    App.getPrefs().getDefaultDeviceId();
            // The first database row for this package wins; with no rows, the default IDs stored
            // in preferences are used.
            int profileId = profiles.size() > 0 ? profiles.get(0).getId() :
                    App.getPrefs().getDefaultProfileId();

            // Create message
            Bitmap icon = drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG ignores the quality value of 70, and Base64.DEFAULT inserts line breaks into the
            // encoded icon text.
            icon.compress(Bitmap.CompressFormat.PNG, 70, baos);
            byte[] b = baos.toByteArray();

            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);

            Log.d("d", "d");
            // The fourth and fifth fields are empty strings, the title comes from a string
            // resource and the body from the input field.
            String msg = MessageFactory.buildMessage(
                    getString(R.string.app_name),
                    getString(R.string.messages_title_1),
                    binding.messageText.getText().toString(),
                    "",
                    "",
                    getPackageName(),
                    deviceId,
                    encodedImage,
                    profileId);

            blueService.sendMessage(msg);

            // The interstitial follows sending, under the same AdPolicy and hasElapsed(48) checks
            // as the settings screens.
            if (AdPolicy.canShow())
            {
                if (App.getPrefs().hasElapsed(48))
                {
                    InterstitialAds.show(this);
                } else
                {
                    e.d.a.c.a.d(this, false, null);
                }
            }
        }
    }

    /**
     * Premium overrides the argument, so the stored flag is true whatever is passed.
     */
    public void setLocationAllowed(boolean locationAllowed)
    {
        this.locationAllowed = isPremium() ? true : locationAllowed;
    }

}
