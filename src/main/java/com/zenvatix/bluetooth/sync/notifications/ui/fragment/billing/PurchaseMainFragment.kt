/*
 * Shows a subscription paywall whose SKU, analytics event names and period label are all chosen
 * from the sku navigation argument. When the view is created, it builds a billing client tied to
 * the fragment lifecycle and asks the presenter for that variant's SKU details. It also wires up
 * the close and month buttons, and the presenter then reports back through the BillingView
 * callbacks. onSkuDetailsLoaded stores the matching SKU and fills in the price texts, and the
 * month button passes that SKU to launchPurchase. onPurchasesUpdated then stores premium state and
 * finishes the host BillingActivity.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing

import analytics.AnalyticsLogger
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import args.PurchaseMainFragmentArgs
import billing.BillingPresenter
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingClient
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import com.gen.rxbilling.connection.RepeatConnectionTransformer
import com.gen.rxbilling.lifecycle.BillingConnectionManager
import com.google.android.material.snackbar.Snackbar
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity
import databinding.FragmentPurchaseMainBinding
import io.github.armcha.autolink.AutoLinkTextView
import io.github.armcha.autolink.MODE_URL
import java.util.Locale

/**
 * Subscription paywall screen. The variant is chosen by the navigation arguments.
 */
class PurchaseMainFragment : Fragment(), BillingPresenter.BillingView {

    /** Navigation arguments of this screen. */
    private val args: PurchaseMainFragmentArgs by navArgs()

    /**
     * Assigned in onCreateView; the presenter callbacks and the delayed fade-in both read it.
     */
    private lateinit var binding: FragmentPurchaseMainBinding

    /**
     * Created anew in setupBilling on every onViewCreated and disposed in onDestroyView.
     */
    private lateinit var billingPresenter: BillingPresenter
    /**
     * Null until onSkuDetailsLoaded finds the SKU whose id equals getSkuId, ignoring case.
     */
    private var selectedSku: SkuDetails? = null

    // Purchase updates are handled only once.
    private var purchaseHandled = false

    /**
     * Connection, SKU-loading and purchase errors reach only these empty callbacks, so the screen
     * shows nothing for them.
     */
    override fun onBillingConnected() {}
    override fun onConnectionError(t: Throwable?) {}
    override fun onSkuDetailsError(t: Throwable?) {}
    override fun onPurchaseError(t: Throwable?) {}

    override fun onInternetError(t: Throwable?) {
        // The snackbar stays until its action is tapped; the action reports billing as finished to
        // the app before closing the host activity.
        Snackbar.make(binding.layoutContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(resources.getColor(R.color.white))
            .setAction(R.string.back) {
                App.getInstance().onBillingFinished()
                (requireActivity() as BillingActivity).finish()
            }
            .show()
    }

    override fun onInAppSkuDetailsLoaded(skuDetailsList: List<SkuDetails>?) {}

    override fun onDestroyView() {
        // Releases the presenter before the view goes away; a recreated view gets a fresh one from
        // setupBilling.
        billingPresenter.dispose()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPurchaseMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBilling()
        setupClickListeners()
        scheduleFadeIn()
        // Block system back; the screen is left through the close button.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // no-op
                }
            }
        )
    }

    /**
     * Connects billing to the lifecycle and queries the SKU of the current
     * paywall variant.
     */
    private fun setupBilling() {
        // The billing client is built from the application context rather than from the fragment
        // or its activity.
        val rxBilling = RxBillingImpl(BillingClientFactory(requireContext().applicationContext, RepeatConnectionTransformer<BillingClient>()))
        lifecycle.addObserver(BillingConnectionManager(rxBilling))
        billingPresenter = BillingPresenter(this, rxBilling)
        billingPresenter.connect()
        // Requests only the one SKU for the current variant; for example, sku "on_launch" asks for
        // "sub_swatch_offer_month_trial".
        billingPresenter.loadSkuDetails(listOf(getSkuId()))
    }

    /** Subscription id for the paywall variant; defaults to the inside month trial. */
    fun getSkuId(): String = when (args.getSku()) {
        "inside" -> "sub_swatch_inside_month_trial"
        "on_launch" -> "sub_swatch_offer_month_trial"
        "tutorial_after_month" -> "sub_swatch_after_month_trial_6"
        else -> "sub_swatch_inside_month_trial"
    }

    /** Resolves month/year label for period text. */
    private fun getPeriodLabel(): String {
        // Only "tutorial_year" gives "year"; every variant that getSkuId maps explicitly gives
        // "month".
        return if (args.getSku() == "tutorial_year") "year" else "month"
    }

    /**
     * Close button logs the variant's close event and finishes the activity;
     * the month button logs its click event and launches the purchase.
     */
    private fun setupClickListeners() = with(binding) {
        btnClose.setOnClickListener {
            // Variants with no case here, such as "on_launch", close the screen without logging an
            // event.
            when (args.getSku()) {
                "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_close")
                "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_6_close")
            }
            (requireActivity() as BillingActivity).finish()
        }

        btnMonth.setOnClickListener {
            when (args.getSku()) {
                "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_month_click")
                "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_month_trial_6_clk")
            }
            // selectedSku is still null if the details have not arrived or no returned SKU
            // matched.
            billingPresenter.launchPurchase(selectedSku, requireActivity())
        }
    }

    /**
     * Logs the open event, then hides and disables the close button and fades
     * it in over 1s after 3 seconds. Returns the result of postDelayed.
     */
    private fun scheduleFadeIn() = with(binding) {
        when (args.getSku()) {
            "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_open")
            "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_6_open")
        }

        // A view with alpha 0 still receives clicks, so the button is also disabled until the
        // delayed block runs.
        btnClose.alpha = 0f
        btnClose.isEnabled = false

        btnClose.postDelayed({
            // Any exception thrown while building or starting the animator is swallowed.
            runCatching {
                // The fade ends at 0.4 alpha, not full opacity, and the button is enabled when the
                // fade starts rather than when it ends.
                val fadeInAnimator = ObjectAnimator.ofFloat(btnClose, "alpha", 0f, 0.4f)
                fadeInAnimator.duration = 1000
                btnClose.isEnabled = true
                fadeInAnimator.interpolator = AccelerateDecelerateInterpolator()
                fadeInAnimator.start()
            }
        }, 3000)
    }

    override fun onBillingDisconnected() {}

    /**
     * On the first successful update, logs the success event for the bought
     * subscription, acknowledges each purchase, marks ads as removed, writes
     * the ads flag and closes the screen.
     */
    override fun onPurchasesUpdated(status: PurchasesUpdate?) {
        // 0 is the OK billing response code
        if (status!!.code == 0 && !purchaseHandled) {
            // Set before the loop, so any later update with code 0 is skipped.
            purchaseHandled = true
            // Only the first purchase whose SKU is one of the three known ids logs a success
            // event; for example, purchases [offer, inside] log only the offer event.
            var premiumAnalyticsEventEmitted = false
            status.purchases.forEach { purchase ->
                if (!premiumAnalyticsEventEmitted) {
                    // Only the first SKU of each purchase is checked.
                    when (purchase.skus[0]) {
                        "sub_swatch_inside_month_trial" -> {
                            AnalyticsLogger.logEvent("s_watch_new_inside_month_success")
                            premiumAnalyticsEventEmitted = true
                        }

                        "sub_swatch_offer_month_trial" -> {
                            AnalyticsLogger.logEvent("s_watch_offer_month_trial_success")
                            premiumAnalyticsEventEmitted = true
                        }

                        "sub_swatch_after_month_trial_6" -> {
                            AnalyticsLogger.logEvent("swatch_after_month_trial_6_success")
                            premiumAnalyticsEventEmitted = true
                        }
                    }
                }
                // The acknowledgment, premium flag, billing-finished call, preference write and
                // finish call all sit inside the loop, so they run once per purchase in the
                // update.
                billingPresenter.acknowledgePurchase(purchase.purchaseToken)
                App.getPrefs().setPremium(true)
                App.getInstance().onBillingFinished()

                // Both the preferences file name and the key are built from the package name; the
                // value false is stored under that key.
                requireContext().getSharedPreferences("tst${requireContext().packageName}", Context.MODE_PRIVATE)
                    .edit {
                        putBoolean("ads${requireContext().packageName}", false)
                    }
                (requireActivity() as BillingActivity).finish()
            }
        }
    }

    /**
     * Stores the matching SKU and shows its price in the offer text and in the
     * legal text with links.
     */
    override fun onSkuDetailsLoaded(skuDetailsList: List<SkuDetails>?) {
        // A null list leaves selectedSku unset and the texts unchanged.
        if (skuDetailsList == null) {
            return
        }
        skuDetailsList.forEach { skuDetails ->
            if (skuDetails.sku.equals(getSkuId(), ignoreCase = true)) {
                selectedSku = skuDetails

                // Micros are divided by 10^6 and formatted to two decimals in the default locale;
                // for example, 4990000 micros in USD gives "4.99 usd per month".
                val priceString = "${
                    String.format(
                        "%.2f",
                        (skuDetailsList[0].priceAmountMicros * 1f / Math.pow(10.0, 6.0)).toFloat()
                    )
                } ${skuDetailsList[0].priceCurrencyCode.lowercase(Locale.getDefault())} per ${getPeriodLabel()}"

                // The literal "7" and the price string fill the resource's two format arguments.
                binding.tvOpportunity.text = getString(R.string.you_have_the_opportunity, "7", priceString)

                // The price and three link addresses fill the legal string's format arguments;
                // setupLinks then shows those addresses as titled links.
                val legalText = resources.getString(
                    R.string.trial_7_bottom_text,
                    priceString,
                    "https://app-legal.example/smart_watch/privacy.php",
                    "https://app-legal.example/smart_watch/terms.php",
                    "https://support.google.com/googleplay/workflow/9827184?hl=en"
                )

                setupLinks(binding.tvAutomaticPay, legalText)
            }
        }
    }

    /** Autolink URL-to-title mapping; a click opens the link. */
    private fun setupLinks(textView: AutoLinkTextView, rawText: String) {
        textView.addAutoLinkMode(MODE_URL)
        // Replaces each detected URL with a title; any URL other than the two legal pages is shown
        // as "Cancel".
        textView.attachUrlProcessor { link ->
            when {
                link.equals("https://app-legal.example/smart_watch/terms.php", ignoreCase = true) -> "Terms and Conditions"
                link.equals("https://app-legal.example/smart_watch/privacy.php", ignoreCase = true) -> "Privacy Policy"
                else -> "Cancel"
            }
        }
        textView.addSpan(MODE_URL, StyleSpan(Typeface.NORMAL), UnderlineSpan())
        // Links take the text view's current color, so only the underline span sets them apart.
        textView.urlModeColor = textView.currentTextColor
        textView.text = rawText
        textView.onAutoLinkClick { autoLink ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(autoLink.originalText))
            startActivity(intent)
        }
    }
}
