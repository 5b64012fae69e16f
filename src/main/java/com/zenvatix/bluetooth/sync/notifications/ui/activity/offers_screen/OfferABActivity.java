/*
 * Shows a subscription offer screen for the A/B variant whose index comes from the
 * "OFFER_AB_INDEX" extra. onCreate connects billing through BillingPresenter and requests the
 * offer's product, and onSkuDetailsLoaded fills the yearly, weekly and struck-through old prices
 * along with the terms links. Buy launches the purchase once details have loaded, and skip closes
 * the offer. Successful purchases are acknowledged; a matching one also flags the offer as
 * purchased in prefs and logs analytics, and the screen then closes. A failed product request
 * shows a persistent snackbar whose action closes the screen.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity.offers_screen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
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
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;

import io.github.armcha.autolink.AutoLinkItem;
import io.github.armcha.autolink.AutoLinkTextView;
import io.github.armcha.autolink.MODE_URL;

import java.util.ArrayList;
import java.util.List;

import billing.BillingPresenter;

import databinding.SubscribeOffer20Binding;

import offer.SubscriptionOffer;

import offers.AbOffer;

import kotlin.Unit;

public class OfferABActivity extends AppCompatActivity implements BillingPresenter.BillingView {

    private SubscribeOffer20Binding binding;
    /**
     * Receives the lifecycle events onShown, onPurchaseStarted, onPurchased and onClosed, and
     * gives the product id.
     */
    private SubscriptionOffer offerHelper;
    private BillingPresenter presenter;

    /**
     * Set only when loaded details match the offer's id; until then, buying does nothing.
     */
    private SkuDetails selectedSku;

    private FrameLayout buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Falls back to variant 0 when the extra is missing.
        int indexAB = getIntent().getIntExtra("OFFER_AB_INDEX", 0);
        offerHelper = new AbOffer(indexAB);
        offerHelper.onShown();

        binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.subscribe_offer_20, null, false);
        setContentView(binding.getRoot());

        RxBillingImpl rxBilling = new RxBillingImpl(new BillingClientFactory(getApplicationContext(),
                new RepeatConnectionTransformer<>()));
        getLifecycle().addObserver(new BillingConnectionManager<>(rxBilling));
        presenter = new BillingPresenter(this, rxBilling);
        presenter.connect();

        requestSkuDetails();

        // Looked up after setContentView, so the view exists in the layout.
        buyButton = findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(this::onBuyClicked);
        binding.skipButton.setOnClickListener(this::onTrialClicked);
    }

    @Override
    protected void onDestroy() {
        presenter.dispose();
        super.onDestroy();
    }

    /**
     * Reads the current text from text, runs it through ContextUtils.formatText and shows it in
     * textView with titled, underlined URL links; the caller passes the same view for both.
     */
    private void setupTermsText(AutoLinkTextView textView, TextView text) {
        textView.addAutoLinkMode(MODE_URL.INSTANCE);
        textView.attachUrlProcessor(link -> linkTitle(link));
        textView.addSpan(MODE_URL.INSTANCE,
                new StyleSpan(Typeface.NORMAL),
                new UnderlineSpan());
        textView.setUrlModeColor(textView.getCurrentTextColor());
        textView.setText(ContextUtils.formatText(text.getText().toString()));
        textView.onAutoLinkClick(linkClicked -> openLink(linkClicked));
    }

    private String linkTitle(String url) {
        // The terms and privacy URLs map to their string resources, and any other URL maps to the
        // cancel string.
        return getString(
                url.equalsIgnoreCase("https://legal.example/terms.php") ? R.string.terms_of_use :
                        url.equalsIgnoreCase("https://legal.example/privacy.php") ? R.string.privacy_policy :
                                R.string.cancel
        );
    }

    private Unit openLink(AutoLinkItem linkClicked) {
        Intent intent = ContextUtils.createBrowserIntent(linkClicked.getOriginalText());
        startActivity(intent);
        return null;
    }

    private void onBuyClicked(View view) {
        purchaseOffer();
    }

    private void onTrialClicked(View view) {
        finishOffer();
    }

    /**
     * Used as the snackbar action; it saves prefs and closes the screen without calling
     * offerHelper.onClosed, unlike finishOffer.
     */
    private void onCloseClicked(View view) {
        App.getPrefs().save();
        finish();
    }

    private void requestSkuDetails() {
        List<String> list = new ArrayList<>();
        list.add(offerHelper.getSku());
        presenter.loadSkuDetails(list);
        // Both presenter calls ask for the same single id; only onSkuDetailsLoaded acts on its
        // result, and onInAppSkuDetailsLoaded is empty.
        presenter.queryInAppSkuDetails(list);
    }

    @Override
    public void onPurchaseError(Throwable throwable) {
    }

    @Override
    public void onConnectionError(Throwable throwable) {
    }

    @Override
    public void onBillingDisconnected() {
    }

    protected void purchaseOffer() {
        if (selectedSku != null) {
            presenter.launchPurchase(selectedSku, this);
            offerHelper.onPurchaseStarted();
        }
    }

    protected void finishOffer() {
        offerHelper.onClosed();
        finish();
    }

    @Override
    public void onInternetError(Throwable throwable) {
    }

    @Override
    public void onSkuDetailsError(Throwable throwable) {
        // LENGTH_INDEFINITE keeps the error shown until the back action runs onCloseClicked.
        Snackbar.make(binding.container, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.white))
                .setAction(R.string.back, this::onCloseClicked).show();
    }

    @Override
    public void onBillingConnected() {
    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {
    }

    @Override
    public void onPurchasesUpdated(PurchasesUpdate result) {
        if (result.getCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = result.getPurchases();

            for (Purchase purchase : purchaseList) {
                // Every purchase in the update is acknowledged, whether it matches the offer or
                // not.
                presenter.acknowledgePurchase(purchase.getPurchaseToken());

                // String.contains checks whether the offer id contains the purchase's first
                // product id, so an equal or shorter id inside it matches.
                if (offerHelper.getSku().contains(purchase.getSkus().get(0))) {
                    App.getPrefs().setOfferPurchased(true);
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_anyway", new Bundle());
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_trial", new Bundle());
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_offer", new Bundle());
                    offerHelper.onPurchased();
                }
                App.getPrefs().save();

                // finish runs inside the loop, once for each purchase in the update.
                finish();
            }
        }
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> list) {
        // The progress wheel is hidden even when the list is empty or has no match.
        binding.progress.setVisibility(View.GONE); // hide progress wheel

        for (SkuDetails sku : list) {
            if (sku.getSku().equalsIgnoreCase(offerHelper.getSku())) {
                selectedSku = sku;

                // Example: 39990000 micros gives 39.99; the weekly figure is 39.99 / 52 ≈ 0.77,
                // and the old price is 39.99 × 100 / 75 ≈ 53.32, so the real price reads as 75% of
                // the old one.
                float price = (float) ((sku.getPriceAmountMicros() * 1.0f) / Math.pow(10, 6));
                float priceForWeek = price / 52.0f;

                binding.priceText.setText(
                        String.format("%.2f", price) + " " +
                                selectedSku.getPriceCurrencyCode().toLowerCase() + "/" +
                                getResources().getString(R.string.year));

                binding.weeklyPriceText.setText(
                        String.format("%.2f", priceForWeek) + " " +
                                selectedSku.getPriceCurrencyCode().toLowerCase() + " " +
                                App.getInstance().getResources().getString(R.string.week));

                String oldPrice = String.format("%.2f", (price * 100.0f) / 75.0f) + " " +
                        selectedSku.getPriceCurrencyCode().toLowerCase() + "/" +
                        getResources().getString(R.string.year);
                binding.oldPriceText.setText(oldPrice);
                // ORing in the flag adds the strike-through and keeps the paint flags that were
                // already set.
                binding.oldPriceText.setPaintFlags(binding.oldPriceText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

                // Runs after the prices are set, and it reformats whatever text the terms view
                // holds at that moment.
                setupTermsText(binding.termsText, binding.termsText);
            }
        }
    }


}
