/*
 * Keeps one link at a time to the watch and coordinates its threads through the singleton's
 * monitor. start runs an accept thread and connect runs a dial thread; whichever obtains a socket
 * first hands it to connected, which starts the reader thread and sets state 3. When a dial fails
 * or the reader's stream ends, lost goes back to listening and reports onDisconnected. State and
 * thread fields change only while the lock is held. Callbacks run outside the lock, so a callback
 * can call back into the connection.
 */
package w7;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth RFCOMM link to the watch. It listens for the watch (start), or dials it (connect),
 * and then reads the stream, handing each chunk read to the callbacks as text. States: 0 none,
 * 1 listening, 2 connecting, 3 connected. Callbacks run on the link's threads.
 */
public class WatchConnection {
    private static final String TAG = "WatchConnection";
    private static final String NAME = "SmartWatchSync";
    /**
     * This is the standard Serial Port Profile UUID, used for both listening and dialing, so the
     * watch must offer or dial the same service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static WatchConnection instance;

    /**
     * Copy-on-write lets the link threads iterate over the callbacks without a lock while others
     * add or remove them; each loop sees a snapshot.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private int state = STATE_NONE;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private BluetoothDevice device;

    public interface Callback {
        void onMessage(String message);

        void onConnected();

        void onDisconnected();
    }

    public static synchronized WatchConnection getInstance() {
        if (instance == null) {
            instance = new WatchConnection();
        }
        return instance;
    }

    public synchronized int getState() {
        return state;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Drops any link and listens for the watch to connect. */
    public synchronized void start() {
        // Cancelling closes the sockets. The old dial and reader threads then fail and call lost,
        // which ignores them because their fields have already been cleared.
        cancelConnect();
        cancelConnected();
        state = STATE_LISTEN;
        // A listener that could not open (adapter off) or whose socket closed has ended: start anew.
        if (acceptThread == null || !acceptThread.isAlive()) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
    }

    /** Dials the device, dropping any link or pending dial. */
    public synchronized void connect(BluetoothDevice target) {
        cancelConnect();
        cancelConnected();
        // The accept thread keeps running during a dial. An incoming socket that arrives in state
        // 2 is taken and cancels this dial.
        state = STATE_CONNECTING;
        connectThread = new ConnectThread(target);
        connectThread.start();
    }

    /** Ends the link and listens again. */
    public void disconnect() {
        boolean wasConnected;
        synchronized (this) {
            // The old state is read under the same lock that start runs in, so onDisconnected
            // fires only when a live link was really ended.
            wasConnected = state == STATE_CONNECTED;
            start();
        }
        if (wasConnected) {
            for (Callback callback : callbacks) {
                callback.onDisconnected();
            }
        }
    }

    /** Ends the link and stops listening. */
    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        // Unlike start, stop also closes the server socket, which makes the blocked accept throw
        // and ends the accept thread.
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        state = STATE_NONE;
    }

    /**
     * Sends the bytes to the watch while connected; otherwise they are dropped. The flag tells a
     * message the user typed (true) from a forwarded notification (false); both go out the same way.
     */
    public void write(byte[] bytes, boolean fromUser) {
        ConnectedThread link;
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            // The thread reference is taken under the lock but the write happens outside it, so a
            // slow write does not block state changes. If the link closes in the meantime, the
            // write fails with an IOException that is only logged.
            link = connectedThread;
        }
        link.write(bytes);
    }

    public synchronized String getConnectedName() {
        // device is never cleared after a disconnect, so only the state check makes these getters
        // return null when no link is up.
        return state == STATE_CONNECTED && device != null ? device.getName() : null;
    }

    public synchronized String getConnectedAddress() {
        return state == STATE_CONNECTED && device != null ? device.getAddress() : null;
    }

    private void cancelConnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnected() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void connected(BluetoothSocket socket, BluetoothDevice remote) {
        synchronized (this) {
            // The dial field is cleared without cancelling the dial, because the socket being
            // handed over may belong to that dial and cancelling would close it. Any earlier
            // reader is closed.
            connectThread = null;
            cancelConnected();
            device = remote;
            connectedThread = new ConnectedThread(socket);
            state = STATE_CONNECTED;
            connectedThread.start();
        }
        for (Callback callback : callbacks) {
            callback.onConnected();
        }
    }

    /** A dial failed or the link dropped: listen again and tell the callbacks. */
    private void lost(Thread from) {
        synchronized (this) {
            // A thread that start, connect, stop or connected has replaced is no longer in either
            // field. Its late failure therefore neither restarts listening nor reports a
            // disconnect.
            if (from != connectThread && from != connectedThread) {
                return;
            }
            connectThread = null;
            connectedThread = null;
            start();
        }
        for (Callback callback : callbacks) {
            callback.onDisconnected();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    private class AcceptThread extends Thread {
        private volatile BluetoothServerSocket serverSocket;
        private volatile boolean cancelled;

        AcceptThread() {
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // getDefaultAdapter returns null on devices without Bluetooth; the resulting
                // NullPointerException is caught here as a RuntimeException and ends the thread.
                serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "listen failed", e);
                return;
            }
            while (!cancelled) {
                BluetoothSocket socket;
                try {
                    // accept blocks until a watch connects. cancel closes the server socket, which
                    // makes accept throw and ends the loop.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket == null) {
                    continue;
                }
                boolean take;
                synchronized (WatchConnection.this) {
                    // A socket is taken only while listening or dialing. While connected or
                    // stopped it is closed, so a second incoming device cannot replace the current
                    // link.
                    take = !cancelled && (state == STATE_LISTEN || state == STATE_CONNECTING);
                    if (take) {
                        // The pending dial is cancelled under the lock, so when it later succeeds
                        // or fails it finds it is no longer current.
                        cancelConnect();
                    }
                }
                if (take) {
                    connected(socket, socket.getRemoteDevice());
                } else {
                    closeQuietly(socket);
                }
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(serverSocket);
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice target;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice target) {
            this.target = target;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket = target.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery is cancelled before connecting because an ongoing scan slows down
                // RFCOMM connections.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket.connect();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "connect failed", e);
                // socket is still null if createRfcommSocketToServiceRecord threw, and
                // closeQuietly accepts null.
                closeQuietly(socket);
                lost(this);
                return;
            }
            synchronized (WatchConnection.this) {
                // A dial that was cancelled, replaced or beaten by an incoming socket while
                // connect was blocking is no longer current, so its socket is closed instead of
                // handed over.
                if (connectThread != this) {
                    closeQuietly(socket);
                    return;
                }
            }
            connected(socket, target);
        }

        void cancel() {
            closeQuietly(socket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            // Each read delivers whatever bytes have arrived, at most 1024, as one chunk. A longer
            // message, or one split in transit, reaches onMessage in several calls.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    String chunk = new String(buffer, 0, read, StandardCharsets.UTF_8);
                    for (Callback callback : callbacks) {
                        callback.onMessage(chunk);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "link closed", e);
            }
            // This is reached at end of stream or on a read error, including when cancel closed
            // the socket; lost decides whether this thread was still the current one.
            lost(this);
        }

        /**
         * Runs on the thread that called WatchConnection.write, not on the reader thread. A failed
         * write is only logged and does not end the link.
         */
        void write(byte[] bytes) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "write failed", e);
            }
        }

        void cancel() {
            closeQuietly(socket);
        }
    }
}
