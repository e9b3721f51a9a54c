package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ufun.ulocksdk.core.ble.BleService;

import java.util.UUID;

/**
 * One device's connection through the BLE service: BleConnectionReceiver moves its state with the
 * service's broadcasts (2 connected, 3 services found, 4 notifications on, ready, 6 disconnected).
 */
public abstract class BleConnection {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    public static long connectTimeoutMs = 10000L;
    public static long waitTimeoutMs = 3000L;

    public Context context;
    public long id;
    public BleGatt gatt;
    public DeviceBase device;
    public int mode;
    public String address;
    public int state = 0;
    public long lastTime;
    public String errorMessage;
    public StringBuffer statistics = new StringBuffer();
    public final Object setupLock = new Object();
    public final Object writeLock = new Object();
    public BleConnectionReceiver receiver;

    public BleConnection(Context context, BleTask task, long id, BleGatt gatt, DeviceBase device, int mode) {
        this.context = context;
        this.id = id;
        // lastTime starts at id, which addLog also treats as the start time in milliseconds.
        this.lastTime = id;
        this.gatt = gatt;
        this.device = device;
        this.mode = mode;
        // The device's name is used as the GATT address.
        this.address = device.name;
        this.receiver = new BleConnectionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleService.ACTION_GATT_CONNECTED);
        filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleService.ACTION_SERVICE_DISCOVERED);
        filter.addAction(BleService.ACTION_CHARACTERISTIC_NOTIFICATION);
        filter.addAction(BleService.ACTION_CHARACTERISTIC_WRITE);
        filter.addAction(BleService.ACTION_CHARACTERISTIC_CHANGED);
        // From Android 13 a receiver for the app's own broadcasts says it is not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public abstract void onDataReceived(byte[] data);

    public abstract int getConnectionState();

    // The device's mode follows the connection's state (isReadyState: 0 or 6).
    public final void setState(int state, String message) {
        this.state = state;
        this.lastTime = System.currentTimeMillis();
        this.device.mode = state;
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("k3", "Connection " + id + " state " + state + ": " + message);
        }
    }

    public final void addLog(String event) {
        // Each entry is event:elapsed; for example, "OPEN:15;" is logged fifteen ms after id.
        statistics.append(event).append(':').append(System.currentTimeMillis() - id).append(';');
    }

    /**
     * Connects and waits until notifications are on (state 4), the device disconnects or the
     * setup fails. The connection's monitor is not held, as the receiver takes it.
     */
    public final boolean connect() {
        synchronized (setupLock) {
            addLog("OPEN");
            if (!gatt.connect(address, mode)) {
                errorMessage = "Fail to connect GATT.";
                return false;
            }
            try {
                // handleNotification wakes this on success and on failure. A timeout or an
                // interrupt also falls through, so only state decides the result.
                setupLock.wait(connectTimeoutMs);
            } catch (InterruptedException ignored) {
            }
        }
        // Only state 4 counts as connected. A timeout leaves whatever earlier state was set.
        return state == 4;
    }

    public final void disconnect() {
        gatt.disconnect(address);
    }

    // A closed GATT reports no disconnection, so the state is set here.
    public final void close() {
        if (receiver != null) {
            // receiver is null after the first close, so a second close skips unregistering but
            // still sets state 6.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        setState(6, "Closed");
    }

    public static void handleNotification(BleConnection connection, Bundle extras) {
        int status = extras.getInt(BleService.EXTRA_STATUS);
        if (status == 0) {
            connection.addLog("TXEN");
            connection.setState(4, "TX notification enabled");
        } else {
            Log.e("k3", "Fail to enable TX notification, status: " + status);
        }
        synchronized (connection.setupLock) {
            // Notified on failure too, so connect stops waiting instead of running to the timeout.
            connection.setupLock.notify();
        }
    }

    public static void handleWrite(BleConnection connection) {
        synchronized (connection.writeLock) {
            // A notify with no thread waiting is not kept for a later wait.
            connection.writeLock.notify();
        }
    }
}
