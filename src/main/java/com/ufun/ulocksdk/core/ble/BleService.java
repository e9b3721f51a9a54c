package com.ufun.ulocksdk.core.ble;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ActionCodeMap;
import unnamed.BleCommandSender;
import unnamed.BleGatt;
import unnamed.BleGattClient;
import unnamed.BleGattManager;
import unnamed.BleRequest;
import unnamed.BleServiceCleanupTask;

/**
 * Runs the GATT requests of all connections one at a time on its own thread. Each GATT event is
 * sent as a broadcast (BleConnectionReceiver) and then lets the next request run.
 */
public final class BleService extends Service {
    /**
     * This is the standard Client Characteristic Configuration descriptor UUID.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Receivers match on these exact action strings, so changing one breaks the receivers that
     * listen for it.
     */
    public static final String ACTION_GATT_CONNECTED = "com.ufun.ulocksdk.core.ble.gatt_connected";
    public static final String ACTION_GATT_DISCONNECTED = "com.ufun.ulocksdk.core.ble.gatt_disconnected";
    public static final String ACTION_SERVICE_DISCOVERED = "com.ufun.ulocksdk.core.ble.service_discovered";
    public static final String ACTION_CHARACTERISTIC_NOTIFICATION = "com.ufun.ulocksdk.core.ble.characteristic_notification";
    public static final String ACTION_CHARACTERISTIC_WRITE = "com.ufun.ulocksdk.core.ble.characteristic_write";
    public static final String ACTION_CHARACTERISTIC_CHANGED = "com.ufun.ulocksdk.core.ble.characteristic_changed";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_STATUS = "STATUS";
    public static final String EXTRA_VALUE = "VALUE";

    // A request whose GATT event does not come within this time is dropped.
    public static long requestTimeoutMs = 10000L;

    public BleGatt gattManager;
    /**
     * Non-null while a request waits for its GATT event; processQueue starts no other request
     * until then.
     */
    public BleRequest currentRequest;
    /**
     * Access it only while holding its monitor; processQueue also takes the next request under
     * that monitor.
     */
    public final LinkedList<BleRequest> requestQueue = new LinkedList<>();
    /**
     * Having a single thread means queue processing and the timeout checks never run at the same
     * time.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * One shared Runnable; running it extra times does nothing, because processQueue returns while
     * a request is current.
     */
    public final Runnable processTask = new Runnable() {
        @Override
        public void run() {
            processQueue(BleService.this);
        }
    };

    public final class BleBinder extends Binder {
        public BleService service = BleService.this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            gattManager = new BleGattManager(this);
        } else {
            gattManager = new BleGattClient(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, and every binder points to this service.
        return new BleBinder();
    }

    public final void onBleUnsupported() {
        Log.e("BleService", "Bluetooth LE is not supported.");
    }

    public final void onBluetoothUnavailable() {
        Log.e("BleService", "No Bluetooth adapter.");
    }

    /**
     * Queues the request; the service's thread runs it once the requests before it got their event.
     */
    public final void submitRequest(BleRequest request) {
        synchronized (requestQueue) {
            requestQueue.add(request);
        }
        // Triggers processing after the add, so a request added while the queue is idle starts
        // right away.
        executor.execute(processTask);
    }

    public static BleRequest setCurrentRequest(BleService service, BleRequest request) {
        return service.currentRequest = request;
    }

    /**
     * Runs on the service's thread only, so an event that a GATT call reports inline runs its
     * BleServiceCleanupTask only after the call has returned.
     */
    public static void processQueue(final BleService service) {
        final BleRequest request;
        synchronized (service.requestQueue) {
            // Only one request is in flight: this returns while one is current or when none is
            // queued.
            if (service.currentRequest != null || service.requestQueue.isEmpty()) {
                return;
            }
            request = service.currentRequest = service.requestQueue.removeFirst();
        }
        // The timeout is armed before the GATT call, so a call that never reports back still frees
        // the queue after requestTimeoutMs, 10 s by default.
        service.executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Compared by identity, so a timeout for a request that already finished does
                // nothing once a later request has become current.
                if (service.currentRequest == request) {
                    Log.w("BleService", "Request timeout: " + request.type + " " + request.address);
                    new BleServiceCleanupTask(service).run();
                }
            }
        }, requestTimeoutMs, TimeUnit.MILLISECONDS);

        // gattManager must also be a BleCommandSender, or this cast throws ClassCastException.
        BleCommandSender sender = (BleCommandSender) service.gattManager;
        boolean started;
        // requestTypes maps the type's ordinal to a case here; an unmapped value falls to default
        // and counts as not started.
        switch (ActionCodeMap.requestTypes[request.type.ordinal()]) {
            case 1:
                started = sender.connectDirect(request.address, request.arg);
                break;
            case 2:
                started = service.gattManager.discoverServices(request.address);
                break;
            case 3:
            case 4:
            case 5:
                started = sender.writeDescriptor(request.address, request.characteristic);
                break;
            case 6:
                started = sender.readCharacteristicDirect(request.address, request.characteristic);
                break;
            case 7:
                started = sender.writeCharacteristicDirect(request.address, request.characteristic);
                break;
            default:
                started = false;
        }
        // A request that did not start gets no event, so the next one runs now.
        if (!started) {
            Log.w("BleService", "Request failed: " + request.type + " " + request.address);
            new BleServiceCleanupTask(service).run();
        }
    }
}
