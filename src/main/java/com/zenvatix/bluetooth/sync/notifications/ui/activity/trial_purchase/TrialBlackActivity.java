/*
 * Full-screen paywall that loads one subscription product, shows its price three ways and runs the
 * purchase through BillingPresenter. onCreate builds a TrialConfig from the launching intent's
 * extras, connects billing and requests details for the single SKU the config names; the presenter
 * then reports back through the BillingView methods here. onSkuDetailsLoaded fills the price
 * labels and stores selectedSku, which the subscribe and buy buttons later hand to launchPurchase.
 * A successful purchase update acknowledges each purchase, sets the premium preference when the
 * SKU matches and closes the screen.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity.trial_purchase;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;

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
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import databinding.ActivityTrialBlackBinding;

import io.github.armcha.autolink.AutoLinkItem;
import io.github.armcha.autolink.AutoLinkTextView;
import io.github.armcha.autolink.MODE_URL;

import java.util.ArrayList;
import java.util.List;

import billing.BillingPresenter;

import kotlin.Unit;

import trial.TrialConfig;

public class TrialBlackActivity extends AppCompatActivity implements BillingPresenter.BillingView {

    private ActivityTrialBlackBinding binding;
    private TrialConfig trialConfig;
    private BillingPresenter billingPresenter;
    /**
     * Product found in onSkuDetailsLoaded; it stays null until a returned SKU matches the config's
     * SKU, and startPurchase passes it on as it is.
     */
    private SkuDetails selectedSku;

    /**
     * Makes every URL in the text an underlined link drawn in the view's own text color, labelled
     * by titleForUrl and opened through openLink on tap.
     */
    private void configureLinks(AutoLinkTextView view, String text) {
        view.addAutoLinkMode(MODE_URL.INSTANCE);
        view.attachUrlProcessor((s) -> titleForUrl(s));
        view.addSpan(MODE_URL.INSTANCE, new StyleSpan(Typeface.NORMAL), new UnderlineSpan());
        view.setUrlModeColor(view.getCurrentTextColor());
        view.setText(text);
        view.onAutoLinkClick((item) -> openLink(item));
    }

    /**
     * Display label for a link, compared ignoring case: the terms and privacy pages get their
     * names, and any other URL, such as the Play subscription help link in the bottom text, reads
     * Cancel.
     */
    private static String titleForUrl(String url) {
        if (url.equalsIgnoreCase("https://legal-pages.example/smart_watch/terms.php")) {
            return "Terms and Conditions";
        }
        if (url.equalsIgnoreCase("https://legal-pages.example/smart_watch/privacy.php")) {
            return "Privacy Policy";
        }

        return "Cancel";
    }

    /**
     * Opens the raw URL, not its displayed title, with an ACTION_VIEW intent; it returns null
     * where the Kotlin click callback's type is Unit.
     */
    private Unit openLink(AutoLinkItem autoLinkItem) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(autoLinkItem.getOriginalText()));
        startActivity(viewIntent);
        return null;
    }

    private void onCloseClicked(View view) {
        dismissTrial();
    }

    private void onSubscribeClicked(View view) {
        startPurchase();
    }

    private void onBuyClicked(View view) {
        startPurchase();

    }

    /**
     * Back action of the connection-error snackbar: reports billing as finished to App and closes,
     * without the onClosed call the close button makes.
     */
    private void onBackClicked(View view) {
        App.getInstance().onBillingFinished();
        this.finish();
    }

    /**
     * Left empty so the system back key does nothing; the screen closes only through the close
     * button, the snackbar's Back action or a successful purchase update.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras feed TrialConfig; an absent open type defaults to 1 here, and onShown is
        // recorded before any layout work.
        int openType = getIntent().getIntExtra("TRIAL_AB_OPEN_TYPE", 1);
        int currentIndex = getIntent().getIntExtra("TRIAL_AB_INDEX", 0);
        trialConfig = new TrialConfig(openType, currentIndex);
        trialConfig.onShown();

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_trial_black, null, false);
        View rootView = binding.getRoot();
        setContentView(rootView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set up billing
        RxBillingImpl billingClient = new RxBillingImpl(new BillingClientFactory(getApplicationContext(), new RepeatConnectionTransformer<>()));
        // The connection manager observes the activity lifecycle, and the presenter must exist
        // before loadProducts, which calls it.
        getLifecycle().addObserver(new BillingConnectionManager<>(billingClient));
        billingPresenter = new BillingPresenter(this, billingClient);
        billingPresenter.connect();

        loadProducts();

        // Setup listeners
        binding.trialImage.setImageDrawable(trialConfig.getImage(this));
        // Subscribe and buy both start the same purchase; all three buttons are wired at once,
        // before SKU details arrive.
        binding.closeButton.setOnClickListener(this::onCloseClicked);
        binding.subscribeButton.setOnClickListener(this::onSubscribeClicked);
        binding.buyButton.setOnClickListener(this::onBuyClicked);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass tears the activity down.
        billingPresenter.dispose();
        super.onDestroy();
    }

    /**
     * Requests details for just the one SKU from trialConfig, wrapped in a one-element list.
     */
    private void loadProducts() {
        final List<String> skuList = new ArrayList<>();
        skuList.add(trialConfig.getSku());
        billingPresenter.loadSkuDetails(skuList);
    }

    /**
     * Launches the flow with whatever selectedSku holds, then records the click in trialConfig.
     */
    protected void startPurchase() {
        billingPresenter.launchPurchase(selectedSku, this);
        trialConfig.onPurchaseClicked();
    }

    protected void dismissTrial() {
        trialConfig.onClosed();
        finish();
    }

    /**
     * This and the other empty callbacks change nothing on screen; among the error callbacks only
     * onConnectionError reacts.
     */
    @Override
    public void onPurchaseError(Throwable error) {

    }

    @Override
    public void onInternetError(Throwable error) {

    }

    @Override
    public void onBillingConnected() {

    }

    @Override
    public void onSkuDetailsError(Throwable error) {

    }

    @Override
    public void onConnectionError(Throwable error) {
        // Indefinite snackbar, so it stays until its white Back action routes to onBackClicked.
        Snackbar.make(binding.container, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.white))
                .setAction(R.string.back, this::onBackClicked)
                .show();
    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> skuDetails) {

    }

    @Override
    public void onPurchasesUpdated(PurchasesUpdate purchases) {
        // Code 0 is the Play Billing OK response; any other code leaves the screen open.
        if (purchases.getCode() == 0) {//if purchase successfull
            for (Purchase purchase : purchases.getPurchases()) {
                // Every purchase in the update is acknowledged, whatever its SKU.
                billingPresenter.acknowledgePurchase(purchase.getPurchaseToken());

                // Substring test on the purchase's first SKU: a configured SKU of pro_year also
                // matches a purchase of pro.
                if (trialConfig.getSku().contains(purchase.getSkus().get(0))) {
                    App.getPrefs().setPremium(true);
                    trialConfig.onPurchased();
                }

                // Runs inside the loop, so onBillingFinished and finish are called once per
                // purchase in the update.
                App.getInstance().onBillingFinished();
                this.finish();
            }
        }
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        // Progress is hidden even when no returned SKU matches, in which case selectedSku and the
        // price labels stay unset.
        binding.progress.setVisibility(View.GONE);
        for (SkuDetails sku : skuDetails) {
            if (sku.getSku().equalsIgnoreCase(trialConfig.getSku())) {
                selectedSku = sku;

                // price is given in micro units
                float price = (float) ((sku.getPriceAmountMicros() * 1.0f) / Math.pow(10.0, 6.0));
                // Example: 4,990,000 micros gives 4.99; with currency USD and a period label of
                // month the text reads 4.99 usd/month. Formatting uses the default locale, so the
                // decimal separator may be a comma.
                String priceString = String.format("%.2f", price) + " " + selectedSku.getPriceCurrencyCode().toLowerCase() + "/" + trialConfig.getPeriodLabel(this);
                // Weekly price divides by the config's week count: 4.99 over 4 weeks is 1.2475,
                // shown as 1.25.
                String priceStringWeek = String.format("%.2f", price / trialConfig.getWeekCount()) + " " + selectedSku.getPriceCurrencyCode().toLowerCase() + " " + App.getInstance().getResources().getString(R.string.week);
                // Old price scales the real price up by the config's percent: at 50 percent, 4.99
                // becomes 9.98, then it is drawn struck through.
                String oldPriceString = String.format("%.2f", price * 100 / trialConfig.getPricePercent()) + " " + selectedSku.getPriceCurrencyCode().toLowerCase() + "/" + trialConfig.getPeriodLabel(this);

                binding.priceText.setText(priceString);
                binding.weekPriceText.setText(priceStringWeek);
                binding.oldPriceText.setText(oldPriceString);
                binding.oldPriceText.setPaintFlags(binding.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                //configure policy labels
                String bottomLabelString = getResources().getString(R.string.trial_bottom_text, binding.priceText.getText(),
                        "https://legal-pages.example/smart_watch/privacy.php",
                        "https://legal-pages.example/smart_watch/terms.php",
                        "https://support.google.com/googleplay/workflow/9827184?hl=en");
                // The bottom text embeds the already formatted price and three URLs;
                // configureLinks then shows each URL under its title.
                configureLinks(binding.bottomText, bottomLabelString);
            }
        }
    }
}
