/*
 * Robolectric tests of the app's core rules. They check that the Room tables and DAOs round-trip
 * rows and that themes are seeded, and that message framing builds and parses fields in order.
 * They also check that the ignore list covers this app and switched-off packages, and that the
 * notification listener forwards posted notifications as broadcasts while dropping ignored apps
 * and repeats. The listener tests read the forwarded payloads back from the broadcasts Robolectric
 * records on the application.
 */
package com.zenvatix.bluetooth.sync.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.zenvatix.bluetooth.sync.notifications.database.AppDatabase;
import com.zenvatix.bluetooth.sync.notifications.model.Alarm;
import com.zenvatix.bluetooth.sync.notifications.service.NotificationService;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import entity.AppNotification;
import entity.NotifyApp;
import entity.SmsNotification;
import entity.Theme;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void databaseCreatesTheTablesAndEachDaoReadsBackItsRows() {
        AppDatabase db = App.getDatabase();
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every table. containsAll allows other tables, such as Room's own, to
        // exist alongside the five named here.
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.containsAll(List.of("DisabledPackage", "Theme", "ApplicationTheme", "ApplicationVibration", "Alarm")));

        db.notifyAppDao().insert(new NotifyApp("a.pkg"), new NotifyApp("b.pkg"));
        assertEquals("a.pkg", db.notifyAppDao().findByPackage("a.pkg").get(0).getPackageName());
        // findByPackage returns a list, which is turned into an array for the varargs delete; of
        // the two rows, one remains afterwards.
        db.notifyAppDao().delete(db.notifyAppDao().findByPackage("a.pkg").toArray(new NotifyApp[0]));
        assertEquals(1, db.notifyAppDao().getAll().size());
        db.notifyAppDao().deleteAll();
        assertTrue(db.notifyAppDao().getAll().isEmpty());

        db.getNotificationDao().insert(new AppNotification(3, "a.pkg"));
        assertEquals(3, db.getNotificationDao().findByPackage("a.pkg").get(0).getThemeId());
        db.smsNotificationDao().insert(new SmsNotification(2, "a.pkg"));
        assertEquals(2, db.smsNotificationDao().findByPackage("a.pkg").get(0).getVibration());
        // The sixth theme row returned by getAll must hold the seeded background colours and text
        // colour.
        Theme theme = db.themeDao().getAll().get(5);
        assertEquals(List.of("#FF8A65", "#F06292"), theme.getColors());
        assertEquals("#FFFFFF", theme.getTextColor());

        // 3_600_000 ms is one hour. The id returned by insert is put on the object so that update
        // changes the same row.
        Alarm alarm = new Alarm("2,3", 3_600_000L, true);
        alarm.setId((int) db.alarmDao().insert(alarm));
        alarm.setEnabled(false);
        db.alarmDao().update(alarm);
        assertFalse(db.alarmDao().getAll().get(0).isEnabled());
        assertEquals("2,3", db.alarmDao().getAll().get(0).getDays());
    }

    @Test
    public void messageFramingKeepsFieldOrderAndRejectsOtherText() {
        // Argument order is app name, title, text, subtext, summary, package, theme 4, icon,
        // vibration 2. The icon string keeps its trailing newline through the round trip.
        String raw = NotificationUtils.buildMessage("App", "Title", "Text", "Sub", "Sum", "p.kg", 4, "aWNvbg==\n", 2);
        assertTrue(raw.startsWith(NotificationUtils.MARKER) && raw.endsWith(NotificationUtils.MARKER));
        NotificationUtils.Message m = NotificationUtils.parse(raw);
        assertEquals(List.of("App", "Title", "Text", "Sub", "Sum", "p.kg", "aWNvbg==\n"),
                List.of(m.getAppName(), m.getTitle(), m.getText(), m.getSubText(), m.getSummary(), m.getPackageName(), m.getIcon()));
        assertEquals(4, m.getTheme());
        assertEquals(2, m.getVibration());

        // parse returns null for text without the marker, and for a framed body that has too few
        // fields.
        assertNull(NotificationUtils.parse("hello"));
        assertNull(NotificationUtils.parse(NotificationUtils.MARKER + "a" + NotificationUtils.MARKER));
        assertTrue(NotificationUtils.isValid(raw));
        // isValid also accepts the two alarm commands, but not other text such as a device
        // address.
        assertTrue(NotificationUtils.isValid("ALARM_START"));
        assertTrue(NotificationUtils.isValid("ALARM_STOP"));
        assertFalse(NotificationUtils.isValid("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void ignoredAppsAreThisAppAndTheSwitchedOffOnes() {
        App.getDatabase().notifyAppDao().insert(new NotifyApp("off.pkg"));
        // The app's own package counts as ignored without any row; any other package is ignored
        // only when a NotifyApp row names it.
        assertTrue(NotificationUtils.isIgnored(app.getPackageName()));
        assertTrue(NotificationUtils.isIgnored("off.pkg"));
        assertFalse(NotificationUtils.isIgnored("on.pkg"));
    }

    /**
     * The two-argument form always uses id 1, so posts made with it are identical repeats when
     * their title and text match.
     */
    private static StatusBarNotification posted(String pkg, String title, String text) {
        return posted(pkg, 1, title, text);
    }

    private static StatusBarNotification posted(String pkg, int id, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, id, null, 1000, 0, n, Process.myUserHandle(), null, 0L);
    }

    private List<String> forwarded() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts with the forwarding action are counted, and their EXTRA_TEXT holds
            // the framed message.
            if ("com.color.smart.watch.ACTION_NEW_NOTIFICATION".equals(i.getAction())) out.add(i.getStringExtra("EXTRA_TEXT"));
        }
        return out;
    }

    @Test
    public void listenerDropsSwitchedOffAppsAndRepeatsAndUsesDefaults() {
        App.getDatabase().notifyAppDao().insert(new NotifyApp("off.pkg"));
        App.getDatabase().smsNotificationDao().insert(new SmsNotification(3, "vib.pkg"));
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();

        // Four posts give two broadcasts: the switched-off app is dropped, the second identical
        // Bob post counts as a repeat, and Eve's post goes out with the vibration stored for
        // vib.pkg.
        listener.onNotificationPosted(posted("off.pkg", "Hidden", "not sent"));
        listener.onNotificationPosted(posted("some.pkg", "Bob", "Lunch?"));
        listener.onNotificationPosted(posted("some.pkg", "Bob", "Lunch?"));
        listener.onNotificationPosted(posted("vib.pkg", "Eve", "Call me"));

        List<String> sent = forwarded();
        assertEquals(2, sent.size());
        NotificationUtils.Message first = NotificationUtils.parse(sent.get(0));
        assertEquals("Lunch?", first.getText());
        // An app with no stored theme gets theme 0 and the default vibration from the preferences.
        assertEquals(0, first.getTheme());
        assertEquals(App.getPrefs().getDefaultVibration(), first.getVibration());
        assertEquals(3, NotificationUtils.parse(sent.get(1)).getVibration());
    }

    @Test
    public void listenerSendsNewTextsAnEarlierPayloadHoldsAndForgetsRemovedNotifications() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        StatusBarNotification lunch = posted("some.pkg", 1, "Bob", "Lunch at noon?");
        listener.onNotificationPosted(lunch);
        listener.onNotificationPosted(posted("some.pkg", 2, "Ann", "Lunch"));
        listener.onNotificationPosted(posted("other.pkg", 3, "Backup done", null));
        listener.onNotificationPosted(posted("other.pkg", 4, "Update ready", null));
        listener.onNotificationRemoved(lunch);
        listener.onNotificationPosted(lunch);

        List<String> sent = forwarded();
        // All five posts are forwarded. "Lunch" is sent even though an earlier payload contains
        // it, the two notifications without text that differ only in title both go out, and the
        // lunch notification is sent again after its removal.
        assertEquals(5, sent.size());
        assertEquals("Lunch", NotificationUtils.parse(sent.get(1)).getText());
        assertEquals("Update ready", NotificationUtils.parse(sent.get(3)).getTitle());
    }
}
