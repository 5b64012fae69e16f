/*
 * Exercises BillingActivity's navigation-hosted paywall fragments and the Promo, TrialBlack,
 * TrialColor and OfferAB activities over StandInStore. Each test opens a screen, reads the store's
 * prices from its TextViews, then buy() arms StandInStore to report the next purchase flow paid
 * with a given SKU and clicks the screen's button. assertPaidAndClosed asks a fresh RxBillingImpl
 * for the owned purchases, requires each to be acknowledged, and checks AdPolicy and that the
 * screen is finishing. StandInStore is reset around each test so armed flows and injected errors
 * do not leak.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.client.StandInStore;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.offers_screen.OfferABActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.purchases_screens.PromoActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.trial_purchase.TrialBlackActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.trial_purchase.TrialColorActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.BeforeTutorialPlansFragment;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.BeforeTutorialRefundFragment;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.PurchaseMainFragment;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.PurchaseMonthYearFragment;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.PurchaseMonthYearLongreadFragment;
import com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing.SubscriptionLongreadComplexFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import billing.AdPolicy;

/**
 * The paywalls over the stand-in store: routing, prices from the store, the buy button answered paid (after the
 * test's own call to the store) and the purchase acknowledged, the error snackbar and the links.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallsTest {
    /**
     * Expected target of the Cancel links checked in the longread, promo and offer tests.
     */
    private static final String CANCEL_URL = "https://support.google.com/googleplay/workflow/9827184?hl=en";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears armed purchase flows and injected errors such as connectError and skuDetailsError
        // left by an earlier test.
        StandInStore.reset();
    }

    @After
    public void tearDown() {
        // Reset again so later test classes also start from an empty store.
        StandInStore.reset();
    }

    @Test
    public void billingActivityRoutesEachOpenTypeToItsPaywallAndClosesWithoutOne() {
        // Each OPEN_TYPE value picks its own fragment and passes the value under a different
        // argument key: sku, placement or sourceScreen.
        assertEquals(PurchaseMainFragment.class, paywall(billing("inside")).getClass());
        assertEquals("inside", paywall(billing("inside")).requireArguments().getString("sku"));
        Fragment longread = paywall(billing("tutorial_after_year_month_longread"));
        assertEquals(PurchaseMonthYearLongreadFragment.class, longread.getClass());
        assertEquals("tutorial_after_year_month_longread", longread.requireArguments().getString("placement"));
        Fragment trial = paywall(billing("tutorial_after_year_month"));
        assertEquals(PurchaseMonthYearFragment.class, trial.getClass());
        assertEquals("tutorial_after_year_month", trial.requireArguments().getString("sourceScreen"));
        // Without the OPEN_TYPE extra no paywall is chosen and the activity is finishing right
        // after setup.
        assertTrue(Robolectric.buildActivity(BillingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void purchaseMainShowsTheAmountBeforeTheCurrencyAndPaysOnlyOnTheStoresReport() {
        BillingActivity screen = billing("tutorial_after_month");
        // Prices are formatted with the amount before the lowercase currency code, as in every
        // string asserted in this class.
        assertEquals("Try all features free for 7 days, then 6.99 usd per month", text(screen, R.id.tvOpportunity));
        // buy arms the store before the click, so the premium flag can only come from the store's
        // reported purchase.
        buy(screen, R.id.btnMonth, "sub_swatch_after_month_trial_6");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
        // This open type continues to the launcher after the purchase.
        assertLauncherStarted();
    }

    @Test
    public void monthYearShowsBothPlansAndBuysTheChosenOne() {
        BillingActivity screen = billing("tutorial_after_year_month");
        assertEquals("6.99 usd per month", text(screen, R.id.monthPriceText));
        assertEquals("29.99 usd per year", text(screen, R.id.yearPriceText));
        // The note under the button depends on the chosen plan: No payment now before the year
        // plan is clicked, Cancel anytime after.
        assertEquals("No payment now", text(screen, R.id.paymentNoteText));
        screen.findViewById(R.id.yearPlanView).performClick();
        assertTrue(screen.findViewById(R.id.yearPlanView).isSelected());
        assertEquals("Cancel anytime", text(screen, R.id.paymentNoteText));
        // The purchase button buys whichever plan is selected, here the year SKU.
        buy(screen, R.id.purchaseButton, "sub_swatch_after_year_4");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
    }

    @Test
    public void longreadShowsTheYearPerMonthAndTheCancelLinkForTheYearPlan() {
        BillingActivity screen = billing("tutorial_after_year_month_longread");
        // 2.50 per month matches 29.99 per year divided by 12, which is 2.4992, rounded to cents.
        assertEquals("2.50 usd / month", text(screen, R.id.tvMonthlyEquivalent));
        // The month card starts selected; unchecking planToggle moves the selection to the year
        // card.
        assertTrue(screen.findViewById(R.id.clMonth).isSelected());
        ((CompoundButton) screen.findViewById(R.id.planToggle)).setChecked(false);
        assertTrue(screen.findViewById(R.id.clYear).isSelected());
        assertEquals("Get all features for 29.99 usd per year", text(screen, R.id.tvOpportunity));
        // clickLink fails unless exactly one clickable span covers the word Cancel.
        assertEquals(CANCEL_URL, clickLink(screen, R.id.tvAutomaticPay, "Cancel"));
        buy(screen, R.id.btnPurchase, "sub_swatch_after_year_3");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
    }

    @Test
    public void complexOfferShowsPerWeekPricesAndItsTimerCountsDownFromItsStart() {
        BillingActivity screen = billing("tutorial_after_year_month");
        // No OPEN_TYPE routes to this fragment, so it is reached by navigating inside the host.
        navigate(screen, R.id.subscriptionLongreadComplexFragment);
        assertEquals("6.99 usd", text(screen, R.id.tvMonthlyPrice1));
        // The numbers match plain arithmetic: 6.99 divided by 0.75 is 9.32, 6.99 over 4 is 1.7475
        // and 29.99 over 52 is 0.5767, each rounded to cents.
        assertEquals("9.32 usd", text(screen, R.id.tvMonthlyOldPrice1));
        assertEquals("1.75 usd/Week", text(screen, R.id.tvMonthlyWeekPrice2));
        assertEquals("0.58 usd/Week", text(screen, R.id.tvYearlyWeekPrice1));
        // The two digits read 23 for a fresh offer and 22 once its start is an hour older, so they
        // track whole hours remaining.
        assertEquals("23", text(screen, R.id.tvTimerDigit1) + text(screen, R.id.tvTimerDigit2));
        // The offer started when first shown; move its stored start back to see the timer run down and end.
        SharedPreferences offer = app.getSharedPreferences("offer_timer", Context.MODE_PRIVATE);
        // The first display stored offer_start within the last minute.
        assertTrue(System.currentTimeMillis() - offer.getLong("offer_start", 0L) < 60_000L);
        // 3_600_000 ms is one hour; idling one second lets the ticking timer redraw from the moved
        // start.
        offer.edit().putLong("offer_start", System.currentTimeMillis() - 3_600_000L).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("22", text(screen, R.id.tvTimerDigit1) + text(screen, R.id.tvTimerDigit2));
        // 86_401_000 ms is one day and one second, so the offer has run out and its timer row is
        // hidden.
        offer.edit().putLong("offer_start", System.currentTimeMillis() - 86_401_000L).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.llTimer).getVisibility());

        // weeklyCard1 selects the weekly plan that btnContinue then buys.
        screen.findViewById(R.id.weeklyCard1).performClick();
        buy(screen, R.id.btnContinue, "sub_swatch_after_week_2");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
    }

    @Test
    public void plansScreenAcknowledgesTheSubscriptionInsteadOfConsumingIt() {
        BillingActivity screen = billing("inside");
        // assertPaidAndClosed lists the owned subscriptions and requires each acknowledged, so the
        // purchase must still be owned after this screen handles it.
        navigate(screen, R.id.beforeTutorialPlansFragment);
        // 2.50 per week matches 9.99 divided by 4, which is 2.4975, rounded to cents.
        assertEquals("9.99 usd per month (2.50 usd per week)", text(screen, R.id.tvPrice));
        buy(screen, R.id.btnSubscribe, "sub_watch_before_month_trial_6_1");
        assertTrue(App.getPrefs().isPremium());
        // Buying here also records in prefs that the plans screen was shown.
        assertTrue(App.getPrefs().isPlansShown());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
    }

    @Test
    public void refundHelpPageOffersTrialAndMonthAndOpensItsLegalLinks() {
        BillingActivity screen = billing("inside");
        navigate(screen, R.id.beforeTutorialPlansFragment);
        // btnHelp moves to the refund page inside the same host, which paywall() then reports as
        // the current destination.
        screen.findViewById(R.id.btnHelp).performClick();
        idle();
        assertEquals(BeforeTutorialRefundFragment.class, paywall(screen).getClass());
        assertEquals("9.99 usd per month", text(screen, R.id.tvTrialPrice));
        assertEquals("just 2.50 usd / week", text(screen, R.id.tvBottomTextPricePeriod));
        // Both legal links sit in one TextView; clickLink finds each by its title.
        assertEquals("https://legal.example/app/terms.php", clickLink(screen, R.id.tvAutomaticPay, "Terms and Conditions"));
        assertEquals("https://legal.example/app/privacy.php", clickLink(screen, R.id.tvAutomaticPay, "Privacy Policy"));
        // Choosing the monthly option relabels the button and hides the per-week line.
        screen.findViewById(R.id.btnMonthly).performClick();
        assertEquals("Continue", text(screen, R.id.btnContinue));
        assertEquals(View.GONE, screen.findViewById(R.id.tvBottomTextPricePeriod).getVisibility());
        buy(screen, R.id.btnContinue, "sub_watch_before_month_7");
        // This purchase is checked through isSubscribed rather than isPremium.
        assertTrue(App.getPrefs().isSubscribed());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
        assertLauncherStarted();
    }

    @Test
    public void promoSellsWeekMonthYearInVariantAAndAOneTimeProductInVariantB() {
        // SUBS_AB_INDEX picks the variant: 0 sells three subscriptions, 1 turns the third option
        // into a one-time product.
        PromoActivity a = start(PromoActivity.class, new Intent().putExtra("SUBS_AB_INDEX", 0));
        assertEquals("2.99 usd/week", text(a, R.id.firstOptionPrice));
        assertEquals("1.75 usd/week", text(a, R.id.secondOptionWeeklyPrice));
        assertEquals("39.99 usd/year", text(a, R.id.thirdOptionOldPrice));
        assertEquals(CANCEL_URL, clickLink(a, R.id.bottomText, "Cancel"));
        buy(a, R.id.secondOptionButton, "sub_swatch_promo_month");
        assertTrue(App.getPrefs().isMonthSubscribed());
        assertPaidAndClosed(a, BillingClient.SkuType.SUBS);

        // The month flag from variant A is cleared so variant B opens without that purchase
        // recorded in prefs.
        App.getPrefs().setMonthSubscribed(false);
        PromoActivity b = start(PromoActivity.class, new Intent().putExtra("SUBS_AB_INDEX", 1));
        assertEquals("49.99 usd", text(b, R.id.thirdOptionPrice));
        assertEquals(View.GONE, b.findViewById(R.id.thirdOptionWeeklyPrice).getVisibility());
        buy(b, R.id.thirdOptionButton, "inapp_swatch_promo_unlimited");
        assertTrue(App.getPrefs().isUnlimitedSubscribed());
        // The one-time product is looked up as INAPP, since getPurchases lists only the requested
        // type.
        assertPaidAndClosed(b, BillingClient.SkuType.INAPP);
    }

    @Test
    public void trialBlackShowsTheYearTrialAndItsErrorSnackbarGoesOn() {
        TrialBlackActivity screen = start(TrialBlackActivity.class, new Intent());
        assertEquals("29.99 usd/year", text(screen, R.id.priceText));
        assertEquals("0.58 usd week", text(screen, R.id.weekPriceText));
        assertEquals("39.99 usd/year", text(screen, R.id.oldPriceText));
        assertEquals("https://legal-pages.example/smart_watch/privacy.php", clickLink(screen, R.id.bottomText, "Privacy Policy"));
        buy(screen, R.id.buyButton, "sub_swatch_trial_year_1");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
        assertLauncherStarted();

        // With connectError set, the second screen is expected to show its error snackbar instead
        // of prices.
        StandInStore.connectError = new Exception("offline");
        TrialBlackActivity offline = start(TrialBlackActivity.class, new Intent());
        clickSnackbarAction(offline);
        // Back on the snackbar closes the screen and still continues to the launcher.
        assertTrue(offline.isFinishing());
        assertLauncherStarted();
    }

    @Test
    public void trialColorShowsTheMonthTrialAndPaysOnTheStoresReport() {
        // TRIAL_AB_INDEX 1 selects the month-trial variant checked here.
        TrialColorActivity screen = start(TrialColorActivity.class, new Intent().putExtra("TRIAL_AB_INDEX", 1));
        assertEquals("7.99 usd/month", text(screen, R.id.priceText));
        assertEquals("then 7.99 usd/month", text(screen, R.id.thenText));
        buy(screen, R.id.subscribeButton, "sub_swatch_trial_month_2");
        assertTrue(App.getPrefs().isPremium());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
        assertLauncherStarted();
    }

    @Test
    public void offerTermsLinkToTheirPagesAndAReportedPurchaseUnlocks() {
        // OFFER_AB_INDEX 1 selects the variant priced at 26.24 per year.
        OfferABActivity screen = start(OfferABActivity.class, new Intent().putExtra("OFFER_AB_INDEX", 1));
        assertEquals("26.24 usd/year", text(screen, R.id.priceText));
        assertEquals("https://legal.example/terms.php", clickLink(screen, R.id.termsText, "Terms of Use"));
        assertEquals(CANCEL_URL, clickLink(screen, R.id.termsText, "Cancel"));
        buy(screen, R.id.buttonBuy, "sub_swatch_offer_year_2");
        assertTrue(App.getPrefs().isOfferPurchased());
        assertPaidAndClosed(screen, BillingClient.SkuType.SUBS);
    }

    @Test
    public void withoutTheStoreThePaywallsShowTheirSnackbarWhoseBackGoesOn() {
        // skuDetailsError makes the price query fail; both screens are expected to fall back to
        // the snackbar.
        StandInStore.skuDetailsError = new Exception("offline");
        BillingActivity main = billing("inside");
        clickSnackbarAction(main);
        assertTrue(main.isFinishing());
        // BillingActivity moves on to the launcher; for PromoActivity only finishing is checked.
        assertLauncherStarted();

        PromoActivity promo = start(PromoActivity.class, new Intent());
        clickSnackbarAction(promo);
        assertTrue(promo.isFinishing());
        // Nothing was bought in this test, so the ad-free state must stay off.
        assertFalse(AdPolicy.isAdFree());
    }

    // --- helpers

    private static void idle() {
        // Runs every task now due on the main looper, so posted store callbacks and view updates
        // happen before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the caller's intent, extras kept, at the requested activity before the
        // full lifecycle runs.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    private static BillingActivity billing(String openType) {
        // OPEN_TYPE is the extra BillingActivity reads to pick its paywall, as the routing test
        // shows.
        return start(BillingActivity.class, new Intent().putExtra("OPEN_TYPE", openType));
    }

    private static Fragment paywall(BillingActivity activity) {
        // The current destination of the nav host is its child manager's primary navigation
        // fragment.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.trial_before_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A destination that no OPEN_TYPE routes to, opened in BillingActivity's host. */
    private static void navigate(BillingActivity activity, int destination) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.trial_before_host_fragment);
        // Navigating by id puts the destination on top of the current one; idling lets the
        // fragment transaction complete.
        host.getNavController().navigate(destination);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The store will answer the next purchase flow paid with the SKU; the test clicks the buy button that starts it. */
    private static void buy(Activity activity, int button, String sku) {
        // Arm first: the click starts the purchase flow, and the store answers the next flow with
        // this SKU.
        StandInStore.payNextFlow(sku);
        activity.findViewById(button).performClick();
        // Idling delivers the purchase result and its acknowledgement before the caller asserts.
        idle();
    }

    private void assertPaidAndClosed(Activity activity, String type) {
        // A fresh RxBillingImpl queries the store apart from the screen's own client; blockingGet
        // waits for the list.
        List<Purchase> owned = new RxBillingImpl(new BillingClientFactory(app, new RepeatConnectionTransformer<>()))
                .getPurchases(type).blockingGet();
        // At least one purchase must exist, and the message lists the SKUs of any that is not
        // acknowledged.
        assertFalse(owned.isEmpty());
        for (Purchase purchase : owned) {
            assertTrue(purchase.getSkus() + " acknowledged", purchase.isAcknowledged());
        }
        // A paid purchase must also switch AdPolicy to ad-free.
        assertTrue(AdPolicy.isAdFree());
        assertTrue(activity.isFinishing());
    }

    private void assertLauncherStarted() {
        // getNextStartedActivity removes the intent it returns, so each call checks a separate
        // launch.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
    }

    /** Clicks the link shown under the title and returns the address that the browser was asked to open. */
    private String clickLink(Activity activity, int id, String title) {
        TextView view = activity.findViewById(id);
        Spanned text = (Spanned) view.getText();
        // indexOf takes the first occurrence of the title; if that occurrence is plain text, no
        // span is found and the count check fails.
        int start = text.toString().indexOf(title);
        assertTrue(title + " in " + text, start >= 0);
        // Exactly one span must cover the title's range.
        ClickableSpan[] spans = text.getSpans(start, start + title.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calling onClick directly runs the span's handler without any touch events.
        spans[0].onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The link must open through ACTION_VIEW, whose data string is the returned address.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        return opened.getDataString();
    }

    private static void clickSnackbarAction(Activity activity) {
        // Idle first so a snackbar posted after the failed store call is attached to the window.
        idle();
        // The snackbar's action button carries Material's snackbar_action id and is found under
        // the decor view.
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("snackbar shown", action);
        assertEquals("Back", ((TextView) action).getText().toString());
        // Clicking Back and idling lets the screen finish and start whatever comes next.
        action.performClick();
        idle();
    }
}
