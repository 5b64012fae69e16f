/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. onCreate registers
 * a receiver for discovery broadcasts, fills a list of bonded devices, and sets up a second list
 * that grows as discovery reports devices. It then starts discovery after a location check. Both
 * lists share the deviceNames map, which the receiver fills as names arrive, and tapping any row
 * goes through returnSelectedDevice. The result stays RESULT_CANCELED unless a row is tapped, and
 * onDestroy unregisters the receiver and stops a running discovery.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.ad.AdConfig;
import com.zenvatix.bluetooth.sync.notifications.ad.BannerAdHelper;
import com.zenvatix.bluetooth.sync.notifications.ad.InterstitialAdHelper;
import advertising.AdManager;
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;

import adapter.DeviceListAdapter;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;

import billing.AdPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import databinding.ActivityFindDeviceBinding;

import base.SmartWatchBaseActivity;

public class FindDeviceActivity extends SmartWatchBaseActivity {

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BroadcastReceiver receiver;
    /**
     * Backing list of the found-devices adapter; the receiver only appends to it, so adapter
     * positions equal indexes here.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Address-to-name map shared by both adapters, filled only from ACTION_NAME_CHANGED broadcasts
     * with a non-empty name; a later name for the same address replaces the earlier one.
     */
    private Map<String, String> deviceNames = new HashMap<>();
    private DeviceListAdapter deviceAdapter;
    private ActivityFindDeviceBinding binding;

    private boolean tutorialFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_find_device, null, false);
        setContentView(binding.getRoot());


        Intent intent = getIntent();
        // A missing extra counts as finished, so the tutorial event below is logged only when the
        // caller passes false explicitly.
        tutorialFinished = intent.getBooleanExtra("IS_TUTORIAL_FINISHED", true);
        if (!tutorialFinished) {
            AnalyticsLogger.logEvent(AnalyticsEvent.FIND_DEVICE_TUTORIAL);
        }

        MobileAds.initialize(this);

        // Set up front so that closing, back, or leaving for the scanner reports cancellation;
        // only returnSelectedDevice replaces it.
        setResult(RESULT_CANCELED);

        binding.ivHeader.setColorFilter(Color.WHITE);
        // onReceive uses deviceAdapter, which is assigned later in setupFoundDevicesList; this
        // works because broadcasts are delivered on the main thread only after onCreate has
        // returned.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (foundDevice == null) {
                            return;
                        }
                        // BluetoothDevice equality compares addresses, so a device reported again
                        // during the same scan is ignored rather than listed twice.
                        if (foundDevices.contains(foundDevice)) {
                            return;
                        }
                        foundDevices.add(foundDevice);
                        // The device was appended, so its position is size minus one; the third
                        // device found is inserted at position 2.
                        deviceAdapter.notifyItemInserted(foundDevices.size() - 1);
                        break;
                    case BluetoothDevice.ACTION_NAME_CHANGED:
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (bluetoothDevice == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                            deviceNames.put(bluetoothDevice.getAddress(), bluetoothDevice.getName());
                            // The whole found-devices list is redrawn because the row for this
                            // address isn't looked up; the adapter reads the map when it binds
                            // rows.
                            deviceAdapter.notifyDataSetChanged();
                        }
                        break;
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        binding.progressScanning.setVisibility(View.GONE);
                        // The empty message appears only when a scan ends with nothing found, and
                        // a restarted scan hides it again in onActivityResult.
                        if (foundDevices.isEmpty()) {
                            binding.tvNoDevicesFound.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // On API 33 (TIRAMISU) and later the receiver is registered with RECEIVER_EXPORTED; older
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        setupBondedDevicesList();
        setupFoundDevicesList();
        checkGpsAndDiscover();
        // Ad-free users load nothing; otherwise App.getPrefs().isOlderThanHours(48) picks the
        // loader, the same split returnSelectedDevice uses when showing.
        if (!AdPolicy.isAdFree()){
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.load(this);
            } else {
                AdManager.load(this, false, null);
            }
        }

        binding.btnClose.setOnClickListener(this::onCloseClicked);
        binding.btnScanner.setOnClickListener(this::onScanClicked);
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshBannerAd();
    }

    private void refreshBannerAd() {
        if (AdPolicy.isAdFree()) {
            binding.adContainer.setVisibility(View.GONE);
            return;
        }
        // When canShowAds() returns false, the container keeps its current visibility and no
        // banner is requested.
        if (!canShowAds()) {
            return;
        }
        if (!AdPolicy.isAdFree()) {
            binding.adContainer.setVisibility(View.VISIBLE);
        }
        // Runs on every onResume, so returning to the screen requests a fresh banner; a failed
        // load changes nothing.
        BannerAdHelper.loadBanner(binding.adContainer, new BannerAdHelper.BannerAdListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdLoaded() {
                binding.adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void checkGpsAndDiscover() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Discovery starts below whether or not the dialog is shown. Choosing Enable opens
        // location settings with request code 111, which onActivityResult uses to restart the
        // scan.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.gps_req)
                    .setMessage(R.string.turn_on_gps)
                    .setIcon(R.drawable.smartwatch_img_no_connect)
                    .setPositiveButton(getString(R.string.enable), (dialog, which) -> {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 111);
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
        bluetoothAdapter.startDiscovery();
    }

    private void setupFoundDevicesList() {
        deviceAdapter = new DeviceListAdapter(foundDevices, deviceNames, device -> returnSelectedDevice(device));
        LinearLayoutManager flm = new LinearLayoutManager(this);
        binding.rvFoundDevices.setLayoutManager(flm);
        binding.rvFoundDevices.setAdapter(deviceAdapter);
    }

    private void setupBondedDevicesList() {
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        // With no bonded devices, the heading and list are hidden, leaving only the found-devices
        // list.
        if (devices.isEmpty()) {
            binding.tvPairedDevices.setVisibility(View.GONE);
            binding.rvPairedDevices.setVisibility(View.GONE);
        } else {
            List<BluetoothDevice> bondedList = new ArrayList<>();
            bondedList.addAll(devices);

            // A local adapter over a copy of the bonded set, separate from the deviceAdapter
            // field, so broadcast updates notify only the found-devices list.
            DeviceListAdapter deviceAdapter = new DeviceListAdapter(bondedList, deviceNames, device -> returnSelectedDevice(device));
            LinearLayoutManager llm = new LinearLayoutManager(this);
            // Reverse layout places the first bonded device at the bottom and later ones above it.
            llm.setReverseLayout(true);
            binding.rvPairedDevices.setLayoutManager(llm);
            binding.rvPairedDevices.setAdapter(deviceAdapter);
        }
    }

    private void onCloseClicked(View view) {
        closeActivity();
    }

    private void onScanClicked(View view) {
        openBarcodeScanner();
    }

    private void returnSelectedDevice(BluetoothDevice device) {
        Intent intent = new Intent();
        // "EXTRA_DEVICE_ADDRESS" is the key MainActivitySmartWatch.onActivityResult reads for
        // request code 100 before calling blueService.connect.
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        setResult(RESULT_OK, intent);
        // finish only schedules the close, so the activity can still host the interstitial shown
        // below.
        finish();

        // Showing is gated on AdConfig.isEnabled, while loading in onCreate was gated on
        // AdPolicy.isAdFree.
        if (AdConfig.isEnabled()) {
            if (App.getPrefs().isOlderThanHours(48)) {
                InterstitialAdHelper.show(this);
            } else {
                AdManager.show(this, false, null);
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
                analytics.logEvent("smart_switch_ad_revenue", new Bundle());
            }
        }
    }

    protected void closeActivity() {
        finish();
    }

    protected void openBarcodeScanner() {
        Intent intent;
        // There are three outcomes. If the scanner package is absent, its store page opens. If it
        // is present and its action resolves, the scanner is launched with OPENED_APP set to this
        // package. If it is present but the action doesn't resolve, the store page opens as well.
        if (!ContextUtils.isAppInstalled("com.qr.barcode.scanner.demo", getPackageManager())) {
            intent = new Intent(Intent.ACTION_VIEW);
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.barcode.picture.scanner.reader");
            intent.putExtra("OPENED_APP", getPackageName());
            // Once the scanner is resolved, this activity finishes and MainActivity is brought up
            // beneath the scanner, which the user then returns to.
            if (intent.resolveActivity(getPackageManager()) != null) {
                finish();
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                startActivity(intent);
                return;
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
        }
        // Reached in both store-page cases as a plain ACTION_VIEW of the link.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.qr.barcode.scanner.demo"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Matches only the location-settings request from checkGpsAndDiscover; the scan restarts
        // whatever the resultCode is.
        if (requestCode == 111) {
            binding.progressScanning.setVisibility(View.VISIBLE);
            binding.tvNoDevicesFound.setVisibility(View.GONE);
            bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        // Discovery is adapter-wide, so it is cancelled here rather than left running after the
        // screen closes.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Resets the app-wide App.discoveryState to -1 as the screen goes away.
        App.discoveryState = -1;
        super.onDestroy();
    }
}
