/*
 * Starts BlueService as a foreground service, binds a screen to it and unbinds it again, and
 * closes the screen on the CLOSE_MAIN_ACTIVITY broadcast. Subclasses supply serviceConnection and
 * serviceListener before binding and set blueService themselves. Unbinding removes the listener
 * and clears the service's activity before it releases the binding.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import androidx.core.content.ContextCompat;

import com.zenvatix.bluetooth.sync.notifications.service.BlueService;

import base.SmartWatchBaseActivity;

/**
 * A screen that talks to BlueService. Subclasses fill serviceListener and serviceConnection, then
 * bind; unbinding leaves the service running for the other screens.
 */
public class BaseActivity extends SmartWatchBaseActivity {
    /**
     * Set by the subclass once connected and cleared by unbindBlueService; null means not
     * connected.
     */
    protected BlueService blueService;
    protected BlueService.BlueServiceListener serviceListener;
    protected ServiceConnection serviceConnection;
    /** Closes the screen when BlueService is stopped from its notification (CLOSE_MAIN_ACTIVITY). */
    protected BroadcastReceiver bluetoothReceiver;

    /**
     * Uses the foreground start so it also works from API 26 on, where the service must then call
     * startForeground.
     */
    protected void startBlueService() {
        ContextCompat.startForegroundService(this, new Intent(this, BlueService.class));
    }

    protected void initBluetooth() {
        startBlueService();
    }

    protected void bindBlueService() {
        // BIND_AUTO_CREATE creates the service if it is not already running; serviceConnection
        // must be set before this call.
        bindService(new Intent(this, BlueService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void unbindBlueService() {
        // Detaching from the service comes before unbinding, so the service holds no listener or
        // activity of a screen that is going away.
        if (blueService != null) {
            blueService.removeListener(serviceListener);
            blueService.setActivity(null);
            blueService = null;
        }
        if (serviceConnection != null) {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // catching it makes a second call, or a call before binding, do nothing.
            try {
                unbindService(serviceConnection);
            } catch (IllegalArgumentException notBound) {
            }
        }
    }

    protected void registerBluetoothReceiver() {
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, bluetoothReceiver, new IntentFilter("CLOSE_MAIN_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
