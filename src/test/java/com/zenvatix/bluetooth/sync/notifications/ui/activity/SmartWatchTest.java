/*
 * Tests the watch-mode screens under Robolectric with a faked Bluetooth environment. Before each
 * test the Bluetooth permissions are granted, the default adapter is switched on and named, and
 * binding to BlueService is answered with the binder of a real service instance. Each test builds
 * its activity from its own intent and checks the adapter state, the intents the activity started,
 * tile visibility, preferences and the state of the WatchConnection singleton. That singleton is
 * stopped after every test, so a connection begun in one test does not carry into the next.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import w7.WatchConnection;

/** Watch-mode home, the QR screen and menu → light, each started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class SmartWatchTest {
    private Application app;
    /**
     * The shadowed default adapter; tests read its enabled flag after the toggle clicks.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth permissions, so calls that need them are not refused in the
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with the adapter on is what makes the status read the "on" text and the toggle
        // turn it off.
        shadowOf(adapter).setEnabled(true);
        adapter.setName("Phone");
        // create() runs the service's onCreate; the binder from onBind is then handed to any
        // bindService call for that component.
        BlueService service = Robolectric.buildService(BlueService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlueService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // WatchConnection is shared process-wide, so the connection started by the QR test has to
        // be stopped here.
        WatchConnection.getInstance().stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchHomeShowsTheLinkSwitchesBluetoothAndMakesDiscoverable() {
        MainActivitySmartWatch activity = Robolectric.buildActivity(MainActivitySmartWatch.class).setup().get();
        // The idle delivers callbacks queued during setup, such as the service connection.
        idle();
        String status = ((TextView) activity.findViewById(R.id.tvStatus)).getText().toString();
        assertEquals(app.getString(R.string.device_status, app.getString(R.string.device_status_on)), status);

        activity.findViewById(R.id.btnDiscover).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btnBluetooth).performClick();
        // With the adapter on, the toggle turns it off within the click itself, so no idle is
        // needed.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void bluetoothToggleAndTutorialWaitForTheService() {
        MainActivitySmartWatch activity = Robolectric.buildActivity(MainActivitySmartWatch.class).setup().get();
        idle();
        // Calling the activity's own connection callback by hand simulates losing the service; the
        // field can be reached because the test shares the activity's package.
        activity.serviceConnection.onServiceDisconnected(null);
        activity.findViewById(R.id.btnBluetooth).performClick();
        activity.findViewById(R.id.llTutorialBluetooth).performClick();
        // With no service, the Bluetooth toggle leaves the adapter on, but tapping the tutorial
        // tile still completes it.
        assertTrue(adapter.isEnabled());
        assertTrue(App.getPrefs().isBluetoothTutorialDone());
    }

    @Test
    public void tutorialTilesShowOneAtATimeAndCompleteOnTap() {
        MainActivitySmartWatch activity = Robolectric.buildActivity(MainActivitySmartWatch.class).setup().get();
        idle();
        View bluetoothTile = activity.findViewById(R.id.llTutorialBluetooth);
        View discoverTile = activity.findViewById(R.id.llTutorialDiscover);
        assertEquals(View.VISIBLE, bluetoothTile.getVisibility());
        // At the start only the first tutorial tile is visible; the discover tile stays GONE until
        // the first one is done.
        assertEquals(View.GONE, discoverTile.getVisibility());

        // A tap marks its tutorial done in preferences, hides that tile and reveals the next, all
        // within the click.
        bluetoothTile.performClick();
        assertTrue(App.getPrefs().isBluetoothTutorialDone());
        assertEquals(View.GONE, bluetoothTile.getVisibility());
        assertEquals(View.VISIBLE, discoverTile.getVisibility());

        discoverTile.performClick();
        assertTrue(App.getPrefs().isDiscoverTutorialDone());
        assertEquals(View.GONE, discoverTile.getVisibility());
    }

    @Test
    public void qrCodeCarriesTheBluetoothIdAndTheScannersAnswerConnectsAndCloses() throws Exception {
        // The BLUETOOTH_ID extra is the text that the QR code must encode.
        Intent intent = new Intent(app, BarcodeActivity.class).putExtra("BLUETOOTH_ID", "AA:BB:CC:DD:EE:FF");
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, intent).setup().get();
        idle();
        // Assumes the ImageView's drawable is a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels feed a zxing luminance source, HybridBinarizer turns them into black and
        // white, and decode throws if no QR code is found, hence throws Exception.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("AA:BB:CC:DD:EE:FF", new QRCodeReader().decode(image).getText());
        assertFalse(activity.isFinishing());

        // Only an answer that names this app connects.
        app.sendBroadcast(new Intent("ON_SCAN_BLUETOOTH").putExtra("bl_address", "11:22:33:44:55:66"));
        idle();
        // A state below STATE_CONNECTING means no connection attempt began for the answer that
        // lacks bl_app.
        assertTrue(WatchConnection.getInstance().getState() < WatchConnection.STATE_CONNECTING);

        app.sendBroadcast(new Intent("ON_SCAN_BLUETOOTH").putExtra("bl_address", "11:22:33:44:55:66").putExtra("bl_app", app.getPackageName()));
        // The idle delivers the broadcast to the activity's receiver; after that the activity
        // finishes and a connection is at least under way.
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(WatchConnection.getInstance().getState() >= WatchConnection.STATE_CONNECTING);
    }

    @Test
    public void menuOpensTheLightAtFullBrightness() {
        MenuActivitySmartWatch menu = Robolectric.buildActivity(MenuActivitySmartWatch.class).setup().get();
        menu.findViewById(R.id.btnLighter).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LighterActivity.class.getName(), next.getComponent().getClassName());

        // Reuses the recorded intent, so LighterActivity receives exactly what the menu sent.
        LighterActivity light = Robolectric.buildActivity(LighterActivity.class, next).setup().get();
        // 1f is the highest window brightness, and a delta of 0 demands an exact match.
        assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
    }
}
