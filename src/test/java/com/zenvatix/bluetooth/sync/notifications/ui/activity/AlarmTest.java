/*
 * Covers alarms end to end. AlarmActivity saves an alarm to the database and schedules
 * NotificationReceiver with AlarmManager. The receiver decides whether to start
 * AlarmFullscreenActivity, which sends ALARM_START and ALARM_STOP to a connected watch, and
 * ClickUtils picks the next alarm or a snooze time. setUp pins the default time zone to UTC and
 * works out today's midnight and day of week, from which the expected trigger times and day lists
 * are built. connectWatch binds a BlueService to a fixed address and returns the phone's outgoing
 * bytes, and tearDown stops the shared WatchConnection between tests.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.model.Alarm;
import com.zenvatix.bluetooth.sync.notifications.receiver.NotificationReceiver;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;
import com.zenvatix.bluetooth.sync.notifications.utils.ClickUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import dao.AlarmDao;
import w7.WatchConnection;

/**
 * Setting an alarm, its going off on the watch, dismiss and snooze, and the times they rest on. The
 * receiver reads the real clock, so the times are set relative to now (UTC).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Millisecond units; alarm times are kept as milliseconds since midnight, so 6:45 is 6 * HOUR
     * + 45 * MIN = 24,300,000.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private static final String WATCH = "11:22:33:44:55:66";

    private Application app;
    private AlarmDao dao;
    private ShadowAlarmManager alarms;
    private long dayStart;
    private int today;
    private int tomorrow;

    @Before
    public void setUp() {
        // Setting UTC makes the Calendar below agree with dayStart, which is floored to a UTC
        // midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        dao = App.getDatabase().alarmDao();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Integer division floors now to midnight UTC; for example, 1.5 days of milliseconds since
        // the epoch gives 1 * DAY.
        dayStart = System.currentTimeMillis() / DAY * DAY;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        today = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7 and the modulo wraps it: 7 gives 1, and 3 gives 4.
        tomorrow = today % 7 + 1;
    }

    @After
    public void tearDown() {
        // WatchConnection is a shared instance, so it is stopped to keep one test's connection out
        // of the next.
        WatchConnection.getInstance().stop();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long nextTrigger() {
        // Returns the earliest alarm still scheduled, or -1 when none is.
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        return next == null ? -1 : next.getTriggerAtMs();
    }

    private void fireNextAlarm() {
        // Fires the earliest scheduled alarm and idles the main looper, so its broadcast is
        // handled before the test checks the result.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm screen, if the next thing started was it. */
    private Intent startedAlarmScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // The next started activity is consumed even when it is not the alarm screen.
        boolean ringing = started != null && started.getComponent().getClassName().equals(AlarmFullscreenActivity.class.getName());
        return ringing ? started : null;
    }

    private Intent ringAt(long timeOfDay, boolean enabled, Integer... days) {
        // Builds the intent the receiver gets when an alarm goes off: a title, the time of day,
        // the enabled flag and the list of days.
        return NotificationReceiver.companion.createIntent(app, "Alarm", timeOfDay, enabled, new ArrayList<>(Arrays.asList(days)));
    }

    /** A connected watch behind a bound BlueService; returns the stream of what the phone sends it. */
    private InputStream connectWatch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueService.class), service.onBind(new Intent()));
        service.connect(WATCH);
        // Polls up to 100 times with 20 ms sleeps, about two seconds, until the service reports
        // the address; nothing fails here if it never does.
        for (int i = 0; i < 100 && !WATCH.equals(service.getConnectedAddress()); i++) {
            Thread.sleep(20);
        }
        // Opens a socket for the same address; its output sink is read for what the phone sent the
        // watch.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WATCH).createRfcommSocketToServiceRecord(UUID.randomUUID());
        return shadowOf(socket).getOutputStreamSink();
    }

    private static String read(InputStream sink) throws Exception {
        // Reads only the bytes available now, so each call consumes what was written since the
        // previous one.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "UTF-8");
    }

    @Test
    public void settingAnAlarmSavesItAndSchedulesTheReceiver() {
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        int[] days = {R.id.daySun, R.id.dayMon, R.id.dayTue, R.id.dayWed, R.id.dayThu, R.id.dayFri, R.id.daySat};
        // Only tomorrow's day box is checked, so the saved days string is that single number.
        for (int i = 0; i < days.length; i++) {
            ((CompoundButton) activity.findViewById(days[i])).setChecked(i + 1 == tomorrow);
        }
        ((CompoundButton) activity.findViewById(R.id.switchEnabled)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();

        Alarm saved = dao.getAll().get(0);
        assertEquals(String.valueOf(tomorrow), saved.getDays());
        assertEquals(6 * HOUR + 45 * MIN, saved.getTime());
        assertTrue(saved.isEnabled());
        // The alarm next rings tomorrow at 6:45, that is dayStart + DAY + 24,300,000.
        assertEquals(dayStart + DAY + 6 * HOUR + 45 * MIN, nextTrigger());
        // The scheduled PendingIntent must target NotificationReceiver.
        Intent operation = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), operation.getComponent().getClassName());
    }

    @Test
    public void theAlarmGoesOffOnTheWatchAndTheNextOneIsScheduled() throws Exception {
        InputStream watch = connectWatch();
        // The alarm is set for today at the current time of day, so firing it rings at once.
        long time = System.currentTimeMillis() - dayStart;
        dao.insert(new Alarm(String.valueOf(today), time, true));
        ClickUtils.scheduleNextAlarm(app, null);
        fireNextAlarm();

        Intent ringing = startedAlarmScreen();
        assertTrue(ringing != null);
        // Once today's time is reached, the next run of a today-only alarm is a week later at the
        // same time.
        assertEquals(dayStart + 7 * DAY + time, nextTrigger());
        Robolectric.buildActivity(AlarmFullscreenActivity.class, ringing).setup();
        // Idling for a second lets the alarm screen send ALARM_START to the watch.
        idleFor(1000);
        assertEquals("ALARM_START", read(watch));
    }

    @Test
    public void dismissClosesAndStopsTheWatchSnoozeRingsAgainTenMinutesLater() throws Exception {
        InputStream watch = connectWatch();
        ActivityController<AlarmFullscreenActivity> dismissed = Robolectric.buildActivity(AlarmFullscreenActivity.class).setup();
        idleFor(1000);
        // Drops the ALARM_START written when this screen came up, so only later bytes are
        // compared.
        read(watch);
        dismissed.get().findViewById(R.id.dismissButton).performClick();
        idleFor(500);
        assertTrue(dismissed.get().isFinishing());
        // ALARM_STOP is checked only after the activity is paused, stopped and destroyed and the
        // looper has idled.
        dismissed.pause().stop().destroy();
        idleFor(1000);
        assertEquals("ALARM_STOP", read(watch));

        AlarmFullscreenActivity snoozed = Robolectric.buildActivity(AlarmFullscreenActivity.class).setup().get();
        long before = System.currentTimeMillis();
        snoozed.findViewById(R.id.snoozeButton).performClick();
        long snoozeAt = nextTrigger();
        // The snooze falls 10 minutes after the click. The bounds use clock readings taken before
        // the click and after scheduling, since the click runs between them.
        assertTrue(snoozeAt >= before + 10 * MIN && snoozeAt <= System.currentTimeMillis() + 10 * MIN);
        Intent operation = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), operation.getComponent().getClassName());
    }

    @Test
    public void nextAlarmIsTheSoonestEnabledOneAcrossMidnightAndTheWeek() {
        // Midnight today has already passed, so this today-only alarm next rings at midnight a
        // week from now.
        dao.insert(new Alarm(String.valueOf(today), 0, true));
        ClickUtils.scheduleNextAlarm(app, null);
        assertEquals(dayStart + 7 * DAY, nextTrigger());

        // The every-day alarm at 00:15 would ring first but is disabled, so tomorrow's 00:30 wins,
        // at dayStart + DAY + 30 * MIN.
        dao.insert(new Alarm("1,2,3,4,5,6,7", 15 * MIN, false));
        dao.insert(new Alarm(String.valueOf(tomorrow), 30 * MIN, true));
        ClickUtils.scheduleNextAlarm(app, null);
        assertEquals(dayStart + DAY + 30 * MIN, nextTrigger());

        for (Alarm alarm : dao.getAll()) {
            alarm.setEnabled(false);
            dao.update(alarm);
        }
        // With every alarm disabled, scheduling leaves no alarm at all.
        ClickUtils.scheduleNextAlarm(app, null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theReceiverRingsOnlyOnAnEnabledDayWhileOnAndWithinAMinute() {
        NotificationReceiver receiver = new NotificationReceiver();
        long now = System.currentTimeMillis() - dayStart;
        // The time is right, but only tomorrow is in the day list, so it does not ring.
        receiver.onReceive(app, ringAt(now, true, tomorrow));
        assertNull(startedAlarmScreen());
        // The day is right, but the alarm is off, so it does not ring.
        receiver.onReceive(app, ringAt(now, false, today));
        assertNull(startedAlarmScreen());
        // Two minutes late is outside the one-minute window, so it does not ring.
        receiver.onReceive(app, ringAt(now - 2 * MIN, true, today));
        assertNull(startedAlarmScreen());
        // Today is among two days, the alarm is on and on time, so it rings.
        receiver.onReceive(app, ringAt(now, true, today, tomorrow));
        assertTrue(startedAlarmScreen() != null);
    }

    @Test
    public void snoozeAfterMidnightRingsOnTheNextDayAtItsTime() {
        // The snooze is due five minutes past tomorrow's midnight.
        long at = dayStart + DAY + 5 * MIN;
        ClickUtils.scheduleSnooze(app, at);
        assertEquals(at, nextTrigger());
        Intent operation = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The scheduled intent carries the time of day, 5 * MIN = 300,000, and tomorrow as its
        // only day, instead of the day on which the snooze was set.
        assertEquals(5 * MIN, operation.getLongExtra("lockScreenTime", -1));
        assertEquals(Arrays.asList(tomorrow), operation.getIntegerArrayListExtra("LOCK_SCREEN_ALARM_DAY_ENABLED"));
    }
}
