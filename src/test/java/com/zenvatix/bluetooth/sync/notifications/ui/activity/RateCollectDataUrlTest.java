/*
 * Drives RateActivity, CollectDataActivity and UrlActivity under Robolectric and checks what each
 * click sequence leaves behind: app-wide preferences read through App.getPrefs(), the current
 * navigation destination, the intents the activity started, and whether it is finishing. Each
 * helper that acts on the UI drains the main looper afterwards, so assertions see the state after
 * all work queued by that action, including navigation. Views are found by id on the activity
 * itself, so the same id such as btnOk can belong to whichever fragment is currently shown.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Rating with stars and the feedback mail, the age and gender step, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class RateCollectDataUrlTest {
    /**
     * The test's application, used to resolve string resources and the package name that the
     * assertions compare against.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume; the idle afterwards runs
        // whatever those steps posted, such as the NavHostFragment's first transaction.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every message queued on the main looper so far; without it, work posted by a click
        // or by the lifecycle would still be pending when an assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int destination(FragmentActivity activity, int hostId) {
        // The cast needs hostId to name a NavHostFragment; if no fragment has that id, the null
        // result fails with a NullPointerException on the next line.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(hostId);
        return host.getNavController().getCurrentDestination().getId();
    }

    private static String text(Activity activity, int id) {
        // Works for buttons and edit fields too, since both extend TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void highRatingAsksPlayForAReviewAndCloses() {
        RateActivity activity = start(RateActivity.class);
        // Before any star is tapped the button already shows the rate label, so the starting
        // rating takes the high path; the next test shows a low star switching it to submit.
        assertEquals(app.getString(R.string.rate), text(activity, R.id.btnOk));
        click(activity, R.id.btnOk);
        assertTrue(App.getPrefs().isRated());
        assertTrue(activity.isFinishing());

        // Closed before Play answers: the answer still marks the app rated.
        App.getPrefs().setRated(false);
        // Built without the start helper, so the review answer posted by the click is still queued
        // when the activity is destroyed, and only the idle below delivers it.
        ActivityController<RateActivity> closed = Robolectric.buildActivity(RateActivity.class).setup();
        closed.get().findViewById(R.id.btnOk).performClick();
        closed.pause().stop().destroy();
        idle();
        // The rated flag is read after destroy, which shows the answer is recorded even though the
        // activity is gone.
        assertTrue(App.getPrefs().isRated());
    }

    @Test
    public void lowRatingChangesTheTitleAndLeadsToFeedback() {
        RateActivity activity = start(RateActivity.class);
        click(activity, R.id.ivStar2);
        assertEquals(app.getString(R.string.text_rate_star_2), text(activity, R.id.tvTitle));
        assertEquals(app.getString(R.string.submit), text(activity, R.id.btnOk));
        click(activity, R.id.btnOk);
        // A low rating moves rate_host_fragment to the mail step instead of finishing, and the app
        // is not marked rated.
        assertEquals(R.id.rateMailFragment, destination(activity, R.id.rate_host_fragment));
        assertFalse(App.getPrefs().isRated());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void feedbackTextGoesIntoAnEmail() {
        RateActivity activity = start(RateActivity.class);
        // One star and then OK reach the mail step, as in the previous test; btnOk and edtFeedback
        // now resolve to that step's views.
        click(activity, R.id.ivStar1);
        click(activity, R.id.btnOk);
        ((EditText) activity.findViewById(R.id.edtFeedback)).setText("It does not connect");
        click(activity, R.id.btnOk);

        // Returns the oldest started intent recorded by the shadow; if nothing was started it is
        // null and the next line fails.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The recipient comes from the feedback_email resource, passed as a one-element array, and
        // the typed text becomes the mail body.
        assertArrayEquals(new String[]{app.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("It does not connect", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ageAndGenderLeadToTheFeaturesAndAFeatureOpensItsScreen() {
        CollectDataActivity activity = start(CollectDataActivity.class);
        assertTrue(App.getPrefs().isFirstOpen());
        click(activity, R.id.femaleOption);
        NumberPicker picker = activity.findViewById(R.id.agePicker);
        // NumberPicker keeps its listener in a private field, and setValue does not call the
        // listener, so the test reads the field by reflection and calls it directly.
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        // Old value 65, new value 30; the activity keeps 30, which appears below both in the
        // summary text and in the saved preferences.
        listener.onValueChange(picker, 65, 30);
        click(activity, R.id.btnContinue);

        assertEquals(R.id.collectDataFeatures, destination(activity, R.id.collectdata_host_fragment));
        assertEquals(app.getString(R.string.best_settings_app, "30", app.getString(R.string.female)),
                text(activity, R.id.bestSettings));
        // The file name and keys are built from the package name; mode 0 is MODE_PRIVATE.
        SharedPreferences saved = activity.getSharedPreferences("tst" + app.getPackageName(), 0);
        assertEquals(30, saved.getInt("age" + app.getPackageName(), 0));
        // Choosing the female option is stored as "f".
        assertEquals("f", saved.getString("sex" + app.getPackageName(), null));

        // A feature tile starts its own screen, here AlarmActivity, while this activity stays open
        // until Continue is pressed below.
        click(activity, R.id.featureSix);
        assertEquals(AlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.btnContinue);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAGenderTheFeaturesNameTheAgeOnly() {
        CollectDataActivity activity = start(CollectDataActivity.class);
        // With no gender chosen and no age change, the summary uses the no-gender text with age
        // 65, the picker's starting value.
        click(activity, R.id.btnContinue);
        assertEquals(app.getString(R.string.best_settings_app_no_gender, "65"), text(activity, R.id.bestSettings));
    }

    @Test
    public void urlActivityLoadsTheUrlItIsGiven() {
        Intent intent = new Intent(app, UrlActivity.class).putExtra("URL_LINK_EXTRA", "https://watchapp.example/smart_watch/terms.php");
        // Unlike the start helper, this does not idle, so the assertion depends on the URL being
        // loaded within setup itself.
        UrlActivity activity = Robolectric.buildActivity(UrlActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The shadow WebView only records the last URL passed to loadUrl; no page is fetched.
        assertEquals("https://watchapp.example/smart_watch/terms.php", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
