/*
 * Robolectric tests that drive the splash, main, device-picker, tutorial and settings screens
 * while a BlueService instance, reached through the shadow application's bindService, holds the
 * link to the shadowed Bluetooth watch. setUp sets the state every test starts from: all
 * permissions granted, the adapter on, the service created and registered for binding, the hint
 * marked shown and notification access absent. Tests then click views and read what the activity
 * started through next(), which drains the shadow's queue of started intents. Link work in the
 * service runs off the main thread, so waitFor polls while idling the main looper rather than
 * asserting at once.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import feedback.RateDialog;

/** The start, the main screen and its link screens, with Robolectric's Bluetooth shadows as the watch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Address that watch() builds its device from and that the service and prefs must report after
     * a connect.
     */
    private static final String WATCH = "00:11:22:AA:BB:CC";
    /**
     * Granted in setUp, checked against what the connect button requests, and passed back as the
     * granted set in the tutorial test.
     */
    private static final String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE"};

    /**
     * The application under test, cast to the app's own class for its prefs and callbacks.
     */
    private App app;
    private BluetoothAdapter adapter;
    /**
     * Kept as a controller so tearDown can destroy the same instance that bindService hands out.
     */
    private ServiceController<BlueService> service;

    @Before
    public void setUp() {
        // The cast throws unless the application Robolectric creates is the App class.
        app = (App) RuntimeEnvironment.getApplication();
        // Granting up front lets most tests skip the permission flow; the advertise test withdraws
        // one later with denyPermissions.
        shadowOf(app).grantPermissions(PERMISSIONS);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter is what gives the first status line "Bluetooth is on".
        shadowOf(adapter).setEnabled(true);
        // The host's part: the service that bindService reaches.
        service = Robolectric.buildService(BlueService.class).create();
        // Every bindService for BlueService from this app now receives the binder of the instance
        // created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueService.class), service.get().onBind(new Intent()));
        // Marked shown so start() does not open the tutorial; the first-run test sets it back to
        // false.
        App.getPrefs().setHintShown(true);
        // No notification access; a non-null value also renews NotificationManagerCompat's cache.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    @After
    public void tearDown() {
        // Destroys the service created in setUp at the end of each test.
        service.destroy();
    }

    @Test
    public void launcherOpensOnboardingOnFirstRunAndThenTheMainScreen() {
        // The package's launcher intent becomes the splash's starting intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes during setup and has already queued the next screen.
        assertTrue(splash.isFinishing());
        assertEquals(OnBoardingActivity.class.getName(), next(splash).getComponent().getClassName());

        // With onboarding done, the billing callback on App starts the splash again, this time
        // from the application context, so it is read from shadowOf(app) rather than the old
        // activity.
        App.getPrefs().setOnboardingDone(true);
        App.getInstance().onBillingFinished();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void mainScreenFollowsTheLink() {
        grantAccess();
        MainActivity a = start();
        // Access granted, adapter on, no link: the first of the three states this test walks
        // through.
        assertEquals("Status: Bluetooth is on, not connected", a.binding.statusText.getText().toString());
        assertEquals("Turn Bluetooth off", a.binding.bluetoothButton.getText().toString());
        assertEquals("Connect", a.binding.connectButton.getText().toString());
        assertFalse(a.binding.sendButton.isEnabled());

        connectWatch(a);
        assertEquals("Status: connected with My Watch", a.binding.statusText.getText().toString());
        assertEquals("My Watch", a.binding.deviceNameText.getText().toString());
        assertEquals("Disconnect", a.binding.connectButton.getText().toString());
        assertTrue(a.binding.sendButton.isEnabled());

        // Turning the adapter off by broadcast must also clear the device name and reset the
        // connect button, even though a link was up.
        adapterState(BluetoothAdapter.STATE_OFF);
        assertEquals("Status: Bluetooth is off", a.binding.statusText.getText().toString());
        assertEquals("Turn Bluetooth on", a.binding.bluetoothButton.getText().toString());
        assertEquals("Connect", a.binding.connectButton.getText().toString());
        assertEquals("", a.binding.deviceNameText.getText().toString());
    }

    @Test
    public void connectDoesNothingWhileTheServiceIsNotBound() {
        grantAccess();
        MainActivity a = start();
        // Simulates losing the binding; the connect click that follows must start nothing.
        a.serviceConnection.onServiceDisconnected(null);
        a.binding.connectButton.performClick();
        assertNull(next(a));
    }

    @Test
    public void connectAsksPermissionThenBluetoothThenPicksADevice() throws Exception {
        grantAccess();
        // The adapter is off before start, so once permissions are answered connect asks to enable
        // Bluetooth first.
        adapterState(BluetoothAdapter.STATE_OFF);
        MainActivity a = start();
        ShadowActivity shadow = shadowOf(a);
        a.binding.connectButton.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Connect asks for every permission in one request under code 1000, and nothing else is
        // started meanwhile.
        assertEquals(1000, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        assertNull(next(a));

        // A zero-filled int array reads as PERMISSION_GRANTED (0) for every entry.
        a.onRequestPermissionsResult(1000, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next(a).getAction());

        // The ON broadcast alone moves the flow on: the picker is started for a result under code
        // 100.
        adapterState(BluetoothAdapter.STATE_ON);
        ShadowActivity.IntentForResult find = shadow.getNextStartedActivityForResult();
        assertEquals(100, find.requestCode);
        assertEquals(FindDeviceActivity.class.getName(), find.intent.getComponent().getClassName());

        // One bonded device fills the paired list; the ACTION_FOUND broadcast below, for a
        // different address, adds the single found row.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(watch())));
        FindDeviceActivity picker = Robolectric.buildActivity(FindDeviceActivity.class, find.intent).setup().get();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:AA:BB:DD")));
        idle();
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rvFoundDevices)).getAdapter().getItemCount());
        RecyclerView paired = picker.findViewById(R.id.rvPairedDevices);
        // A RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        paired.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        paired.layout(0, 0, 720, 600);
        // Picking the first paired row finishes the picker with RESULT_OK.
        paired.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result to the main screen, which connects through the service on
        // another thread, hence the polling.
        shadow.receiveResult(find.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> WATCH.equals(a.blueService.getConnectedAddress()));
        // BlueService saves the address on the link's own thread, just after the link is up.
        waitFor(() -> WATCH.equals(App.getPrefs().getWatchAddress()));
    }

    @Test
    public void disconnectAndSwitchBluetooth() {
        MainActivity a = start();
        // Without notification access the Bluetooth button only shows a toast and leaves the
        // adapter on.
        a.binding.bluetoothButton.performClick();
        assertEquals("Allow notification access first", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isEnabled());

        grantAccess();
        a.binding.grantAccessButton.performClick();
        // An address is saved before connecting so the disconnect below can be seen clearing it.
        App.getPrefs().setWatchAddress(WATCH);
        connectWatch(a);
        // The button now reads Disconnect; clicking it must leave client state 3 and empty the
        // saved address.
        a.binding.connectButton.performClick();
        assertFalse(a.blueService.getClientState() == 3);
        assertEquals("", App.getPrefs().getWatchAddress());

        // With access granted, the same button now turns the adapter off.
        a.binding.bluetoothButton.performClick();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void discoverRequestsDiscoverableOnlyWithAdvertisePermission() {
        grantAccess();
        MainActivity a = start();
        // Starting the screen already requested the advertise permission.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains("android.permission.BLUETOOTH_ADVERTISE"));
        a.binding.discoverButton.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, next(a).getAction());

        // Once advertise is denied, the discover button starts nothing.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_ADVERTISE");
        a.binding.discoverButton.performClick();
        assertNull(next(a));
    }

    @Test
    public void withoutNotificationAccessTheDialogOpensListenerSettings() {
        MainActivity a = start();
        // setUp left the listener setting empty, so the status reports missing access and connect
        // stays disabled.
        assertEquals("Status: notification access is missing", a.binding.statusText.getText().toString());
        assertFalse(a.binding.connectButton.isEnabled());
        a.binding.grantAccessButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is checked as a RateDialog and then used as an AlertDialog, so it is both.
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());

        // Registered before the click so the listener-settings intent has an activity to resolve
        // to.
        resolves(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), "com.android.settings");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, next(a).getAction());
    }

    @Test
    public void typedMessageGoesToTheWatch() throws Exception {
        grantAccess();
        MainActivity a = start();
        // An empty input only shows a toast.
        a.binding.sendButton.performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());

        connectWatch(a);
        // The test reads sent bytes from the output-stream sink of an RFCOMM socket on the
        // shadowed watch device.
        InputStream sink = shadowOf(watch().createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The sink's read blocks, so it runs on its own daemon thread; received is guarded by its
        // monitor because this thread writes it while the test thread polls it.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (Exception closed) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        a.binding.messageInput.setText("Hello watch");
        a.binding.sendButton.performClick();
        waitFor(() -> {
            synchronized (received) {
                return received.toString().contains("Hello watch");
            }
        });
    }

    @Test
    public void scannerButtonsOpenTheScannerOrItsStoreAndItsAnswerConnects() {
        grantAccess();
        MainActivity a = start();
        // With the scanner not installed, the button opens its store page.
        a.binding.scannerButton.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.sample", next(a).getDataString());

        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.qr.barcode.scanner.sample";
        scanner.applicationInfo = new ApplicationInfo();
        scanner.applicationInfo.packageName = scanner.packageName;
        // Installing the package and resolving its action switches the same button to launching
        // the scanner, tagged with this app's package as OPENED_APP.
        shadowOf(app.getPackageManager()).installPackage(scanner);
        resolves(new Intent("com.barcode.picture.scanner.reader"), scanner.packageName);
        a.binding.scannerButton.performClick();
        Intent scan = next(a);
        assertEquals("com.barcode.picture.scanner.reader", scan.getAction());
        assertEquals(app.getPackageName(), scan.getStringExtra("OPENED_APP"));

        FindDeviceActivity picker = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
        // The picker's scanner button opens the store page of a different package than the main
        // screen's does.
        picker.findViewById(R.id.btnScanner).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.demo", next(picker).getDataString());

        // Called for its side effect, naming the device before the broadcast reaches it.
        watch();
        // The scan result broadcast carries the address and this app's package; the service then
        // connects to that address.
        app.sendBroadcast(new Intent("ON_SCAN_BLUETOOTH").putExtra("bl_address", WATCH).putExtra("bl_app", app.getPackageName()));
        idle();
        waitFor(() -> WATCH.equals(a.blueService.getConnectedAddress()));
    }

    @Test
    public void firstRunShowsTheTutorialAndHighlightsTheNextButtonUntilConnect() {
        // Cleared so that start() opens the tutorial.
        App.getPrefs().setHintShown(false);
        grantAccess();
        MainActivity a = start();
        Intent tutorial = next(a);
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // After one second of main-looper time the content frame holds a second child next to its
        // content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, a.binding.contentFrame.getChildCount());

        TutorialActivity pages = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        ViewPager pager = pages.findViewById(R.id.viewPager);
        // Five pages; each Next click moves the pager one page on, and the fifth finishes the
        // activity and marks the tutorial done.
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            page(pages, pager, page).findViewById(R.id.nextButton).performClick();
            idle();
        }
        assertTrue(pages.isFinishing());
        assertTrue(App.getPrefs().isTutorialCompleted());

        // Answers the permission request as granted so the connect click proceeds; three seconds
        // later the hint is recorded and the extra child is gone.
        a.onRequestPermissionsResult(1000, PERMISSIONS, new int[PERMISSIONS.length]);
        a.binding.connectButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(App.getPrefs().isHintShown());
        assertEquals(1, a.binding.contentFrame.getChildCount());
    }

    @Test
    public void skippingTheTutorialUnpaidOpensThePurchaseScreenOnceBackOnTheMainScreen() {
        grantAccess();
        // The controller is kept so the test can drive pause and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TutorialActivity skipped = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        page(skipped, skipped.findViewById(R.id.viewPager), 0).findViewById(R.id.skipButton).performClick();
        assertTrue(skipped.isFinishing());
        assertTrue(App.getPrefs().isTutorialSkipped());
        // Drains whatever the main screen started before the skip, so the next call sees only what
        // resume opens.
        next(main.get());
        main.pause().resume();
        // The first resume after skipping opens the purchase screen marked "inside"; the second
        // resume opens nothing, so it happens once.
        Intent paywall = next(main.get());
        assertEquals(BillingActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("inside", paywall.getStringExtra("OPEN_TYPE"));
        main.pause().resume();
        assertNull(next(main.get()));
    }

    @Test
    public void opensWebsiteSettingsAndNotificationSettings() {
        MainActivity a = start();
        a.binding.websiteButton.performClick();
        assertEquals("http://website.example/", next(a).getDataString());
        a.binding.notificationSettingsButton.performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), next(a).getComponent().getClassName());
        a.binding.settingsButton.performClick();
        Intent settings = next(a);
        assertEquals(SettingsActivityNew.class.getName(), settings.getComponent().getClassName());

        // The switch starts checked; one click stores auto-connect as off.
        Switch autoConnect = Robolectric.buildActivity(SettingsActivityNew.class, settings).setup().get().findViewById(R.id.autoConnectSwitch);
        assertTrue(autoConnect.isChecked());
        autoConnect.performClick();
        assertFalse(App.getPrefs().isAutoConnectEnabled());
    }

    /**
     * setup() runs create, start and resume; the idle then runs work they posted to the main
     * looper.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void grantAccess() {
        // A flattened component name in short form for the app's listener service, which makes
        // notification access count as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.service.NotificationService");
    }

    /**
     * Returns a device for the same address on every call and sets its name each time.
     */
    private BluetoothDevice watch() {
        BluetoothDevice device = adapter.getRemoteDevice(WATCH);
        shadowOf(device).setName("My Watch");
        return device;
    }

    /** The watch answers the dial, and the system reports the link. */
    private void connectWatch(MainActivity activity) {
        // Dials through the service and waits for client state 3, then sends the system's
        // ACL-connected broadcast so the screen updates.
        activity.blueService.connect(watch().getAddress());
        waitFor(() -> activity.blueService.getClientState() == 3);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, watch()));
        idle();
    }

    private void adapterState(int state) {
        // The shadow's enabled flag is set to match before the broadcast, so receivers that query
        // the adapter see the new state.
        shadowOf(adapter).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle();
    }

    /**
     * Gives the shadow package manager an activity in the named package for this intent, so it
     * resolves.
     */
    private void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The first screen the activity started since the last call, leaving out the system's
     * permission requests; any ad screen after it is dropped.
     */
    private static Intent next(Activity activity) {
        Intent first = null;
        // The loop empties the whole queue, so later calls see only newer starts; only the first
        // non-permission intent is kept.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (first == null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                first = started;
            }
        }
        return first;
    }

    private static View page(TutorialActivity activity, ViewPager pager, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how a page's view is found.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to five seconds, idling the main looper each round so callbacks posted from
        // worker threads run, and sleeping 20 ms between rounds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
