/*
 * Shows a subscription offer with weekly, monthly and yearly plans and drives the purchase.
 * onViewCreated wires billing, which requests the three plan SKUs, and onSkuDetailsLoaded hands
 * each result to a bind*Prices method that fills two copies of that plan's card and stores the
 * SkuDetails. Card taps copy a stored SKU into currentSKU and restyle the cards. Continue launches
 * the purchase for currentSKU, and onPurchasesUpdated acknowledges it, marks the user premium and
 * finishes BillingActivity. Alongside this, a main-thread handler ticks a one-day countdown, an
 * animator scrolls a container back and forth, back presses are swallowed and the close button
 * appears after 3.5 seconds.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing

import android.animation.ValueAnimator
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import com.android.billingclient.api.SkuDetails
import com.applovin.sdk.AppLovinSdkUtils
import com.gen.rxbilling.client.PurchasesUpdate
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import com.gen.rxbilling.connection.RepeatConnectionTransformer
import com.gen.rxbilling.lifecycle.BillingConnectionManager
import com.google.android.material.snackbar.Snackbar
import com.zenvatix.bluetooth.sync.notifications.App
import com.zenvatix.bluetooth.sync.notifications.R
import com.zenvatix.bluetooth.sync.notifications.ui.activity.BillingActivity
import com.zenvatix.bluetooth.sync.notifications.utils.formatCountdown
import com.zenvatix.bluetooth.sync.notifications.utils.getStartTime
import com.zenvatix.bluetooth.sync.notifications.utils.hide
import com.zenvatix.bluetooth.sync.notifications.utils.openLink
import com.zenvatix.bluetooth.sync.notifications.utils.show
import com.zenvatix.bluetooth.sync.notifications.utils.PriceFormatter
import io.github.armcha.autolink.AutoLinkTextView
import io.github.armcha.autolink.MODE_URL
import analytics.AnalyticsLogger
import billing.BillingPresenter
import databinding.SubscriptionLongreadComplexBinding

/**
 * Of the BillingView callbacks overridden here, only onInternetError, onSkuDetailsLoaded and
 * onPurchasesUpdated act; the rest leave the screen as it is.
 */
class SubscriptionLongreadComplexFragment : Fragment(), BillingPresenter.BillingView {

    /**
     * Assigned in onCreateView; every view read and write in this class goes through it.
     */
    private lateinit var binding: SubscriptionLongreadComplexBinding
    private lateinit var billingPresenter: BillingPresenter

    /**
     * Each of these three is assigned only by its bind*Prices method when that SKU's details
     * arrive, and read only by the matching select*Plan handlers.
     */
    private lateinit var yearlySKU: SkuDetails
    private lateinit var monthlySKU: SkuDetails
    private lateinit var weeklySKU: SkuDetails
    /**
     * The selected plan stays null until a card is tapped or the monthly details arrive, since
     * bindMonthlyPrices sets it as the default; applySelectedPlan and onContinueClicked return
     * without effect while it is null.
     */
    private var currentSKU: SkuDetails? = null

    /**
     * Bound to the main looper, so countdownTask updates the timer views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Built in onViewCreated; it reposts itself each second until the offer expires, and onDestroy
     * removes any pending post.
     */
    private lateinit var countdownTask: Runnable

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SubscriptionLongreadComplexBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupBilling runs first because it creates billingPresenter, which onDestroy disposes;
        // scheduleCloseButtonReveal also logs the offer-open event.
        setupBilling()
        setupClickListeners()
        scheduleCloseButtonReveal()
        startScrollAnimation()

        // Registered against viewLifecycleOwner, so back presses are swallowed only while this
        // view exists; the screen is left through the close button, the snackbar action or a
        // purchase.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressBlocker())

        countdownTask = Runnable() {
            // The offer timer runs for one day from the stored start time
            val endTime =
                getStartTime(requireContext()) + 86_400_000 - System.currentTimeMillis()
            if (endTime > 0) {
                // Any exception from formatting or from the views drops through to the
                // hide-and-stop lines below instead of rescheduling.
                try {
                    val time = formatCountdown(endTime)
                    // Characters 0, 1, 3, 4, 6 and 7 fill the six digit views, skipping positions
                    // 2 and 5; a formatted string shorter than eight characters throws here and
                    // the timer is hidden.
                    binding.tvTimerDigit1.text = time[0].toString()
                    binding.tvTimerDigit2.text = time[1].toString()
                    binding.tvTimerDigit3.text = time[3].toString()
                    binding.tvTimerDigit4.text = time[4].toString()
                    binding.tvTimerDigit5.text = time[6].toString()
                    binding.tvTimerDigit6.text = time[7].toString()
                    // Schedules the next tick; the labelled return skips the hide-and-stop lines
                    // below.
                    handler.postDelayed(countdownTask, 1_000L)
                    return@Runnable
                } catch (_: Throwable) {
                }
            }
            // Reached once the window has run out or an update has failed: the timer row is hidden
            // and no further tick stays queued.
            binding.llTimer.hide()
            handler.removeCallbacks(countdownTask)
        }
        // The first tick runs on the next pass of the main loop rather than after a one-second
        // wait.
        handler.post(countdownTask)

    }

    override fun onDestroy() {
        // Disposes the presenter created in setupBilling and drops any queued countdown tick, so
        // no tick runs after the fragment is destroyed.
        billingPresenter.dispose()
        handler.removeCallbacks(countdownTask)
        super.onDestroy()
    }

    override fun onBillingConnected() {}

    override fun onBillingDisconnected() {}

    override fun onInternetError(error: Throwable?) {
        // An indefinite snackbar stays on screen until its Back action is tapped, which leaves the
        // billing screen.
        val mySnackbar = Snackbar.make(
            binding.root,
            getString(R.string.error_internet),
            Snackbar.LENGTH_INDEFINITE
        )
        mySnackbar.setActionTextColor(resources.getColor(R.color.white))
        mySnackbar.setAction(R.string.back) { leaveBillingScreen(it) }
        mySnackbar.show()
    }

    private fun leaveBillingScreen(view: View) {
        // Notifies the App singleton that billing is done before finishing the host, the same
        // sequence the purchase path ends with.
        App.getInstance().onBillingFinished()
        (requireActivity() as BillingActivity).finish()
    }

    override fun onSkuDetailsError(error: Throwable?) {}

    override fun onConnectionError(error: Throwable?) {}

    override fun onSkuDetailsLoaded(skuDetailsList: List<SkuDetails>?) {
        // A null list does nothing; each entry is matched by SKU id to its binder and posted to
        // the UI thread, and ids other than the three plans are ignored.
        skuDetailsList?.forEach { sku ->
            when (sku.sku) {
                "sub_swatch_after_week_2" ->
                    requireActivity().runOnUiThread {
                        bindWeeklyPrices(sku)
                    }
                "sub_swatch_after_month_2" ->
                    AppLovinSdkUtils.runOnUiThread {
                        bindMonthlyPrices(sku)
                    }
                "sub_swatch_after_year_2" ->
                    AppLovinSdkUtils.runOnUiThread {
                        bindYearlyPrices(sku)
                    }
            }
        }
    }

    override fun onInAppSkuDetailsLoaded(skuDetailsList: List<SkuDetails>?) {}

    override fun onPurchasesUpdated(rxResult: PurchasesUpdate?) {
        // Only response code 0, the Play Billing OK code, is handled; any other code leaves the
        // screen unchanged.
        if (rxResult!!.code == 0) {
            // Each purchase is matched on its first SKU id to log the success event, then
            // acknowledged by token and stored as premium, and the host is finished.
            rxResult.purchases.forEach { purchase ->
                when (purchase.skus[0]) {
                    "sub_swatch_after_week_2" -> logWeeklyPurchased()
                    "sub_swatch_after_month_2" -> logMonthlyPurchased()
                    "sub_swatch_after_year_2" -> logYearlyPurchased()
                }

                billingPresenter.acknowledgePurchase(purchase.purchaseToken)
                App.getPrefs().setPremium(true)
                App.getInstance().onBillingFinished()
                (requireActivity() as BillingActivity).finish()
            }
        }
    }

    override fun onPurchaseError(error: Throwable?) {}

    private fun bindWeeklyPrices(sku: SkuDetails) {
        // Running with PriceFormatter as the receiver lets the priceText, struckPrice and
        // pricePerWeek calls below resolve against it.
        PriceFormatter.run {

            // The spinner is hidden and the SKU stored before the try, so the plan stays
            // selectable even if filling the texts fails.
            binding.flProgressBar.hide()
            weeklySKU = sku

            // Any failure inside is swallowed, which can leave the later views in this block
            // unfilled.
            try {
                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )

                binding.tvWeeklyPrice1.text = sku.priceText()
                // Weekly and yearly pass 1.5f to struckPrice, while monthly relies on its default
                // argument.
                binding.tvWeeklyOldPrice1.text = sku.struckPrice(1.5f)
                // OR keeps the view's existing paint flags and only adds strike-through.
                binding.tvWeeklyOldPrice1.paintFlags = binding.tvWeeklyOldPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Weekly and monthly both pass 4 to pricePerWeek; yearly passes 52.
                binding.tvWeeklyWeekPrice1.text = sku.pricePerWeek(4) + "/Week"

                binding.tvWeeklyPrice2.text = sku.priceText()
                binding.tvWeeklyOldPrice2.text = sku.struckPrice(1.5f)
                binding.tvWeeklyOldPrice2.paintFlags = binding.tvWeeklyOldPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                binding.tvWeeklyWeekPrice2.text = sku.pricePerWeek(4) + "/Week"

            } catch (_: Throwable) {
            }
        }
    }

    private fun bindMonthlyPrices(sku: SkuDetails) {
        PriceFormatter.run {
            binding.flProgressBar.hide()
            // Monthly is the only plan that also becomes currentSKU on load, which makes it the
            // default for Continue; applySelectedPlan is not called here, so the card styling
            // changes only after a tap.
            currentSKU = sku
            monthlySKU = sku

            try {
                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )

                binding.tvMonthlyPrice1.text = sku.priceText()
                binding.tvMonthlyOldPrice1.text = sku.struckPrice()
                binding.tvMonthlyOldPrice1.paintFlags = binding.tvMonthlyOldPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                binding.tvMonthlyWeekPrice1.text = sku.pricePerWeek(4) + "/Week"

                binding.tvMonthlyPrice2.text = sku.priceText()
                binding.tvMonthlyOldPrice2.text = sku.struckPrice()
                binding.tvMonthlyOldPrice2.paintFlags = binding.tvMonthlyOldPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                binding.tvMonthlyWeekPrice2.text = sku.pricePerWeek(4) + "/Week"
            } catch (_: Throwable) {
            }
        }
    }


    private fun bindYearlyPrices(sku: SkuDetails) {
        PriceFormatter.run {

            binding.flProgressBar.hide()
            yearlySKU = sku

            try {
                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )

                binding.tvYearlyPrice1.text = sku.priceText()
                binding.tvYearlyOldPrice1.text = sku.struckPrice(1.5f)
                binding.tvYearlyWeekPrice1.text = sku.pricePerWeek(52) + "/Week"
                binding.tvYearlyOldPrice1.paintFlags = binding.tvYearlyOldPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                binding.tvYearlyPrice2.text = sku.priceText()
                binding.tvYearlyOldPrice2.text = sku.struckPrice(1.5f)
                binding.tvYearlyWeekPrice2.text = sku.pricePerWeek(52) + "/Week"
                binding.tvYearlyOldPrice2.paintFlags = binding.tvYearlyOldPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Restyles the cards in two passes: first every card, label and price is reset to the
     * unselected look, then the branch for currentSKU raises its plan to full opacity. Each plan
     * has two copies, with suffixes 1 and 2, and both are styled identically. The method returns
     * before touching any view when nothing is selected.
     */
    private fun applySelectedPlan() {
        val sku = currentSKU ?: return

        binding.monthlyCard1.setBackgroundResource(R.drawable.bg_24_grey)
        binding.weeklyCard1.setBackgroundResource(R.drawable.bg_12_grey)
        binding.yearlyCard1.setBackgroundResource(R.drawable.bg_12_grey)
        binding.monthlyCard2.setBackgroundResource(R.drawable.bg_24_grey)
        binding.weeklyCard2.setBackgroundResource(R.drawable.bg_12_grey)
        binding.yearlyCard2.setBackgroundResource(R.drawable.bg_12_grey)

        binding.monthlyLabel1.alpha = 0.4f
        binding.yearlyLabel1.alpha = 0.4f
        binding.weeklyLabel1.alpha = 0.4f
        binding.monthlyLabel2.alpha = 0.4f
        binding.yearlyLabel2.alpha = 0.4f
        binding.weeklyLabel2.alpha = 0.4f

        binding.tvMonthlyPrice1.alpha = 0.4f
        binding.tvYearlyPrice1.alpha = 0.4f
        binding.tvWeeklyPrice1.alpha = 0.4f
        binding.tvMonthlyPrice2.alpha = 0.4f
        binding.tvYearlyPrice2.alpha = 0.4f
        binding.tvWeeklyPrice2.alpha = 0.4f

        binding.tvMonthlyWeekPrice1.alpha = 0.4f
        binding.tvYearlyWeekPrice1.alpha = 0.4f
        binding.tvWeeklyWeekPrice1.alpha = 0.4f
        binding.tvMonthlyWeekPrice2.alpha = 0.4f
        binding.tvYearlyWeekPrice2.alpha = 0.4f
        binding.tvWeeklyWeekPrice2.alpha = 0.4f

        // Struck old prices dim further than the rest, to 0.2; the selected plan's old price rises
        // only to 0.4.
        binding.tvMonthlyOldPrice1.alpha = 0.2f
        binding.tvYearlyOldPrice1.alpha = 0.2f
        binding.tvWeeklyOldPrice1.alpha = 0.2f
        binding.tvMonthlyOldPrice2.alpha = 0.2f
        binding.tvYearlyOldPrice2.alpha = 0.2f
        binding.tvWeeklyOldPrice2.alpha = 0.2f

        // Badges and the monthly and yearly per-week texts start as white on grey; each branch
        // below turns some of them black or, for monthly, gives the badges a green-stroked
        // background.
        binding.tvBadge1.setBackgroundResource(R.drawable.bg_24_grey)
        binding.tvBadge2.setBackgroundResource(R.drawable.bg_24_grey)
        binding.tvMonthlyWeekPrice1.setTextColor(resources.getColor(R.color.white))
        binding.tvYearlyWeekPrice1.setTextColor(resources.getColor(R.color.white))
        binding.tvMonthlyWeekPrice2.setTextColor(resources.getColor(R.color.white))
        binding.tvYearlyWeekPrice2.setTextColor(resources.getColor(R.color.white))
        binding.tvBadge1.setTextColor(resources.getColor(R.color.white))
        binding.tvBadge2.setTextColor(resources.getColor(R.color.white))
        // An id outside the three plans leaves everything in the reset state.
        when (sku.sku) {
            "sub_swatch_after_week_2" -> {
                binding.weeklyCard1.setBackgroundResource(R.drawable.bg_24_green)
                binding.weeklyLabel1.alpha = 1f
                binding.tvWeeklyPrice1.alpha = 1f
                binding.tvWeeklyWeekPrice1.alpha = 1f
                binding.tvWeeklyOldPrice1.alpha = 0.4f

                binding.weeklyCard2.setBackgroundResource(R.drawable.bg_24_green)
                binding.weeklyLabel2.alpha = 1f
                binding.tvWeeklyPrice2.alpha = 1f
                binding.tvWeeklyWeekPrice2.alpha = 1f
                binding.tvWeeklyOldPrice2.alpha = 0.4f

                // With weekly selected, the monthly and yearly per-week texts and both badges
                // switch to black.
                binding.tvMonthlyWeekPrice1.setTextColor(resources.getColor(R.color.black))
                binding.tvYearlyWeekPrice1.setTextColor(resources.getColor(R.color.black))
                binding.tvMonthlyWeekPrice2.setTextColor(resources.getColor(R.color.black))
                binding.tvYearlyWeekPrice2.setTextColor(resources.getColor(R.color.black))
                binding.tvBadge1.setTextColor(resources.getColor(R.color.black))
                binding.tvBadge2.setTextColor(resources.getColor(R.color.black))

                // Each branch reassigns the bottom hint with the same string, which reruns the
                // link setup in setupHintLinks.
                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )

            }

            "sub_swatch_after_month_2" -> {
                binding.monthlyCard1.setBackgroundResource(R.drawable.bg_24_green)
                binding.monthlyLabel1.alpha = 1f
                binding.tvMonthlyPrice1.alpha = 1f
                binding.tvMonthlyWeekPrice1.alpha = 1f
                binding.tvMonthlyOldPrice1.alpha = 0.4f

                binding.monthlyCard2.setBackgroundResource(R.drawable.bg_24_green)
                binding.monthlyLabel2.alpha = 1f
                binding.tvMonthlyPrice2.alpha = 1f
                binding.tvMonthlyWeekPrice2.alpha = 1f
                binding.tvMonthlyOldPrice2.alpha = 0.4f

                binding.tvBadge1.setBackgroundResource(R.drawable.bg_24_green_stroke)
                binding.tvBadge2.setBackgroundResource(R.drawable.bg_24_green_stroke)

                // With monthly selected, only the yearly per-week texts go black; the monthly
                // per-week texts and the badge text stay white on the green-stroked badge.
                binding.tvYearlyWeekPrice1.setTextColor(resources.getColor(R.color.black))
                binding.tvYearlyWeekPrice2.setTextColor(resources.getColor(R.color.black))

                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )
            }

            "sub_swatch_after_year_2" -> {
                binding.yearlyCard1.setBackgroundResource(R.drawable.bg_12_green)
                binding.yearlyLabel1.alpha = 1f
                binding.tvYearlyPrice1.alpha = 1f
                binding.tvYearlyWeekPrice1.alpha = 1f
                binding.tvYearlyOldPrice1.alpha = 0.4f

                binding.yearlyCard2.setBackgroundResource(R.drawable.bg_12_green)
                binding.yearlyLabel2.alpha = 1f
                binding.tvYearlyPrice2.alpha = 1f
                binding.tvYearlyWeekPrice2.alpha = 1f
                binding.tvYearlyOldPrice2.alpha = 0.4f

                // With yearly selected, the monthly per-week texts and the badge text go black.
                binding.tvMonthlyWeekPrice1.setTextColor(resources.getColor(R.color.black))
                binding.tvMonthlyWeekPrice2.setTextColor(resources.getColor(R.color.black))
                binding.tvBadge1.setTextColor(resources.getColor(R.color.black))
                binding.tvBadge2.setTextColor(resources.getColor(R.color.black))


                setupHintLinks(
                    binding.tvBottomHint,
                    getString(R.string.in_app_bottom_hint, "https://support.google.com/googleplay/workflow/9827184?hl=en")
                )
            }

            else -> {}
        }
    }

    /**
     * The *Tapped events fire from onContinueClicked, not from card taps; the *Purchased events
     * fire from onPurchasesUpdated, the open event from scheduleCloseButtonReveal and the close
     * event from onCloseClicked.
     */
    private fun logMonthlyTapped() {
        AnalyticsLogger.logEvent("s_watch_after_month_clk_2")
    }

    private fun logWeeklyTapped() {
        AnalyticsLogger.logEvent("s_watch_after_week_clk_2")
    }

    private fun logYearlyTapped() {
        AnalyticsLogger.logEvent("s_watch_after_year_clk_2")
    }

    private fun logCloseTapped() {
        AnalyticsLogger.logEvent("s_watch_after_close_2")
    }

    private fun logOfferShown() {
        AnalyticsLogger.logEvent("s_watch_after_open_2")
    }

    private fun logMonthlyPurchased() {
        AnalyticsLogger.logEvent("s_watch_after_month_success_2")
    }

    private fun logWeeklyPurchased() {
        AnalyticsLogger.logEvent("s_watch_after_week_success_2")
    }

    private fun logYearlyPurchased() {
        AnalyticsLogger.logEvent("s_watch_after_year_success_2")
    }

    /**
     * Configures the view for URL links before assigning the text. LinkTitleResolver supplies each
     * URL's display title, the span underlines it in the normal style, and links take the view's
     * own text colour. A tap opens the link through openLink.
     */
    private fun setupHintLinks(textView: AutoLinkTextView, text: String) {
        textView.addAutoLinkMode(
            MODE_URL
        )
        textView.attachUrlProcessor(LinkTitleResolver)
        textView.addSpan(
            MODE_URL,
            StyleSpan(Typeface.NORMAL),
            UnderlineSpan()
        )
        textView.urlModeColor = textView.currentTextColor
        textView.text = text
        textView.onAutoLinkClick {
            // originalText is the URL as written, not the title LinkTitleResolver put in its
            // place, so the real address is opened.
            openLink(
                requireContext(),
                it.originalText,
            )
        }
    }

    /**
     * These ids must match the strings in onSkuDetailsLoaded, onPurchasesUpdated,
     * applySelectedPlan and onContinueClicked, or the result is ignored.
     */
    private fun getPlanSkuIds(): List<String> {
        return listOf(
            "sub_swatch_after_year_2",
            "sub_swatch_after_month_2",
            "sub_swatch_after_week_2"
        )
    }

    private fun startScrollAnimation() {
        val width = resources.displayMetrics.widthPixels.toDouble()
        // The scroll runs from 0 to 2.3 screen widths and back: on a 1080 px wide screen that is 0
        // to 2484 px over 5 seconds each way, at a linear pace, repeated without end.
        ValueAnimator.ofInt(0, (width * 2.3).toInt()).apply {
            addUpdateListener { onScrollAnimationUpdate(this) }
            interpolator = LinearInterpolator()
            duration = 5_000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    private fun onScrollAnimationUpdate(anim: ValueAnimator) {
        // Each frame sets an absolute horizontal offset rather than scrolling by a delta, so the
        // reverse pass retraces the same positions.
        val x = anim.animatedValue as Int
        binding.scrollContainer.scrollTo(x, 0)
    }

    private fun setupBilling() {
        // The billing client is built on the application context rather than on the host activity.
        val context = requireContext().applicationContext
        val transformer = RepeatConnectionTransformer<com.android.billingclient.api.BillingClient>()
        val clientFactory = BillingClientFactory(context, transformer)
        val rxBilling = RxBillingImpl(clientFactory)
        // Added as a lifecycle observer, so it receives this fragment's lifecycle events.
        lifecycle.addObserver(BillingConnectionManager(rxBilling))
        billingPresenter = BillingPresenter(this, rxBilling)
        // The presenter must exist before connect and loadSkuDetails are called; results come back
        // through the BillingView callbacks on this fragment.
        billingPresenter.connect()
        billingPresenter.loadSkuDetails(getPlanSkuIds())
    }

    private fun setupClickListeners() {
        // Both copies of each plan card map to the same plan; the *Label handlers behave exactly
        // like their plain counterparts.
        binding.ivClose.setOnClickListener(::onCloseClicked)
        binding.yearlyCard1.setOnClickListener(::selectYearlyPlan)
        binding.yearlyCard2.setOnClickListener(::selectYearlyPlanLabel)

        binding.monthlyCard1.setOnClickListener(::selectMonthlyPlan)
        binding.monthlyCard2.setOnClickListener(::selectMonthlyPlanLabel)

        binding.weeklyCard1.setOnClickListener(::selectWeeklyPlan)
        binding.weeklyCard2.setOnClickListener(::selectWeeklyPlanLabel)

        binding.btnContinue.setOnClickListener(::onContinueClicked)
    }

    private fun onCloseClicked(view: View) {
        // Logs the close event and finishes the host without touching premium state.
        logCloseTapped()
        (requireActivity() as BillingActivity).finish()
    }

    private fun selectYearlyPlan(view: View) {
        currentSKU = yearlySKU
        applySelectedPlan()
    }

    private fun selectYearlyPlanLabel(view: View) {
        currentSKU = yearlySKU
        applySelectedPlan()
    }

    private fun selectMonthlyPlan(view: View) {
        currentSKU = monthlySKU
        applySelectedPlan()
    }

    private fun selectMonthlyPlanLabel(view: View) {
        currentSKU = monthlySKU
        applySelectedPlan()
    }

    private fun selectWeeklyPlan(view: View) {
        currentSKU = weeklySKU
        applySelectedPlan()
    }

    private fun selectWeeklyPlanLabel(view: View) {
        currentSKU = weeklySKU
        applySelectedPlan()
    }

    /**
     * Does nothing until a plan is selected. Otherwise it logs the tap event for that plan and
     * launches the purchase flow on the host activity, and the result arrives in
     * onPurchasesUpdated.
     */
    private fun onContinueClicked(view: View) {
        currentSKU?.let { sku ->
            when (sku.sku) {
                "sub_swatch_after_week_2" -> {
                    logWeeklyTapped()
                }
                "sub_swatch_after_month_2" -> {
                    logMonthlyTapped()
                }
                "sub_swatch_after_year_2" -> {
                    logYearlyTapped()
                }
            }

            billingPresenter.launchPurchase(sku, requireActivity())
        }
    }

    private fun scheduleCloseButtonReveal(): Boolean {
        // Logs the open event, hides the close button and posts its reveal 3.5 seconds later on
        // that view; the returned Boolean is the result of View.postDelayed, true when the reveal
        // was queued.
        val screenBinding = binding
        logOfferShown()
        screenBinding.ivClose.hide()
        return screenBinding.ivClose.postDelayed({ revealCloseButton(screenBinding) }, 3_500L)
    }

    private fun revealCloseButton(binding: SubscriptionLongreadComplexBinding) {
        // Errors while showing the button are swallowed.
        try {
            binding.ivClose.show()
        } catch (_: Throwable) {
        }
    }
}
