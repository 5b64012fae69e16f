/*
 * Presents a paywall offering a monthly trial and a yearly subscription, which it loads and buys
 * through a BillingPresenter backed by an RxBilling wrapper. When the view is created, the
 * fragment builds the billing stack, requests details for both product IDs, wires up the plan
 * controls and logs that the screen opened. Presenter callbacks then fill in the price labels and
 * react to purchases. The plan switch decides the chosen plan: checked means monthly and unchecked
 * means yearly, and selectPlan copies the matching cached SkuDetails into selectedSku for the
 * purchase button. A successful purchase is acknowledged, marks the user premium and closes the
 * hosting BillingActivity.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing

import analytics.AnalyticsLogger
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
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
import databinding.FragmentPurchaseMonthYearBinding
import navargs.PurchaseMonthYearFragmentArgs
import billing.BillingPresenter
import java.util.Locale
import kotlin.math.pow

class PurchaseMonthYearFragment : Fragment(), BillingPresenter.BillingView {

    /**
     * handleOnBackPressed is empty, so while the view is active the system back press is consumed.
     * The user can leave only through the close button or the error action.
     */
    class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // do nothing
        }
    }

    /**
     * Created in setupBilling from onViewCreated and disposed in onDestroyView, so it must not be
     * touched before the view exists.
     */
    private lateinit var billingPresenter: BillingPresenter
    /**
     * The SKU passed to launchPurchase. It stays null until details load, and in that case the
     * presenter receives null.
     */
    private var selectedSku: SkuDetails? = null
    private var monthlySku: SkuDetails? = null
    private var yearlySku: SkuDetails? = null
    /**
     * Set on the first successful update so that later purchase updates don't repeat the
     * unlock-and-finish sequence.
     */
    private var purchaseHandled = false

    private lateinit var binding: FragmentPurchaseMonthYearBinding
    /**
     * Only sourceScreen "tutorial_after_year_month" causes the analytics events in this fragment
     * to be logged.
     */
    private val args by navArgs<PurchaseMonthYearFragmentArgs>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPurchaseMonthYearBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBilling()
        setupListeners()
        logScreenOpened()
        // Registered against viewLifecycleOwner, so the callback is removed together with the
        // view.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback())
    }

    override fun onDestroyView() {
        // Relies on setupBilling having run in onViewCreated, because the presenter is lateinit.
        billingPresenter.dispose()
        super.onDestroyView()
    }

    override fun onInAppSkuDetailsLoaded(products: List<SkuDetails>?) {}

    override fun onSkuDetailsError(throwable: Throwable?) {}

    override fun onPurchaseError(throwable: Throwable?) {}

    override fun onPurchasesUpdated(result: PurchasesUpdate?) {
        // Code 0 is the billing library's OK response.
        if (result!!.code == 0 && !purchaseHandled) {
            purchaseHandled = true
            // skuSet limits success analytics to the first purchase whose first SKU is one of the
            // two plans. Purchases with any other SKU log nothing but are still acknowledged
            // below.
            var skuSet = false
            result.purchases.forEach {
                if (!skuSet) {
                    when (it.skus[0]) {
                        "sub_swatch_after_year_4" -> {
                            skuSet = true
                            AnalyticsLogger.logEvent(
                                "swatch_after_year_4_success"
                            )
                        }
                        "sub_swatch_after_month_trial_4" -> {
                            skuSet = true
                            AnalyticsLogger.logEvent(
                                "swatch_after_month_trial_4_success"
                            )
                        }
                    }
                }
                billingPresenter.acknowledgePurchase(it.purchaseToken)
                App.getPrefs().setPremium(true)
                App.getInstance().onBillingFinished()
                // Writes false to a package-named ads key in a package-named preferences file,
                // after the premium flag and the billing-finished notice.
                val prefs = requireContext().getSharedPreferences(
                    "tst${requireContext().packageName}", Context.MODE_PRIVATE)
                prefs.edit().putBoolean("ads${requireContext().packageName}", false).apply()
                (requireActivity() as BillingActivity).finish()
            }
        }
    }

    override fun onInternetError(throwable: Throwable?) {
        // LENGTH_INDEFINITE keeps the message on screen until the user taps Back, which calls
        // onErrorDismissed and closes the flow.
        Snackbar.make(binding.contentLayout, getString(R.string.error_internet), Snackbar.LENGTH_INDEFINITE)
            .setActionTextColor(resources.getColor(R.color.white))
            .setAction(R.string.back, ::onErrorDismissed)
            .show()
    }

    override fun onConnectionError(throwable: Throwable?) {}

    override fun onSkuDetailsLoaded(skus: List<SkuDetails>?) {
        if (skus != null) {
            skus.forEach { sku ->
                if (sku.sku.equals("sub_swatch_after_month_trial_4", true)) {
                    // selectedSku is assigned here directly because checking planSwitch below
                    // calls selectPlan only if the switch state actually changes.
                    selectedSku = sku
                    monthlySku = sku
                    // price is given in micros
                    val round = (sku.priceAmountMicros * 1f) / 10.0.pow(6.0)
                    val m =
                        "${
                            String.format("%.2f", round.toFloat())
                        } ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per month"
                    binding.monthPriceText.text = m
                } else if (sku.sku.equals("sub_swatch_after_year_4", true)) {
                    yearlySku = sku
                    val round = (sku.priceAmountMicros * 1f) / 10.0.pow(6.0)
                    val m =
                        "${
                            String.format("%.2f", round.toFloat())
                        } ${sku.priceCurrencyCode.lowercase(Locale.getDefault())} per year"
                    binding.yearPriceText.text = m
                }
            }
            // Defaults to the monthly plan. If this changes the switch, its listener runs
            // selectPlan(true), which highlights the month card and sets the payment note.
            binding.planSwitch.isChecked = true
        }
    }

    override fun onBillingDisconnected() {}

    override fun onBillingConnected() {}

    /**
     * The presenter gets this fragment as its view, so connection, details and purchase results
     * all return through the BillingView callbacks above. It connects before asking for the
     * product details.
     */
    private fun setupBilling() {
        val context = requireContext().applicationContext
        val transformer = RepeatConnectionTransformer<BillingClient>()
        val clientFactory = BillingClientFactory(context, transformer)
        val billingWrapper = RxBillingImpl(clientFactory)
        lifecycle.addObserver(BillingConnectionManager(billingWrapper))
        billingPresenter = BillingPresenter(this, billingWrapper)
        billingPresenter.connect()
        billingPresenter.loadSkuDetails(getProductIds())
    }

    private fun setupListeners() {
        binding.planSwitch.setOnCheckedChangeListener(::onPlanToggled)
        binding.closeButton.setOnClickListener(::onCloseClicked)
        binding.termsButton.setOnClickListener(::onTermsClicked)
        binding.privacyButton.setOnClickListener(::onPrivacyClicked)
        binding.monthPlanView.setOnClickListener(::onPlanCardSelected)
        // Tapping the year card unchecks the switch, which selects yearly; tapping the month card
        // checks it, which selects monthly.
        binding.yearPlanView.setOnClickListener(::onPlanCardDeselected)
        binding.purchaseButton.setOnClickListener(::onPurchaseClicked)
    }

    private fun onPlanToggled(b: CompoundButton?, isChecked: Boolean) {
        selectPlan(isChecked)
    }

    private fun onCloseClicked(v: View?) {
        // The close event is logged only for the tutorial source screen; for any other source the
        // activity closes silently.
        if (args.sourceScreen == "tutorial_after_year_month") {
            AnalyticsLogger.logEvent("swatch_after_4_close")
        }
        (requireActivity() as BillingActivity).finish()
    }

    private fun onTermsClicked(v: View?) {
        val terms = "https://watchsync.example/smart_watch/terms.php"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(terms)))
    }

    private fun onPrivacyClicked(v: View?) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://watchsync.example/smart_watch/privacy.php")
            )
        )
    }

    private fun onPlanCardSelected(v: View) {
        binding.planSwitch.isChecked = true
    }

    private fun onPlanCardDeselected(v: View) {
        binding.planSwitch.isChecked = false
    }

    private fun onPurchaseClicked(b: View?) {
        if (args.sourceScreen == "tutorial_after_year_month") {
            when (selectedSku?.sku) {
                "sub_swatch_after_year_4" -> {
                    AnalyticsLogger.logEvent("swatch_after_4_year_clk")
                }
                "sub_swatch_after_month_trial_4" -> {
                    AnalyticsLogger.logEvent("swatch_after_month_trial_4_clk")
                }
            }
        }
        // The purchase result arrives asynchronously in onPurchasesUpdated, not here.
        billingPresenter.launchPurchase(
            selectedSku,
            requireActivity()
        )
    }

    private fun logScreenOpened() {
        if (args.sourceScreen == "tutorial_after_year_month") {
            AnalyticsLogger.logEvent("swatch_after_4_open")
        }
    }

    private fun onErrorDismissed(view: View) {
        // Tells the app billing has ended even though nothing was bought, then closes the
        // activity.
        App.getInstance().onBillingFinished()
        (requireActivity() as BillingActivity).finish()
    }

    /**
     * isMonthly mirrors the switch state. If the cached SKU is still null, selectedSku is cleared
     * and the card highlights and payment note are left unchanged.
     */
    private fun selectPlan(isMonthly: Boolean) {
        val sku = if (isMonthly) {
            monthlySku
        } else {
            yearlySku
        }
        selectedSku = sku
        sku?.let {
            when (it.sku) {
                "sub_swatch_after_year_4" -> {
                    binding.yearPlanView.isSelected = true
                    binding.monthPlanView.isSelected = false
                    binding.paymentNoteText.text = getString(R.string.cancel_anytime)
                }
                "sub_swatch_after_month_trial_4" -> {
                    binding.yearPlanView.isSelected = false
                    binding.monthPlanView.isSelected = true
                    binding.paymentNoteText.text = getString(R.string.no_payment_now)
                }
            }
        }
    }

    /**
     * Both branches return the same two subscription IDs, and onSkuDetailsLoaded recognises only
     * these two.
     */
    fun getProductIds(): List<String> {
        return if (args.sourceScreen == "tutorial_after_year_month") {
            listOf(
                "sub_swatch_after_month_trial_4",
                "sub_swatch_after_year_4"
            )
        } else {
            listOf(
                "sub_swatch_after_month_trial_4",
                "sub_swatch_after_year_4"
            )
        }
    }
}
