/*
 * Runs a Bluetooth LE scan and routes each advertisement to handling for unactivated devices,
 * locks or gateways. Building the manager starts two threads. ScanTask repeatedly starts, stops or
 * restarts the scan based on login state, the unlock-allowed flag, error backoff and scan-duration
 * limits. UartDeviceHandler drains a queue of parsed BeaconPayloads. The scan callbacks parse
 * results and enqueue those with serviceUuids, coordinating with stopBleScan through stoppingScan
 * and handlingScanResult under scanResultLock. Matched locks and gateways go to dispatchEvent,
 * which forwards cached views to the registered scanListener.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import codec.HexUtil;
import model.ActivatedDeviceEncrypted;
import model.ActivatedDevicePlain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class UartLockScanManager {
    /**
     * Upper bound, in milliseconds, that enqueue waits when offering a payload to the handler
     * queue.
     */
    public static final Long DEVICE_TIMEOUT_MS = 1000L;
    /**
     * Receiver for dispatchEvent. It is read under dispatchLock, and while it is null every
     * dispatched lock or gateway event is dropped.
     */
    public static ActivityHolder scanListener = null;
    /**
     * Incremented by both scan callbacks for every result received while not stopping, even after
     * the callback was disabled. It is only logged, when a start fails.
     */
    public static long totalDevices = 0L;
    /**
     * Advanced by nextCallbackId each time a scan callback is constructed, so it counts callbacks
     * created. It is logged alongside totalDevices.
     */
    public static long totalCallbacks = 0L;
    /**
     * Set by requestRestart and read-and-cleared by ScanTask under restartLock. It forces one
     * stop-and-start of an active scan on the next pass that reaches the restart check.
     */
    public static boolean mustRestartScan = false;
    public static Object restartLock = new Object();
    /**
     * Serializes dispatchEvent, so listener calls made from the handler thread are never
     * interleaved with another dispatch.
     */
    public static Object dispatchLock = new Object();
    /**
     * Set by startBleScan from the BluetoothManager and nulled again by stopBleScan.
     */
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner bluetoothLeScanner;
    public Context context;
    /**
     * The registered scan callback. While it is non-null, startBleScan returns 1 without starting,
     * and stopBleScan has something to unregister.
     */
    public ScanCallbackLike scanCallback;
    /**
     * True while stopBleScan is unregistering the callback. It is written under scanResultLock,
     * and callbacks that see it return without touching the result.
     */
    public boolean stoppingScan;
    public UartDeviceHandler deviceHandler = new UartDeviceHandler();
    public ScanTask scanTask = new ScanTask();

    public Object lastScanLock;

    /**
     * Time of the last result carrying serviceUuids, guarded by lastScanLock. It is reset to 0 on
     * every successful start, and ScanTask reads 0 as "no qualifying result since this start".
     */
    public long lastScanResultTime;
    public Object scanResultLock;
    /**
     * Monitor ScanTask waits on while the app is logged out; wakeScanTask notifies it.
     */
    public Object scanTaskLock;
    /**
     * True while a callback is processing a result. stopBleScan polls it so the scanner is not
     * stopped in the middle of one result.
     */
    public boolean handlingScanResult;

    /**
     * Returns the value it stores; every caller holds scanResultLock around the call.
     */
    public static boolean setHandlingScanResult(UartLockScanManager manager, boolean handling) {
        manager.handlingScanResult = handling;
        return handling;
    }

    /**
     * Both worker threads are started here, so the manager is active as soon as it is constructed.
     * Each thread keeps this instance as its owner.
     */
    public UartLockScanManager(Context context) {
        lastScanResultTime = 0L;
        handlingScanResult = false;
        stoppingScan = false;
        scanResultLock = new Object();
        scanTaskLock = new Object();
        lastScanLock = new Object();
        this.context = context;
        LogUtil.logInfo("x1", "Starting a new UartDeviceHandler...");
        deviceHandler.start();
        LogUtil.logInfo("x1", "Starting a new ScanTimerTask...");
        scanTask.start();
    }

    /**
     * Post-increment without locking: with totalCallbacks at 5, it becomes 6 and 5 is returned.
     */
    public static long nextCallbackId() {
        long id = totalCallbacks;
        totalCallbacks = 1L + id;
        return id;
    }

    /**
     * Takes effect only when ScanTask finds a scan running with unlocking allowed. Until then the
     * flag stays set and waits for that state.
     */
    public static void requestRestart() {
        LogUtil.logInfo("x1", "Calling mustRestartScan.");
        synchronized (restartLock) {
            mustRestartScan = true;
        }
    }

    /**
     * Cuts short ScanTask's logged-out wait so login is re-checked at once; a notify with no
     * thread waiting has no effect.
     */
    public final void wakeScanTask() {
        synchronized (scanTaskLock) {
            scanTaskLock.notify();
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Sets both threads' state to 2, which each loop checks at its top. The handler exits
        // within its 10 s poll; the scan task may take up to its five-minute logged-out wait.
        LogUtil.logInfo("x1", "UartLockScanManager finalize");
        LogUtil.logInfo("x1", "Stopping the UartDeviceHandler...");
        deviceHandler.state = 2;
        LogUtil.logInfo("x1", "Stopping the scan task...");
        ScanTask scantask = scanTask;
        LogUtil.logInfo("ScanTask", "Stopping ScanTask...");
        scantask.state = 2;
        System.out.println("UartLockScanManager is destroying...");
        super.finalize();
    }

    /**
     * Returns true when nothing was registered or the scan was unregistered without an exception,
     * and false when stopping threw. It first retries every 100 ms until no callback is
     * mid-result. It sets stoppingScan in that same locked step, so no new result handling begins
     * before the scanner is stopped.
     */
    public static boolean stopBleScan(UartLockScanManager manager) {
        boolean result = true;
        if (manager.scanCallback != null) {
            while (true) {
                synchronized (manager.scanResultLock) {
                    if (!manager.handlingScanResult) {
                        manager.stoppingScan = true;
                        break;
                    }
                }
                LogUtil.logInfo("x1", "Handling LE scan result, wait...");
                try {
                    Thread.sleep(100L);
                } catch (Exception e2) {
                }
            }
            try {
                // Uses the same SDK test as startBleScan, so the callback here is the type that
                // branch created and the cast matches.
                if (Build.VERSION.SDK_INT > 100) {
                    if (manager.bluetoothLeScanner == null) {
                        // Returning here still runs the finally block, so stoppingScan is cleared;
                        // scanCallback and bluetoothAdapter stay set in this case.
                        return result;
                    }
                    LogUtil.logDebug("x1", "Stopping BLE scanning...");
                    manager.bluetoothLeScanner.stopScan((ScanCallback) manager.scanCallback);
                    manager.bluetoothLeScanner = null;
                } else {
                    LogUtil.logDebug("x1", "Stopping BLE scanning...");
                    if (manager.bluetoothAdapter != null) {
                        manager.bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) manager.scanCallback);
                    }
                }
                // Disabling makes any result the platform still delivers after the stop count
                // without being enqueued.
                ScanCallbackLike callback = manager.scanCallback;
                if (callback != null) {
                    callback.disable();
                    manager.scanCallback = null;
                }
                manager.bluetoothAdapter = null;
            } catch (Exception e) {
                Log.e("x1", (new StringBuilder()).append("Error when stopping scanning: ").append(e.getMessage()).toString());
                e.printStackTrace();
                result = false;
            } finally {
                // Cleared in finally so callbacks resume processing even after a failed stop;
                // otherwise every later result would be ignored.
                synchronized (manager.scanResultLock) {
                    manager.stoppingScan = false;
                }
            }
        } else {
            // With no callback registered there is nothing to stop, so only the adapter reference
            // is dropped and true is returned.
            manager.bluetoothAdapter = null;
        }
        return result;
    }

    /**
     * Result codes are: 0 started, 1 a callback already exists, 2 no adapter, 3 adapter disabled,
     * 4 no BLE feature, 5 no BluetoothManager, 6 the start returned false or threw. ScanTask
     * reports non-zero codes to BluetoothErrorMonitor.reportScanFailure, and stop failures are
     * reported there as 7, a code this method never returns.
     */
    public static int startBleScan(UartLockScanManager manager) {
        int result = 0;
        if (manager.scanCallback != null) {
            result = 1;
        } else {
            try {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter == null) {
                    Log.e("x1", "Cannot find BluetoothAdapter.");
                    // A missing or disabled adapter resets bleStartTime to zero; the next start
                    // that finds the adapter enabled stamps the current time only when the value
                    // is zero, so that stamp marks the first attempt after Bluetooth became
                    // usable.
                    BluetoothErrorMonitor monitor = BluetoothErrorMonitor.instance;
                    monitor.bleStartTime = 0L;
                    result = 2;
                } else if (!defaultAdapter.isEnabled()) {
                    Log.e("x1", "BluetoothAdapter disabled.");
                    BluetoothErrorMonitor monitor = BluetoothErrorMonitor.instance;
                    monitor.bleStartTime = 0L;
                    result = 3;
                } else {
                    BluetoothErrorMonitor monitor = BluetoothErrorMonitor.instance;
                    if (monitor.bleStartTime == 0L) {
                        monitor.bleStartTime = System.currentTimeMillis();
                    }
                    // This check comes after the bleStartTime stamp, so the time is recorded even
                    // when the device then turns out to lack BLE support.
                    if (!manager.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                        Log.e("x1", "BLE not supported: has no system feature.");
                        result = 4;
                    } else {
                        BluetoothManager bluetoothmanager = (BluetoothManager) manager.context.getSystemService("bluetooth");
                        if (bluetoothmanager == null) {
                            Log.w("x1", "BLE not supported: cannot find BluetoothManager. ");
                            result = 5;
                        } else {
                            manager.bluetoothAdapter = bluetoothmanager.getAdapter();
                            if (manager.bluetoothAdapter == null) {
                                Log.e("x1", "BLE not supported: cannot find BluetoothAdapter. ");
                                result = 2;
                            } else {
                                boolean started = false;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logDebug("x1", (new StringBuilder()).append("Starting scanning, SDK: ").append(Build.VERSION.SDK_INT).append(", ").append(manager.lastScanResultTime).toString());
                                // The callback type chosen here must match the cast in
                                // stopBleScan, which uses the same SDK test.
                                if (Build.VERSION.SDK_INT > 100) {
                                    manager.scanCallback = manager.new ScanCallbackImpl(System.currentTimeMillis());
                                    manager.bluetoothLeScanner = manager.bluetoothAdapter.getBluetoothLeScanner();
                                    // The empty filter list lets every advertisement reach the
                                    // callback; filtering on serviceUuids happens there.
                                    ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                                    ScanSettings.Builder builder = new ScanSettings.Builder();
                                    // While UnlockStatusManager reports locked, mode 2 (Android's
                                    // SCAN_MODE_LOW_LATENCY) is used; otherwise mode 1
                                    // (SCAN_MODE_BALANCED).
                                    boolean lowLatency = UnlockStatusManager.instance.isLocked();
                                    if (lowLatency)
                                        builder.setScanMode(2);
                                    else
                                        builder.setScanMode(1);
                                    ScanSettings settings = builder.build();
                                    if (LogUtil.debugEnabled)
                                        LogUtil.logDebug("x1", (new StringBuilder()).append("Starting BLE scanning, usingLowLatency: ").append(lowLatency).toString());
                                    // startScan returns nothing, so this path counts as started
                                    // unless it throws.
                                    manager.bluetoothLeScanner.startScan(filters, settings, (ScanCallback) manager.scanCallback);
                                    started = true;
                                } else {
                                    manager.scanCallback = manager.new LeScanCallbackImpl(System.currentTimeMillis());
                                    LogUtil.logDebug("x1", "Starting BLE scanning...");
                                    // The legacy API reports success as a boolean, which decides
                                    // between returning 0 and returning 6.
                                    started = manager.bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) manager.scanCallback);
                                }
                                if (started) {
                                    // Resetting to 0 tells ScanTask that no qualifying result has
                                    // arrived since this start.
                                    synchronized (manager.lastScanLock) {
                                        manager.lastScanResultTime = 0L;
                                        return 0;
                                    }
                                }
                                Log.e("x1", (new StringBuilder()).append("total devices:").append(totalDevices).toString());
                                Log.e("x1", (new StringBuilder()).append("total callbacks:").append(totalCallbacks).toString());
                                // The failed callback is disabled and dropped so the next
                                // startBleScan call does not return 1.
                                if (manager.scanCallback != null) {
                                    manager.scanCallback.disable();
                                    manager.scanCallback = null;
                                }
                                result = 6;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("x1", (new StringBuilder()).append("Error when starting scanning: ").append(e.getMessage()).toString());
                e.printStackTrace();
                if (manager.scanCallback != null) {
                    manager.scanCallback.disable();
                    manager.scanCallback = null;
                }
                result = 6;
            }
        }
        return result;
    }

    /**
     * Only BasePacket and KeyedRequest events are forwarded. The cached copy from LockManager is
     * cast to the encrypted model for a packet and to the plain model for a gateway. Any
     * exception, including a failed cast or a listener error, is swallowed. The holder's listener
     * is checked on every call, so a holder without a listener receives nothing.
     */
    public static void dispatchEvent(LockController event) {
        try {
            synchronized (dispatchLock) {
                if (LogUtil.debugEnabled) {
                    LogUtil.logDebug("x1", (new StringBuilder()).append("DeviceFoundEventHandler, null? ").append(scanListener == null).toString());
                }
                ActivityHolder holder = scanListener;
                if (holder == null) {
                    return;
                }
                if (event instanceof BasePacket) {
                    BasePacket packet = (BasePacket) event;
                    if (holder.listener != null) {
                        ActivatedDeviceEncrypted lockEvent = (ActivatedDeviceEncrypted) LockManager.getInstance().getCachedLock(packet);
                        holder.listener.onLockResult(lockEvent);
                    }
                }
                if (event instanceof KeyedRequest) {
                    ActivityHolder holder2 = scanListener;
                    KeyedRequest gateway = (KeyedRequest) event;
                    if (holder2.listener != null) {
                        ActivatedDevicePlain gatewayEvent = (ActivatedDevicePlain) LockManager.getInstance().getCachedLock(gateway);
                        holder2.listener.onGatewayResult(gatewayEvent);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Callback for the legacy LE API. It turns each result into a BeaconPayload exactly as
     * ScanCallbackImpl does.
     */
    public final class LeScanCallbackImpl
        implements android.bluetooth.BluetoothAdapter.LeScanCallback, ScanCallbackLike
    {

        /**
         * Cleared by disable. A disabled callback still counts results and toggles
         * handlingScanResult but enqueues nothing.
         */
        public boolean enabled;
        /**
         * Holds the start time passed to the constructor and appears only in debug logs.
         */
        public long id;
        public UartLockScanManager owner;

        @Override
        public final void disable()
        {
            enabled = false;
        }

        @Override
        public final void onLeScan(BluetoothDevice device, int rssi, byte scanRecord[])
        {
            // An unlocked check runs first, then the same check under scanResultLock, where
            // handlingScanResult is set in the same step. Either stopBleScan sees this result in
            // progress, or this result sees stoppingScan.
            if (owner.stoppingScan)
            {
                return;
            }
            synchronized (owner.scanResultLock) {
                if (owner.stoppingScan) {
                    return;
                }
                setHandlingScanResult(owner, true);
            }
            totalDevices += 1L;
            if(enabled)
            {
                BeaconPayload payload;
                if(LogUtil.debugEnabled)
                {
                    String logParts[] = new String[4];
                    logParts[0] = "找到一个设备: ";
                    logParts[1] = device.getAddress();
                    logParts[2] = ", ID: ";
                    logParts[3] = id + ", rssi: " + rssi;
                    LogUtil.logVerboseArgs("x1", logParts);
                }

                // parse fills the advertised fields from the raw record. RSSI, address and
                // timestamp come from the scan, and the timestamp later drives the handler's 60 s
                // expiry.
                payload = new BeaconPayload();
                payload.parse(scanRecord);
                payload.rssi = rssi;
                payload.address = device.getAddress();
                payload.timestamp = System.currentTimeMillis();
                try
                {
                    // Only payloads whose parse produced serviceUuids refresh the last-result time
                    // and reach the handler queue, so unrelated advertisements do not count as
                    // scan activity.
                    if(payload.serviceUuids != null)
                    {
                        synchronized (owner.lastScanLock) {
                            owner.lastScanResultTime = System.currentTimeMillis();
                        }
                        deviceHandler.enqueue(payload);
                    }
                }
                catch(Exception exception) { }
            }
            // Cleared last, under the lock, so a stopBleScan spinning on the flag can proceed.
            synchronized (owner.scanResultLock) {
                setHandlingScanResult(owner, false);
            }
        }

        public LeScanCallbackImpl(long startTime)
        {
            owner = UartLockScanManager.this;
            enabled = true;
            // The returned id is discarded; the call only advances totalCallbacks.
            nextCallbackId();
            id = startTime;
        }
    }


    /**
     * Callback for the newer scanner API. It follows the same flow as LeScanCallbackImpl, reading
     * device, RSSI and raw record bytes from the ScanResult.
     */
    public final class ScanCallbackImpl extends ScanCallback
        implements ScanCallbackLike
    {

        public boolean enabled;
        public long id;
        public UartLockScanManager owner;

        @Override
        public final void disable()
        {
            enabled = false;
        }

        @Override
        public final void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
            if(LogUtil.debugEnabled)
            {
                LogUtil.logVerbose("x1", "onScanFailed: " + errorCode);
            }
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult result)
        {
            super.onScanResult(callbackType, result);
            if (owner.stoppingScan)
            {
                return;
            }
            synchronized (owner.scanResultLock) {
                if (owner.stoppingScan) {
                    return;
                }
                setHandlingScanResult(owner, true);
            }
            totalDevices += 1L;
            if(enabled)
            {
                BeaconPayload payload;
                if(LogUtil.debugEnabled)
                {
                    LogUtil.logDebug("x1", "找到一个设备: " + result.getDevice().getAddress() + ", ID: " + id
                            + ", rssi: " + result.getRssi());
                }

                payload = new BeaconPayload();
                payload.parse(result.getScanRecord().getBytes());
                payload.rssi = result.getRssi();
                payload.address = result.getDevice().getAddress();
                payload.timestamp = System.currentTimeMillis();
                try
                {
                    if(payload.serviceUuids != null)
                    {
                        synchronized (owner.lastScanLock) {
                            owner.lastScanResultTime = System.currentTimeMillis();
                        }
                        deviceHandler.enqueue(payload);
                    }
                }
                catch (Exception ex){ }
            }
            synchronized (owner.scanResultLock) {
                setHandlingScanResult(owner, false);
            }
        }

        public ScanCallbackImpl(long startTime)
        {
            super();
            owner = UartLockScanManager.this;
            enabled = true;
            nextCallbackId();
            id = startTime;
        }
    }


    /**
     * Thread that owns the scan's on/off state. Each pass takes its decisions while holding the
     * manager's monitor.
     */
    public final class ScanTask extends CountedThread
    {
        /**
         * When the current scan was started; the time since then is compared with the min and max
         * scan durations.
         */
        public long lastStartTime;
        /**
         * ScanTask's own record of whether a scan is running. It changes only after stopBleScan or
         * startBleScan succeeds.
         */
        public boolean scanning;
        /**
         * 0 idle, 1 running, 2 asked to stop. start only launches the thread from 0.
         */
        public int state;
        public UartLockScanManager owner;

        public ScanTask()
        {
            owner = UartLockScanManager.this;
            state = 0;
            lastStartTime = 0L;
            scanning = false;
        }

        @Override
        public final void run()
        {
            boolean flag;
            boolean restartingBle;
            Long minScanTime;
            Long maxScanTime;
            BackgroundExecutor executor;
            int cachedThreads;
            int fixedThreads;
            long interval;
            long lastResultTime;
            boolean needRestart;
            boolean configLoaded;
            long now;
            int startResult;
            LogUtil.logInfo("ScanTask", "Starting ScanTask...");
            do
            {
                if (state == 2)
                    break;
                // Holding the manager's monitor keeps each pass's stop/start sequence whole with
                // respect to anything else that locks the manager.
                synchronized (owner) {
                    LogUtil.logVerbose("ScanTask", "Running ScanTask...");
                    // When logged out, a running scan is stopped and the thread waits on
                    // scanTaskLock for up to 0x493e0 ms (300000, five minutes), or until
                    // wakeScanTask notifies.
                    if (!BaseLoginSession.loginStore.isLogin(owner.context)) {
                        if (scanning) {
                            Log.w("ScanTask", "No need to scan when logout, stopping scanning.");
                            flag = stopBleScan(owner);
                            if (flag) {
                                scanning = false;
                            } else {
                                Log.e("ScanTask", "Failed to stop BLE scan.");
                                BluetoothErrorMonitor.instance.reportScanFailure(7);
                            }
                        }
                        Log.w("ScanTask", "Application is not login, wait...");
                        try {
                            synchronized (owner.scanTaskLock) {
                                owner.scanTaskLock.wait(0x493e0L);
                            }
                        } catch (Exception ignored) {
                        }
                        // after waiting for login, check again without the regular pause
                        continue;
                    }
                    // flag says whether scanning is wanted. The four branches below cover each
                    // combination of wanted and already scanning.
                    flag = LockConfigCache.instance.unlockAllowed;
                    restartingBle = BluetoothErrorMonitor.instance.isBackoffActive();
                    if (LogUtil.debugEnabled)
                        LogUtil.logVerbose("ScanTask", (new StringBuilder()).append("isRestartingBle? ").append(restartingBle).toString());
                    // During error backoff nothing is started or stopped; the pass only sleeps.
                    if (!restartingBle) {
                        if (LogUtil.debugEnabled)
                            LogUtil.logVerbose("ScanTask", (new StringBuilder()).append("Checking scanning, enableScan: ").append(flag).append(", scanning: ").append(scanning).toString());
                        if (!scanning && !flag) {
                            if (LogUtil.debugEnabled)
                                LogUtil.logVerbose("ScanTask", "No need to scan, do nothing.");
                            try {
                                // This pause adds to the 500 ms at the loop end, so an idle pass
                                // repeats about every 2 s.
                                Thread.sleep(1500L);
                            } catch (Exception ignored) {
                            }
                        } else if (!scanning && flag) {
                            needRestart = true;
                            if (LogUtil.debugEnabled)
                                LogUtil.logVerbose("ScanTask", "Need to scan, starting scanning.");
                            // Stamped before the attempt, so even a failed start updates
                            // lastStartTime.
                            lastStartTime = System.currentTimeMillis();
                            startResult = startBleScan(owner);
                            if (startResult == 0) {
                                // needRestart was set true just above, so a successful start marks
                                // scanning true.
                                scanning = needRestart;
                            } else {
                                Log.e("ScanTask", "Failed to start BLE scan.");
                                BluetoothErrorMonitor.instance.reportScanFailure(startResult);
                            }
                        } else if (scanning && !flag) {
                            LogUtil.logVerbose("ScanTask", "No need to scan, stopping scanning.");
                            if (stopBleScan(owner)) {
                                scanning = false;
                            } else {
                                Log.e("ScanTask", "Failed to stop BLE scan.");
                                BluetoothErrorMonitor.instance.reportScanFailure(7);
                            }
                        } else {
                            // An explicit requestRestart wins and skips the duration checks.
                            synchronized (restartLock) {
                                needRestart = mustRestartScan;
                                mustRestartScan = false;
                                if (needRestart)
                                    LogUtil.logInfo("ScanTask", "Must restart scanning.");
                            }
                            if (!needRestart) {
                                synchronized (owner.lastScanLock) {
                                    lastResultTime = owner.lastScanResultTime;
                                }
                                // A restart is a candidate only if a qualifying result arrived
                                // since the start. The minimum duration can veto it, and exceeding
                                // the maximum forces a restart regardless. With reportAllowed
                                // false, both limits are Long.MAX_VALUE, so only requestRestart
                                // restarts. Example with a 10 s minimum and 60 s maximum: results
                                // seen at 5 s give no restart, results seen at 20 s give a
                                // restart, and 70 s with no results also restarts.
                                needRestart = lastResultTime != 0L;
                                now = System.currentTimeMillis();
                                interval = now - lastStartTime;
                                configLoaded = DeviceConfig.isLoaded;
                                maxScanTime = Long.MAX_VALUE;
                                if (!LockConfigCache.instance.reportAllowed) {
                                    minScanTime = Long.MAX_VALUE;
                                } else {
                                    // Called before DeviceConfig's durations are read. A locked
                                    // state selects the foreground values; otherwise the
                                    // background values are used.
                                    DeviceConfig.initialize();
                                    if (!UnlockStatusManager.instance.isLocked())
                                        minScanTime = DeviceConfig.backgroundScanMinDuration;
                                    else
                                        minScanTime = DeviceConfig.foregroundScanMinDuration;
                                }
                                if (needRestart && (interval < minScanTime))
                                    needRestart = false;
                                if (LockConfigCache.instance.reportAllowed) {
                                    DeviceConfig.initialize();
                                    if (!UnlockStatusManager.instance.isLocked())
                                        maxScanTime = DeviceConfig.backgroundScanMaxDuration;
                                    else
                                        maxScanTime = DeviceConfig.foregroundScanMaxDuration;
                                }
                                if (interval > maxScanTime.longValue())
                                    needRestart = true;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logDebug("ScanTask", (new StringBuilder()).append("bleMinScanTime: ").append(minScanTime).append(", bleMaxScanTime: ").append(maxScanTime).append(", interval: ").append(interval).toString());
                            }
                            if (LogUtil.debugEnabled)
                                LogUtil.logDebug("ScanTask", (new StringBuilder()).append("Need restart scanning? ").append(needRestart).toString());
                            if (needRestart) {
                                LogUtil.logInfo("ScanTask", "Restarting BLE scanning...");
                                executor = BackgroundExecutor.instance;
                                cachedThreads = executor.threadCount;
                                fixedThreads = executor.taskCount;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logInfo("ScanTask", (new StringBuilder()).append("Cached thread: ").append(cachedThreads).append(", Fixed thread: ").append(fixedThreads).toString());
                                // If the stop fails before scanCallback is cleared, the start
                                // below returns 1, and that code is reported as a failure.
                                flag = stopBleScan(owner);
                                if (flag) {
                                    scanning = false;
                                } else {
                                    Log.e("ScanTask", "Failed to stop BLE scan.");
                                    BluetoothErrorMonitor.instance.reportScanFailure(7);
                                }
                                startResult = startBleScan(owner);
                                if (startResult == 0) {
                                    scanning = true;
                                    // On a failed start, lastStartTime keeps its old value. If
                                    // scanning also stayed true, the next pass again finds the
                                    // interval over the maximum and retries.
                                    lastStartTime = System.currentTimeMillis();
                                } else {
                                    Log.e("ScanTask", "Failed to start BLE scan.");
                                    BluetoothErrorMonitor.instance.reportScanFailure(startResult);
                                }
                            }
                            if (LogUtil.debugEnabled)
                                LogUtil.logDebug("ScanTask", (new StringBuilder()).append("Scanning? ").append(scanning).toString());
                        }
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception ignored) {
                }
            } while (true);
            // Reached only after the loop saw state 2.
            state = 0;
            super.run();
        }

        /**
         * Synchronized so two concurrent calls cannot both see state 0 and launch the thread
         * twice.
         */
        @Override
        public final synchronized void start()
        {
            if (state != 0)
            {
                Log.w("ScanTask", "Scan task is not idle, skip...");
            } else
            {
                state = 1;
                super.start();
            }
        }
    }


    /**
     * Consumer of the payload queue. For each advertisement it decides whether it is an
     * unactivated device, a known lock (possibly getting an unlock task), a lock awaiting
     * acceptance, a known gateway, or an unknown device to record.
     */
    public final class UartDeviceHandler extends CountedThread
    {
        /**
         * Unbounded queue, filled by the scan callbacks through enqueue and drained only by run.
         */
        public LinkedBlockingQueue<BeaconPayload> deviceQueue;
        /**
         * Payloads older than this many milliseconds at the time they are polled are discarded.
         */
        public final Long expireTimeout = Long.valueOf(60000L);
        /**
         * Poll wait in milliseconds. It also bounds how long a stop request (state 2) goes
         * unnoticed while the queue is empty.
         */
        public final Long pollTimeout = Long.valueOf(10000L);
        public int state;
        public UartLockScanManager owner;

        /**
         * An exception from offer is logged and the payload is dropped; the scan callback carries
         * on either way.
         */
        public final void enqueue(BeaconPayload payload)
        {
            try
            {
                if(LogUtil.debugEnabled)
                {
                    LogUtil.logVerbose("x1", "Adding a UartDeviceInfo to the queue, currently size: " + deviceQueue.size());
                }

                deviceQueue.offer(payload, DEVICE_TIMEOUT_MS.longValue(), TimeUnit.MILLISECONDS);
                return;
            }
            catch(Exception exception)
            {
                Log.w("x1", "Failed to add a UartDeviceInfo to the handler queue...");
            }
        }

        @Override
        public final void run()
        {
            if(LogUtil.debugEnabled)
                LogUtil.logVerbose("x1", "Running UartDeviceHandler...");
            state = 1;
            boolean flag;
            boolean flag1;
            do
            {
                if (state == 2)
                    break;
                try {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logVerbose("x1", (new StringBuilder()).append("Start polling device for ").append(pollTimeout)
                                .append("s...").toString());
                    }
                    // A null result after 10 s with nothing queued just loops back to the state
                    // check.
                    BeaconPayload payload = deviceQueue.poll(pollTimeout.longValue(), TimeUnit.MILLISECONDS);
                    if (payload != null) {
                        String logParts[] = new String[12];
                        logParts[0] = payload.address;
                        logParts[1] = " ";
                        logParts[2] = new String(payload.localName);
                        logParts[3] = ",";
                        logParts[4] = " ";
                        logParts[5] = "" + payload.rssi;
                        logParts[6] = ",";
                        logParts[7] = " ";
                        DeviceConfig.initialize();
                        logParts[8] = "" + DeviceConfig.reconnectTimeout;
                        logParts[9] = ",";
                        logParts[10] = " ";
                        logParts[11] = HexUtil.toHex(payload.shortId);
                        LogUtil.logVerboseArgs("x1", logParts);
                        // Age is measured from the callback's timestamp: a payload stamped 61 s
                        // ago exceeds 60000 ms and is skipped.
                        if (System.currentTimeMillis() - payload.timestamp > expireTimeout) {
                            Log.w("x1", "expire " + payload.address);
                            continue;
                        }
                        DeviceManager.instance.isValidDevice(owner.context, payload);
                        // a non-zero byte after the first two marks an flag1 device
                        if (payload.broadcastId != null && payload.broadcastId.length == 8) {
                            flag1 = false;
                            // Only bytes 2 through 7 are inspected. An id whose only non-zero byte
                            // is at index 7 sets flag1, while one with non-zero bytes only at
                            // indexes 0 and 1 leaves it false; a null id or one not 8 bytes long
                            // is always false.
                            int j = 2;
                            do {
                                if (j >= 8) {
                                    break;
                                }
                                if (payload.broadcastId[j] != 0) {
                                    flag1 = true;
                                    break;
                                }
                                j++;
                            } while (true);
                        } else {
                            flag1 = false;
                        }
                        // Unactivated devices are recorded only when RSSI exceeds -90 dBm; weaker
                        // ones fall through to the flag1 path below.
                        if (!flag1 && payload.rssi > -90) {
                            if (LogUtil.debugEnabled)
                                LogUtil.logInfo("x1", (new StringBuilder()).append("\u627E\u5230\u4E00\u4E2A\u672A\u6FC0\u6D3B\u7684\u8BBE\u5907: ").append(payload.address).toString());
                            DeviceBase simpleDevice = new SimpleDevice(payload.localName, payload.address, payload.getDeviceType());
                            DeviceManager instance = DeviceManager.instance;
                            SimpleDevice previous;
                            synchronized (instance.devicesByCode) {
                                // Keyed by the device's data text, so a repeat advertisement
                                // replaces the earlier entry. The map's lock is held only for the
                                // put.
                                previous = (SimpleDevice) ((HashMap) (instance.devicesByCode)).put(simpleDevice.getDataText(), simpleDevice);
                            }
                            if (previous == null) {
                                try {
                                    synchronized (DeviceManager.classLock) {
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            // Each recorded unactivated device is also cached with its RSSI and
                            // time, and handling of the payload ends there.
                            RssiCache.instance.storeAdvertRecord(simpleDevice, payload.address, payload.rssi, payload.timestamp);
                            continue;
                        }
                        String name = new String(payload.localName);
                        if (LogUtil.debugEnabled)
                            LogUtil.logDebug("x1", (new StringBuilder()).append("\u8BE5\u8BBE\u5907\u5DF2\u6FC0\u6D3B: ").append(name).toString());
                        // Type 1 payloads are matched against valid locks first, then against
                        // locks awaiting acceptance. A miss on both falls through to the generic
                        // record at the end.
                        if (payload.getDeviceType() == 1) {
                            BasePacket lock = DeviceManager.instance.getValidLock(payload);
                            if (lock != null) {
                                // The lock's name field is overwritten with the advertiser's
                                // address.
                                lock.name = payload.address;
                                RssiCache.instance.storeAdvertRecord(lock, payload.address, payload.rssi, payload.timestamp);
                                // A lock flagged wrongCodeSaved gets no unlock task but is still
                                // dispatched below.
                                if (lock.wrongCodeSaved) {
                                    LogUtil.logInfo("x1", "The lock is abnormal, skip unlock task.");
                                } else if (payload.getDeviceType() == 1) {
                                    int rssi = payload.rssi;
                                    // lastErrorCode acts as this lock's RSSI floor alongside the
                                    // fixed -90. With lastErrorCode -80, an RSSI of -75 passes and
                                    // -85 does not.
                                    if (rssi > lock.lastErrorCode && rssi > -90) {
                                        if (LogUtil.debugEnabled) {
                                            String unlockLogParts[] = new String[6];
                                            unlockLogParts[0] = "\u6DFB\u52A0\u5F00\u9501\u4EFB\u52A1: ";
                                            unlockLogParts[1] = payload.address;
                                            unlockLogParts[2] = "[";
                                            unlockLogParts[3] = new String(payload.localName);
                                            unlockLogParts[4] = "], RSSI: ";
                                            unlockLogParts[5] = "" + payload.rssi;
                                            LogUtil.logVerboseArgs("x1", unlockLogParts);
                                        }
                                        // unlockMode 2 never auto-unlocks. Mode 0 proceeds
                                        // regardless of lock state, and other modes proceed only
                                        // while UnlockStatusManager reports locked.
                                        flag = lock.unlockMode == 2;
                                        if (flag) {
                                            LogUtil.logDebug("x1", "Lock doesn't support auto unlock, skip");
                                        } else {
                                            synchronized (DeviceTaskList.instance.lock) {
                                            }
                                            flag1 = lock.unlockMode == 0;
                                            if (flag1 || UnlockStatusManager.instance.isLocked()) {
                                                flag = lock.unlockMode == 0;
                                                if (!flag) {
                                                    synchronized (SdkInstance.getInstance().lock) {
                                                    }
                                                }
                                                // A lock implementing LicenseStatus that reports
                                                // itself expired gets no task.
                                                if ((lock instanceof LicenseStatus) && ((LicenseStatus) lock).isExpired()) {
                                                    if (LogUtil.debugEnabled)
                                                        LogUtil.logInfo("x1", (new StringBuilder()).append("Lock already expired: ").append(lock.getDataDescription()).toString());
                                                } else {
                                                    UnlockTask unlocktask;
                                                    // When isUnlockAllowed accepts the lock, a
                                                    // GuestUnlockTask is used; otherwise an
                                                    // EccUnlockTask. setLockTask then registers the
                                                    // chosen task for this lock.
                                                    if (LockConfigCache.instance.isUnlockAllowed(lock))
                                                        unlocktask = new GuestUnlockTask(lock);
                                                    else
                                                        unlocktask = new EccUnlockTask(lock);
                                                    DeviceTaskList.instance.setLockTask(owner.context, lock, unlocktask);
                                                }
                                            } else {
                                                LogUtil.logInfo("x1", "Lock doesn't allow background unlocking, skip");
                                            }
                                        }
                                    } else if (LogUtil.debugEnabled) {
                                        LogUtil.logInfo("x1", (new StringBuilder()).append("\u8BE5\u8BBE\u5907\u4FE1\u53F7\u5F3A\u5EA6\u5C0F\u4E8E\u9608\u503C,\u4E0D\u5F00\u9501: ").append(lock.lastErrorCode).toString());
                                    }
                                }
                                // Every matched type 1 lock is dispatched to the listener, whether
                                // or not a task was created.
                                UartLockScanManager.dispatchEvent(lock);
                                continue;
                            }
                            // A lock awaiting acceptance only gets its name updated; it is neither
                            // cached nor dispatched.
                            DeviceBase pending = DeviceManager.instance.getToBeAcceptedLock(payload);
                            if (pending != null) {
                                pending.name = payload.address;
                                continue;
                            }
                        }
                        // Gateways are looked up by the full broadcastId; a match is cached with
                        // its RSSI and then dispatched.
                        if (payload.getDeviceType() == 2) {
                            KeyedRequest gateway = DeviceManager.instance.getGatewayByBroadcastId(payload.broadcastId);
                            if (gateway != null) {
                                gateway.name = payload.address;
                                RssiCache.instance.storeAdvertRecord(gateway, payload.address, payload.rssi, payload.timestamp);
                                UartLockScanManager.dispatchEvent(gateway);
                                continue;
                            }
                        }
                        // Anything unmatched is still cached by type, name and address together
                        // with its RSSI and time.
                        RssiCache.instance.storeRecord(payload.getDeviceType(), payload.localName, payload.address, payload.rssi, payload.timestamp);
                        if (LogUtil.debugEnabled)
                            LogUtil.logDebug("x1", (new StringBuilder()).append("\u7528\u6237\u6CA1\u6709\u8BE5\u8BBE\u5907\u7684\u4F7F\u7528\u6743\u9650: ").append(name).toString());
                    }
                } catch (Exception e) {
                    // Any exception is logged, and the loop continues with the next payload.
                    Log.e("x1", "Error when handling a polled device: " + e);
                }
            } while (true);
            // Reached only once the loop has seen state 2.
            state = 0;
            LogUtil.logInfo("x1", "UartDeviceHandler is stopped...");
            super.run();
            return;

        }

        public UartDeviceHandler()
        {
            super();
            owner = UartLockScanManager.this;
            deviceQueue = new LinkedBlockingQueue<>();
            state = 0;
        }
    }
}
