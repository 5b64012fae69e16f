/*
 * Drives BlueService against Robolectric's Bluetooth shadows. setUp enables the adapter and grants
 * the connect and scan permissions; create() builds the service and records every state it
 * reports; linked() connects to the fixed watch address and waits for state 3. The tests then read
 * what the phone wrote from a socket made for the same address, and write into that socket's input
 * to play the watch's side. The link works on its own thread, so await() alternates main-looper
 * idling with short sleeps until a condition holds. The controller field lets tearDown destroy
 * whichever service a test created.
 */
package com.zenvatix.bluetooth.sync.notifications.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.MessagesActivity;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import entity.AppNotification;

/** The watch link: Robolectric's Bluetooth adapter, device and socket stand in for the watch. */
@RunWith(RobolectricTestRunner.class)
public class BlueServiceTest {
    /**
     * One fixed address serves for connecting, for the saved preference and for the socket the
     * tests read.
     */
    private static final String WATCH = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ServiceController<BlueService> controller;
    /**
     * Holds each state passed to onStateChanged, in order; connectSendReceiveAndDrop clears it so
     * that only the states after the drop are seen.
     */
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private BlueService create() {
        controller = Robolectric.buildService(BlueService.class).create();
        BlueService service = controller.get();
        service.addListener(new BlueService.BlueServiceListener() {
            public void onScanModeChanged(boolean discoverable) { }
            public void onMessage(String message) { }
            public void onStateChanged(int state) { states.add(state); }
            public void onConnected() { }
        });
        return service;
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about three seconds, idling the main looper each
     * round so posted callbacks run. A final idle and check make the assertion fail if the
     * condition never became true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private BlueService linked() throws Exception {
        BlueService service = create();
        service.connect(WATCH);
        // State 3 is the value the tests wait for before using the link.
        await(() -> service.getClientState() == 3);
        return service;
    }

    private BluetoothSocket watchSocket() throws Exception {
        // The tests rely on this socket's streams only: its output sink shows what the service
        // wrote, and bytes written to its input feeder reach the service.
        return adapter.getRemoteDevice(WATCH).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static String readSent(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // available() sizes the buffer to the unread bytes, so each call returns only what was
        // written since the previous read.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String frame(String title, String text) {
        // Builds a well-formed frame with the app's own encoder, varying only title and text, so
        // the frame can be sent by the phone or fed back as the watch's reply.
        return NotificationUtils.buildMessage("Watch", title, text, " ", " ", "watch.pkg", 2, "", 1);
    }

    @Test
    public void startGoesForegroundAndStopActionEndsIt() {
        create();
        // A start command puts the service in the foreground with notification id 1001.
        controller.startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(1001, shadowOf(controller.get()).getLastForegroundNotificationId());

        // The STOP_BLUE_SERVICE action makes the service stop itself and, as its last broadcast,
        // ask the main screen to close.
        controller.withIntent(new Intent(app, BlueService.class).setAction("STOP_BLUE_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("CLOSE_MAIN_ACTIVITY", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void connectSendReceiveAndDrop() throws Exception {
        BlueService service = linked();
        assertEquals(WATCH, service.getConnectedAddress());
        // The link's own thread saves the address just after the link is up.
        await(() -> WATCH.equals(App.getPrefs().getWatchAddress()));
        BluetoothSocket socket = watchSocket();

        String out = frame("Hi", "from the phone");
        // Of these three sends, only the well-formed frame reaches the socket: the plain string
        // and the new-notification broadcast add no bytes, so the sink holds exactly out.
        service.sendMessage(out);
        service.sendMessage("not a frame");
        app.sendBroadcast(new Intent("com.color.smart.watch.ACTION_NEW_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("EXTRA_PACKAGE_NAME", "some.pkg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(out, readSent(socket));

        // A frame split over three reads, one of them ten characters long, is reassembled, kept
        // for the messages screen and shown once.
        String in = frame("Reply", "from the watch");
        // The first 20 characters already show as one stored message, the next 10 grow it to 30
        // characters, and the rest completes it. Partial text is therefore replaced in place
        // rather than stored as new messages.
        shadowOf(socket).getInputStreamFeeder().write(in.substring(0, 20).getBytes(StandardCharsets.UTF_8));
        await(() -> service.getMessages().size() == 1);
        shadowOf(socket).getInputStreamFeeder().write(in.substring(20, 30).getBytes(StandardCharsets.UTF_8));
        await(() -> service.getMessages().get(0).length() == 30);
        shadowOf(socket).getInputStreamFeeder().write(in.substring(30).getBytes(StandardCharsets.UTF_8));
        await(() -> in.equals(service.getMessages().get(0)));
        // Exactly one MessagesActivity is started for the whole frame, not one per read.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        states.clear();
        // Closing the input ends the watch's stream; the service reports a state change and its
        // client state falls back to 1.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> !states.isEmpty());
        assertEquals(1, service.getClientState());
    }

    @Test
    public void autoConnectDialsTheSavedWatch() throws Exception {
        // The saved address, auto-connect and the watch among the bonded devices are all set
        // before create(), so the service dials the watch on creation without any connect call.
        App.getPrefs().setWatchAddress(WATCH);
        App.getPrefs().setAutoConnectEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(WATCH)));
        BlueService service = create();
        await(() -> service.getClientState() == 3);
        assertEquals(WATCH, service.getConnectedAddress());
    }

    @Test
    public void postedNotificationReachesTheWatch() throws Exception {
        String pkg = "com.example.chat";
        // The posting app is installed with the label Chat, and the frame must carry that label as
        // its app name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registers the package with theme 7 in the notification table; the frame sent later must
        // carry that 7.
        App.getDatabase().getNotificationDao().insert(new AppNotification(7, pkg));
        linked();
        BluetoothSocket socket = watchSocket();

        // The listener service is built directly and handed a posted notification, as the system
        // would post it.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification.Builder(app, "c")
                .setContentTitle("Anna").setContentText("See you at 6").build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 1000, 0,
                notification, Process.myUserHandle(), null, 0L));
        shadowOf(Looper.getMainLooper()).idle();

        // Decodes the bytes with the app's own parser and checks each field: label, title, text,
        // package, the theme from the table, and the default vibration from preferences.
        NotificationUtils.Message sent = NotificationUtils.parse(readSent(socket));
        assertEquals("Chat", sent.getAppName());
        assertEquals("Anna", sent.getTitle());
        assertEquals("See you at 6", sent.getText());
        assertEquals(pkg, sent.getPackageName());
        assertEquals(7, sent.getTheme());
        assertEquals(App.getPrefs().getDefaultVibration(), sent.getVibration());
    }
}
