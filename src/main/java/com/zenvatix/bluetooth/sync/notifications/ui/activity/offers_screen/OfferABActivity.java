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
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;

import io.github.armcha.autolink.AutoLinkTextView;

import java.util.ArrayList;
import java.util.List;

import billing.BillingPresenter;

import databinding.SubscribeOffer20Binding;

import offer.SubscriptionOffer;

import offers.AbOffer;

import qa.g0_2;

public class OfferABActivity extends AppCompatActivity implements BillingPresenter.BillingView {

    private SubscribeOffer20Binding binding;
    private SubscriptionOffer offerHelper;
    private BillingPresenter presenter;

    private SkuDetails selectedSku;

    private FrameLayout buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int indexAB = getIntent().getIntExtra("OFFER_AB_INDEX", 0);
        offerHelper = new AbOffer(indexAB);
        offerHelper.onShown();

        binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.subscribe_offer_20, null, false);
        setContentView(binding.getRoot());

        b2.q_2 rxBilling = new b2.q_2(new c2.d_2(getApplicationContext(),
                new c2.e_2<>()));
        getLifecycle().addObserver(new BillingConnectionManager<>(rxBilling));
        presenter = new BillingPresenter(this, rxBilling);
        presenter.connect();

        requestSkuDetails();

        buyButton = findViewById(R.id.buttonBuy);
        buyButton.setOnClickListener(this::onBuyClicked);
        binding.skipButton.setOnClickListener(this::onTrialClicked);
    }

    @Override
    protected void onDestroy() {
        presenter.dispose();
        super.onDestroy();
    }

    private void setupTermsText(AutoLinkTextView textView, TextView text) {
        textView.c(n8.d_2.b);
        textView.f(link -> linkTitle(link));
        textView.e(n8.d_2.b,
                new StyleSpan(Typeface.NORMAL),
                new UnderlineSpan());
        textView.setUrlModeColor(textView.getCurrentTextColor());
        textView.setText(ContextUtils.formatText(text.getText().toString()));
        textView.j(linkClicked -> openLink(linkClicked));
    }

    private String linkTitle(String url) {
        return getString(
                url.equalsIgnoreCase("https://legal.example/terms.php") ? R.string.terms_of_use :
                        url.equalsIgnoreCase("https://legal.example/privacy.php") ? R.string.privacy_policy :
                                R.string.cancel
        );
    }

    private g0_2 openLink(n8.a_2 linkClicked) {
        Intent intent = ContextUtils.createBrowserIntent(linkClicked.d());
        startActivity(intent);
        return null;
    }

    private void onBuyClicked(View view) {
        purchaseOffer();
    }

    private void onTrialClicked(View view) {
        finishOffer();
    }

    private void onCloseClicked(View view) {
        App.getSettings().save();
        finish();
    }

    private void requestSkuDetails() {
        List<String> list = new ArrayList<>();
        list.add(offerHelper.getSku());
        presenter.querySkuDetails(list);
        presenter.queryInAppSkuDetails(list);
    }

    @Override
    public void onPurchaseError(Throwable throwable) {
    }

    @Override
    public void onConnectionError(Throwable throwable) {
    }

    @Override
    public void onPurchaseAcknowledged() {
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
    public void onInAppSkuDetailsError(Throwable throwable) {
    }

    @Override
    public void onSkuDetailsError(Throwable throwable) {
        Snackbar.make(binding.container, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .e0(getResources().getColor(R.color.white))
                .setAction(R.string.back, this::onCloseClicked).Q();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {
    }

    @Override
    public void onPurchasesUpdated(b2.a_2 result) {
        if (result.a() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = result.b();

            for (Purchase purchase : purchaseList) {
                presenter.acknowledgePurchase(purchase.b());

                if (offerHelper.getSku().contains(purchase.d().get(0))) {
                    App.getSettings().setOfferPurchased(true);
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_anyway", new Bundle());
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_trial", new Bundle());
                    FirebaseAnalytics.getInstance(this).logEvent("smart_switch_sub_success_buy_offer", new Bundle());
                }
                App.getSettings().save();

                offerHelper.onPurchased();

                finish();
            }
        }
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> list) {
        binding.progress.setVisibility(View.GONE); // hide progress wheel

        for (SkuDetails sku : list) {
            if (sku.c().equalsIgnoreCase(offerHelper.getSku())) {
                selectedSku = sku;

                float price = (float) ((sku.a() * 1.0f) / Math.pow(10, 6));
                float priceForWeek = price / 52.0f;

                binding.priceText.setText(
                        String.format("%.2f", price) + " " +
                                selectedSku.b().toLowerCase() + "/" +
                                getResources().getString(R.string.year));

                binding.weeklyPriceText.setText(
                        String.format("%.2f", priceForWeek) + " " +
                                selectedSku.b().toLowerCase() + " " +
                                App.getAppContext().getResources().getString(R.string.week));

                String offePrice = String.format("%.2f", (price * 100.0f) / 75.0f) + " " +
                        selectedSku.b().toLowerCase() + "/" +
                        getResources().getString(R.string.year);
                binding.oldPriceText.setText(offePrice);
                binding.oldPriceText.setPaintFlags(binding.oldPriceText.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

                setupTermsText(binding.termsText, binding.priceText);
            }
        }
    }


}
