/*
 * Shows a two-plan subscription offer, fetches both plans' prices through the billing library,
 * lets the user pick a plan and start a purchase, and closes the host activity once purchases come
 * back. onCreateView inflates the binding, then onViewCreated builds the billing stack, wires the
 * buttons, registers the back-press callback and logs the opening. The presenter calls back into
 * the BillingView methods: onSkuDetailsLoaded stores the two SkuDetails, writes the prices and
 * clicks the trial button so a plan is preselected. The plan buttons write selectedSkuDetails,
 * which the continue button reads to launch the purchase. onPurchasesUpdated acknowledges
 * completed purchases and marks the user subscribed.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gen.rxbilling.client.PurchasesUpdate;
import com.gen.rxbilling.client.RxBillingImpl;

import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;

import kotlin.jvm.internal.Intrinsics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gen.rxbilling.lifecycle.BillingConnectionManager;
import com.google.android.material.snackbar.Snackbar;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import io.github.armcha.autolink.AutoLinkTextView;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.github.armcha.autolink.MODE_URL;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;

import billing.BillingPresenter;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import databinding.FragmentBeforeTutorialRefundBinding;

import kotlin.text.StringsKt;

public final class BeforeTutorialRefundFragment extends Fragment implements BillingPresenter.BillingView {
    private FragmentBeforeTutorialRefundBinding binding;
    private BillingPresenter billingPresenter;
    /**
     * Filled by onSkuDetailsLoaded by matching SKU ids; stays null until details arrive, or if
     * that plan is not in the returned list.
     */
    private SkuDetails trialSkuDetails;
    private SkuDetails monthlySkuDetails;
    /**
     * Set by the plan buttons and read by the continue button; null until either plan button has
     * been clicked.
     */
    private SkuDetails selectedSkuDetails;

    public BeforeTutorialRefundFragment() {

    }


    /**
     * Builds the billing chain of factory, RxBillingImpl, connection manager and presenter, all
     * sharing one RxBillingImpl. The application context outlives the activity, so the billing
     * client holds no reference to the activity.
     */
    private final void setupBilling() {
        Context context = requireContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext().applicationContext");
        RepeatConnectionTransformer<BillingClient> transformer = new RepeatConnectionTransformer<>();
        BillingClientFactory billingClientFactory = new BillingClientFactory(context, transformer);
        RxBillingImpl rxBilling = new RxBillingImpl(billingClientFactory);
        BillingConnectionManager connectionManager = new BillingConnectionManager(rxBilling);
        // Registered as an observer of the fragment lifecycle, so the connection manager receives
        // the fragment's lifecycle events.
        getLifecycle().addObserver(connectionManager);
        this.billingPresenter = new BillingPresenter(this, rxBilling);
        // connect is called before the details request; results arrive later through
        // onSkuDetailsLoaded or onSkuDetailsError.
        billingPresenter.connect();
        // Both ids are requested in one call; onSkuDetailsLoaded matches them back ignoring case.
        billingPresenter.loadSkuDetails(
                CollectionsKt.listOf(
                        "sub_watch_before_month_trial_7",
                        "sub_watch_before_month_7"
                )
        );
    }

    private final void setupClicks() {

        // Both locals alias the same binding, which onCreateView has set by now; the listeners
        // below capture them.
        FragmentBeforeTutorialRefundBinding clazz = binding;
        FragmentBeforeTutorialRefundBinding value = binding;

        // Close logs its event and finishes the host activity without calling the app's
        // billing-finished hook, unlike leaveBillingScreen.
        clazz.btnClose.setOnClickListener(view -> {
            AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_SCREEN_CLOSED);
            requireActivity().finish();
        });
        clazz.btnTrial.setOnClickListener(
                view -> {
                    // Also fired from onSkuDetailsLoaded once trialSkuDetails is set, so the
                    // screen opens with the trial plan selected.
                    selectedSkuDetails = trialSkuDetails;

                    // Arguments fill the format string in order: the trial price text already on
                    // tvTrialPrice, then the privacy, terms and cancellation URLs, which
                    // setupTermsText turns into titled links.
                    String string = getResources().getString(
                            R.string.trial_bottom_text,
                            binding.tvTrialPrice.getText(),
                            "https://legal.example/app/privacy.php",
                            "https://legal.example/app/terms.php",
                            "https://support.google.com/googleplay/workflow/9827184?hl=en"
                    );
                    // The second argument is only the message used if the result is null.
                    Intrinsics.checkNotNullExpressionValue(string, "resources.getString(\n   …CANCEL_SITE\n            )");

                    AutoLinkTextView clazz2 = binding.tvAutomaticPay;
                    Intrinsics.checkNotNullExpressionValue(clazz2, "binding.tvAutomaticPay");

                    setupTermsText(clazz2, string);

                    // Selection is shown by swapping the check icon and background between the two
                    // plan buttons; the monthly listener does the mirror image.
                    value.ivTrialCheck.setImageResource(R.drawable.ic_new_trial_checked);
                    value.ivMonthlyCheck.setImageResource(R.drawable.ic_new_trial_unchecked);

                    value.btnTrial.setBackgroundResource(R.drawable.btn_trial_white_checked);
                    value.btnMonthly.setBackgroundResource(R.drawable.btn_trial_white_unchecked);

                    // Reuses the label text written by onSkuDetailsLoaded, so the line ends with
                    // text such as "4.99 usd per month".
                    value.tvBottomTextPrice.setText(getString(R.string._3_days_free_trial_then) + ' ' + binding.tvTrialPrice.getText());

                    // the price is given in micros; a month is shown as four weeks
                    double trialMicros = trialSkuDetails.getPriceAmountMicros() * 1.0f;
                    // Example: 9990000 micros / 1,000,000 = 9.99; divided by 4 this gives 2.4975,
                    // formatted below as "2.50".
                    float trialPrice = (float) (trialMicros / Math.pow(10.0, 6.0));
                    float weeklyPrice = trialPrice / 4.0f;
                    TextView textView = value.tvBottomTextPricePeriod;

                    // "%.2f" without a locale uses the default locale, so the separator can be a
                    // comma, for example "2,50".
                    String result = String.format("%.2f", Arrays.copyOf(
                            new Object[]{Float.valueOf(weeklyPrice)},
                            1
                    ));
                    Intrinsics.checkNotNullExpressionValue(
                            result, "format(format, *args)");

                    // Example: currency "USD" gives "2.50 usd", shown as "just 2.50 usd / week".
                    String result2 = result + ' ' + trialSkuDetails.getPriceCurrencyCode()
                            .toLowerCase(Locale.getDefault());

                    textView.setText("just " + result2 + " / week");

                    AppCompatTextView clazz4 = value.tvBottomTextPrice;
                    Intrinsics.checkNotNullExpressionValue(
                            clazz4, "tvBottomTextPrice");
                    // Both bottom labels are shown here; the monthly listener hides the period
                    // label.
                    ClickUtils.show(clazz4);

                    AppCompatTextView clazz5 = value.tvBottomTextPricePeriod;
                    Intrinsics.checkNotNullExpressionValue(
                            clazz5, "tvBottomTextPricePeriod");
                    ClickUtils.show(clazz5);

                    // Colors flip so the selected card's title and price use the dark colors and
                    // the other card's use white.
                    value.tvMonthlyPrice.setTextColor(getResources().getColor(R.color.white));
                    value.tvTrialPrice.setTextColor(getResources().getColor(R.color._0A2D41));
                    value.tvTrialTitle.setTextColor(getResources().getColor(R.color.black));
                    value.tvMonthlyTitle.setTextColor(getResources().getColor(R.color.white));
                    value.btnContinue.setText(getString(R.string.start_3_days_trial));
                }
        );
        clazz.btnMonthly.setOnClickListener(
                view -> {
                    selectedSkuDetails = monthlySkuDetails;

                    // Only the cancellation URL is passed here, so the mapper shows that link as
                    // "Cancel".
                    String string = getResources().getString(
                            R.string.bottom_text_subscribe,
                            "https://support.google.com/googleplay/workflow/9827184?hl=en"
                    );
                    Intrinsics.checkNotNullExpressionValue(string, "resources.getString(\n   …CANCEL_SITE\n            )");

                    AutoLinkTextView clazz2 = binding.tvAutomaticPay;
                    Intrinsics.checkNotNullExpressionValue(clazz2, "binding.tvAutomaticPay");

                    setupTermsText(clazz2, string);

                    value.ivMonthlyCheck.setImageResource(R.drawable.ic_new_trial_checked);
                    value.ivTrialCheck.setImageResource(R.drawable.ic_new_trial_unchecked);

                    value.btnMonthly.setBackgroundResource(R.drawable.btn_trial_white_checked);
                    value.btnTrial.setBackgroundResource(R.drawable.btn_trial_white_unchecked);

                    // The monthly plan shows a fixed guarantee text instead of a price line.
                    value.tvBottomTextPrice.setText(getString(R.string.money_back_guarantee));

                    AppCompatTextView clazz3 = value.tvBottomTextPrice;
                    Intrinsics.checkNotNullExpressionValue(
                            clazz3, "tvBottomTextPrice");
                    ClickUtils.show(clazz3);

                    AppCompatTextView clazz4 = value.tvBottomTextPricePeriod;
                    Intrinsics.checkNotNullExpressionValue(
                            clazz4, "tvBottomTextPricePeriod");
                    ClickUtils.hide(clazz4);

                    value.tvMonthlyPrice.setTextColor(getResources().getColor(R.color._0A2D41));
                    value.tvTrialPrice.setTextColor(getResources().getColor(R.color.white));
                    value.tvMonthlyTitle.setTextColor(getResources().getColor(R.color.black));
                    value.tvTrialTitle.setTextColor(getResources().getColor(R.color.white));

                    value.btnContinue.setText(getString(R.string._continue));
                }
        );
        clazz.btnContinue.setOnClickListener(view -> {
            // Intrinsics.areEqual is null-safe: if nothing is selected and the trial details are
            // also null, null equals null and the trial event is logged.
            String selectedSku = this.selectedSkuDetails != null ? this.selectedSkuDetails.getSku() : null;
            if (Intrinsics.areEqual(selectedSku, this.trialSkuDetails != null ? this.trialSkuDetails.getSku() : null)) {
                AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_TRIAL_CLICKED);
            } else if (Intrinsics.areEqual(selectedSku, this.monthlySkuDetails != null ? this.monthlySkuDetails.getSku() : null)) {
                AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_MONTHLY_CLICKED);
            }
            // The purchase outcome is not returned here; it comes back through onPurchasesUpdated
            // or onPurchaseError.
            billingPresenter.launchPurchase(this.selectedSkuDetails, requireActivity());
        });
    }

    /**
     * Turns the URLs in data into clickable, underlined links drawn in the view's current text
     * color. The URL processor replaces each URL's visible text with a title from UrlTitleMapper,
     * and a tap opens the URL through an ACTION_VIEW intent. Called again on each plan click, with
     * a different string each time.
     */
    private final void setupTermsText(AutoLinkTextView autoLinkTextView, String data) {

        autoLinkTextView.addAutoLinkMode(MODE_URL.INSTANCE);
        autoLinkTextView.attachUrlProcessor(UrlTitleMapper.INSTANCE);

        autoLinkTextView.addSpan(MODE_URL.INSTANCE, new StyleSpan(Typeface.NORMAL), new UnderlineSpan());

        // Link color matches the plain text, so links differ from it only by the underline.
        autoLinkTextView.setUrlModeColor(autoLinkTextView.getCurrentTextColor());
        autoLinkTextView.setText(data);
        autoLinkTextView.onAutoLinkClick(
                item -> {
                    Intrinsics.checkNotNullParameter(item, "<name for destructuring parameter 0>");
                    // The original text is the raw URL, not the mapped title shown on screen, so
                    // the intent gets a parsable address.
                    String url = item.getOriginalText();

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // The Kotlin function type expects Unit to be returned.
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Throws UninitializedPropertyAccessException when binding is null and otherwise does nothing;
     * it assigns nothing.
     */
    private final void initBinding() {
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
    }

    /**
     * Runs the app's billing-finished hook before finishing the activity; onPurchasesUpdated ends
     * with the same two steps.
     */
    private static final void leaveBillingScreen(BeforeTutorialRefundFragment fragment) {
        App.getInstance().onBillingFinished();
        fragment.requireActivity().finish();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        LayoutInflater data = inflater;
        ViewGroup headline1 = container;
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        FragmentBeforeTutorialRefundBinding headline11 = FragmentBeforeTutorialRefundBinding.inflate(data, headline1, false);
        Intrinsics.checkNotNullExpressionValue(headline11, "inflate(inflater, container, false)");
        binding = headline11;

        FragmentBeforeTutorialRefundBinding headline12;
        // binding was assigned just above from a value already checked for null, so the throwing
        // branch is not reached in practice.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            headline12 = null;
        } else {
            headline12 = binding;
        }

        ConstraintLayout clazz = headline12.getRoot();
        Intrinsics.checkNotNullExpressionValue(clazz, "binding.root");
        return clazz;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // setupClicks needs the binding set by onCreateView; setupBilling runs first so
        // billingPresenter exists before any continue click.
        setupBilling();


        setupClicks();

        initBinding();

        BackPressCallback dataList = new BackPressCallback();
        // getActivity can be null when the fragment is detached, in which case no back callback is
        // registered.
        ComponentActivity headline1 = getActivity();

        if (headline1 != null) {
            OnBackPressedDispatcher headline11 = headline1.getOnBackPressedDispatcher();

            OnBackPressedDispatcher dataList1 = headline11;

            if (dataList1 != null) {
                // Tying the callback to the view lifecycle owner removes it when this fragment's
                // view is destroyed.
                dataList1.addCallback(getViewLifecycleOwner(), dataList);
            }
        }
        AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_SCREEN_OPENED);
    }

    /**
     * The connection, disconnection, in-app details, purchase error and details error callbacks do
     * nothing; only internet errors reach the user.
     */
    @Override
    public void onBillingConnected() {
    }

    @Override
    public void onConnectionError(Throwable ex) {

    }

    @Override
    public void onBillingDisconnected() {

    }

    @Override
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {

    }

    @Override
    public void onPurchasesUpdated(PurchasesUpdate purchases) {
        Intrinsics.checkNotNull(purchases);
        // 0 is the billing library's OK response code; any other code leaves the screen open.
        if (purchases.getCode() == 0) {
            Iterator data = purchases.getPurchases().iterator();

            Iterator iterator = data;
            while (iterator.hasNext()) {
                Object dataSpec = iterator.next();
                String pop = ((Purchase) dataSpec).getPurchaseToken();

                // Only purchases in PURCHASED state are acknowledged and checked; the SKU is read
                // from the first entry of getSkus.
                if (((Purchase) dataSpec).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    billingPresenter.acknowledgePurchase(pop);

                    if (Intrinsics.areEqual("sub_watch_before_month_trial_7",
                            ((Purchase) dataSpec).getSkus().get(0))) {
                        AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_TRIAL_PURCHASED);
                        // Either plan sets the same subscribed flag; a purchased SKU with another
                        // id is acknowledged but not flagged.
                        App.getPrefs().setSubscribed(true);
                    } else if (
                            Intrinsics.areEqual("sub_watch_before_month_7", ((Purchase) dataSpec).getSkus().get(0))
                    ) {
                        AnalyticsLogger.logEvent(AnalyticsEvent.REFUND_MONTHLY_PURCHASED);
                        App.getPrefs().setSubscribed(true);
                    }
                }

                // These run for every purchase in the update, whatever its state, so a purchase
                // that is not yet completed also closes the screen.
                App.getInstance().onBillingFinished();
                requireActivity().finish();
            }
        }
    }

    @Override
    public void onPurchaseError(Throwable ex) {
    }

    @Override
    public void onInternetError(Throwable ex) {
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its Back action runs
        // leaveBillingScreen.
        Snackbar snackbar = Snackbar.make(binding.container, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.white))
                .setAction(R.string.back,
                        view -> leaveBillingScreen(this));

        snackbar.show();
    }

    @Override
    public void onSkuDetailsError(Throwable ex) {
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> detailsBottomText) {
        // A null list is ignored, so no prices are shown and no plan is preselected.
        if (detailsBottomText != null) {
            Iterator object2 = detailsBottomText.iterator();

            Iterator iterator = object2;
            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                // SKU ids match ignoring case; entries with other ids are skipped.
                if (
                        StringsKt.equals(skuDetails.getSku(), "sub_watch_before_month_trial_7", true)
                ) {
                    trialSkuDetails = skuDetails;
                    Intrinsics.checkNotNull(skuDetails);

                    // the price is given in micros
                    double trialMicros = skuDetails.getPriceAmountMicros() * 1.0f;
                    // Example: 4990000 micros / 1,000,000 = 4.99, shown as "4.99 usd per month"
                    // with default-locale number formatting.
                    float trialPrice = (float) (trialMicros / Math.pow(10.0, 6.0));
                    TextView textView = binding.tvTrialPrice;

                    String result = String.format("%.2f",
                            Arrays.copyOf(new Object[]{Float.valueOf(trialPrice)}, 1));

                    Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                    // The currency code comes from the first list entry, not from skuDetails, for
                    // both plans.
                    String priceCurrencyCode = detailsBottomText.get(0).getPriceCurrencyCode();
                    Intrinsics.checkNotNullExpressionValue(priceCurrencyCode, "skuDetails[0].priceCurrencyCode");

                    Locale defaultLocale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");

                    String currency = priceCurrencyCode
                            .toLowerCase(defaultLocale);

                    textView.setText(result + ' ' + currency + " per month");
                } else {
                    if (StringsKt.equals(skuDetails.getSku(),
                            "sub_watch_before_month_7", true)) {
                        monthlySkuDetails = skuDetails;

                        double monthlyMicros = skuDetails.getPriceAmountMicros() * 1.0f;
                        float dataList1 = (float) (monthlyMicros / Math.pow(10.0, 6.0));
                        TextView textView = binding.tvMonthlyPrice;

                        String result = String.format("%.2f",
                                Arrays.copyOf(new Object[]{Float.valueOf(dataList1)}, 1));
                        Intrinsics.checkNotNullExpressionValue(result, "format(format, *args)");
                        String data = result;

                        String priceCurrencyCode = detailsBottomText.get(0).getPriceCurrencyCode();
                        Intrinsics.checkNotNullExpressionValue(priceCurrencyCode, "skuDetails[0].priceCurrencyCode");

                        Locale defaultLocale = Locale.getDefault();
                        Intrinsics.checkNotNullExpressionValue(defaultLocale, "getDefault()");

                        String currency2 = priceCurrencyCode
                                .toLowerCase(defaultLocale);

                        String dataList8 = currency2;
                        TextView clazz2 = textView;

                        clazz2.setText(data + ' ' + dataList8 + " per month");
                    }
                }
            }

            // Simulates a trial tap after the loop, so the trial plan's bottom texts and button
            // label are filled from the new prices.
            binding.btnTrial.performClick();
        }
    }

}
