/*
 * Robolectric tests for the received-messages list and detail, the per-app notification settings
 * screen, its vibration dialog and the theme chooser, ending with a check that chosen themes reach
 * notifications forwarded by NotificationService. Before each test three apps are installed with
 * labels, icons and launcher entries, so the settings list has known rows. The settings screen
 * loads its list on a worker thread, so openSettings polls with idleUntil before a test touches
 * it. row() idles the main looper and returns a laid-out row, which the tall w400dp-h1600dp screen
 * qualifier leaves room for. Most checks read what was saved through App's prefs and database
 * DAOs, or what an activity started through nextStarted().
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;
import com.zenvatix.bluetooth.sync.notifications.service.NotificationService;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** Received messages, per-app notification settings (on/off, vibration, theme) and the themes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MessagesSettingsThemesTest {
    /**
     * The shadowed application whose package manager and broadcasts the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // Package and label pairs; by label they sort Chat, Mail, News.
        String[][] apps = {{"com.news", "News"}, {"com.chat", "Chat"}, {"com.mail", "Mail"}};
        for (String[] a : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = a[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = a[0];
            info.applicationInfo.nonLocalizedLabel = a[1];
            shadowOf(app.getPackageManager()).installPackage(info);
            // Each package gets an icon so icon lookups find one.
            shadowOf(app.getPackageManager()).setApplicationIcon(a[0], new ColorDrawable(Color.GREEN));
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = a[0];
            ri.activityInfo.name = a[0] + ".Main";
            ri.activityInfo.applicationInfo = info.applicationInfo;
            // Each package answers a MAIN/LAUNCHER query, which is how it can show up as an app in
            // the list.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(Activity activity, int listId, int position) {
        // Idles first so pending adapter changes are bound and laid out before the holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private NotificationSettingsActivity openSettings() throws InterruptedException {
        NotificationSettingsActivity activity = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        // The app list loads on a worker thread; the toolbar buttons get their listeners last.
        RecyclerView list = activity.findViewById(R.id.appsList);
        idleUntil(() -> list.getAdapter() != null && activity.findViewById(R.id.toggleAllButton).hasOnClickListeners());
        return activity;
    }

    private String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action otherwise, and null when nothing
        // was started.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void receivedMessagesAreListedAndOpenInTheirThemesColours() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG, Base64-encoded, serves as the frame's icon field.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String icon = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        // The frame carries theme 7, which the THEME_ID extra is later checked against.
        String frame = NotificationUtils.buildMessage("Chat", "Anna", "See you at 6", " ", " ", "com.chat", 7, icon, 1);
        // The service is never created; only its message list is filled before the binder is
        // registered.
        BlueService service = Robolectric.buildService(BlueService.class).get();
        service.getMessages().add(frame);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueService.class), service.onBind(null));

        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        View first = row(messages, R.id.messagesList, 0);
        assertEquals("Anna", ((TextView) first.findViewById(R.id.messageTitle)).getText().toString());
        first.performClick();

        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("THEME_ID", -1));
        assertNotNull(open.getByteArrayExtra("ICON"));
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, open).setup().get();
        TextView title = info.findViewById(R.id.titleText);
        assertEquals("Anna", title.getText().toString());
        assertEquals("See you at 6", ((TextView) info.findViewById(R.id.messageText)).getText().toString());
        // Theme 7 of res/raw/themes.csv: #FFD54F,#FF7043 on #212121.
        assertEquals(Color.parseColor("#212121"), title.getCurrentTextColor());
        // The detail background is a two-colour gradient taken from the same theme.
        GradientDrawable background = (GradientDrawable) info.findViewById(R.id.backgroundLayout).getBackground();
        assertArrayEquals(new int[]{Color.parseColor("#FFD54F"), Color.parseColor("#FF7043")}, background.getColors());
    }

    @Test
    public void switchingAnAppOffStopsItsNotificationsAndSearchFiltersByName() throws InterruptedException {
        NotificationSettingsActivity activity = openSettings();
        RecyclerView list = activity.findViewById(R.id.appsList);
        assertEquals(3, list.getAdapter().getItemCount());
        // Sorted by name: Chat, Mail, News.
        View chat = row(activity, R.id.appsList, 0);
        assertEquals("Chat", ((TextView) chat.findViewById(R.id.appName)).getText().toString());

        // Switching Chat off stores it as ignored; the second click uses a fresh row lookup, as
        // the list may have rebound, and turns it back on.
        chat.findViewById(R.id.appEnabled).performClick();
        assertTrue(NotificationUtils.isIgnored("com.chat"));
        row(activity, R.id.appsList, 0).findViewById(R.id.appEnabled).performClick();
        assertFalse(NotificationUtils.isIgnored("com.chat"));

        EditText search = activity.findViewById(R.id.searchEdit);
        // "mA" matches only Mail, so the filter ignores case; clearing the text restores all three
        // rows.
        search.setText("mA");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mail", ((TextView) row(activity, R.id.appsList, 0).findViewById(R.id.appName)).getText().toString());
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void allAppsOffAndOnIsPremiumOnly() throws InterruptedException {
        NotificationSettingsActivity activity = openSettings();
        View toggle = activity.findViewById(R.id.toggleAllButton);
        // Without premium the toggle opens the purchase screen and writes no ignore rows.
        toggle.performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted(activity));
        assertTrue(App.getDatabase().notifyAppDao().getAll().isEmpty());

        App.getPrefs().setPremium(true);
        // With premium the first click ignores all three apps, the second empties the table, and
        // neither starts a screen.
        toggle.performClick();
        assertTrue(NotificationUtils.isIgnored("com.chat") && NotificationUtils.isIgnored("com.mail")
                && NotificationUtils.isIgnored("com.news"));
        toggle.performClick();
        assertTrue(App.getDatabase().notifyAppDao().getAll().isEmpty());
        assertNull(nextStarted(activity));
    }

    @Test
    public void vibrationIsSavedPerAppAndStrongLevelsNeedPremium() throws InterruptedException {
        // Default level 0, which a row with no saved setting shows.
        App.getPrefs().setDefaultVibration(0);
        NotificationSettingsActivity activity = openSettings();
        String[] levels = app.getResources().getStringArray(R.array.vibration_levels);
        // No row for the app: the default vibration shows.
        TextView chatVibration = row(activity, R.id.appsList, 0).findViewById(R.id.appVibration);
        assertEquals(levels[0], chatVibration.getText().toString());

        // The row opens a dialog whose radio buttons are the levels; picking index 1 saves level 1
        // for the app.
        chatVibration.performClick();
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.vibrationGroup);
        ((RadioButton) group.getChildAt(1)).performClick();
        assertEquals(1, App.getDatabase().smsNotificationDao().findByPackage("com.chat").get(0).getVibration());
        assertEquals(levels[1], ((TextView) row(activity, R.id.appsList, 0).findViewById(R.id.appVibration)).getText().toString());

        row(activity, R.id.appsList, 0).findViewById(R.id.appVibration).performClick();
        group = ShadowDialog.getLatestDialog().findViewById(R.id.vibrationGroup);
        ((RadioButton) group.getChildAt(3)).performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted(activity));
        assertEquals(1, App.getDatabase().smsNotificationDao().findByPackage("com.chat").get(0).getVibration());

        App.getPrefs().setPremium(true);
        row(activity, R.id.appsList, 0).findViewById(R.id.appVibration).performClick();
        group = ShadowDialog.getLatestDialog().findViewById(R.id.vibrationGroup);
        ((RadioButton) group.getChildAt(3)).performClick();
        // With premium level 3 is saved, and the app still has a single row, so the save updated
        // it rather than adding one.
        assertEquals(3, App.getDatabase().smsNotificationDao().findByPackage("com.chat").get(0).getVibration());
        assertEquals(1, App.getDatabase().smsNotificationDao().findByPackage("com.chat").size());
    }

    @Test
    public void themeForOneAppAndTheDefaultReachTheNextForwardedNotification() {
        Intent forChat = new Intent(app, ChooseThemeActivity.class).putExtra("PACKAGE", "com.chat");
        ChooseThemeActivity chooser = Robolectric.buildActivity(ChooseThemeActivity.class, forChat).setup().get();
        // Theme 9 needs premium: the purchase screen opens and nothing is saved.
        row(chooser, R.id.themeRecycler, 9).performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted(chooser));
        assertTrue(App.getDatabase().getNotificationDao().findByPackage("com.chat").isEmpty());
        // Theme 2 is free and is saved at once for the package.
        row(chooser, R.id.themeRecycler, 2).performClick();
        assertEquals(2, App.getDatabase().getNotificationDao().findByPackage("com.chat").get(0).getThemeId());

        App.getPrefs().setPremium(true);
        // Without a PACKAGE extra the chooser sets the default theme in prefs and leaves Chat's
        // own row alone.
        ChooseThemeActivity defaults = Robolectric.buildActivity(ChooseThemeActivity.class).setup().get();
        row(defaults, R.id.themeRecycler, 9).performClick();
        assertEquals(9, App.getPrefs().getSelectedTheme());
        assertEquals(1, App.getDatabase().getNotificationDao().findByPackage("com.chat").size());

        // Forwarding Chat uses its own theme 2, while Mail, with no row, gets the default 9.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onNotificationPosted(posted("com.chat", "Anna", "Lunch?"));
        listener.onNotificationPosted(posted("com.mail", "Bob", "Invoice"));
        int[] themes = new int[2];
        int n = 0;
        // Only broadcasts with the forward action count; a third match would overflow the two-slot
        // array and fail the test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.color.smart.watch.ACTION_NEW_NOTIFICATION".equals(i.getAction())) {
                themes[n++] = NotificationUtils.parse(i.getStringExtra("EXTRA_TEXT")).getTheme();
            }
        }
        assertArrayEquals(new int[]{2, 9}, themes);
    }

    @Test
    public void suggestedThemePreviewAppliesOnlyWithPremium() {
        ChooseThemeActivity chooser = Robolectric.buildActivity(ChooseThemeActivity.class).setup().get();
        View apply = chooser.findViewById(R.id.applyButton);
        // Without premium apply opens the purchase screen and the selected theme stays 0.
        apply.performClick();
        assertEquals(BillingActivity.class.getName(), nextStarted(chooser));
        assertEquals(0, App.getPrefs().getSelectedTheme());

        App.getPrefs().setPremium(true);
        apply.performClick();
        // With premium the selected theme becomes the registry's index for "DEFAULT".
        assertEquals((int) themes.ThemeRegistry.packageThemeIndex.get("DEFAULT"), App.getPrefs().getSelectedTheme());
    }

    @Test
    public void homeSettingsAndWebsiteButtonsOpenTheirScreens() throws InterruptedException {
        NotificationSettingsActivity activity = openSettings();
        activity.findViewById(R.id.homeButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivityNew.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.websiteButton).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://app-site.example/", site.getDataString());
        activity.findViewById(R.id.themeButton).performClick();
        Intent themes = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseThemeActivity.class.getName(), themes.getComponent().getClassName());
        // The theme button opens the chooser without PACKAGE, which is the default-theme mode.
        assertNull(themes.getStringExtra("PACKAGE"));
    }

    private StatusBarNotification posted(String pkg, String title, String text) {
        // A StatusBarNotification with id 1, no tag, uid 1000, post time 0 and the current user.
        Notification n = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 1000, 0, n, Process.myUserHandle(), null, 0L);
    }
}
