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
    public static final Long DEVICE_TIMEOUT_MS = 1000L;
    public static ActivityHolder scanListener = null;
    public static long totalDevices = 0L;
    public static long totalCallbacks = 0L;
    public static boolean mustRestartScan = false;
    public static Object restartLock = new Object();
    public static Object dispatchLock = new Object();
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner bluetoothLeScanner;
    public Context context;
    public ScanCallbackLike scanCallback;
    public boolean stoppingScan;
    public UartDeviceHandler deviceHandler = new UartDeviceHandler();
    public ScanTask scanTask = new ScanTask();

    public Object lastScanLock;

    public long lastScanResultTime;
    public Object scanResultLock;
    public Object scanTaskLock;
    public boolean handlingScanResult;

    public static boolean setHandlingScanResult(UartLockScanManager manager, boolean z) {
        manager.handlingScanResult = z;
        return z;
    }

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

    public static long nextCallbackId() {
        long j = totalCallbacks;
        totalCallbacks = 1L + j;
        return j;
    }

    public static void requestRestart() {
        LogUtil.logInfo("x1", "Calling mustRestartScan.");
        synchronized (restartLock) {
            mustRestartScan = true;
        }
    }

    public final void wakeScanTask() {
        synchronized (scanTaskLock) {
            scanTaskLock.notify();
        }
    }

    @Override
    public final void finalize() throws Throwable {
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
     * Stops the active scan, returning false only when the stop call throws. The caller clears its
     * scanning flag only on true, so a false result makes the next pass treat the scan as still
     * running.
     */
    public static boolean stopBleScan(UartLockScanManager manager) {
        boolean result = true;
        if (manager.scanCallback != null) {
            // Spins until no result callback is mid-flight, then raises stoppingScan under the
            // same lock. Callbacks test that flag under this lock before marking themselves busy,
            // so once the loop exits no new result handling can begin while the scanner is torn
            // down.
            while (true) {
                synchronized (manager.scanResultLock) {
                    if (!manager.handlingScanResult) {
                        manager.stoppingScan = true;
                        break;
                    }
                }
                // Polls every 100 ms with no upper bound; a callback that never clears
                // handlingScanResult would hold this thread here indefinitely.
                LogUtil.logInfo("x1", "Handling LE scan result, wait...");
                try {
                    Thread.sleep(100L);
                } catch (Exception e2) {
                }
            }
            try {
                // The API path is chosen only when SDK_INT is above 100, so on any device with a
                // lower level the legacy adapter path runs. The start method uses the same test,
                // so the callback type cast here always matches the one that was registered.
                if (Build.VERSION.SDK_INT > 100) {
                    // Returning here leaves scanCallback set, which makes a later startBleScan
                    // report 1 without starting anything. The finally block still clears
                    // stoppingScan before the return takes effect.
                    if (manager.bluetoothLeScanner == null) {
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
                // Disabling before dropping the reference makes any result the platform still
                // delivers to the old callback skip the payload handling, because the callback
                // checks its own enabled flag.
                ScanCallbackLike scancallbacklike = manager.scanCallback;
                if (scancallbacklike != null) {
                    scancallbacklike.disable();
                    manager.scanCallback = null;
                }
                manager.bluetoothAdapter = null;
            } catch (Exception e) {
                Log.e("x1", (new StringBuilder()).append("Error when stopping scanning: ").append(e.getMessage()).toString());
                e.printStackTrace();
                result = false;
            } finally {
                // Always reopens result handling, even after an exception, so a failed stop cannot
                // leave every later callback returning early.
                synchronized (manager.scanResultLock) {
                    manager.stoppingScan = false;
                }
            }
        } else {
            // With no callback registered there is nothing to stop; the adapter reference is
            // cleared and the call reports success.
            manager.bluetoothAdapter = null;
        }
        return result;
    }

    /**
     * Result codes: 0 started, 1 a callback is already registered, 2 no adapter, 3 adapter
     * disabled, 4 no BLE feature, 5 no BluetoothManager, 6 start rejected or threw. The scan task
     * passes any non-zero code to BluetoothErrorMonitor.reportScanFailure, and it uses 7 itself
     * for stop failures.
     */
    public static int startBleScan(UartLockScanManager manager) {
        int result = 0;
        if (manager.scanCallback != null) {
            result = 1;
        } else {
            try {
                BluetoothAdapter getDefaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (getDefaultAdapter == null) {
                    Log.e("x1", "Cannot find BluetoothAdapter.");
                    // A missing or disabled adapter resets lastReportTime to zero; the next start
                    // that finds the adapter enabled stamps the current time only when the value
                    // is zero, so that stamp marks the first attempt after Bluetooth became
                    // usable.
                    BluetoothErrorMonitor bluetootherrormonitor = BluetoothErrorMonitor.instance;
                    bluetootherrormonitor.lastReportTime = 0L;
                    result = 2;
                } else if (!getDefaultAdapter.isEnabled()) {
                    Log.e("x1", "BluetoothAdapter disabled.");
                    BluetoothErrorMonitor bluetootherrormonitor1 = BluetoothErrorMonitor.instance;
                    bluetootherrormonitor1.lastReportTime = 0L;
                    result = 3;
                } else {
                    BluetoothErrorMonitor bluetootherrormonitor2 = BluetoothErrorMonitor.instance;
                    if (bluetootherrormonitor2.lastReportTime == 0L) {
                        bluetootherrormonitor2.lastReportTime = System.currentTimeMillis();
                    }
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
                                boolean flag = false;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logDebug("x1", (new StringBuilder()).append("Starting scanning, SDK: ").append(Build.VERSION.SDK_INT).append(", ").append(manager.lastScanResultTime).toString());
                                if (Build.VERSION.SDK_INT > 100) {
                                    manager.scanCallback = manager.new ScanCallbackImpl(System.currentTimeMillis());
                                    manager.bluetoothLeScanner = manager.bluetoothAdapter.getBluetoothLeScanner();
                                    ArrayList<ScanFilter> arraylist = new ArrayList<ScanFilter>();
                                    ScanSettings.Builder builder = new ScanSettings.Builder();
                                    // Scan mode 2 is requested while UnlockStatusManager reports
                                    // locked, 1 otherwise; the value is read once here, so a
                                    // change in that state only takes effect when the scan is
                                    // restarted.
                                    boolean flag1 = UnlockStatusManager.instance.isLocked();
                                    if (flag1)
                                        builder.setScanMode(2);
                                    else
                                        builder.setScanMode(1);
                                    ScanSettings scansettings = builder.build();
                                    if (LogUtil.debugEnabled)
                                        LogUtil.logDebug("x1", (new StringBuilder()).append("Starting BLE scanning, usingLowLatency: ").append(flag1).toString());
                                    // The filter list is empty, so every advertisement reaches the
                                    // callback and selection happens later in payload parsing and
                                    // the handler thread.
                                    manager.bluetoothLeScanner.startScan(arraylist, scansettings, (ScanCallback) manager.scanCallback);
                                    flag = true;
                                } else {
                                    manager.scanCallback = manager.new LeScanCallbackImpl(System.currentTimeMillis());
                                    LogUtil.logDebug("x1", "Starting BLE scanning...");
                                    flag = manager.bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) manager.scanCallback);
                                }
                                if (flag) {
                                    // A zero lastScanResultTime means no usable result since this
                                    // start; the scan task relies on that to tell an idle scan
                                    // from a productive one.
                                    synchronized (manager.lastScanLock) {
                                        manager.lastScanResultTime = 0L;
                                        return 0;
                                    }
                                }
                                Log.e("x1", (new StringBuilder()).append("total devices:").append(totalDevices).toString());
                                Log.e("x1", (new StringBuilder()).append("total callbacks:").append(totalCallbacks).toString());
                                // On a rejected start the callback is disabled and dropped so the
                                // next attempt is not refused with code 1.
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
     * Delivers a found lock or gateway to the current listener. All exceptions, including a failed
     * cast of the cached lookup result, are swallowed, so one bad event cannot stop the handler
     * thread.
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
                // An event can match both checks; each type that matches gets its own lookup and
                // listener call.
                if (event instanceof BasePacket) {
                    BasePacket packet = (BasePacket) event;
                    if (holder.listener != null) {
                        ActivatedDeviceEncrypted lockEvent = (ActivatedDeviceEncrypted) LockManager.getInstance().getCachedLock((Object) packet);
                        holder.listener.onLockResult(lockEvent);
                    }
                }
                if (event instanceof KeyedRequest) {
                    ActivityHolder holder2 = scanListener;
                    KeyedRequest gateway = (KeyedRequest) event;
                    if (holder2.listener != null) {
                        ActivatedDevicePlain gatewayEvent = (ActivatedDevicePlain) LockManager.getInstance().getCachedLock((Object) gateway);
                        holder2.listener.onGatewayResult(gatewayEvent);
                    }
                }
            }
        } catch (Exception exception1) {
        }
    }


    public final class LeScanCallbackImpl
        implements android.bluetooth.BluetoothAdapter.LeScanCallback, ScanCallbackLike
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
        public final void onLeScan(BluetoothDevice bluetoothdevice, int i, byte abyte0[])
        {
            // Early unlocked check avoids taking the lock during a stop; the repeated check under
            // scanResultLock is the one that counts, because stopBleScan sets the flag under that
            // lock.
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
            // Counts every delivered result, including those arriving after disable(); the counter
            // is only logged when a start fails.
            totalDevices += 1L;
            if(enabled)
            {
                Object obj;
                if(LogUtil.debugEnabled)
                {
                    String as[] = new String[4];
                    as[0] = "找到一个设备: ";
                    as[1] = bluetoothdevice.getAddress();
                    as[2] = ", ID: ";
                    as[3] = id + ", rssi: " + i;
                    LogUtil.logVerboseArgs("x1", as);
                }

                obj = new BeaconPayload();
                ((BeaconPayload) (obj)).parse(abyte0);
                ((BeaconPayload) (obj)).rssi = i;
                ((BeaconPayload) (obj)).address = bluetoothdevice.getAddress();
                ((BeaconPayload) (obj)).timestamp = System.currentTimeMillis();
                try
                {
                    // Only payloads whose parse produced serviceUuids refresh the last-result time
                    // and reach the handler queue, so unrelated advertisements do not count as
                    // scan activity.
                    if(((BeaconPayload) (obj)).serviceUuids != null)
                    {
                        synchronized (owner.lastScanLock) {
                            owner.lastScanResultTime = System.currentTimeMillis();
                        }
                        deviceHandler.enqueue(((BeaconPayload) (obj)));
                    }
                }
                catch(Exception exception) { }
            }
            synchronized (owner.scanResultLock) {
                setHandlingScanResult(owner, false);
            }
        }

        public LeScanCallbackImpl(long l)
        {
            owner = UartLockScanManager.this;
            enabled = true;
            // The returned sequence number is discarded; id is the creation time passed in, which
            // tells apart callbacks from successive restarts in the logs.
            nextCallbackId();
            id = l;
        }
    }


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
        public final void onScanFailed(int i)
        {
            super.onScanFailed(i);
            if(LogUtil.debugEnabled)
            {
                LogUtil.logVerbose("x1", "onScanFailed: " + i);
            }
        }

        @Override
        public final void onScanResult(int i, ScanResult scanresult)
        {
            super.onScanResult(i, scanresult);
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
                Object obj;
                if(LogUtil.debugEnabled)
                {
                    LogUtil.logDebug("x1", "找到一个设备: " + scanresult.getDevice().getAddress() + ", ID: " + id
                            + ", rssi: " + scanresult.getRssi());
                }

                obj = new BeaconPayload();
                ((BeaconPayload) (obj)).parse(scanresult.getScanRecord().getBytes());
                ((BeaconPayload) (obj)).rssi = scanresult.getRssi();
                ((BeaconPayload) (obj)).address = scanresult.getDevice().getAddress();
                ((BeaconPayload) (obj)).timestamp = System.currentTimeMillis();
                try
                {
                    if(((BeaconPayload) (obj)).serviceUuids != null)
                    {
                        synchronized (owner.lastScanLock) {
                            owner.lastScanResultTime = System.currentTimeMillis();
                        }
                        deviceHandler.enqueue(((BeaconPayload) (obj)));
                    }
                }
                catch (Exception ex){ }
            }
            synchronized (owner.scanResultLock) {
                setHandlingScanResult(owner, false);
            }
        }

        public ScanCallbackImpl(long l)
        {
            super();
            owner = UartLockScanManager.this;
            enabled = true;
            nextCallbackId();
            id = l;
        }
    }


    /**
     * Supervisor loop that keeps the scan state in step with login, the unlock-allowed flag and
     * restart requests. State 0 idle, 1 running, 2 stop requested.
     */
    public final class ScanTask extends CountedThread
    {
        public long lastStartTime;
        public boolean scanning;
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
            boolean flag2;
            Long long1;
            Long magicTime;
            BackgroundExecutor backgroundexecutor;
            int i1;
            int fixedThreads;
            long l1;
            long l3;
            boolean flag1;
            boolean flag3;
            long l4;
            int i;
            LogUtil.logInfo("ScanTask", "Starting ScanTask...");
            do
            {
                if (state == 2)
                    break;
                // Holds the manager monitor for the whole pass, so two passes never overlap.
                synchronized (owner) {
                    LogUtil.logVerbose("ScanTask", "Running ScanTask...");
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
                                // While logged out, waits up to 300000 ms (5 minutes) or until
                                // wakeScanTask() notifies the lock. The wait releases only
                                // scanTaskLock, so the manager monitor stays held throughout.
                                owner.scanTaskLock.wait(0x493e0L);
                            }
                        } catch (Exception exception8) {
                        }
                        // after waiting for login, check again without the regular pause
                        continue;
                    }
                    flag = LockConfigCache.instance.unlockAllowed;
                    flag2 = BluetoothErrorMonitor.instance.isBackoffActive();
                    if (LogUtil.debugEnabled)
                        LogUtil.logVerbose("ScanTask", (new StringBuilder()).append("isRestartingBle? ").append(flag2).toString());
                    // While BluetoothErrorMonitor reports a backoff, no start, stop or restart
                    // happens in this pass.
                    if (!flag2) {
                        if (LogUtil.debugEnabled)
                            LogUtil.logVerbose("ScanTask", (new StringBuilder()).append("Checking scanning, enableScan: ").append(flag).append(", scanning: ").append(scanning).toString());
                        if (!scanning && !flag) {
                            if (LogUtil.debugEnabled)
                                LogUtil.logVerbose("ScanTask", "No need to scan, do nothing.");
                            try {
                                Thread.sleep(1500L);
                            } catch (Exception exception3) {
                            }
                        } else if (!scanning && flag) {
                            flag1 = true;
                            if (LogUtil.debugEnabled)
                                LogUtil.logVerbose("ScanTask", "Need to scan, starting scanning.");
                            lastStartTime = System.currentTimeMillis();
                            i = startBleScan(owner);
                            if (i == 0) {
                                scanning = flag1;
                            } else {
                                Log.e("ScanTask", "Failed to start BLE scan.");
                                BluetoothErrorMonitor.instance.reportScanFailure(i);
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
                            // The restart request is read and cleared atomically, so several
                            // requestRestart calls between two passes cause one restart.
                            synchronized (restartLock) {
                                flag1 = mustRestartScan;
                                mustRestartScan = false;
                                if (flag1)
                                    LogUtil.logInfo("ScanTask", "Must restart scanning.");
                            }
                            if (!flag1) {
                                synchronized (owner.lastScanLock) {
                                    l3 = owner.lastScanResultTime;
                                }
                                // A restart is considered only if some result arrived since the
                                // last start; it is then held off until the minimum scan time has
                                // passed. For example, with a minimum of 10000 ms, a scan 4000 ms
                                // old is left alone.
                                flag1 = l3 != 0L;
                                l4 = System.currentTimeMillis();
                                l1 = l4 - lastStartTime;
                                flag3 = DeviceConfig.isLoaded;
                                magicTime = Long.MAX_VALUE;
                                if (!LockConfigCache.instance.reportAllowed) {
                                    // With reporting off, both limits are Long.MAX_VALUE, so only
                                    // an explicit restart request can restart the scan.
                                    long1 = Long.MAX_VALUE;
                                } else {
                                    DeviceConfig.initialize();
                                    if (!UnlockStatusManager.instance.isLocked())
                                        long1 = DeviceConfig.backgroundScanMinDuration;
                                    else
                                        long1 = DeviceConfig.foregroundScanMinDuration;
                                }
                                if (flag1 && (l1 < long1))
                                    flag1 = false;
                                if (LockConfigCache.instance.reportAllowed) {
                                    DeviceConfig.initialize();
                                    if (!UnlockStatusManager.instance.isLocked())
                                        magicTime = DeviceConfig.backgroundScanMaxDuration;
                                    else
                                        magicTime = DeviceConfig.foregroundScanMaxDuration;
                                }
                                // Past the maximum scan time the scan is restarted even with no
                                // results. With a maximum of 30000 ms, a scan running for 31000 ms
                                // is restarted.
                                if (l1 > magicTime.longValue())
                                    flag1 = true;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logDebug("ScanTask", (new StringBuilder()).append("bleMinScanTime: ").append(long1).append(", bleMaxScanTime: ").append(magicTime).append(", interval: ").append(l1).toString());
                            }
                            if (LogUtil.debugEnabled)
                                LogUtil.logDebug("ScanTask", (new StringBuilder()).append("Need restart scanning? ").append(flag1).toString());
                            if (flag1) {
                                LogUtil.logInfo("ScanTask", "Restarting BLE scanning...");
                                backgroundexecutor = BackgroundExecutor.instance;
                                i1 = backgroundexecutor.threadCount;
                                fixedThreads = backgroundexecutor.taskCount;
                                if (LogUtil.debugEnabled)
                                    LogUtil.logInfo("ScanTask", (new StringBuilder()).append("Cached thread: ").append(i1).append(", Fixed thread: ").append(fixedThreads).toString());
                                flag = stopBleScan(owner);
                                if (flag) {
                                    scanning = false;
                                } else {
                                    Log.e("ScanTask", "Failed to stop BLE scan.");
                                    BluetoothErrorMonitor.instance.reportScanFailure(7);
                                }
                                // Start is attempted even when the stop failed; startBleScan then
                                // returns 1 while the old callback is still registered, and that
                                // code is reported as a failure.
                                i = startBleScan(owner);
                                if (i == 0) {
                                    scanning = true;
                                    lastStartTime = System.currentTimeMillis();
                                } else {
                                    Log.e("ScanTask", "Failed to start BLE scan.");
                                    BluetoothErrorMonitor.instance.reportScanFailure(i);
                                }
                            }
                            if (LogUtil.debugEnabled)
                                LogUtil.logDebug("ScanTask", (new StringBuilder()).append("Scanning? ").append(scanning).toString());
                        }
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (Exception exception7) {
                }
            } while (true);
            // Resetting to idle lets start() launch this thread object again, although
            // Thread.start itself rejects a thread that has already run.
            state = 0;
            super.run();
        }

        @Override
        public final synchronized void start()
        {
            // Guards against a second start; the state check and the change to 1 happen under the
            // method lock.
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
     * Consumer thread that turns queued advertisements into device records, unlock tasks and
     * listener events. Results older than 60000 ms when taken from the queue are discarded.
     */
    public final class UartDeviceHandler extends CountedThread
    {
        public LinkedBlockingQueue<BeaconPayload> deviceQueue;
        public final Long expireTimeout = Long.valueOf(60000L);
        public final Long pollTimeout = Long.valueOf(10000L);
        public int state;
        public UartLockScanManager owner;

        public final void enqueue(BeaconPayload beaconpayload)
        {
            try
            {
                if(LogUtil.debugEnabled)
                {
                    LogUtil.logVerbose("x1", "Adding a UartDeviceInfo to the queue, currently size: " + deviceQueue.size());
                }

                // The queue is unbounded, so the 1000 ms offer timeout never actually blocks; the
                // call is on the scan callback thread.
                deviceQueue.offer(beaconpayload, DEVICE_TIMEOUT_MS.longValue(), TimeUnit.MILLISECONDS);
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
                    // Waits up to 10000 ms; a null result just loops back, which also lets a stop
                    // request with state 2 be noticed.
                    BeaconPayload obj = deviceQueue.poll(pollTimeout.longValue(), TimeUnit.MILLISECONDS);
                    if (obj != null) {
                        String as1[] = new String[12];
                        as1[0] = obj.address;
                        as1[1] = " ";
                        as1[2] = new String(obj.localName);
                        as1[3] = ",";
                        as1[4] = " ";
                        as1[5] = "" + obj.rssi;
                        as1[6] = ",";
                        as1[7] = " ";
                        DeviceConfig.initialize();
                        as1[8] = "" + DeviceConfig.reconnectTimeout;
                        as1[9] = ",";
                        as1[10] = " ";
                        as1[11] = HexUtil.toHex(obj.shortId);
                        LogUtil.logVerboseArgs("x1", as1);
                        // expireTimeout is unboxed for the comparison; a payload queued 61000 ms
                        // ago is dropped.
                        if (System.currentTimeMillis() - obj.timestamp > expireTimeout) {
                            Log.w("x1", "expire " + obj.address);
                            continue;
                        }
                        DeviceManager.instance.isValidDevice(owner.context, obj);
                        // a non-zero byte after the first two marks an activated device
                        if (obj.broadcastId != null && obj.broadcastId.length == 8) {
                            flag1 = false;
                            int j = 2;
                            do {
                                if (j >= 8) {
                                    break;
                                }
                                if (obj.broadcastId[j] != 0) {
                                    flag1 = true;
                                    break;
                                }
                                j++;
                            } while (true);
                        } else {
                            flag1 = false;
                        }
                        // Unactivated devices are recorded only when RSSI exceeds -90 dBm; weaker
                        // ones fall through to the activated path below.
                        if (!flag1 && obj.rssi > -90) {
                            if (LogUtil.debugEnabled)
                                LogUtil.logInfo("x1", (new StringBuilder()).append("\u627E\u5230\u4E00\u4E2A\u672A\u6FC0\u6D3B\u7684\u8BBE\u5907: ").append(obj.address).toString());
                            DeviceBase simpleDevice = new SimpleDevice(obj.localName, obj.address, obj.getDeviceType());
                            DeviceManager instance = DeviceManager.instance;
                            SimpleDevice previous;
                            synchronized (instance.devicesByCode) {
                                // Keyed by the device's data text, so a repeated advertisement
                                // replaces the earlier entry instead of adding another.
                                previous = (SimpleDevice) ((HashMap) (instance.devicesByCode)).put(simpleDevice.getDataText(), simpleDevice);
                            }
                            if (previous == null) {
                                try {
                                    synchronized (DeviceManager.classLock) {
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            RssiCache.instance.storeAdvertRecord(simpleDevice, obj.address, obj.rssi, obj.timestamp);
                            continue;
                        }
                        String s = new String(obj.localName);
                        if (LogUtil.debugEnabled)
                            LogUtil.logDebug("x1", (new StringBuilder()).append("\u8BE5\u8BBE\u5907\u5DF2\u6FC0\u6D3B: ").append(s).toString());
                        if (obj.getDeviceType() == 1) {
                            BasePacket lock = DeviceManager.instance.getValidLock(obj);
                            if (lock != null) {
                                lock.name = obj.address;
                                RssiCache.instance.storeAdvertRecord(lock, obj.address, obj.rssi, obj.timestamp);
                                if (lock.wrongCodeSaved) {
                                    LogUtil.logInfo("x1", "The lock is abnormal, skip unlock task.");
                                } else if (obj.getDeviceType() == 1) {
                                    int rssi = obj.rssi;
                                    // Both the lock's own threshold and the fixed -90 dBm floor
                                    // must be exceeded. With a threshold of -70, -65 qualifies and
                                    // -75 does not.
                                    if (rssi > lock.lastErrorCode && rssi > -90) {
                                        if (LogUtil.debugEnabled) {
                                            String as2[] = new String[6];
                                            as2[0] = "\u6DFB\u52A0\u5F00\u9501\u4EFB\u52A1: ";
                                            as2[1] = obj.address;
                                            as2[2] = "[";
                                            as2[3] = new String(obj.localName);
                                            as2[4] = "], RSSI: ";
                                            as2[5] = "" + obj.rssi;
                                            LogUtil.logVerboseArgs("x1", as2);
                                        }
                                        // unlockMode 2 never gets an automatic task; mode 0 always
                                        // does; any other mode gets one only while
                                        // UnlockStatusManager reports locked.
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
                                                if ((lock instanceof LicenseStatus) && ((LicenseStatus) lock).isExpired()) {
                                                    if (LogUtil.debugEnabled)
                                                        LogUtil.logInfo("x1", (new StringBuilder()).append("Lock already expired: ").append(lock.getDataDescription()).toString());
                                                } else {
                                                    UnlockTask unlocktask;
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
                                // Reached for every valid lock, whether or not an unlock task was
                                // queued, so the listener sees locks below threshold too.
                                UartLockScanManager.dispatchEvent(lock);
                                continue;
                            }
                            DeviceBase pending = DeviceManager.instance.getToBeAcceptedLock(obj);
                            if (pending != null) {
                                pending.name = obj.address;
                                continue;
                            }
                        }
                        if (obj.getDeviceType() == 2) {
                            KeyedRequest gateway = DeviceManager.instance.getGatewayByBroadcastId(obj.broadcastId);
                            if (gateway != null) {
                                gateway.name = obj.address;
                                RssiCache.instance.storeAdvertRecord(gateway, obj.address, obj.rssi, obj.timestamp);
                                UartLockScanManager.dispatchEvent(gateway);
                                continue;
                            }
                        }
                        // Devices that match no known lock, pending lock or gateway are still kept
                        // in the RSSI cache by type and tag.
                        RssiCache.instance.storeRecord(obj.getDeviceType(), obj.localName, obj.address, obj.rssi, obj.timestamp);
                        if (LogUtil.debugEnabled)
                            LogUtil.logDebug("x1", (new StringBuilder()).append("\u7528\u6237\u6CA1\u6709\u8BE5\u8BBE\u5907\u7684\u4F7F\u7528\u6743\u9650: ").append(s).toString());
                    }
                } catch (Exception exception10) {
                    Log.e("x1", "Error when handling a polled device: " + exception10);
                }
            } while (true);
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
