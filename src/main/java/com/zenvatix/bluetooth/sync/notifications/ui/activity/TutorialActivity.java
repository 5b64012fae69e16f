/*
 * Runs a five-page onboarding pager and, alongside it, a billing flow that loads one subscription
 * product and sells it from a bottom sheet. Page callbacks move the pager forward until the last
 * page, which marks the tutorial completed in prefs and finishes; skipping records the skip and,
 * unless ad-free, sets App.showPaywall before completing. BillingPresenter reports back through
 * the BillingView methods: loaded details fill the price and terms text, successful purchases are
 * acknowledged and mark the user premium, and most billing errors close the screen.
 * App.tutorialScreen tracks the shown page (1 to 5) and becomes 6 once the tutorial is left
 * through finishTutorial.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.client.PurchasesUpdate;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ad.AdConfig;

import io.github.armcha.autolink.AutoLinkItem;
import io.github.armcha.autolink.AutoLinkTextView;
import io.github.armcha.autolink.MODE_URL;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsLogger;

import billing.AdPolicy;
import billing.BillingPresenter;

import databinding.ActivityTutorialBinding;

import offers.TutorialOffer;

import kotlin.Unit;

import tutorial.TutorialPageFragment;

public class TutorialActivity extends AppCompatActivity implements BillingPresenter.BillingView {
    private ActivityTutorialBinding binding;

    /**
     * Null until onSkuDetailsLoaded runs; while it is null, startPurchase closes the screen
     * instead of launching a purchase.
     */
    private SkuDetails selectedSku;
    private boolean skuLoaded = false;
    /**
     * Supplies the product id to request and compare against, and is told when a purchase starts
     * and when it succeeds.
     */
    private TutorialOffer skuHelper;
    private BillingPresenter presenter;
    private TutorialPagerAdapter pagerAdapter;
    /**
     * Assigned in onCreate; finishTutorial, startPurchase and onPurchasesUpdated all hide it, so
     * they rely on onCreate having run.
     */
    private BottomSheetBehavior<ConstraintLayout> bottomSheet;

    /**
     * Registered as a field so the registration happens before the activity is started, as the
     * Activity Result API requires; the result goes to the static onPermissionResult, which needs
     * no instance.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), TutorialActivity::onPermissionResult);

    /**
     * Tutorial pages report their buttons here; onNextClicked receives the index of the page the
     * button was on.
     */
    public interface TutorialPageListener {
        void onNextClicked(int page);
        void onSkipClicked();
    }

    /**
     * Builds each page on demand through TutorialPageFragment.newInstance, passing its position
     * and the listener the pages share.
     */
    class TutorialPagerAdapter extends FragmentPagerAdapter {
        private final TutorialPageListener listener;

        public TutorialPagerAdapter(FragmentManager fm, TutorialPageListener listener) {
            super(fm);
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // Five pages, indexes 0 to 4; onNextClicked and onPageSelected both treat 4 as the
            // last page.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialPageFragment.newInstance(position, listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.activity_tutorial, null, false);
        setContentView(binding.getRoot());

        // Must exist before requestSkuDetails below, which reads its product id.
        skuHelper = new TutorialOffer(1, App.offerConfig);

       // setStatusBarColor exists only from Lollipop, and it takes effect only when the window
       // draws the system bar backgrounds, hence the flag first.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryGrey));
        }

        setupPager();
        // The overlay starts hidden to match the bottom sheet, which is hidden further down.
        binding.overlay.setVisibility(View.GONE);

        RxBillingImpl rxBilling = new RxBillingImpl(new BillingClientFactory(getApplicationContext(),
                new RepeatConnectionTransformer<>()));
        // The lifecycle observer ties the billing connection to this activity's lifecycle, and the
        // presenter sends its results back to this BillingView.
        getLifecycle().addObserver(new BillingConnectionManager<>(rxBilling));
        presenter = new BillingPresenter(this, rxBilling);
        presenter.connect();

        // Needs both presenter and skuHelper, so it has to follow their creation.
        requestSkuDetails();

        bottomSheet = BottomSheetBehavior.from(binding.bottomSheetLayout);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The dimming overlay shows only while the sheet is collapsed and goes away when
                // it is hidden; other states leave it as it is.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    binding.overlay.setVisibility(View.VISIBLE);
                } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    binding.overlay.setVisibility(View.GONE);
                }
            }
        });
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The close button and a tap on the overlay both leave the tutorial without marking it
        // completed.
        binding.closeButton.setOnClickListener(v -> {
            finishTutorial();
        });

        binding.overlay.setOnClickListener(v -> {
            finishTutorial();
        });

        binding.buyButton.setOnClickListener(v -> {
            startPurchase();
        });
    }

    /**
     * Turns every URL in link into an underlined link in the text's own color, shown under the
     * title from linkTitle; a tap opens the raw URL.
     */
    private void setupLinkText(AutoLinkTextView textView, String link) {
        textView.addAutoLinkMode(MODE_URL.INSTANCE);
        textView.attachUrlProcessor((url) -> {
            return linkTitle(url);
        });
        textView.addSpan(MODE_URL.INSTANCE,
                new StyleSpan(Typeface.NORMAL),
                new UnderlineSpan());
        textView.setUrlModeColor(textView.getCurrentTextColor());
        textView.setText(link);
        textView.onAutoLinkClick(item -> {
            return openLink(item);
        });
    }

    private void requestSkuDetails() {
        List<String> list = new ArrayList<>();
        list.add(skuHelper.getSku());
        presenter.loadSkuDetails(list);
    }

    /**
     * Known legal URLs get their titles, and any other URL is shown as "Cancel"; for example, the
     * Google Play support URL passed in onSkuDetailsLoaded appears as "Cancel".
     */
    private static String linkTitle(String url) {
        if (url.equalsIgnoreCase("https://legal.example/terms.php")){
            return "Terms and Conditions";
        } else if (url.equalsIgnoreCase("https://legal.example/privacy.php")) {
            return "Privacy Policy";
        } else {
            return "Cancel";
        }
    }

    private Unit openLink(AutoLinkItem linkClicked) {
        // getOriginalText gives the URL itself rather than the title that linkTitle put on screen.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkClicked.getOriginalText()));
        startActivity(browserIntent);
        return null;
    }

    private static void onPermissionResult(Boolean isGranted) {
        // A grant is only logged; a denial is recorded in prefs.
        if (isGranted) AnalyticsLogger.logEvent("s_watch_tutorial_permissions_allow_click");
        else App.getPrefs().onNotificationPermissionDenied();

    }

    /**
     * The completed flag is saved before finishTutorial closes the screen.
     */
    private void completeOnboarding() {
        App.getPrefs().setTutorialCompleted(true);
        App.getPrefs().save();
        finishTutorial();
    }

    private void setupPager() {
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), new TutorialPageListener() {
            @Override
            public void onNextClicked(int nextPage) {

                // On the last page (index 4) the tutorial completes; otherwise the pager moves one
                // page on, e.g. from 2 to 3.
                if (nextPage == 4){
                    completeOnboarding();
                } else {
                    binding.viewPager.setCurrentItem(nextPage + 1);
                }
            }

            @Override
            public void onSkipClicked() {
                AnalyticsLogger.logEvent("s_watch_tutorial_skip_click");
                App.getPrefs().setTutorialSkipped(true);
                App.getPrefs().save();
                // Ad-free users leave without the completed flag being set; everyone else gets the
                // paywall flag and a normal completion.
                if (AdPolicy.isAdFree()) {
                    finish();
                } else {
                    App.showPaywall = true;
                    completeOnboarding();
                }
            }
        });

        binding.viewPager.setAdapter(pagerAdapter);

        // Selecting the first page at startup does not reach onPageSelected, so screen 1 is logged
        // and recorded here.
        AnalyticsLogger.logEvent("s_watch_tutorial_screen1_open");
        App.tutorialScreen = 1;

        binding.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 has no branch, so paging back to the first page logs nothing and
                // leaves App.tutorialScreen unchanged.
                if (position == 1) {
                    AnalyticsLogger.logEvent("s_watch_tutorial_screen2_open");
                    App.tutorialScreen = 2;
                } else if (position == 2) {
                    AnalyticsLogger.logEvent("s_watch_tutorial_screen3_open");
                    App.tutorialScreen = 3;
                } else if (position == 3) {
                    AnalyticsLogger.logEvent("s_watch_tutorial_screen4_open");
                    App.tutorialScreen = 4;
                } else if (position == 4) {
                    AnalyticsLogger.logEvent("s_watch_tutorial_screen5_open");
                    App.tutorialScreen = 5;
                }
            }
        });
        // Bound after the adapter is set, so the indicator sees all five pages.
        binding.pageIndicator.setViewPager(binding.viewPager);
    }

    @Override
    public void onPurchaseError(Throwable throwable) {
        // A purchase error ends the tutorial screen just like the close button does.
        finishTutorial();
    }

    @Override
    public void onConnectionError(Throwable throwable) {
        finishTutorial();
    }

    @Override
    public void onBillingDisconnected() {

    }

    /**
     * With a product loaded, the sheet is hidden before the billing flow starts and the offer is
     * told a purchase began; without one, the activity simply finishes.
     */
    protected void startPurchase() {if (selectedSku != null) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        presenter.launchPurchase(selectedSku, this);
        skuHelper.onPurchaseStarted();
    } else {
        finish();
    }
    }

    @Override
    public void onInternetError(Throwable throwable) {

    }

    @Override
    public void onSkuDetailsError(Throwable throwable) {
        finishTutorial();
    }

    @Override
    public void onBillingConnected() {

    }

    /**
     * The empty override never calls super, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    protected void finishTutorial() {
        // 6 is one past the last page number, so it means the tutorial was left.
        App.tutorialScreen = 6;
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        finish();
    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {
    }

    protected void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); the prompt
        // is launched only when the permission is not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the prompt can come back each time the user returns
        // while prefs still ask for it.
        if (App.getPrefs().shouldRequestNotificationPermission()) requestNotificationPermission();
    }

    @Override
    protected void onDestroy() {
        AdConfig.counter = 0;
        if (presenter != null) {
            presenter.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(PurchasesUpdate billingResult) {
        // 0 is the billing OK code; other codes leave the screen open.
        if (billingResult.getCode() == 0) {
            List<Purchase> purchaseList = billingResult.getPurchases();

            for(Purchase purchase : purchaseList) {
                if (presenter != null) {
                    presenter.acknowledgePurchase(purchase.getPurchaseToken());
                }

                App.getPrefs().setPremium(true);
                App.getPrefs().save();

                // Only the first product id of the purchase is compared, ignoring case, against
                // the offer's id.
                if (purchase.getSkus().get(0).equalsIgnoreCase(skuHelper.getSku())) {
                    skuHelper.onPurchased();
                }

                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                finish();
            }
        }
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> list) {
        // selectedSku and skuLoaded are set for every returned item, but the price and terms text
        // are filled only for the item whose id matches the offer.
        for (SkuDetails sku : list) {
            selectedSku = sku;
            skuLoaded = true;

            if (sku.getSku().equalsIgnoreCase(skuHelper.getSku())) {
                // Converts micros to currency units, e.g. 4990000 micros divided by 10^6 gives
                // 4.99, shown as "4.99 usd".
                float price = (float) ((sku.getPriceAmountMicros() * 1.0f) / Math.pow(10, 6));

                binding.priceText.setText(
                        String.format("%.2f", price) + " " +
                                selectedSku.getPriceCurrencyCode().toLowerCase());

                try {
                    // The string resource is filled with the price text and three URLs, then
                    // setupLinkText turns the URLs into titled links; any failure is swallowed,
                    // and the terms text stays unchanged.
                    String linkString = getResources().getString(R.string.trial_bottom_text_new,
                            binding.priceText.getText(),
                            "https://legal.example/privacy.php",
                            "https://legal.example/terms.php",
                            "https://support.google.com/googleplay/workflow/9827184?hl=en");

                    setupLinkText(binding.termsText, linkString);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
