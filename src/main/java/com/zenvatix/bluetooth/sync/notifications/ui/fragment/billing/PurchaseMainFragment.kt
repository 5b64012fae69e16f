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
import args.PurchaseViewModel
import b2.a_2
import b2.q_2
import billing.BillingPresenter
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.b_2
import com.gen.rxbilling.lifecycle.BillingConnectionManager
import com.google.android.material.snackbar.Snackbar
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity
import databinding.FragmentPurchaseMainBinding
import io.github.armcha.autolink.AutoLinkTextView
import java.util.Locale
import n8.d_2

/**
 * Subscription paywall screen. The variant is chosen by the navigation arguments.
 */
class PurchaseMainFragment : Fragment(), BillingPresenter.BillingView {

    /** Navigation arguments of this screen. */
    private val viewModel: PurchaseViewModel by navArgs()

    private lateinit var binding: FragmentPurchaseMainBinding

    private lateinit var billingPresenter: BillingPresenter
    private var selectedSku: SkuDetails? = null

    // Purchase updates are handled only once.
    private var purchaseHandled = false

    override fun onBillingReady() {}
    override fun onConnectFailure(t: Throwable?) {}
    override fun onSkuDetailsError(t: Throwable?) {}
    override fun onPurchaseError(t: Throwable?) {}

    override fun showConnectionError(t: Throwable?) {
        Snackbar.make(binding.layoutContent, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
            .e0(resources.getColor(R.color.white))
            .setAction(R.string.back) {
                App.getInstance().startMainService()
                (requireActivity() as BillingActivity).finish()
            }
            .show()
    }

    override fun onInAppSkuDetailsReceived(skuDetailsList: List<SkuDetails>?) {}

    override fun onDestroyView() {
        billingPresenter.release()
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
        val rxBilling = q_2(c2.d_2(requireContext().applicationContext, c2.e_2<b_2>()))
        lifecycle.addObserver(BillingConnectionManager(rxBilling))
        billingPresenter = BillingPresenter(this, rxBilling)
        billingPresenter.connect()
        billingPresenter.querySkus(listOf(getSkuId()))
    }

    /** Subscription id for the paywall variant; defaults to the inside month trial. */
    fun getSkuId(): String = when (viewModel.getSku()) {
        "inside" -> "sub_swatch_inside_month_trial"
        "on_launch" -> "sub_swatch_offer_month_trial"
        "tutorial_after_month" -> "sub_swatch_after_month_trial_6"
        else -> "sub_swatch_inside_month_trial"
    }

    /** Resolves month/year label for period text. */
    private fun getPeriodLabel(): String {
        return if (viewModel.getSku() == "tutorial_year") "year" else "month"
    }

    /**
     * Close button logs the variant's close event and finishes the activity;
     * the month button logs its click event and launches the purchase.
     */
    private fun setupClickListeners() = with(binding) {
        btnClose.setOnClickListener {
            when (viewModel.getSku()) {
                "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_close")
                "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_6_close")
            }
            (requireActivity() as BillingActivity).finish()
        }

        btnMonth.setOnClickListener {
            when (viewModel.getSku()) {
                "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_month_click")
                "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_month_trial_6_clk")
            }
            billingPresenter.launchPurchase(selectedSku, requireActivity())
        }
    }

    /**
     * Logs the open event, then hides and disables the close button and fades
     * it in over 1s after 3 seconds. Returns the result of postDelayed.
     */
    private fun scheduleFadeIn() = with(binding) {
        when (viewModel.getSku()) {
            "inside" -> AnalyticsLogger.logEvent("s_watch_new_inside_open")
            "tutorial_after_month" -> AnalyticsLogger.logEvent("swatch_after_6_open")
        }

        btnClose.alpha = 0f
        btnClose.isEnabled = false

        btnClose.postDelayed({
            runCatching {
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
    override fun onPurchasesUpdated(status: a_2?) {
        // 0 is the OK billing response code
        if (status!!.a() == 0 && !purchaseHandled) {
            purchaseHandled = true
            var premiumAnalyticsEventEmitted = false
            status.b().forEach { purchase ->
                if (!premiumAnalyticsEventEmitted) {
                    when (purchase.d()[0]) {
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
                billingPresenter.acknowledge(purchase.b())
                App.getInstance().setAdsRemoved(true)
                App.getInstance().startMainService()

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
    override fun onSkuDetailsReceived(skuDetailsList: List<SkuDetails>?) {
        if (skuDetailsList == null) {
            return
        }
        skuDetailsList.forEach { skuDetails ->
            if (skuDetails.c().equals(getSkuId(), ignoreCase = true)) {
                selectedSku = skuDetails

                val priceString = "${skuDetailsList[0].b()} ${
                    String.format(
                        "%.2f",
                        (skuDetailsList[0].a() * 1f / Math.pow(10.0, 6.0)).toFloat()
                    ).lowercase(Locale.getDefault())
                } per ${getPeriodLabel()}"

                binding.tvOpportunity.text = getString(R.string.you_have_the_opportunity, "7", priceString)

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
        val tnc = d_2
        textView.c(tnc)
        textView.f { link ->
            when {
                link.equals("https://app-legal.example/smart_watch/terms.php", ignoreCase = true) -> "Terms and Conditions"
                link.equals("https://app-legal.example/smart_watch/privacy.php", ignoreCase = true) -> "Privacy Policy"
                else -> "Cancel"
            }
        }
        textView.e(tnc, StyleSpan(Typeface.NORMAL), UnderlineSpan())
        textView.setUrlModeColor(textView.currentTextColor)
        textView.text = rawText
        textView.j { autoLink ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(autoLink.a()))
            startActivity(intent)
        }
    }
}
