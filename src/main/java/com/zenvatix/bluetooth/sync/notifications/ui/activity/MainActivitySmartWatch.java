/*
 * Home screen that drives Bluetooth through a bound BlueService and fields inherited from
 * BaseActivity. onCreate wires each button and its label to the same action, registers the
 * inherited receiver, binds the service and chooses which tutorial hint to show. Once bound, the
 * service's callbacks call updateDeviceStatus and updateDiscoverButton, which rewrite the status
 * line, the toggle label and icon, and the device name. updateDeviceStatus also refreshes
 * bluetoothOn, which gates the barcode action. Actions that need blueService skip their service
 * calls until it is bound, and an address returned for request code 100 goes to
 * blueService.connect.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.R;
import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import analytics.AnalyticsEvent;
import analytics.AnalyticsLogger;

import databinding.ActivityMainWatchWearBinding;

import widget.BluetoothStateIndicator;

public class MainActivitySmartWatch extends BaseActivity {
    /**
     * Starts false and changes only in updateDeviceStatus, so before the first state update the
     * barcode action always shows the enable-Bluetooth dialog.
     */
    private boolean bluetoothOn;
    private ActivityMainWatchWearBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_main_watch_wear, null, false);
        setContentView(binding.getRoot());

        setupListeners();

        registerBluetoothReceiver();
        initBluetooth();
        // Hidden after setContentView; a theme without an action bar gives null and is skipped.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        bindBlueService();
        updateServiceButtons();
    }

    private void setupListeners() {
        // A one-shot layout pass. The listener removes itself first, then squares all four buttons
        // to the smaller side of btnBarcode, so 300x240 makes each button 240x240. If btnBarcode
        // has no size yet, the listener is already gone and no squaring happens.
        binding.btnBarcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.btnBarcode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (binding.btnBarcode.getWidth() == 0 || binding.btnBarcode.getHeight() == 0) {
                    return;
                }
                int size = Math.min(binding.btnBarcode.getWidth(), binding.btnBarcode.getHeight());
                binding.btnBarcode.getLayoutParams().width = size;
                binding.btnBarcode.getLayoutParams().height = size;
                binding.btnDiscover.getLayoutParams().width = size;
                binding.btnDiscover.getLayoutParams().height = size;
                binding.btnMenu.getLayoutParams().width = size;
                binding.btnMenu.getLayoutParams().height = size;
                binding.btnBluetooth.getLayoutParams().width = size;
                binding.btnBluetooth.getLayoutParams().height = size;
            }
        });
        // Each icon and its text label call the same action, giving two touch targets per feature.
        binding.btnDiscover.setOnClickListener(this::onDiscoverButtonClicked);
        binding.tvDiscover.setOnClickListener(this::onDiscoverLabelClicked);
        binding.btnBarcode.setOnClickListener(this::onBarcodeButtonClicked);
        binding.tvBarcode.setOnClickListener(this::onBarcodeLabelClicked);
        binding.btnBluetooth.setOnClickListener(this::onToggleButtonClicked);
        binding.tvBluetoothToggle.setOnClickListener(this::onToggleLabelClicked);
        binding.btnMenu.setOnClickListener(this::onMenuButtonClicked);
        binding.tvMenu.setOnClickListener(this::onMenuLabelClicked);
        binding.tutorialDiscover.setOnClickListener(this::onTutorialClicked);
        binding.tutorialBluetooth.setOnClickListener(this::onTutorialClicked);
    }

    /**
     * Hides each hint whose tutorial is done. It then shows the Bluetooth hint while that tutorial
     * is pending, or else the Discover hint while that one is pending. While the Bluetooth hint is
     * pending, the Discover hint keeps its current visibility.
     */
    private void updateServiceButtons() {
        if (App.getPrefs().isBluetoothTutorialDone()) {
            binding.tutorialBluetooth.setVisibility(View.GONE);
        }

        if (App.getPrefs().isDiscoverTutorialDone()) {
            binding.tutorialDiscover.setVisibility(View.GONE);
        }

        if (!App.getPrefs().isBluetoothTutorialDone()) {
            binding.tutorialBluetooth.setVisibility(View.VISIBLE);
        } else if (!App.getPrefs().isDiscoverTutorialDone()) {
            binding.tutorialDiscover.setVisibility(View.VISIBLE);
        }
    }

    private void onDiscoverButtonClicked(View view) {
        makeDeviceDiscoverable();
    }

    private void onDiscoverLabelClicked(View view) {
        makeDeviceDiscoverable();
    }

    private void onBarcodeButtonClicked(View view) {
        openBarcodeOrWarn();
    }

    private void onBarcodeLabelClicked(View view) {
        openBarcodeOrWarn();
    }

    private void onToggleButtonClicked(View view) {
        toggleBluetooth();
    }

    private void onToggleLabelClicked(View view) {
        toggleBluetooth();
    }

    private void onMenuButtonClicked(View view) {
        openMenu();
    }

    private void onMenuLabelClicked(View view) {
        openMenu();
    }


    /**
     * When scan is true, the discovering label is shown and the button is disabled, so
     * discoverability isn't requested again meanwhile.
     */
    private void updateDiscoverButton(boolean scan) {
        if (scan) {
            binding.tvDiscover.setText(R.string.button_discovering);
            binding.btnDiscover.setEnabled(false);
        } else {
            binding.tvDiscover.setText(R.string.button_discover);
            binding.btnDiscover.setEnabled(true);
        }
    }

    protected void makeDeviceDiscoverable() {
        // Started with startActivity, so no result comes back here; a scan-mode change reaches the
        // screen through onScanModeChanged instead.
        Intent discoverIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        AnalyticsLogger.logEvent(AnalyticsEvent.MAKE_DISCOVERABLE);
        startActivity(discoverIntent);
    }

    /**
     * Reads the current state and asks for the opposite; the label and icon change later through
     * onStateChanged. Does nothing until blueService is bound.
     */
    protected void toggleBluetooth() {
        if (this.blueService == null) {
            return;
        }
        boolean isOn = this.blueService.isBluetoothEnabled();
        // Gets 1 when Bluetooth is on and 0 when it is off, the state before the request below.
        new BluetoothStateIndicator(this.binding.bluetoothStateView, isOn ? (byte) 1 : (byte) 0);
        this.blueService.setBluetoothEnabled(!isOn);
    }

    protected void bindBlueService() {
        // Both the listener and the connection are assigned before super.bindBlueService(), so
        // they are in place when the inherited binding runs.
        serviceListener = new BlueService.BlueServiceListener() {
            @Override
            public void onStateChanged(int state) {
                updateDeviceStatus(state);
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onScanModeChanged(boolean isScanMode) {
                updateDiscoverButton(isScanMode);
            }
        };
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                BlueService.LocalBinder binder = (BlueService.LocalBinder) service;
                blueService = binder.getService();
                // The screen is synced from the service before the listener is added.
                // updateDeviceStatus then applies the current state, so the status line reflects
                // bind time without waiting for a callback.
                blueService.setActivity(MainActivitySmartWatch.this);
                updateDiscoverButton(blueService.isDiscoverable());
                binding.tvBluetoothToggle.setText(blueService.isBluetoothEnabled() ? R.string.turn_off : R.string.turn_on);
                binding.btnBluetooth.setImageResource(blueService.isBluetoothEnabled() ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);
                // tvDeviceName is null-checked here and in both delayed updates before use.
                if (binding.tvDeviceName != null) {
                    binding.tvDeviceName.setVisibility(blueService.isBluetoothEnabled() ? View.VISIBLE : View.GONE);
                    if (blueService.isBluetoothEnabled()) {
                        binding.tvDeviceName.setText(blueService.getLocalDeviceName());
                    }
                }
                blueService.addListener(MainActivitySmartWatch.this.serviceListener);
                updateDeviceStatus(blueService.getState());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes every method that tests blueService skip its
                // service calls until the next binding.
                blueService = null;
            }
        };
        super.bindBlueService();
    }

    protected void openMenu() {
        Intent intent = new Intent(this, MenuActivitySmartWatch.class);
        startActivity(intent);
    }

    protected void openBarcodeOrWarn() {
        // Not cancelable, so only the OK button closes the warning.
        if (!bluetoothOn) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.please_enable_bt))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            return;
        }
        // Needs a non-empty Bluetooth id from the service, which is passed to BarcodeActivity as
        // BLUETOOTH_ID; otherwise a toast asks the user to connect first.
        if (blueService != null &&
                blueService.getBluetoothId() != null &&
                !blueService.getBluetoothId().isEmpty()) {
            Intent intent = new Intent(this, BarcodeActivity.class);
            intent.putExtra("BLUETOOTH_ID", this.blueService.getBluetoothId());
            this.startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.connect_first_via_list), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marking the Bluetooth tutorial done also switches Bluetooth on, once blueService is bound.
     */
    protected void onTutorialClicked(View view) {
        if (view == binding.tutorialBluetooth) {
            App.getPrefs().setBluetoothTutorialDone(true);
            if (blueService != null && !blueService.isBluetoothEnabled()) {
                blueService.setBluetoothEnabled(true);
            }
        } else if (view == binding.tutorialDiscover) {
            App.getPrefs().setDiscoverTutorialDone(true);
        }
        // Saved after either flag changes. updateServiceButtons then advances the hints, so
        // finishing the Bluetooth tutorial reveals the Discover hint if that one is still pending.
        App.getPrefs().save();
        updateServiceButtons();
    }

    // newState carries connection codes (0-3) or adapter states (10-13)
    protected void updateDeviceStatus(int newState) {
        if (blueService == null) {
            return;
        }
        String statusText = getString(R.string.device_status_error);
        // Checks run in order and the first match wins, so clientState 2 reports connecting even
        // when newState is 0. newState 2 with clientState 1 gives waiting. newState 2 with
        // clientState 3 and connected name "Watch" gives connected with that name. An unlisted
        // value such as 5 with clientState 0 keeps the error text.
        int clientState = blueService.getClientState();

        if (newState == 1 || clientState == 2) {
            statusText = getString(R.string.device_status_connecting);
        } else if (newState == 2 || clientState == 3) {
            if (newState == 2 && clientState == 1) {
                statusText = getString(R.string.device_status_waiting);
            } else if (!TextUtils.isEmpty(blueService.getConnectedName())) {
                statusText = getString(R.string.device_status_connected_with_name, blueService.getConnectedName());
            } else {
                statusText = getString(R.string.device_status_connected);
            }
        } else if (newState == 0) {
            statusText = getString(R.string.device_status_disconnected);
        } else if (newState == 3) {
            statusText = getString(R.string.device_status_disconnecting);
        } else if (newState == BluetoothAdapter.STATE_OFF || newState == BluetoothAdapter.STATE_TURNING_OFF) {
            statusText = getString(R.string.device_status_off);
            binding.tvBluetoothToggle.setText(R.string.turn_on);
            // The icon follows isBluetoothEnabled at this moment rather than newState, while the
            // label already reads turn on.
            binding.btnBluetooth.setImageResource(blueService.isBluetoothEnabled() ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);
            // Runs one second later so the adapter state has settled before the device name is
            // read, unless the screen has been closed and unbound by then.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (blueService != null && binding.tvDeviceName != null) {
                        binding.tvDeviceName.setVisibility(blueService.isBluetoothEnabled() ? View.VISIBLE : View.GONE);
                        if (blueService.isBluetoothEnabled()) {
                            binding.tvDeviceName.setText(blueService.getLocalDeviceName());
                        }
                    }
                }
            }, 1000);
        } else if (newState == BluetoothAdapter.STATE_TURNING_ON) {
            statusText = getString(R.string.device_status_on);
            binding.tvBluetoothToggle.setText(R.string.turn_off);
            binding.btnBluetooth.setImageResource(blueService.isBluetoothEnabled() ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);

            // The same one-second name refresh as the turning-off branch; the name appears only if
            // the adapter reports enabled once the second has passed.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (blueService != null && binding.tvDeviceName != null) {
                        binding.tvDeviceName.setVisibility(blueService.isBluetoothEnabled() ? View.VISIBLE : View.GONE);
                        if (blueService.isBluetoothEnabled()) {
                            binding.tvDeviceName.setText(blueService.getLocalDeviceName());
                        }
                    }
                }
            }, 1000);
        } else if (newState == BluetoothAdapter.STATE_ON) {
            // Schedules no name refresh, so the name depends on an earlier delayed run or on
            // onServiceConnected.
            statusText = getString(R.string.device_status_on);
            binding.tvBluetoothToggle.setText(R.string.turn_off);
            binding.btnBluetooth.setImageResource(blueService.isBluetoothEnabled() ? R.drawable.bluetooth_on : R.drawable.bluetooth_off);
        }
        // Derived from the service on every update, overriding whatever updateDiscoverButton last
        // set.
        binding.tvDiscover.setEnabled(!blueService.isDiscoverable());
        // Like the label, the button stays disabled while the device is discoverable.
        binding.btnDiscover.setEnabled(!blueService.isDiscoverable());
        binding.tvStatus.setText(getString(R.string.device_status, statusText));
        // Taken from the service rather than from newState; openBarcodeOrWarn reads it.
        bluetoothOn = blueService.isBluetoothEnabled();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK with data, request code 100 and a bound service; the
        // EXTRA_DEVICE_ADDRESS value goes straight to connect.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 100:
                        if (blueService != null) {
                            String address = data.getStringExtra("EXTRA_DEVICE_ADDRESS");
                            blueService.connect(address);
                        }
                        break;
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unbinds and unregisters the inherited receiver before super.onDestroy.
        unbindBlueService();
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }
}
