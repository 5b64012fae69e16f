/*
 * Shows a subscription paywall that offers a monthly trial plan and a yearly plan, loads their
 * store details, and buys whichever plan the toggle selects. onViewCreated sets up billing first,
 * then the listeners, then a delayed fade-in of the skip button, and the presenter reports back
 * through the BillingView methods here. The loaded SKU details fill the price views and the
 * monthlySku, yearlySku and selectedSku fields, which the toggle and the purchase button then
 * read. A completed purchase is acknowledged, premium is stored, an ad flag is cleared and the
 * host BillingActivity is finished.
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
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import com.gen.rxbilling.connection.RepeatConnectionTransformer
import com.gen.rxbilling.lifecycle.BillingConnectionManager
import com.google.android.material.snackbar.Snackbar
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity
import com.zenvatix.bluetooth.sync.notifications.utils.deselect
import com.zenvatix.bluetooth.sync.notifications.utils.select
import com.zenvatix.bluetooth.sync.notifications.utils.PriceFormatter
import databinding.PurchaseMonthYearLongreadBinding
import io.github.armcha.autolink.AutoLinkTextView
import io.github.armcha.autolink.MODE_URL
import java.util.Locale
import kotlin.math.pow
import navigation.PurchaseMonthYearLongreadFragmentArgs
import billing.BillingPresenter

class PurchaseMonthYearLongreadFragment : Fragment(), BillingPresenter.BillingView {

    private val args: PurchaseMonthYearLongreadFragmentArgs by navArgs()
    private lateinit var binding: PurchaseMonthYearLongreadBinding
    private lateinit var billingPresenter: BillingPresenter
    /**
     * The SKU the purchase button buys. It stays null until details load, or if the plan the
     * toggle picks was not returned.
     */
    private var selectedSku: SkuDetails? = null
    private var monthlySku: SkuDetails? = null
    private var yearlySku: SkuDetails? = null
    /**
     * Once set by a purchased update, every later purchase update is ignored, so acknowledgement
     * and finishing run for one update only.
     */
    private var purchaseHandled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PurchaseMonthYearLongreadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The presenter is created in onViewCreated, so this relies on onViewCreated having run
        // for this view.
        billingPresenter.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBilling()
        setupListeners()
        scheduleButtonReveal()
        // Registered with viewLifecycleOwner, so the callback is removed when this view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())
    }
    /**
     * Enabled from construction, so it intercepts back presses for as long as it stays registered.
     */
    internal class BackPressCallback : OnBackPressedCallback(true) {
        // Swallows back presses on this screen.
        override fun handleOnBackPressed() {
        }
    }

    private fun setupBilling() {
        val context = requireContext().applicationContext
        // Built on the application context, so the client does not hold this fragment's activity.
        val billing = RxBillingImpl(BillingClientFactory(context, RepeatConnectionTransformer()))
        lifecycle.addObserver(BillingConnectionManager(billing))
        billingPresenter = BillingPresenter(this, billing)
        // The connection is started before the details request, and results come back through
        // onSkuDetailsLoaded or the error callbacks.
        billingPresenter.connect()
        billingPresenter.loadSkuDetails(getProductIds())
    }

    private fun setupAutoLinkText(view: AutoLinkTextView, text: String) {
        view.addAutoLinkMode(MODE_URL)
        // Shows readable titles instead of the raw legal URLs.
        view.attachUrlProcessor { url ->
           when {
               // Matching ignores case. Any other URL, including the cancel policy link, is
               // labeled "Cancel".
               url.equals(TERMS_OF_USE_URL, true) -> "Terms and Conditions"
               url.equals(PRIVACY_POLICY_URL, true) -> "Privacy Policy"
               else -> "Cancel"
           }
        }
        view.addSpan(MODE_URL, StyleSpan(Typeface.NORMAL), UnderlineSpan())
        // The links keep the surrounding text color, so only the underline marks them.
        view.urlModeColor = view.currentTextColor
        view.text = text
        // The click opens originalText, which is the real URL and not the title shown.
        view.onAutoLinkClick { item ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.originalText)))
        }
    }

    private fun setupListeners() = with(binding) {
        planToggle.setOnCheckedChangeListener(::onPlanToggled)
        btnSkip.setOnClickListener(::onCloseClicked)
        btnPurchase.setOnClickListener(::onPurchaseClicked)
    }

    private fun onPlanToggled(buttonView: CompoundButton, isChecked: Boolean) {
        updateSelectedPlan(isChecked)
    }

    private fun onCloseClicked(view: View) {
        // The analytics event fires only for the tutorial placement, but the activity is closed
        // for every placement. The host must be a BillingActivity or the cast throws.
        if (args.placement == PLACEMENT_TUTORIAL_AFTER_YEAR_MONTH_LONGREAD) {
            AnalyticsLogger.logEvent("swatch_after_3_close")
        }
        (requireActivity() as BillingActivity).finish()
    }

    private fun onPurchaseClicked(view: View) {
        if (args.placement == PLACEMENT_TUTORIAL_AFTER_YEAR_MONTH_LONGREAD) {
            when (selectedSku?.sku) {
                "sub_swatch_after_month_trial_3" -> AnalyticsLogger.logEvent("swatch_after_month_trial_3_clk")
                "sub_swatch_after_year_3" -> AnalyticsLogger.logEvent("swatch_after_3_year_clk")
            }
        }
        // selectedSku is passed as it stands, even if it is still null before details arrive.
        billingPresenter.launchPurchase(selectedSku, requireActivity())
    }

    private fun scheduleButtonReveal() = with(binding) {
        if (args.placement == PLACEMENT_TUTORIAL_AFTER_YEAR_MONTH_LONGREAD) {
            AnalyticsLogger.logEvent("swatch_after_3_open")
        }
        // The skip button starts invisible and disabled, then becomes usable after 3000 ms.
        btnSkip.alpha = 0f
        btnSkip.isEnabled = false
        btnSkip.postDelayed({ revealButtonWithFade(binding) }, 3000)
    }

    private fun revealButtonWithFade(binding: PurchaseMonthYearLongreadBinding) {
        try {
            // The button fades only to 0.4 alpha over 1000 ms, and it is enabled when the fade
            // starts, not when it ends.
            val animator = ObjectAnimator.ofFloat(binding.btnSkip, "alpha", 0f, 0.4f)
            animator.duration = 1000
            binding.btnSkip.isEnabled = true
            animator.interpolator = AccelerateDecelerateInterpolator()
            // Any exception from the animation is ignored, so the reveal never propagates an
            // error.
            animator.start()
        } catch (_: Throwable) {}
    }

    override fun onBillingConnected() = Unit

    override fun onInAppSkuDetailsLoaded(skus: List<SkuDetails>?) = Unit

    override fun onSkuDetailsLoaded(details: List<SkuDetails>?) {
        // A null list leaves every price view and SKU field as it was.
        if (details == null) return
        with(binding) {
            details.forEach { sku ->
                when {
                    sku.sku.equals("sub_swatch_after_month_trial_3", true) -> {
                        selectedSku = sku
                        monthlySku = sku
                        // Micros are millionths of the currency unit. For example, 4990000 gives
                        // 4.99, and "%.2f" with the USD code lowercased yields "4.99 usd per
                        // month". The format uses the default locale, so the decimal separator can
                        // vary.
                        val priceValue = (sku.priceAmountMicros * 1.0f / 10.0.pow(6.0)).toFloat()
                        val priceText = "${"%.2f".format(priceValue)} ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per month"
                        // The literal "7" fills the trial-days placeholder of the string resource.
                        tvOpportunity.text = getString(R.string.you_have_the_opportunity, "7", priceText)
                        tvMonthlyPrice.text = priceText
                        setupAutoLinkText(tvAutomaticPay, getString(
                            R.string.trial_7_bottom_text,
                            priceText,
                            PRIVACY_POLICY_URL,
                            TERMS_OF_USE_URL,
                            CANCEL_POLICY_URL
                        ))
                    }

                    sku.sku.equals("sub_swatch_after_year_3", true) -> {
                        yearlySku = sku
                        val priceValue = (sku.priceAmountMicros * 1.0f / 10.0.pow(6.0)).toFloat()
                        val text = "${"%.2f".format(priceValue)} ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per year"
                        tvYearlyPrice.text = text

                        // The text is whatever PriceFormatter.getDividedPrice returns for the
                        // yearly SKU and 12, followed by " / month".
                        tvMonthlyEquivalent.text = "${yearlySku?.let { PriceFormatter.getDividedPrice(it, 12) }} / month"


                        // Both SKU branches write tvAutomaticPay, so the text left here depends on
                        // which SKU comes last in the list.
                        setupAutoLinkText(tvAutomaticPay, getString(
                            R.string.trial_7_bottom_text,
                            text,
                            PRIVACY_POLICY_URL,
                            TERMS_OF_USE_URL,
                            CANCEL_POLICY_URL
                        ))
                    }
                }
            }
            // Checked means monthly. Setting it fires the listener and updateSelectedPlan only
            // when the state actually changes.
            planToggle.isChecked = true
        }
    }

    override fun onPurchasesUpdated(result: PurchasesUpdate?) {
        // The non-null assertion throws if the presenter delivers null. The purchaseHandled check
        // drops every update after the first handled one.
        if (result!!.code == BillingClient.BillingResponseCode.OK && !purchaseHandled) {
            var isEvent = false
            for (purchase in result.purchases) {
                // Pending or unspecified purchases are skipped without acknowledgement.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                purchaseHandled = true
                if (!isEvent) {
                    // Only the first product of each purchase is checked, and isEvent limits
                    // success logging to the first matching purchase.
                    when (purchase.skus[0]) {
                        "sub_swatch_after_month_trial_3" -> {
                            AnalyticsLogger.logEvent("swatch_after_month_trial_3_success")
                            isEvent = true
                        }

                        "sub_swatch_after_year_3" -> {
                            AnalyticsLogger.logEvent("swatch_after_year_3_success")
                            isEvent = true
                        }
                    }
                }

                billingPresenter.acknowledgePurchase(purchase.purchaseToken)
                App.getPrefs().setPremium(true)
                App.getInstance().onBillingFinished()
                // Both the preference file name and the key are built from the package name, and
                // the flag is written asynchronously with apply.
                requireContext()
                    .getSharedPreferences("tst" + requireContext().packageName, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("ads" + requireContext().packageName, false)
                    .apply()
                (requireActivity() as BillingActivity).finish()
            }
        }
    }

    override fun onBillingDisconnected() = Unit

    override fun onConnectionError(error: Throwable?) = Unit

    override fun onSkuDetailsError(error: Throwable?) = Unit

    override fun onPurchaseError(error: Throwable?) = Unit

    /**
     * The indefinite snackbar stays until its action is pressed. That action ends the billing flow
     * and closes the activity without reloading anything.
     */
    override fun onInternetError(error: Throwable?) = with(binding) {
        Snackbar
            .make(rootView, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(resources.getColor(R.color.white))
            .setAction(R.string.back) { onSnackbarRetryClicked(it) }
            .show()
    }

    private fun onSnackbarRetryClicked(view: View) {
        // Billing is reported as finished without the premium flag, unlike the purchase path.
        App.getInstance().onBillingFinished()
        (requireActivity() as BillingActivity).finish()
    }

    /**
     * Both placements request the same two product IDs, in the same order.
     */
    fun getProductIds(): List<String> {
        return if (args.placement == PLACEMENT_TUTORIAL_AFTER_YEAR_MONTH_LONGREAD) {
            listOf("sub_swatch_after_month_trial_3", "sub_swatch_after_year_3")
        } else {
            listOf("sub_swatch_after_month_trial_3", "sub_swatch_after_year_3")
        }
    }

    private fun updateSelectedPlan(isMonthly: Boolean) {
        // The true state maps to monthly. If the chosen plan's SKU was not returned, selectedSku
        // becomes null and the views are left unchanged.
        selectedSku = if (isMonthly) monthlySku else yearlySku
        selectedSku?.let { sku ->
            when (sku.sku) {
                "sub_swatch_after_month_trial_3" -> {
                    val priceValue = (sku.priceAmountMicros * 1.0f / 10.0.pow(6.0)).toFloat()
                    val priceText = "${"%.2f".format(priceValue)} ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per month"
                    setupAutoLinkText(binding.tvAutomaticPay, getString(
                        R.string.trial_7_bottom_text,
                        priceText,
                        PRIVACY_POLICY_URL,
                        TERMS_OF_USE_URL,
                        CANCEL_POLICY_URL
                    ))
                    // The monthly plan shows the trial wording with the price, while the yearly
                    // branch uses the no-trial resource and a different bottom hint.
                    binding.tvOpportunity.text = getString(R.string.you_have_the_opportunity, "7", priceText)
                    binding.clMonth.select()
                    binding.clYear.deselect()
                    binding.tvCancel.text = getString(R.string.no_payment_now)
                }
                "sub_swatch_after_year_3" -> {
                    val priceValue = (sku.priceAmountMicros * 1.0f / 10.0.pow(6.0)).toFloat()
                    val priceText = "${"%.2f".format(priceValue)} ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per year"
                    // Only the cancel policy URL is passed here, so the yearly hint carries a
                    // single link, which the processor labels "Cancel".
                    setupAutoLinkText(binding.tvAutomaticPay, getString(
                        R.string.in_app_bottom_hint, CANCEL_POLICY_URL))

                    binding.tvOpportunity.text = getString(R.string.you_have_the_opportunity_no_trial, priceText)
                    binding.clYear.select()
                    binding.clMonth.deselect()
                    binding.tvCancel.text = getString(R.string.cancel_anytime)
                }
            }
        }
    }

    companion object {
        /**
         * Compared with the placement nav argument to decide whether the screen's analytics events
         * are logged.
         */
        private const val PLACEMENT_TUTORIAL_AFTER_YEAR_MONTH_LONGREAD = "tutorial_after_year_month_longread"
        private const val PRIVACY_POLICY_URL = "https://watchapp.example/smart_watch/privacy.php"
        private const val CANCEL_POLICY_URL = "https://support.google.com/googleplay/workflow/9827184?hl=en"
        private const val TERMS_OF_USE_URL = "https://watchapp.example/smart_watch/terms.php"
    }
}
