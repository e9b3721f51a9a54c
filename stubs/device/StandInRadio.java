package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.ufun.ulocksdk.core.ble.BleService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.BleConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the air between the phone and the locks and gateways, on Robolectric's Bluetooth
 * shadows: it feeds the LE scan callbacks with the advertisement of each device in range, and when
 * the program calls connectGatt on such a device it gives the GATT the device's service, carries
 * the writes to the device and its replies back as notifications. Every callback comes later on the
 * radio's own thread, as a real stack's do (the shadows call back inline).
 */
public final class StandInRadio {
    public static long advertisingIntervalMs = 300;
    public static long callbackDelayMs = 20;

    public static final Map<String, StandInDevice> inRange = new ConcurrentHashMap<>();
    public static final List<Link> links = new CopyOnWriteArrayList<>();
    public static ScheduledExecutorService air;

    /** Puts the device in range: it advertises from now on and accepts connections. */
    public static synchronized void placeInRange(StandInDevice device) {
        inRange.put(device.address, device);
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address);
        shadowOf(remote).setGattConnectionInterceptor(gatt -> connect(device, gatt));
        if (air == null) {
            air = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "stand-in radio");
                thread.setDaemon(true);
                return thread;
            });
            air.scheduleWithFixedDelay(StandInRadio::advertise, 0, advertisingIntervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /** Takes the device away: it stops advertising and answering, and its connections drop. */
    public static synchronized void takeAway(StandInDevice device) {
        inRange.remove(device.address, device);
        for (Link link : links) {
            if (link.device == device) {
                shadowOf(link.gatt).notifyDisconnection(device.address);
            }
        }
    }

    /** Takes every device away (between tests). */
    public static synchronized void reset() {
        for (StandInDevice device : new ArrayList<>(inRange.values())) {
            takeAway(device);
        }
        links.clear();
    }

    public static void later(Runnable runnable) {
        air.schedule(runnable, callbackDelayMs, TimeUnit.MILLISECONDS);
    }

    public static void advertise() {
        try {
            for (StandInDevice device : inRange.values()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice remote = adapter.getRemoteDevice(device.address);
                // Only LeScanCallbacks hear these; unlike Android, a scan started through
                // BluetoothLeScanner gets nothing here.
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(remote, device.rssi, device.advertisement());
                }
            }
        } catch (RuntimeException e) {
            // A scan started or stopped meanwhile; the next round advertises again.
        }
    }

    /** Called inside connectGatt: the device's service, and the link that reports it connected later. */
    public static void connect(StandInDevice device, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BleConnection.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleConnection.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleConnection.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        Link link = new Link(device, gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        later(() -> {
            // A device taken away within the delay never connects and the program hears nothing,
            // where Android would report the attempt failed.
            if (inRange.get(device.address) == device && !shadow.isClosed()) {
                device.connected();
                links.add(link);
                shadow.notifyConnection(device.address);
            }
        });
    }

    /**
     * Sits between the shadow GATT and the program's callback: passes each event on later, and
     * hands what is written to the device, whose replies go back as notifications of 20 bytes.
     */
    public static final class Link extends BluetoothGattCallback {
        public final StandInDevice device;
        public final BluetoothGatt gatt;
        public final BluetoothGattCallback app;
        public final BluetoothGattCharacteristic notify;

        public Link(StandInDevice device, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.device = device;
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        /** Runs the callback later, unless the program has closed the GATT by then (as close() stops callbacks). */
        public void deliver(Runnable callback) {
            later(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    callback.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                links.remove(this);
            }
            deliver(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            deliver(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            deliver(() -> app.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            deliver(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            deliver(() -> {
                app.onCharacteristicWrite(gatt, characteristic, status);
                if (!links.contains(this) || !BleConnection.WRITE_UUID.equals(characteristic.getUuid())) {
                    return;
                }
                // Replies arrive as notifications even if the program never enabled them through
                // the client config descriptor, unlike a real GATT server.
                for (byte[] reply : device.write(value)) {
                    for (int at = 0; at < reply.length; at += 20) {
                        byte[] part = Arrays.copyOfRange(reply, at, Math.min(reply.length, at + 20));
                        notify.setValue(part);
                        app.onCharacteristicChanged(gatt, notify, part);
                    }
                }
            });
        }
    }
}
