/*
 * Keeps a Bluetooth link to a watch alive as a bound and started foreground service, forwarding
 * notification payloads to the watch and collecting messages from it. registerReceivers turns
 * adapter and ACL broadcasts into the shared state field, which setState pushes to every
 * BlueServiceListener. WatchConnection callbacks feed handleMessage, which rebuilds
 * marker-delimited messages from chunks in the messages list, stores them and opens
 * MessagesActivity. autoConnect reschedules itself on the App handler every 20 to 30 seconds and
 * reconnects to the saved watch address, while connect lets through at most one attempt per 2
 * seconds. onCreate runs registerReceivers before posting the first autoConnect, and onDestroy
 * undoes both.
 */
package com.zenvatix.bluetooth.sync.notifications.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.zenvatix.bluetooth.sync.notifications.App;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.MainActivity;
import com.zenvatix.bluetooth.sync.notifications.ui.activity.MessagesActivity;
import com.zenvatix.bluetooth.sync.notifications.utils.ContextUtils;
import com.zenvatix.bluetooth.sync.notifications.utils.NotificationUtils;

import feedback.EventTracker;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import analytics.AnalyticsLogger;

import w7.NotificationFactory;
import billing.AdPolicy;
import w7.WatchConnection;

public class BlueService extends Service
{
    /**
     * Last value given to setState, which may be an adapter state or a BluetoothProfile connection
     * state depending on which broadcast came last, so readers must not assume one family of
     * constants; stays 0 until the first update.
     */
    private int state;
    private Handler handler;
    /**
     * True from onBind or onRebind until onUnbind; an ACL disconnect stops the service only while
     * this is false.
     */
    private boolean bound;
    private Set<BlueServiceListener> listeners;
    private boolean foregroundStarted;
    /**
     * Messages received from the watch, oldest first; the last entry may still be a partial
     * message that later chunks extend until its closing marker arrives.
     */
    private List<String> messages;
    private WatchConnection.Callback callback;
    private BroadcastReceiver stateReceiver;
    private BluetoothAdapter adapter;
    private WatchConnection connection;
    private BroadcastReceiver messageReceiver;
    private BroadcastReceiver scanReceiver;
    /**
     * Wall-clock millis of the last connect call that passed the 2-second throttle; starts at 0,
     * so the first call always passes.
     */
    private long lastConnectAttempt;
    /**
     * Activity supplied by a client, used to launch the enable-Bluetooth request and to gate
     * connect-success tracking; null until setActivity is called.
     */
    private AppCompatActivity activity;
    /**
     * Whether the last scan-mode broadcast reported connectable and discoverable; false until such
     * a broadcast arrives.
     */
    private boolean discoverable;
    // Single instance so that removeCallbacks can find the pending task
    private final Runnable autoConnectTask = this::autoConnect;

    /**
     * On each discovery result, connects when the found address contains the saved watch address,
     * auto-connect is on and no device is connected yet; connect's throttle still applies, so
     * repeated results within 2 seconds make one attempt.
     */
    private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getName();
                String deviceHardwareAddress = device.getAddress();
                if(deviceHardwareAddress.contains(App.getPrefs().getWatchAddress()) && !App.getPrefs().getWatchAddress().isEmpty() && App.getPrefs().isAutoConnectEnabled())
                {
                    if(isBluetoothEnabled() && (getConnectedAddress() == null || getConnectedAddress().isEmpty()))
                    {
                        connect(deviceHardwareAddress);
                    }
                }
            }
        }
    };

    public BlueService()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        connection = WatchConnection.getInstance();
        // Handler bound to the thread constructing the service, so the callbacks below that post
        // through it run handleMessage and listener updates on that thread.
        handler = new Handler();
        messages = new ArrayList<String>();
        listeners = new HashSet<BlueService.BlueServiceListener>();
    }

    /**
     * Registers all receivers and the connection callback, then starts the connection. onDestroy
     * unregisters the same four receivers, so any receiver added here must also be unregistered
     * there.
     */
    private void registerReceivers()
    {
        stateReceiver =
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        if (action == null)
                        {
                            return;
                        }

                        switch (action)
                        {
                            case BluetoothAdapter.ACTION_STATE_CHANGED:
                                // A missing extra yields ERROR; only STATE_ON restarts the
                                // connection, and it does so before listeners hear the new state.
                                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                                if (state == BluetoothAdapter.STATE_ON)
                                {
                                    connection.start();
                                }
                                setState(state);
                                break;
                            case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
                                // Connectable-only mode counts as not discoverable.
                                discoverable = scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                                notifyScanMode(discoverable);
                                break;
                            case BluetoothDevice.ACTION_ACL_CONNECTED:
                                // ACL events arrive for any remote device, not only the watch, and
                                // overwrite state with a profile constant.
                                setState(BluetoothProfile.STATE_CONNECTED);

                                try
                                {
                                    if(activity != null)
                                    {
                                        // Tracks a connect success only for a live MainActivity
                                        // without ad-free status; any exception from tracking is
                                        // swallowed so the state update above stands.
                                        if(!AdPolicy.isAdFree() && activity != null && !activity.isFinishing() && activity instanceof MainActivity)
                                        {
                                            AnalyticsLogger.logEvent("s_watch_connect_success");
                                            EventTracker.getInstance().track(activity, 1);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                }
                                break;
                            case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                                setState(BluetoothProfile.STATE_DISCONNECTING);
                                break;
                            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                                setState(BluetoothProfile.STATE_DISCONNECTED);
                                // A bound client keeps the service alive across a disconnect; an
                                // unbound service stops itself here.
                                if (!bound)
                                {
                                    stopSelf();
                                }
                                break;
                        }
                    }
                };
        IntentFilter stateIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        stateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        stateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        stateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

        registerScanReceiver();

        // From API 33 (TIRAMISU) the form with an explicit export flag is used; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(stateReceiver, stateIntentFilter, Context.RECEIVER_EXPORTED);
            registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND), Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(stateReceiver, stateIntentFilter);
            registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }

        messageReceiver =
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Payloads arriving while the watch link is not connected are dropped, not
                        // queued.
                        if (connection.getState() == WatchConnection.STATE_CONNECTED)
                        {
                            String packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
                            String text = intent.getStringExtra("EXTRA_TEXT");
                            // Skips this app's own notifications, so the foreground notification
                            // is never echoed to the watch.
                            if (getPackageName().equals(packageName))
                            {
                                return;
                            }
                            // Only payloads carrying the marker are sent; a broadcast without a
                            // text is dropped.
                            if(text == null || !text.contains("123vsd2f123"))
                            {
                                return;
                            }
                            try
                            {
                                // Sent as UTF-8 with false as the second write argument, where
                                // sendMessage passes true.
                                byte[] bytes = text.getBytes("UTF-8");
                                connection.write(bytes, false);
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Registered as not exported, so it takes the broadcast NotificationService sends with
            // setPackage set to this app.
            registerReceiver(messageReceiver, new IntentFilter("com.color.smart.watch.ACTION_NEW_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            ContextCompat.registerReceiver(this, messageReceiver, new IntentFilter("com.color.smart.watch.ACTION_NEW_NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        try
        {
            // Seeds state with the adapter's current state so listeners have a value before any
            // broadcast; a failure here leaves state at 0.
            int state = adapter.getState();
            setState(state);
        }
        catch (Exception ex) {};

        callback = new WatchConnection.Callback()
        {
            private void handleMessage(String message)
            {
                // A complete message has the marker at index 0 and its last occurrence starting 11
                // characters before the end, so the marker also closes it; a bare 11-character
                // marker gives 0 == 11 - 11 and counts as complete. A complete message is stored,
                // sent to listeners and opens MessagesActivity.
                if (message.indexOf("123vsd2f123") == 0 && message.lastIndexOf("123vsd2f123") == (message.length() - 11))
                {
                    messages.add(message);
                    ContextUtils.storeMessage(BlueService.this, NotificationUtils.parse(message));
                    notifyMessage(messages.get(messages.size() - 1));
                    Intent pickIntent = new Intent(BlueService.this, MessagesActivity.class);
                    pickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(pickIntent);
                }
                else if (message.indexOf("123vsd2f123") == 0)
                {
                    // Starts with the marker but lacks the closing one, so it opens a new partial
                    // entry.
                    messages.add(message);
                }
                else if (message.endsWith("123vsd2f123"))
                {
                    // A closing chunk with no entry to extend is dropped; otherwise it is appended
                    // to the last entry, which is then stored and announced like a complete
                    // message.
                    if (messages.size() == 0) return;
                    String last = messages.get(messages.size() - 1) + message;
                    ContextUtils.storeMessage(BlueService.this, NotificationUtils.parse(last));
                    messages.set(messages.size() - 1, last);
                    notifyMessage(messages.get(messages.size() - 1));
                    Intent pickIntent = new Intent(BlueService.this, MessagesActivity.class);
                    pickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(pickIntent);
                }
                else
                {
                    // A middle chunk is appended to the last entry; with an empty list it is
                    // dropped.
                    if (messages.size() == 0) return;
                    String last = messages.get(messages.size() - 1) + message;
                    messages.set(messages.size() - 1, last);
                }
            }

            private void notifyCurrentState()
            {
                // Re-sends the stored state rather than a disconnected state, so listeners get the
                // last adapter or ACL value again.
                setState(state);
            }

            private static void notifyConnectedState(BlueService p)
            {
                p.notifyConnected();
            };

            @Override
            public void onMessage(final String message)
            {
                // Posting through the handler runs handleMessage on the handler's thread in
                // arrival order, which keeps chunks appended in the order they came.
                if (message == null) return;
                // A 17-character string whose last colon sits at index 14 (the six-pair colon
                // form) is taken as this phone's address; it is saved only when no local address
                // is stored yet and is never passed to handleMessage.
                if(isMacAddress(message))
                {
                    if(App.getPrefs().getLocalAddress().isEmpty())
                    {
                        App.getPrefs().setLocalAddress(message);
                        App.getPrefs().save();
                    }
                    return;
                }
                if(isBlocked(message))
                {
                    return;
                }
                handler.post(() -> handleMessage(message));
            }

            @Override
            public void onConnected()
            {
                // Saves the connected address as the watch address, so autoConnect and the
                // discovery receiver target this device from now on.
                App.getPrefs().setWatchAddress(connection.getConnectedAddress());
                App.getPrefs().save();
                handler.post(() -> { notifyConnectedState(BlueService.this); });
            }

            @Override
            public void onDisconnected()
            {
                // Nothing is sent to listeners when the connection has fallen back to STATE_NONE.
                if (connection.getState() != WatchConnection.STATE_NONE)
                {
                    handler.post(() -> notifyCurrentState());
                }
            }
        };
        connection.addCallback(callback);
        // The same start call also runs on every adapter STATE_ON broadcast.
        connection.start();
    }

    private void registerScanReceiver()
    {
        scanReceiver =
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Only a scan answered for this app, as named in its package extra.
                        if (!getPackageName().equalsIgnoreCase(intent.getStringExtra("bl_app")))
                        {
                            return;
                        }
                        // Brings MainActivity to the front before connecting to the address from
                        // the broadcast.
                        Intent pickIntent = new Intent(BlueService.this, MainActivity.class);
                        pickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(pickIntent);
                        String address = intent.getStringExtra("bl_address");
                        connect(address);
                    }
                };
        IntentFilter scanIntentFilter = new IntentFilter();
        scanIntentFilter.addAction("ON_SCAN_BLUETOOTH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(scanReceiver, scanIntentFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            ContextCompat.registerReceiver(this, scanReceiver, scanIntentFilter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    private boolean isMacAddress(String message)
    {
        // For example a colon-separated address of six two-character pairs is 17 characters long
        // with its last colon at index 14; any other length fails at once.
        return (message.length() == 17 && message.contains(":") && message.lastIndexOf(":") == 14);
    }

    private boolean isBlocked(String message)
    {
        return false;
    }

    /**
     * Each notify helper iterates the HashSet in no set order and skips null entries; a listener
     * must not call addListener or removeListener from inside a callback, since changing the set
     * during iteration makes it throw.
     */
    private void notifyScanMode(boolean discoverable)
    {
        for (BlueServiceListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onScanModeChanged(discoverable);
            }
        }
    }

    private void notifyMessage(String message)
    {
        for (BlueServiceListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onMessage(message);
            }
        }
    }

    private void notifyState(int state)
    {
        for (BlueServiceListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onStateChanged(state);
            }
        }
    }

    private void notifyConnected()
    {
        for (BlueServiceListener listener : listeners)
        {
            if (listener != null)
            {
                listener.onConnected();
            }
        }
    }

    /**
     * Single entry point for state changes, so every stored value also reaches the listeners.
     */
    private void setState(int state)
    {
        this.state = state;
        notifyState(state);
    }

    public int getState()
    {
        return state;
    }

    public boolean isBluetoothEnabled()
    {
        return adapter.isEnabled();
    }

    public boolean isDiscoverable()
    {
        return discoverable;
    }

    public void removeListener(BlueServiceListener listener)
    {
        listeners.remove(listener);
    }

    public void setActivity(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Enabling needs BLUETOOTH_CONNECT from API 31 and returns silently without it; from API 33 it
     * asks the user through the system enable request launched from the stored activity. Any
     * throwable is swallowed, so a failure leaves Bluetooth unchanged with no signal to the
     * caller.
     */
    public void setBluetoothEnabled(boolean enabled)
    {
        try
        {
            if (enabled)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivity(enableBtIntent);
                }
                else
                {
                    adapter.enable();
                }
            }
            else
            {
                adapter.disable();
            }
        }
        catch (Throwable throwable) {}
    }

    public void connect(String address)
    {
        // Calls within 2 seconds of the last accepted one are dropped without updating the time:
        // after an attempt at t=1000, one at t=2500 (difference 1500) is dropped and one at t=3000
        // passes.
        if ((System.currentTimeMillis() - lastConnectAttempt) < 2000)
        {
            return;
        }
        lastConnectAttempt = System.currentTimeMillis();
        // getRemoteDevice throws for an address that is not valid, and that exception reaches the
        // caller.
        connection.connect(adapter.getRemoteDevice(address));
    }

    public void autoConnect()
    {
        // Removing first keeps one pending task; the delay is 20000 plus 0 to 9999 ms. The task is
        // rescheduled before any check, so the loop keeps running even when it does not connect
        // and ends only through onDestroy.
        App.getHandler().removeCallbacks(autoConnectTask);
        App.getHandler().postDelayed(autoConnectTask, 20 * 1000 + new Random().nextInt(10 * 1000));
        if(!App.getPrefs().getWatchAddress().isEmpty() && App.getPrefs().isAutoConnectEnabled())
        {
            // Connects only when Bluetooth is on, nothing is connected, no attempt is in progress,
            // and not while an ACL link is up with the client listening, and only if the watch is
            // among the bonded devices.
            if(isBluetoothEnabled() && (getConnectedAddress() == null || getConnectedAddress().isEmpty()) && getClientState() != WatchConnection.STATE_CONNECTING && !(getState() == BluetoothProfile.STATE_CONNECTED && getClientState() == WatchConnection.STATE_LISTEN))
            {
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices)
                {
                    if(device.getAddress().equalsIgnoreCase(App.getPrefs().getWatchAddress()))
                    {
                        if(getClientState() != WatchConnection.STATE_CONNECTING && !(getState() == BluetoothProfile.STATE_CONNECTED && getClientState() == WatchConnection.STATE_LISTEN))
                        {
                            connect(App.getPrefs().getWatchAddress());
                        }
                        break;
                    }
                }
            }
        }
    }

    public void disconnect()
    {
        connection.disconnect();
    }

    public void clearMessages()
    {
        messages.clear();
    }

    /**
     * Handed to in-process clients by onBind so they can call the service directly.
     */
    public class LocalBinder extends Binder
    {

        public BlueService getService()
        {
            return BlueService.this;
        }

    }

    public interface BlueServiceListener
    {
        void onScanModeChanged(boolean discoverable);
        void onMessage(String message);
        void onStateChanged(int state);
        void onConnected();
    }

    /**
     * From API 23 the address is read by reflection from the adapter's internal service object;
     * otherwise from the adapter. An empty result falls back to the address learned from the watch
     * in onMessage.
     */
    private String getLocalAddress()
    {
        String out = "";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            String mServiceField = "mService";
            String mAddressMethod = "getAddress";
            try
            {
                final Field f = adapter.getClass().getDeclaredField(mServiceField);
                f.setAccessible(true);
                Object btManagerService = f.get(adapter);
                if (btManagerService != null)
                    out = (String) btManagerService.getClass().getMethod(mAddressMethod).invoke(btManagerService);
            }
            catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
            {
                Log.d("d", "d");
            }
        }
        else
        {
            out = adapter.getAddress();
        }
        if(out.isEmpty())
        {
            if(!App.getPrefs().getLocalAddress().isEmpty())
            {
                out = App.getPrefs().getLocalAddress();
            }
        }
        return out;
    }

    public void sendMessage(String message)
    {
        // Null and payloads that NotificationUtils.isValid rejects are dropped without writing.
        if (message == null) return;
        if (!NotificationUtils.isValid(message)) return;
        try
        {
            byte[] bytes = message.getBytes("UTF-8");
            connection.write(bytes, true);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public String getBluetoothId()
    {
        // Prefers the secure setting and uses getLocalAddress only when that setting is null or
        // empty.
        final String address = Settings.Secure.getString(getContentResolver(), "bluetooth_address");
        if(address != null && !address.isEmpty())
        {
            return address;
        }
        return getLocalAddress();
    }

    public String getLocalDeviceName()
    {
        return adapter.getName();
    }

    public String getConnectedName()
    {
        return connection.getConnectedName();
    }

    public String getConnectedAddress()
    {
        return connection.getConnectedAddress();
    }

    public int getClientState()
    {
        return connection.getState();
    }

    public void addListener(BlueServiceListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Returns the same field as getState.
     */
    public int getLastState()
    {
        return state;
    }

    public List<String> getMessages()
    {
        // Returns the live list, so callers see later appends and the effect of clearMessages.
        return messages;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        bound = true;
        return new LocalBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        registerReceivers();
        // Queues the first auto-connect pass after registerReceivers has created the connection
        // callback; the pass then reschedules itself.
        App.getHandler().post(autoConnectTask);
    }

    @Override
    public void onDestroy()
    {
        // Releases what registerReceivers and onCreate set up: callback, the four receivers, the
        // connection, and the pending auto-connect task.
        connection.removeCallback(callback);
        unregisterReceiver(stateReceiver);
        unregisterReceiver(messageReceiver);
        unregisterReceiver(scanReceiver);
        unregisterReceiver(deviceFoundReceiver);
        connection.stop();
        App.getHandler().removeCallbacks(autoConnectTask);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        bound = true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        bound = false;
        // Returning true makes the system call onRebind for later binds, which sets bound again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            if (intent.getAction() != null)
            {
                // A stop request tells MainActivity to close by broadcast and stops the service
                // without going to the foreground.
                if ("STOP_BLUE_SERVICE".equalsIgnoreCase(intent.getAction()))
                {
                    Intent closeIntent = new Intent();
                    closeIntent.setAction("CLOSE_MAIN_ACTIVITY");
                    sendBroadcast(closeIntent);
                    stopSelf();
                    return super.onStartCommand(intent, flags, startId);
                }
            }
        }

        // Under START_STICKY the system may restart the service with a null intent, which comes
        // here; the flag makes startForeground run once per instance.
        if (foregroundStarted)
        {
            return START_STICKY;
        }
        foregroundStarted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            // From API 34 on, the foreground call must state a service type, here connected device.
            // Earlier versions use the plain call.
            ServiceCompat.startForeground(this, 1001, NotificationFactory.getInstance().createNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        else
        {
            startForeground(1001, NotificationFactory.getInstance().createNotification(this));
        }
        return START_STICKY;
    }
}
