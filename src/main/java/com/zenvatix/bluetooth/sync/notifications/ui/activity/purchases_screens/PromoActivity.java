/*
 * Shows a paywall with three purchase options and sells them through Play Billing, using a
 * presenter that reports back through the BillingView callbacks. A SubsConfig built from the
 * intent's index decides the mode. When it has an unlimited SKU, the buttons offer month, year and
 * a one-time unlimited product; otherwise they offer week, month and year. onCreate asks for
 * details of the configured SKU ids, and the loaded callbacks fill both the price labels and the
 * SkuDetails fields that the buy methods later pass to launchPurchase. A successful purchase
 * update sets the matching flag in App prefs, saves the prefs and finishes the screen.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity.purchases_screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.client.PurchasesUpdate;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import io.github.armcha.autolink.AutoLinkItem;
import io.github.armcha.autolink.AutoLinkTextView;
import io.github.armcha.autolink.MODE_URL;

import java.util.ArrayList;
import java.util.List;

import billing.BillingPresenter;

import kotlin.Unit;

import subscriptions.SubsConfig;

import databinding.ActivityPromoBinding;

public class PromoActivity extends AppCompatActivity implements BillingPresenter.BillingView {
    private BillingPresenter billingHelper;
    private ActivityPromoBinding binding;
    private SubsConfig subsConfig;
    /**
     * These stay null until the load callbacks fill them. selectedSku holds the unlimited in-app
     * product, and the others hold the subscriptions matched by id. Which button buys which one
     * depends on the mode; see buyWeek, buyMonth and buyYear.
     */
    private SkuDetails
            selectedSku,
            yearlySku,
            monthlySku,
            weeklySku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature is only allowed before content is set, so it comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The intent extra picks the config, and a missing extra falls back to index 0.
        subsConfig = new SubsConfig(getIntent().getIntExtra("SUBS_AB_INDEX", 0));
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_promo, null, false);
        setContentView(binding.getRoot());
        subsConfig.trackScreenShown();
        RxBillingImpl billingClient = new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer<>()));
        // The observer ties the billing client's connection to this activity's lifecycle.
        getLifecycle().addObserver(new BillingConnectionManager<>(billingClient));

        // set up billing
        billingHelper = new BillingPresenter(this, billingClient);

        billingHelper.connect();
        // This runs after the presenter is built because it queries through billingHelper. Prices
        // only appear later, when the details callbacks fire.
        setupSkuLists();
        updateSubscriptionLabels();


        // The click handlers are named after the standard layout: the third button is year, the
        // second month and the first week. In unlimited mode the buy methods remap them.
        binding.thirdOptionButton.setOnClickListener(this::onYearPurchaseClick);

        binding.secondOptionButton.setOnClickListener(this::onMonthPurchaseClick);
        binding.firstOptionButton.setOnClickListener(this::onWeekPurchaseClick);
        binding.closeButton.setOnClickListener(this::onCloseClick);

    }

    @Override
    protected void onDestroy() {
        // Releases the presenter's work before the activity goes away and persists any prefs set
        // during purchase handling.
        billingHelper.dispose();
        App.getPrefs().save();
        super.onDestroy();
    }

    /**
     * In unlimited mode the third slot is a one-time purchase, so its per-week price line is
     * hidden.
     */
    private void updateSubscriptionLabels() {
        if (subsConfig.getUnlimitedSku() != null) {
            binding.thirdOptionWeeklyPrice.setVisibility(View.GONE);
            binding.firstOptionTitle.setText(R.string.basic_subscription);
            binding.secondOptionTitle.setText(R.string.super_subscription);
            binding.thirdOptionTitle.setText(R.string.one_time_payment);
        } else {
            binding.firstOptionTitle.setText(R.string.start_subscription);
            binding.secondOptionTitle.setText(R.string.basic_subscription);
            binding.thirdOptionTitle.setText(R.string.super_subscription);
        }
    }

    /**
     * Marks URLs in the text and shows each one under the title from getLinkTitle, white and
     * underlined. A click opens the original URL.
     */
    private void setupLinkText(AutoLinkTextView tv, String text) {
        tv.addAutoLinkMode(MODE_URL.INSTANCE);
        tv.attachUrlProcessor(PromoActivity::getLinkTitle);
        tv.addSpan(MODE_URL.INSTANCE, new StyleSpan(Typeface.NORMAL), new UnderlineSpan());
        tv.setUrlModeColor(Color.parseColor("#ffffff"));
        tv.setText(text);
        tv.onAutoLinkClick(this::onLinkClicked);
    }

    /**
     * Compares case-insensitively against two known legal-page URLs. Any other URL, including the
     * one put in the bottom text, is titled Cancel.
     */
    private static String getLinkTitle(String url) {
        if (url.equalsIgnoreCase("https://legal-pages.example/smart_watch/terms.php")) {
            return "Terms and Conditions";
        } else if (url.equalsIgnoreCase("https://legal-pages.example/smart_watch/privacy.php")) {
            return "Privacy Policy";
        } else return "Cancel";
    }

    /**
     * Opens the URL as written rather than the displayed title, handing it to whatever app handles
     * ACTION_VIEW. Returns null where Kotlin expects Unit.
     */
    private Unit onLinkClicked(AutoLinkItem action) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action.getOriginalText()));
        startActivity(intent);
        return null;
    }

    private void onYearPurchaseClick(View v) {
        buyYear();

    }

    private void onMonthPurchaseClick(View v) {
        buyMonth();

    }

    private void onWeekPurchaseClick(View v) {
        buyWeek();

    }

    private void onCloseClick(View v) {
        dismissPromo();
    }

    /**
     * Only reached from the Back action of the internet-error snackbar.
     */
    private void onExitClick(View v) {
        App.getPrefs().save();
        finish();
    }

    private void onMonthBought(){
        subsConfig.trackMonthPurchased();
    }
    private void onYearBought(){
        subsConfig.trackYearPurchased();
    }
    private void onUnlimitedBought(){
        subsConfig.trackUnlimitedPurchased();
    }

    /**
     * Unlimited mode asks for month, year and unlimited; otherwise the list holds week, month and
     * year. The same list goes to both queries, and each result callback keeps only the ids it
     * matches.
     */
    private void setupSkuLists() {
        List<String> list = new ArrayList<>();

        if (subsConfig.getUnlimitedSku() != null) {
            list.add(subsConfig.getMonthSku());
            list.add(subsConfig.getYearSku());
            list.add(subsConfig.getUnlimitedSku());
        } else {
            list.add(subsConfig.getWeekSku());
            list.add(subsConfig.getMonthSku());
            list.add(subsConfig.getYearSku());
        }

        billingHelper.loadSkuDetails(list);
        billingHelper.queryInAppSkuDetails(list);
    }

    @Override
    public void onPurchaseError(Throwable throwable) {

    }

    @Override
    public void onInternetError(Throwable throwable) {
        // LENGTH_INDEFINITE never times out, so the bar stays until the user acts. Its Back action
        // saves prefs and closes the screen.
        Snackbar snackbar = Snackbar.make(binding.rootLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE);

        snackbar.setActionTextColor(getResources().getColor(R.color.white));

        snackbar.setAction(R.string.back, this::onExitClick)
                .show();
    }

    @Override
    public void onConnectionError(Throwable throwable) {
    }

    @Override
    public void onBillingConnected() {

    }

    @Override
    public void onBillingDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(PurchasesUpdate result) {
        try {
            // 0 is the OK response code in Play Billing; any other code leaves state untouched.
            if (result.getCode() == 0) {
                for (Purchase purchase : result.getPurchases()) {
                    // Pending and other unpaid states are skipped, so they are neither
                    // acknowledged nor granted.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    billingHelper.acknowledgePurchase(purchase.getPurchaseToken());

                    // Only the first SKU of a purchase is checked, and contains is a substring
                    // test against the configured id. The ids are tried in the order month, year,
                    // unlimited. A purchase that matches none is still acknowledged and still
                    // finishes the screen.
                    if (subsConfig.getMonthSku().contains(purchase.getSkus().get(0))) {
                        App.getPrefs().setMonthSubscribed(true);
                        FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_month", new Bundle());
                        // Purchase tracking is posted to the UI thread.
                        runOnUiThread(this::onMonthBought);
                    } else if (subsConfig.getYearSku().contains(purchase.getSkus().get(0))) {
                        App.getPrefs().setYearSubscribed(true);
                        FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_year", new Bundle());
                        runOnUiThread(this::onYearBought);
                    } else if (subsConfig.getUnlimitedSku() != null && subsConfig.getUnlimitedSku().contains(purchase.getSkus().get(0))) {
                        App.getPrefs().setUnlimitedSubscribed(true);
                        FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_unlim", new Bundle());
                        runOnUiThread(this::onUnlimitedBought);
                    }

                    // finish runs inside the loop, so the first granted purchase closes the
                    // screen. Later items in the list are still processed before the screen goes.
                    App.getPrefs().save();
                    finish();

                }
            }
        } catch (Throwable t) {
            // Any exception here, such as a purchase with an empty SKU list, records a failed
            // purchase, saves it and closes the screen.
            App.getPrefs().setPurchaseFailed(true);
            App.getPrefs().save();
            finish();
        }
    }

    /**
     * Second button. In unlimited mode it tracks a year click and sells the year subscription;
     * otherwise it sells the month one.
     */
    protected void buyMonth() {
        if (subsConfig.getUnlimitedSku() != null) {
            subsConfig.trackYearClick();
        } else {
            subsConfig.trackMonthClick();
        }
        if (subsConfig.getUnlimitedSku() != null) {
            billingHelper.launchPurchase(yearlySku, this);
        } else {
            billingHelper.launchPurchase(monthlySku, this);
        }
    }

    protected void dismissPromo() {
        subsConfig.trackCloseClick();
        onBackPressed();
    }

    /**
     * First button. In unlimited mode it tracks a month click and sells the month subscription;
     * otherwise it sells the week one.
     */
    protected void buyWeek() {

        if (subsConfig.getUnlimitedSku() != null) {
            subsConfig.trackMonthClick();
        } else {
            subsConfig.trackWeekClick();
        }

        if (subsConfig.getUnlimitedSku() != null) {
            billingHelper.launchPurchase(monthlySku, this);
        } else {
            billingHelper.launchPurchase(weeklySku, this);
        }
    }

    /**
     * Third button. In unlimited mode it sells the unlimited in-app product from selectedSku;
     * otherwise it sells the year subscription. In both modes the click is tracked, but nothing
     * launches until yearlySku has loaded.
     */
    protected void buyYear() {

        if (subsConfig.getUnlimitedSku() != null) {
            subsConfig.trackUnlimitedClick();
        } else {
            subsConfig.trackYearClick();
        }
        if (yearlySku != null) {
            if (subsConfig.getUnlimitedSku() != null) {
                billingHelper.launchPurchase(selectedSku, this);
            } else {
                billingHelper.launchPurchase(yearlySku, this);
            }
        }
    }

    @Override
    public void onSkuDetailsError(Throwable throwable) {

    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> list) {
        // Hides the loading view as soon as any details arrive, even an empty list.
        binding.loadingView.setVisibility(View.GONE);
        for (SkuDetails sku : list) {
            float result;
            // Unlimited mode fills only the first two slots here, because the week id is not
            // requested. The third slot comes from onInAppSkuDetailsLoaded.
            if (subsConfig.getUnlimitedSku() != null) {
                if (sku.getSku().equalsIgnoreCase(subsConfig.getMonthSku())) {
                    {
                        monthlySku = sku;
                        // Converts micros to units: 9,000,000 becomes 9.0 and is shown as 9.00
                        // with the lower-cased currency code.
                        result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                        binding.firstOptionPrice.setText(String.format("%.2f", result) + " " +
                                monthlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.month));
                        // The struck-through old price is the real price divided by 0.75, so 9.00
                        // shows as 12.00.
                        binding.firstOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + monthlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.month));
                        binding.firstOptionOldPrice.setPaintFlags(binding.firstOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                } else if (sku.getSku().equalsIgnoreCase(subsConfig.getYearSku())) {
                    {
                        yearlySku = sku;
                        result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                        binding.secondOptionPrice.setText(String.format("%.2f", result) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.year));
                        binding.secondOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.year));
                        binding.secondOptionOldPrice.setPaintFlags(binding.secondOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // The per-week figure is the yearly price over 52, so 52.00 a year shows
                        // as 1.00 a week.
                        binding.secondOptionWeeklyPrice.setText(String.format("%.2f", result / 52) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.week));
                    }

                }
            } else {

                if (sku.getSku().equalsIgnoreCase(subsConfig.getWeekSku())) {
                    {
                        weeklySku = sku;
                        result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                        binding.firstOptionPrice.setText(String.format("%.2f", result) + " " + weeklySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.week));
                        binding.firstOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + weeklySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.week));
                        binding.firstOptionOldPrice.setPaintFlags(binding.firstOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                } else if (sku.getSku().equalsIgnoreCase(subsConfig.getMonthSku())) {
                    {
                        monthlySku = sku;
                        result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                        binding.secondOptionPrice.setText(String.format("%.2f", result) + " " + monthlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.month));
                        binding.secondOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + monthlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.month));
                        binding.secondOptionOldPrice.setPaintFlags(binding.secondOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // The weekly line divides the month price by 4, so 4.00 a month shows as
                        // 1.00 a week.
                        binding.secondOptionWeeklyPrice.setText(String.format("%.2f", result / 4) + " " + monthlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.week));
                    }

                } else if (sku.getSku().equalsIgnoreCase(subsConfig.getYearSku())) {
                    {
                        yearlySku = sku;
                        result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                        binding.thirdOptionPrice.setText(String.format("%.2f", result) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.year));
                        binding.thirdOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.year));
                        binding.thirdOptionOldPrice.setPaintFlags(binding.thirdOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        binding.thirdOptionWeeklyPrice.setText(String.format("%.2f", result / 52) + " " + yearlySku.getPriceCurrencyCode().toLowerCase() + "/" + getResources().getString(R.string.week));
                    }
                }
            }
        }

        // Built after the loop, so the link text is set on every load, whatever the list held.
        String text = getString(R.string.bottom_text_subscribe,
                "https://support.google.com/googleplay/workflow/9827184?hl=en");
        setupLinkText(binding.bottomText, text);
    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {

        for (SkuDetails sku : list) {

            // equalsIgnoreCase returns false for a null argument, so without an unlimited SKU
            // nothing here matches.
            if (sku.getSku().equalsIgnoreCase(subsConfig.getUnlimitedSku())) {
                selectedSku = sku;
                float result = sku.getPriceAmountMicros() * 1.0f / (float) Math.pow(10, 6);
                // This is a one-time price, so unlike the subscription slots no period suffix is
                // appended.
                binding.thirdOptionPrice.setText(String.format("%.2f", result) + " " + selectedSku.getPriceCurrencyCode().toLowerCase());
                binding.thirdOptionOldPrice.setText(String.format("%.2f", result * 100 / 75) + " " + selectedSku.getPriceCurrencyCode().toLowerCase());
                binding.thirdOptionOldPrice.setPaintFlags(binding.firstOptionOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            }
        }
    }
}
