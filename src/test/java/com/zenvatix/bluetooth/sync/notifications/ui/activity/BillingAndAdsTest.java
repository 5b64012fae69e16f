/*
 * Checks premium gating, purchase restore, the paywall, the billing presenter and restore helper,
 * and ad display, with StandInStore as the store and StandInAd for ads. setUp binds a BlueService
 * for the screens that bind to it, marks the hint as shown, and resets the store, the ad-failure
 * switch and the log. tearDown resets them again because tests set store errors or failLoads.
 * Whether an ad showed is read from log lines under the AppLovinSdk tag. record() builds listener
 * proxies that log each callback name and its first argument, so tests can assert callback order.
 * Steps are followed by idle() so posted work finishes before checks.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.applovin.mediation.ads.StandInAd;
import com.gen.rxbilling.client.PurchasesUpdate;
import com.gen.rxbilling.client.RxBillingImpl;
import com.gen.rxbilling.client.StandInStore;
import com.gen.rxbilling.connection.BillingClientFactory;
import com.gen.rxbilling.connection.RepeatConnectionTransformer;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.Prefs;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.offers_screen.OfferABActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import billing.AdPolicy;
import billing.BillingHelper;
import billing.BillingPresenter;

/** Premium gate, restore, paywall billing and ads, over the billing and ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsTest {
    /**
     * The ad unit name under which app-open ads appear in the log.
     */
    private static final String APP_OPEN = "YOUR_AD_UNIT_ID";
    private App app;
    private ServiceController<BlueService> service;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(BlueService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueService.class), service.get().onBind(new Intent()));
        // Marks the hint as already shown before any screen starts.
        App.getPrefs().setHintShown(true);
        StandInStore.reset();
        StandInAd.failLoads = false;
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        service.destroy();
        StandInStore.reset();
        StandInAd.failLoads = false;
    }

    @Test
    public void premiumOnlyActionOfAFreeUserOpensThePurchaseScreen() {
        assertFalse(AdPolicy.isAdFree());
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // A user without purchases who toggles all apps is sent to BillingActivity with OPEN_TYPE
        // set to inside.
        settings.toggleAllApps();
        Intent purchase = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("inside", purchase.getStringExtra("OPEN_TYPE"));
    }

    @Test
    public void restoreOnStartSetsTheFlagsOfOwnedPurchasesAndStopsAds() throws Exception {
        // Two products are owned: the month-trial subscription and the unlimited in-app product.
        // Restore on MainActivity's start must set the flag for each, and leave the year-trial and
        // subscription flags off.
        StandInStore.addPurchase("subscribe_month_trial");
        StandInStore.addPurchase("inapp_swatch_promo_unlimited");
        MainActivity main = start();
        Prefs prefs = App.getPrefs();
        assertTrue(prefs.isMonthTrial());
        assertFalse(prefs.isYearTrial());
        assertTrue(prefs.isTrialActive());
        assertTrue(prefs.isProductPurchased());
        assertFalse(prefs.isSubscribed());
        assertTrue(AdPolicy.isAdFree());
        // Being ad-free also hides the premium button and the banner.
        assertEquals(View.GONE, main.binding.premiumButton.getVisibility());
        assertEquals(View.GONE, main.binding.adBanner.getVisibility());
        // Clears the log so only ads shown after this point count.
        ShadowLog.clear();
        main.openSettingsScreen();
        AdPolicy.showAd(main);
        idle();
        // An empty unit matches any unit, so no ad of any kind may have shown.
        assertFalse(adDisplayed(""));
    }

    @Test
    public void isPurchasedCountsOnlyCompletedPurchasesOfTheSku() throws Exception {
        // A null purchase list counts as not purchased.
        assertFalse(AdPolicy.isPurchased("sub_swatch_after_year_2", null));
        List<com.android.billingclient.api.Purchase> owned = Collections.singletonList(StandInStore.addPurchase("sub_swatch_after_year_2"));
        assertTrue(AdPolicy.isPurchased("sub_swatch_after_year_2", owned));
        assertFalse(AdPolicy.isPurchased("sub_swatch_after_month_2", owned));
        // Rewrites the purchase state in the JSON from 0 to 4; the result no longer counts, so
        // only the completed state does.
        String pending = owned.get(0).getOriginalJson().replace("\"purchaseState\":0", "\"purchaseState\":4");
        assertFalse(AdPolicy.isPurchased("sub_swatch_after_year_2",
                Collections.singletonList(new com.android.billingclient.api.Purchase(pending, ""))));
    }

    @Test
    public void paywallShowsTheStorePriceAndBuyingAnswersUnpaid() {
        OfferABActivity offer = Robolectric.buildActivity(OfferABActivity.class).setup().get();
        idle();
        // The price text is how the paywall formats the store's yearly product.
        assertEquals("22.49 usd/year", ((TextView) offer.findViewById(R.id.priceText)).getText().toString());
        // Buying answers unpaid, so the screen stays open and no premium flag changes.
        offer.findViewById(R.id.buttonBuy).performClick();
        idle();
        assertFalse(offer.isFinishing());
        assertFalse(App.getPrefs().isOfferPurchased());
        assertFalse(AdPolicy.isAdFree());
    }

    @Test
    public void presenterAnswersUnpaidAndReportsEachFailure() {
        Activity activity = Robolectric.buildActivity(LighterActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        BillingPresenter presenter = presenter(calls, answers);
        // calls records each callback in order, and answers records each first argument, null for
        // callbacks without arguments, so index 1 holds the sku list.
        presenter.connect();
        presenter.loadSkuDetails(Arrays.asList("sub_swatch_after_year_2", "inapp_swatch_promo_unlimited"));
        idle();
        assertEquals(Arrays.asList("onBillingConnected", "onSkuDetailsLoaded"), calls);
        SkuDetails year = ((List<SkuDetails>) answers.get(1)).get(0);
        // Two skus were requested but only one result comes back; year costs 29,990,000 micros,
        // which is 29.99 USD.
        assertEquals(1, ((List<?>) answers.get(1)).size());
        assertEquals(29_990_000L, year.getPriceAmountMicros());
        assertEquals("USD", year.getPriceCurrencyCode());
        // A null sku produces no callback: the two launches together add only one call, making
        // three.
        presenter.launchPurchase(null, activity);
        presenter.launchPurchase(year, activity);
        idle();
        // The third answer is the purchase update: cancelled by the user, with an empty purchase
        // list.
        PurchasesUpdate unpaid = (PurchasesUpdate) answers.get(2);
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, unpaid.getCode());
        assertTrue(unpaid.getPurchases().isEmpty());
        assertEquals(3, calls.size());
        presenter.dispose();

        // purchaseError stays set for the rest of the test, and the launch and the acknowledgement
        // each report onPurchaseError.
        StandInStore.purchaseError = new IllegalStateException("store down");
        calls.clear();
        presenter = presenter(calls, answers);
        presenter.launchPurchase(year, activity);
        presenter.acknowledgePurchase("token-sub_swatch_after_year_2");
        idle();
        assertEquals(Arrays.asList("onPurchaseError", "onPurchaseError"), calls);

        // A failed sku query is reported twice, first as onSkuDetailsError and then as
        // onInternetError.
        StandInStore.skuDetailsError = new java.io.IOException("offline");
        calls.clear();
        presenter(calls, answers).queryInAppSkuDetails(Collections.singletonList("inapp_swatch_promo_unlimited"));
        idle();
        assertEquals(Arrays.asList("onSkuDetailsError", "onInternetError"), calls);

        // A failed connection is reported as onConnectionError and then as onInternetError.
        StandInStore.connectError = new java.io.IOException("offline");
        calls.clear();
        presenter(calls, answers).connect();
        idle();
        assertEquals(Arrays.asList("onConnectionError", "onInternetError"), calls);
    }

    @Test
    public void restoreHelperNeverPassesNullAndReportsFailuresApart() {
        List<String> calls = new ArrayList<>();
        List<Object> answers = new ArrayList<>();
        BillingHelper helper = new BillingHelper(record(BillingHelper.BillingListener.class, calls, answers), billing());
        helper.startConnection();
        helper.querySubscriptions();
        idle();
        // A successful restore with nothing owned passes an empty list, not null.
        assertEquals(Collections.singletonList("onPurchasesRestored"), calls);
        assertEquals(Collections.emptyList(), answers.get(0));
        helper.release();

        StandInStore.connectError = new java.io.IOException("offline");
        calls.clear();
        helper = new BillingHelper(record(BillingHelper.BillingListener.class, calls, answers), billing());
        helper.startConnection();
        helper.querySubscriptions();
        idle();
        // The helper reports a failed connection as onConnectionError and then onError, with no
        // internet-error callback.
        assertEquals(Arrays.asList("onConnectionError", "onError"), calls);
    }

    @Test
    public void appOpenAdShowsOnForegroundButNotForAdFreeUsersNorOverBilling() {
        // Ads are initialised and idled first, then a LighterActivity is on screen when the app
        // returns to the foreground.
        app.initAds();
        idle();
        Robolectric.buildActivity(LighterActivity.class).setup();
        foreground();
        assertTrue(adDisplayed(APP_OPEN));

        ShadowLog.clear();
        // With BillingActivity on top, returning to the foreground shows no app-open ad.
        Robolectric.buildActivity(BillingActivity.class).setup();
        foreground();
        assertFalse(adDisplayed(APP_OPEN));

        Robolectric.buildActivity(LighterActivity.class).setup();
        // A subscribed user gets no app-open ad.
        App.getPrefs().setSubscribed(true);
        foreground();
        assertFalse(adDisplayed(APP_OPEN));
    }

    @Test
    public void actionsShowTheRewardedAdAndAfter48HoursTheInterstitial() {
        // Early in use, opening settings shows the rewarded ad.
        start().openSettingsScreen();
        idle();
        assertTrue(adDisplayed("YOUR_REWARDED_AD_UNIT_ID"));

        // Sets first launch to 49 hours ago, just past the 48-hour mark; commit writes it at once,
        // before the new MainActivity starts.
        app.getSharedPreferences("app_prefs", 0).edit().putLong("first_launch", System.currentTimeMillis() - 49 * 3_600_000L).commit();
        MainActivity main = start();
        ShadowLog.clear();
        main.openNotificationSettings();
        idle();
        assertTrue(adDisplayed("YOUR_INTERSTITIAL_AD_UNIT_ID"));
        assertFalse(adDisplayed("YOUR_REWARDED_AD_UNIT_ID"));
    }

    @Test
    public void bannerFillsItsContainerAndAFailedOneHidesIt() {
        ActivityController<NotificationSettingsActivity> controller = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        idle();
        ViewGroup container = controller.get().findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner view sits one level inside the container and shows the text Ad.
        TextView ad = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("Ad", ad.getText().toString());

        StandInAd.failLoads = true;
        // When a pause and resume happen while loads fail, the container ends hidden and empty.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private BillingPresenter presenter(List<String> calls, List<Object> answers) {
        return new BillingPresenter(record(BillingPresenter.BillingView.class, calls, answers), billing());
    }

    private RxBillingImpl billing() {
        // Builds a new billing client on each call, so each presenter or helper gets its own.
        return new RxBillingImpl(new BillingClientFactory(app, new RepeatConnectionTransformer<>()));
    }

    /** A listener that records the name of each callback and its argument, if any. */
    private static <T> T record(Class<T> type, List<String> calls, List<Object> answers) {
        // Clearing answers here resets the indices the tests read whenever a listener is made;
        // calls is cleared by the tests themselves.
        answers.clear();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            // Only the first argument is kept, or null for callbacks without arguments; the proxy
            // returns null, which suits void callbacks.
            answers.add(args == null ? null : args[0]);
            return null;
        }));
    }

    /** The app comes back to the foreground. */
    private static void foreground() {
        // The process lifecycle is cast to LifecycleRegistry so the test can drive it; ON_STOP
        // followed by ON_START counts as a return to the foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
    }

    /** Whether the ad stand-in displayed an ad of the unit (any unit for ""). */
    private static boolean adDisplayed(String unit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLovinSdk")) {
            // The match is on a prefix, so an empty unit matches any displayed ad.
            if (item.msg.startsWith("Ad displayed: " + unit)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
