/*
 * Subscription paywall screen shown before the tutorial. On view creation it builds a billing
 * stack bound to the fragment lifecycle, asks the presenter for one subscription's details, and
 * wires the close, subscribe and help buttons. The presenter reports back through the BillingView
 * callbacks. onSkuDetailsLoaded fills in the price line and the legal text. onPurchasesUpdated
 * acknowledges purchases, may set the premium flag, marks the plans as shown and closes the
 * activity. The presenter and binding are fields shared by all of these steps, and the presenter
 * is disposed when the view is destroyed.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.android.billingclient.api.BillingClient;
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
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import io.github.armcha.autolink.AutoLinkItem;
import io.github.armcha.autolink.AutoLinkTextView;
import io.github.armcha.autolink.MODE_URL;
import io.github.armcha.autolink.Mode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import billing.BillingPresenter;

import databinding.TutorialPlansBinding;

/**
 * Acts as the presenter's view, so every billing result arrives through the overridden callbacks
 * below.
 */
public final class BeforeTutorialPlansFragment extends Fragment implements BillingPresenter.BillingView {
    /**
     * Assigned in onCreateView; reads guard against null by throwing Kotlin's
     * uninitialized-property exception.
     */
    private TutorialPlansBinding binding;
    /**
     * Created anew in setupBilling on each view creation and disposed in onDestroyView.
     */
    private BillingPresenter billingPresenter;
    /**
     * Stays null until onSkuDetailsLoaded finds the matching product; a subscribe tap before then
     * passes null to launchPurchase.
     */
    private SkuDetails selectedSku;

    /**
     * Sets up URL detection, label mapping, underline styling and link colour before setting the
     * text, then attaches the click handler. Links show the LinkLabelMapper labels in the view's
     * own text colour.
     */
    private final void setupTermsText(AutoLinkTextView tvAutoLinkText, String str) {
        tvAutoLinkText.addAutoLinkMode(new Mode[]{MODE_URL.INSTANCE});
        tvAutoLinkText.attachUrlProcessor(LinkLabelMapper.INSTANCE);
        tvAutoLinkText.addSpan(MODE_URL.INSTANCE, new StyleSpan(Typeface.NORMAL), new UnderlineSpan());
        tvAutoLinkText.setUrlModeColor(tvAutoLinkText.getCurrentTextColor());
        tvAutoLinkText.setText(str);
        tvAutoLinkText.onAutoLinkClick(new LinkClickHandler());
    }

    /**
     * Kotlin Function1 adapter that the autolink view calls with the tapped link item.
     */
    final class  LinkClickHandler extends Lambda<Unit> implements Function1<AutoLinkItem, Unit> {
        LinkClickHandler() {
            super(1);
        }

        @Override // kotlin.jvm.functions.Function1
        public Unit invoke(AutoLinkItem autoLinkItem) {
            onLinkClicked(autoLinkItem);
            return Unit.INSTANCE;
        }

        public final void onLinkClicked(AutoLinkItem autoLinkItem) {
            Intrinsics.checkNotNullParameter(autoLinkItem, "<name for destructuring parameter 0>");
            // The original text is the raw URL, not the label that LinkLabelMapper put on screen,
            // so it can be parsed as a Uri.
            String url = autoLinkItem.getOriginalText();
            BeforeTutorialPlansFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        TutorialPlansBinding inflate = TutorialPlansBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(inflater, container, false)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        ConstraintLayout root = inflate.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Billing is set up before the click listeners, so the presenter field is already assigned
        // when a button handler reads it.
        setupBilling();
        setupClicks();
        checkBinding();
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null) {
                // Tied to the view lifecycle, so the swallowing callback is removed with the view;
                // until then the back button does nothing here.
                onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), new BackPressCallback());
            }
        }
        int i =  App.launchCount;
    }

    private final void setupBilling() {
        Context applicationContext = requireContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "requireContext().applicationContext");
        // Builds the billing stack: a connection transformer, a client factory on the application
        // context, and RxBillingImpl over them.
        RepeatConnectionTransformer<BillingClient> transformer = new RepeatConnectionTransformer<>();
        BillingClientFactory billingClientFactory = new BillingClientFactory(applicationContext, transformer);
        RxBillingImpl rxBilling = new RxBillingImpl(billingClientFactory);
        // The connection manager observes the fragment's own lifecycle, not the view's, so it
        // spans the fragment's whole life.
        getLifecycle().addObserver(new BillingConnectionManager(rxBilling));
        BillingPresenter billingPresenter = new BillingPresenter(this, rxBilling);
        this.billingPresenter = billingPresenter;
        // Connect first, then request product details; the answer comes back asynchronously
        // through onSkuDetailsLoaded.
        billingPresenter.connect();
        BillingPresenter billingPresenter2 = this.billingPresenter;
        if (billingPresenter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingPresenter");
            billingPresenter2 = null;
        }
        // Single subscription ID; the same literal is matched in onSkuDetailsLoaded and
        // onPurchasesUpdated, so all three must change together.
        billingPresenter2.loadSkuDetails(CollectionsKt.<String>listOf(new String[]{"sub_watch_before_month_trial_6_1"}));
    }

    private final void setupClicks() {
        TutorialPlansBinding tutorialPlansBinding = this.binding;
        if (tutorialPlansBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tutorialPlansBinding = null;
        }
        // Each lambda hands this fragment to a static helper that takes it explicitly.
        tutorialPlansBinding.btnClose.setOnClickListener((view) -> {
            onBackClicked(BeforeTutorialPlansFragment.this, view);
        });
        tutorialPlansBinding.btnSubscribe.setOnClickListener((view) -> {
            onPurchaseClicked(BeforeTutorialPlansFragment.this, view);
        });
        tutorialPlansBinding.btnHelp.setOnClickListener((view) -> {
            onHelpClicked(BeforeTutorialPlansFragment.this, view);
        });
    }

    private static final void onBackClicked(BeforeTutorialPlansFragment beforeTutorialPlansFragment, View view) {
        Intrinsics.checkNotNullParameter(beforeTutorialPlansFragment, "this$0");
        // Finishes the whole hosting activity rather than popping this fragment.
        beforeTutorialPlansFragment.requireActivity().finish();
        int i =  App.launchCount;
    }

    private static final void onPurchaseClicked(BeforeTutorialPlansFragment beforeTutorialPlansFragment, View view) {
        Intrinsics.checkNotNullParameter(beforeTutorialPlansFragment, "this$0");
        BillingPresenter billingPresenter = beforeTutorialPlansFragment.billingPresenter;
        if (billingPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingPresenter");
            billingPresenter = null;
        }
        // Uses whatever selectedSku holds at tap time, which may still be null.
        billingPresenter.launchPurchase(beforeTutorialPlansFragment.selectedSku, beforeTutorialPlansFragment.requireActivity());
    }

    private static final void onHelpClicked(BeforeTutorialPlansFragment beforeTutorialPlansFragment, View view) {
        Intrinsics.checkNotNullParameter(beforeTutorialPlansFragment, "this$0");
        // Hands this fragment's NavController to ClickUtils, which chooses the destination.
        ClickUtils.navigate(NavHostFragment.findNavController(beforeTutorialPlansFragment));
    }

    /**
     * Has no effect except throwing when the binding has not been inflated yet.
     */
    private final void checkBinding() {
        if (this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onSkuDetailsLoaded(List<SkuDetails> list) {
        if (list != null) {
            for (SkuDetails skuDetails : list) {
                if (StringsKt.equals(skuDetails.getSku(), "sub_watch_before_month_trial_6_1", true)) {
                    this.selectedSku = skuDetails;
                    // the price comes in micros
                    double priceAmountMicros = list.get(0).getPriceAmountMicros() * 1.0f;
                    double pow = Math.pow(10.0d, 6.0d);
                    float monthlyPrice = (float) (priceAmountMicros / pow);
                    TutorialPlansBinding tutorialPlansBinding = this.binding;
                    if (tutorialPlansBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        tutorialPlansBinding = null;
                    }
                    TextView textView = tutorialPlansBinding.tvPrice;
                    // Formatted to two decimals in the default locale, so the decimal separator
                    // can be a comma.
                    String format = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(monthlyPrice)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                    String priceCurrencyCode = list.get(0).getPriceCurrencyCode();
                    Intrinsics.checkNotNullExpressionValue(priceCurrencyCode, "skuDetails[0].priceCurrencyCode");
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                    String lowerCase = priceCurrencyCode.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                    // The weekly figure is the monthly price divided by 4: 8.0 gives "2.00".
                    String format2 = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(monthlyPrice / 4)}, 1));
                    Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                    String priceCurrencyCode2 = list.get(0).getPriceCurrencyCode();
                    Intrinsics.checkNotNullExpressionValue(priceCurrencyCode2, "skuDetails[0].priceCurrencyCode");
                    Locale locale2 = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale2, "getDefault()");
                    String lowerCase2 = priceCurrencyCode2.toLowerCase(locale2);
                    Intrinsics.checkNotNullExpressionValue(lowerCase2, "this as java.lang.String).toLowerCase(locale)");
                    // Example result: "8.00 usd per month (2.00 usd per week)", with the currency
                    // code lowercased in the default locale.
                    textView.setText(format + " " + lowerCase + " per month (" + format2 + " " + lowerCase2 + " per week)");
                    // The trial text resource is filled with the price line just set, the privacy
                    // and terms page URLs, and a Play support URL. The URLs are then turned into
                    // labelled links.
                    String string = getResources().getString(R.string.trial_bottom_text, new Object[]{this.binding.tvPrice.getText(), "https://legal-pages.example/smart_watch/privacy.php", "https://legal-pages.example/smart_watch/terms.php", "https://support.google.com/googleplay/workflow/9827184?hl=en"});
                    Intrinsics.checkNotNullExpressionValue(string, "resources.getString(\n   \u2026ITE\n                    )");
                    AutoLinkTextView autoLinkTextView = this.binding.tvAutomaticPay;
                    Intrinsics.checkNotNullExpressionValue(autoLinkTextView, "binding.tvAutomaticPay");
                    setupTermsText(autoLinkTextView, string);
                }
            }
        }
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onInAppSkuDetailsLoaded(List<SkuDetails> list) {
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onPurchasesUpdated(PurchasesUpdate purchasesUpdate) {
        // Throws if the presenter delivers a null update.
        Intrinsics.checkNotNull(purchasesUpdate);
        // Code 0 is the billing library's OK response; other codes leave the screen unchanged.
        if (purchasesUpdate.getCode() == 0) {
            List<Purchase> purchases = purchasesUpdate.getPurchases();
            for (Purchase purchase : purchases) {
                BillingPresenter billingPresenter = this.billingPresenter;
                if (billingPresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("billingPresenter");
                    billingPresenter = null;
                }
                // Every purchase in the update is acknowledged, whatever its state.
                billingPresenter.acknowledgePurchase(purchase.getPurchaseToken());
                // Premium is granted only for a completed purchase whose first product ID is this
                // subscription.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && Intrinsics.areEqual("sub_watch_before_month_trial_6_1", purchase.getSkus().get(0))) {
                    App.getPrefs().setPremium(true);
                }
                // Runs for any purchase, pending ones included, so the plans screen is recorded as
                // shown and the activity closes. An empty purchase list leaves the screen open.
                App.getPrefs().markPlansShown();
                requireActivity().finish();
            }
        }
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onBillingConnected() {
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onBillingDisconnected() {
    }

    /**
     * Errors here leave the price text and legal text unset; nothing is shown to the user.
     */
    @Override // presenter.BillingPresenter.BillingView
    public void onSkuDetailsError(Throwable th) {
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onPurchaseError(Throwable th) {
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onConnectionError(Throwable th) {
    }

    @Override // presenter.BillingPresenter.BillingView
    public void onInternetError(Throwable th) {
        TutorialPlansBinding tutorialPlansBinding = this.binding;
        if (tutorialPlansBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            tutorialPlansBinding = null;
        }
        // The snackbar stays until acted on; its white "back" action runs onRetryClicked.
        Snackbar.make(tutorialPlansBinding.container, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE).setActionTextColor(getResources().getColor(R.color.white)).setAction(R.string.back, (view) -> onRetryClicked(BeforeTutorialPlansFragment.this, view)).show();
    }

    /**
     * Records that the plans were shown and closes the activity; no billing request is made again.
     */
    private static final void onRetryClicked(BeforeTutorialPlansFragment beforeTutorialPlansFragment, View view) {
        Intrinsics.checkNotNullParameter(beforeTutorialPlansFragment, "this$0");
        App.getPrefs().markPlansShown();
        beforeTutorialPlansFragment.requireActivity().finish();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        BillingPresenter billingPresenter = this.billingPresenter;
        if (billingPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("billingPresenter");
            billingPresenter = null;
        }
        // The presenter is disposed before the superclass tears down the view, ending its work for
        // this view instance.
        billingPresenter.dispose();
        super.onDestroyView();
    }
}
