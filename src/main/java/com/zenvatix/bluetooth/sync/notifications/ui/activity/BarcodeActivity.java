/*
 * Displays a QR code of the Bluetooth id passed in the intent, then closes once a scan result or a
 * connection arrives. onCreate reads the "BLUETOOTH_ID" extra, renders it sized to the display
 * width, registers a receiver for "ON_SCAN_BLUETOOTH" broadcasts and binds the service. A
 * broadcast whose "bl_app" matches this package makes the service connect to "bl_address", and any
 * such broadcast closes the screen. On service connection and on each state change,
 * checkConnectionStatus closes the screen at once if a device is connected, or after 1.5 s if
 * Bluetooth is off or the local name is unknown. onDestroy unbinds and unregisters the receiver.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import databinding.ActivityBarcodeBinding;

public class BarcodeActivity extends BaseActivity {
    private ActivityBarcodeBinding binding;
    private String bluetoothId;
    private BroadcastReceiver scanReceiver;

    private void displayBarcode() {
        // The QR side length equals the display width in pixels, and the same value is used for
        // both dimensions.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        try {
            // A null bitmap from a rejected input is passed to the ImageView unchanged. A
            // WriterException is only printed.
            Bitmap bitmap = encodeQrCode(bluetoothId, width);
            binding.qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void registerScanReceiver() {
        final BarcodeActivity activity = this;
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String address = intent.getStringExtra("bl_address");
                String appPackage = intent.getStringExtra("bl_app");
                // The package comparison ignores case. If the service is not bound yet, no
                // connection is attempted and the broadcast only closes the screen.
                if (activity.blueService != null && activity.getPackageName().equalsIgnoreCase(appPackage)) {
                    activity.blueService.connect(address);
                }
                // The screen closes on every received scan broadcast, whether or not it matched
                // this package.
                activity.finish();

            }
        };
        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction("ON_SCAN_BLUETOOTH");
        // From API 33 the exported flag is passed explicitly, which lets broadcasts from other
        // apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, scanFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanReceiver, scanFilter);
        }
    }

    /**
     * Encodes contents as a QR matrix of size×size and maps each set module to a black pixel and
     * each clear one to white. For example, size 1080 gives a 1080×1080 matrix, and module (x, y)
     * lands at pixels[y*1080 + x]. Returns null when the encoder throws IllegalArgumentException;
     * a WriterException propagates to the caller.
     */
    Bitmap encodeQrCode(String contents, int size) throws WriterException {

        BitMatrix result;
        try {
            MultiFormatWriter wr = new MultiFormatWriter();
            result = wr.encode(contents, BarcodeFormat.QR_CODE, size
                    , size, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row in ARGB form, which matches the ARGB_8888 bitmap created
        // below.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, width, height);
        return bitmap;
    }

    protected void bindBlueService() {
        // Only state changes matter here; they all lead to checkConnectionStatus.
        serviceListener = new BlueService.BlueServiceListener() {
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onStateChanged(int newState) {
                checkConnectionStatus(newState);
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onScanModeChanged(boolean inScanMode) {

            }

        };
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {


                final BlueService.LocalBinder binder = (BlueService.LocalBinder) iBinder;
                blueService = binder.getService();

                blueService.addListener(serviceListener);

                // Checks right after binding with the current state, so an already-connected
                // service closes the screen without waiting for a change.
                checkConnectionStatus(blueService.getState());
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

                blueService = null;
            }
        };
        super.bindBlueService();
    }

    /**
     * newState is not read; the decision comes from the service getters. Both callers run only
     * after onServiceConnected has set blueService.
     */
    protected void checkConnectionStatus(int newState) {
        if (blueService.getConnectedName() != null && !blueService.getConnectedName().isEmpty()) {
            // Example: with connected name "Watch", a long toast shows the formatted connected
            // message, the screen finishes at once, and the return skips the Bluetooth check.
            Toast.makeText(blueService, getResources().getString(R.string.device_status_connected_with_name, blueService.getConnectedName())
                    , Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }


        // Reached only when there is no connected name, so in practice this fires when Bluetooth
        // is off or the local device name is null.
        if (!blueService.isBluetoothEnabled() || blueService.getLocalDeviceName() == null || (blueService.getConnectedName() != null && !blueService.getConnectedName().isEmpty())) {
            Toast.makeText(blueService, "We can't use QR scan, please enable bluetooth"
                    , Toast.LENGTH_LONG).show();
            final BarcodeActivity activity = this;
            // The finish is posted 1500 ms later on the app handler, so the screen stays up
            // briefly while the toast shows.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 1500);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated with no parent; setContentView then attaches it as the root.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_barcode, null, false);
        setContentView(binding.getRoot());

        bluetoothId = getIntent().getStringExtra("BLUETOOTH_ID");
        // Without the extra no QR code is drawn, but the receiver and the service binding are
        // still set up.
        if (bluetoothId != null) {
            displayBarcode();
        }
        registerScanReceiver();
        bindBlueService();

    }

    @Override
    protected void onDestroy() {

        // The service is unbound before super.onDestroy. The receiver is unregistered afterwards,
        // using the same instance that was registered in onCreate.
        unbindBlueService();
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }
}
