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
import android.os.SystemClock;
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
import java.util.TimeZone;
import java.util.UUID;

import dao.AlarmDao;
import w7.WatchConnection;

/** Setting an alarm, its going off on the watch, dismiss and snooze, and the times they rest on (UTC). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** 2026-12-13 00:00 UTC, a Sunday; Calendar numbers the days from Sunday = 1. */
    private static final long SUN = 1797120000000L, MON = SUN + DAY, WED = SUN + 3 * DAY, SAT = SUN + 6 * DAY;
    private static final String WATCH = "11:22:33:44:55:66";

    private Application app;
    private AlarmDao dao;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        dao = App.getDatabase().alarmDao();
        for (Alarm alarm : dao.getAll()) {
            dao.delete(alarm);
        }
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        WatchConnection.getInstance().stop();
    }

    private static void now(long millis) {
        SystemClock.setCurrentTimeMillis(millis);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long nextTrigger() {
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        return next == null ? -1 : next.getTriggerAtMs();
    }

    /** The alarm screen, if the last thing started was it. */
    private Intent startedAlarmScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        boolean ringing = started != null && started.getComponent().getClassName().equals(AlarmFullscreenActivity.class.getName());
        return ringing ? started : null;
    }

    private Intent ringAt(long timeOfDay, boolean enabled, Integer... days) {
        return NotificationReceiver.companion.createIntent(app, "Alarm", timeOfDay, enabled, new ArrayList<>(Arrays.asList(days)));
    }

    /** A connected watch behind a bound BlueService; returns the stream of what the phone sends it. */
    private InputStream connectWatch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueService.class), service.onBind(new Intent()));
        service.connect(WATCH);
        for (int i = 0; i < 100 && !WATCH.equals(service.getConnectedAddress()); i++) {
            Thread.sleep(20);
        }
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(WATCH).createRfcommSocketToServiceRecord(UUID.randomUUID());
        return shadowOf(socket).getOutputStreamSink();
    }

    private static String read(InputStream sink) throws Exception {
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, "UTF-8");
    }

    @Test
    public void settingAnAlarmSavesItAndSchedulesTheReceiver() {
        now(WED + 12 * HOUR);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        for (int id : new int[] {R.id.daySun, R.id.dayMon, R.id.dayTue, R.id.dayWed, R.id.dayThu, R.id.dayFri, R.id.daySat}) {
            ((CompoundButton) activity.findViewById(id)).setChecked(id == R.id.dayMon);
        }
        ((CompoundButton) activity.findViewById(R.id.switchEnabled)).setChecked(true);
        activity.findViewById(R.id.btnSave).performClick();

        Alarm saved = dao.getAll().get(0);
        assertEquals("2", saved.getDays());
        assertEquals(6 * HOUR + 45 * MIN, saved.getTime());
        assertTrue(saved.isEnabled());
        assertEquals(MON + 7 * DAY + 6 * HOUR + 45 * MIN, nextTrigger());
        Intent operation = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), operation.getComponent().getClassName());
    }

    @Test
    public void theAlarmGoesOffOnTheWatchAndTheNextOneIsScheduled() throws Exception {
        InputStream watch = connectWatch();
        now(WED + 6 * HOUR + 59 * MIN);
        dao.insert(new Alarm("4", 7 * HOUR, true));
        ClickUtils.scheduleNextAlarm(app, null);
        now(WED + 7 * HOUR);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent ringing = startedAlarmScreen();
        assertTrue(ringing != null);
        assertEquals(WED + 7 * DAY + 7 * HOUR, nextTrigger());
        Robolectric.buildActivity(AlarmFullscreenActivity.class, ringing).setup();
        idleFor(1000);
        assertEquals("ALARM_START", read(watch));
    }

    @Test
    public void dismissClosesAndStopsTheWatchSnoozeRingsAgainTenMinutesLater() throws Exception {
        InputStream watch = connectWatch();
        now(WED + 7 * HOUR);
        ActivityController<AlarmFullscreenActivity> dismissed = Robolectric.buildActivity(AlarmFullscreenActivity.class).setup();
        idleFor(1000);
        read(watch);
        dismissed.get().findViewById(R.id.dismissButton).performClick();
        idleFor(500);
        assertTrue(dismissed.get().isFinishing());
        dismissed.pause().stop().destroy();
        idleFor(1000);
        assertEquals("ALARM_STOP", read(watch));

        AlarmFullscreenActivity snoozed = Robolectric.buildActivity(AlarmFullscreenActivity.class).setup().get();
        snoozed.findViewById(R.id.snoozeButton).performClick();
        assertEquals(WED + 7 * HOUR + 10 * MIN, nextTrigger());
        now(WED + 7 * HOUR + 10 * MIN);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedAlarmScreen() != null);
    }

    @Test
    public void nextAlarmIsTheSoonestEnabledOneAcrossMidnightAndTheWeek() {
        dao.insert(new Alarm("2", 7 * HOUR, true));
        dao.insert(new Alarm("6", 6 * HOUR, true));
        dao.insert(new Alarm("1,2,3,4,5,6,7", HOUR, false));
        now(SUN + 23 * HOUR + 30 * MIN);
        ClickUtils.scheduleNextAlarm(app, null);
        assertEquals(MON + 7 * HOUR, nextTrigger());

        now(MON + 7 * HOUR);
        ClickUtils.scheduleNextAlarm(app, null);
        assertEquals(SUN + 5 * DAY + 6 * HOUR, nextTrigger());

        now(SAT);
        ClickUtils.scheduleNextAlarm(app, null);
        assertEquals(MON + 7 * DAY + 7 * HOUR, nextTrigger());

        for (Alarm alarm : dao.getAll()) {
            alarm.setEnabled(false);
            dao.update(alarm);
        }
        ClickUtils.scheduleNextAlarm(app, null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void theReceiverRingsOnlyOnAnEnabledDayWhileOnAndWithinAMinute() {
        NotificationReceiver receiver = new NotificationReceiver();
        now(WED + 7 * HOUR + 30 * 1000);
        receiver.onReceive(app, ringAt(7 * HOUR, true, 2, 3, 5));
        assertNull(startedAlarmScreen());
        receiver.onReceive(app, ringAt(7 * HOUR, false, 4));
        assertNull(startedAlarmScreen());
        receiver.onReceive(app, ringAt(7 * HOUR, true, 4));
        assertTrue(startedAlarmScreen() != null);

        now(WED + 7 * HOUR + 2 * MIN);
        receiver.onReceive(app, ringAt(7 * HOUR, true, 4));
        assertNull(startedAlarmScreen());
    }

    @Test
    public void snoozeBeforeMidnightRingsOnTheNextDay() {
        now(SAT + 23 * HOUR + 55 * MIN);
        ClickUtils.scheduleSnooze(app, SAT + 23 * HOUR + 55 * MIN + 10 * MIN);
        assertEquals(SAT + DAY + 5 * MIN, nextTrigger());
        now(SAT + DAY + 5 * MIN);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedAlarmScreen() != null);
    }
}
