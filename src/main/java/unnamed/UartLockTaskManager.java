/*
 * Runs BLE lock tasks one at a time on a worker thread that the constructor starts. Each pass of
 * the loop waits until the user is logged in, no more than three tracked connections remain, and
 * Bluetooth is not backing off; it then takes a task from DeviceTaskList, urgent ones first.
 * Bluetooth is set up lazily. For each task a BleDataTransport is created and recorded in
 * connections, connected, and used to execute the task. Failures are reported with outcome codes
 * and error statistics, and every attempt ends with a disconnect and a scan restart request. The
 * loop stops when the executor state is set to 2, as finalize does, and then closes all
 * connections.
 */
package unnamed;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.init.LockStrings;
import com.ufun.ulocksdk.core.ble.BleService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UartLockTaskManager
{
    public static final int defaultState;
    /**
     * Looked up lazily by initBluetooth and reused on later calls.
     */
    public BluetoothManager bluetoothManager;
    /**
     * The task the worker thread is handling. It is set to null when the task is skipped, fails to
     * set up, or finishes.
     */
    public BleTask currentTask;
    /**
     * The last setup error from initBluetooth or connectDevice; the worker loop formats it into
     * failure messages.
     */
    public String errorMessage;
    public UartTaskExecutor taskExecutor = new UartTaskExecutor();
    /**
     * Open transports keyed by their connect start time in milliseconds as a decimal string; for
     * example, start time 12345 gives the key "12345". isBusy prunes entries that are fully
     * disconnected, and disconnectAll empties the map.
     */
    public HashMap connections = new HashMap<>();
    /**
     * Set from initBluetooth's result when the first task needs Bluetooth. It stays false after a
     * failure, so the next task tries again.
     */
    public boolean initialized = false;
    /**
     * Monitor the worker waits on for up to a minute while the user is logged out; notifyWaiters
     * cuts that wait short.
     */
    public Object waitLock = new Object();
    public Context context;

    static {
        defaultState = 0;
    }

    /**
     * context is assigned before the thread starts because the thread reads it on its first pass.
     */
    public UartLockTaskManager(Context context)
    {
        this.context = context;
        LogUtil.logInfo("y1", "UartLockTaskManager onCreate, starting UartTaskExecutor...");
        taskExecutor.start();
    }

    /**
     * Stores the flag and returns it, so the caller can set it and test it in one expression.
     */
    public static boolean setInitialized(UartLockTaskManager manager, boolean initialized)
    {
        manager.initialized = initialized;
        return initialized;
    }

    /**
     * Runs under the manager's lock. It drops connections at state 6 and asks every other one to
     * disconnect again, then reports busy when more than three remain. Example: five entries, two
     * of them at state 6, leave three, so the result is not busy.
     */
    public final boolean isBusy() {
        synchronized(this)
        {
            if(connections != null && connections.size() != 0) {
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfo("y1", "Clearing disconnected Connection, size: "+ connections.size());
                }

                Iterator iterator = connections.entrySet().iterator();
                while(iterator.hasNext())
                {
                    BleConnection value = (BleConnection) ((Map.Entry) iterator.next()).getValue();
                    if(value instanceof BleConnection)
                    {
                        BleConnection bleconnection = (BleConnection)value;
                        // state 6: the connection is fully disconnected and can be dropped
                        if(bleconnection.getConnectionState() != 6) {
                            if(LogUtil.debugEnabled) {
                                long lastTime;
                                synchronized(bleconnection) {
                                    lastTime = bleconnection.lastTime;
                                }
                                LogUtil.logInfo("y1", "Try to disconnect again: "+ lastTime);
                            }
                            // The connection is not yet fully down, so the disconnect request is
                            // repeated and the entry is kept until a later call finds it at state
                            // 6.
                            bleconnection.disconnect();
                            continue;
                        }
                        iterator.remove();
                    }
                }
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfo("y1", "Finish clearing disconnected Connection, size: "+connections.size());
                }
            }
            return connections.size() > 3;
        }
    }

    /**
     * Closes every tracked transport and then empties the map. Because it synchronizes on this,
     * like isBusy and connectDevice, none of them sees the map half changed.
     */
    public final synchronized void disconnectAll()
    {
        if(connections.size() > 0)
        {
        	for(Iterator iterator = connections.entrySet().iterator(); iterator.hasNext();)
            {
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                BleConnection connection = (BleConnection)entry.getValue();
                if(connection instanceof BleConnection) {
                	connection.close();
                }
            }

            connections.clear();
        }
    }

    /**
     * Setting state 2 makes the worker loop exit at the top of its next pass; the open transports
     * are then closed here.
     */
    @Override
    public final void finalize() throws Throwable
    {
        taskExecutor.state = 2;
        disconnectAll();
        System.out.println("UartLockTaskManager is destroying...");
        super.finalize();
    }

    /**
     * Fetches the system BluetoothManager only when none is cached, then requires it to provide an
     * adapter. It returns true only in that case; otherwise it stores a message in errorMessage,
     * logs it, and returns false.
     */
    public static boolean initBluetooth(UartLockTaskManager manager)
    {
        boolean flag;
        synchronized(manager)
        {
            if(manager.bluetoothManager == null
                    && (manager.bluetoothManager = (BluetoothManager)manager.context.getSystemService(Context.BLUETOOTH_SERVICE)) == null)
            {
                manager.errorMessage = "无法初始化蓝牙模块";
                Log.e("y1", "无法初始化蓝牙模块");
            } else {
                if(LogUtil.debugEnabled) {
                    LogUtil.logVerbose("y1", "Obtaining a BluetoothAdapter...");
                }
                if(manager.bluetoothManager.getAdapter() != null)
                {
                    return true;
                }
                manager.errorMessage = "无法获取蓝牙模块信息";
                Log.e("y1", "无法获取蓝牙模块信息");
            }
            flag = false;
        }
        return flag;
    }

    /**
     * Returns null with errorMessage set when the device has no name or the SDK has no GATT
     * manager. Otherwise it creates a transport stamped with the current time and registers it in
     * connections. It does not connect; the caller calls connect on the result.
     */
    public final synchronized BleDataTransport connectDevice(DeviceBase deviceBase, BleTask task, int deviceType)
    {
        String name = deviceBase.name;
        if(name != null && !"".equals(name))
        {
            SdkInstance sdkInstance = SdkInstance.getInstance();
            BleGatt gatt;
            if(sdkInstance.application == null) {
                Log.e("a", "No application info.");
                gatt = null;
            } else {
                // Binding the BLE service is asynchronous, so gattManager read just after this may
                // still be null, and this call then fails with an error message.
                if(sdkInstance.gattManager == null) {
                    LogUtil.logInfo("a", "Starting BLE service again...");
                    Intent intent = new Intent(sdkInstance.application, BleService.class);
                    sdkInstance.application.bindService(intent, sdkInstance.serviceConnection, Context.BIND_AUTO_CREATE);
                }
                gatt = sdkInstance.gattManager;
            }
            if(gatt == null) {
                errorMessage = "缺少蓝牙服务信息";
                Log.e("y1", "缺少蓝牙服务信息");
                return null;
            }
            long startTime = System.currentTimeMillis();
            BleDataTransport bleDataTransport = new BleDataTransport(context, task, startTime, gatt, deviceBase, deviceType);
            // Registering the transport under its start time lets isBusy count it and later prune
            // it.
            connections.put(""+ startTime, bleDataTransport);
            return bleDataTransport;
        }
        errorMessage = "缺少设备地址信息";
        Log.e("y1", "缺少设备地址信息");
        return null;
    }

    /**
     * Wakes the worker from its logged-out wait so it checks login again immediately instead of
     * waiting out the minute.
     */
    public final void notifyWaiters()
    {
        synchronized(waitLock)
        {
            waitLock.notify();
        }
    }

    /**
     * The single worker thread. It takes one task at a time and runs it to completion before
     * fetching the next, and every continue returns to the stop check at the top of the loop.
     */
    public final class UartTaskExecutor extends CountedThread
    {
    	/**
    	 * The enclosing manager, whose lock, context, connections and currentTask the loop uses.
    	 */
    	public UartLockTaskManager owner;
    	// 0 = stopped, 1 = running, 2 = stop requested
    	public int state = 0;

        public UartTaskExecutor() {
            super();
            owner = UartLockTaskManager.this;
        }

        /**
         * State becomes 1 on entry and returns to 0 only after the loop exits and all connections
         * have been closed.
         */
        @Override
        public final void run()
        {
        	if(LogUtil.debugEnabled) {
	    		LogUtil.logInfo("y1", "UartTaskExecutor is running, SDK: "+ Build.VERSION.SDK_INT);
        	}
        	state = 1;
            do
            {
            	// The stop request is checked only here, so a task already in progress, or a
            	// sleep, finishes before the thread stops.
            	if(state == 2)
            		break;
                // While logged out, the thread waits up to 60 s or until notifyWaiters, then
                // restarts the pass; exceptions from the wait are ignored.
                if(!BaseLoginSession.loginStore.isLogin(owner.context))
                {
                    Log.w("y1", "Application is not login, wait 1 min...");
                    try
                    {
                        synchronized(owner.waitLock)
                        {
                        	owner.waitLock.wait(60000L);
                        }
                    } catch(Exception exception) { }
                    continue;
                }
                // The mode is read once per pass. Mode 2 uses setPolicy(true, true) in every
                // phase. Other modes use (false, false) while fetching and executing a task, and
                // (true, true) while busy or idle.
                int deviceType = DeviceConfig.bleConnectMode;
                if(deviceType == 2)
                {
                	if(LogUtil.debugEnabled) {
                		LogUtil.logVerbose("y1", "Disable device scan restarting before getting next device task...");
	                }

                    LockConfigCache.instance.setPolicy(true, true);
                } else {
                	if(LogUtil.debugEnabled) {
                		LogUtil.logVerbose("y1", "Disable device scan before getting next device task...");
                	}
                    LockConfigCache.instance.setPolicy(false, false);
                }
                boolean busy = owner.isBusy();
                if(LogUtil.debugEnabled) {
                	LogUtil.logVerbose("y1", "UartLockTaskManager is busy? " + busy);
                }
                // Busy means more than three tracked connections remain after pruning. The policy
                // is set to (true, true) and the pass is retried after 250 ms.
                if(owner.isBusy())
                {
                	if(LogUtil.debugEnabled) {
                		LogUtil.logVerbose("y1", "Enable device scan for a new device task...");
                	}
                    LockConfigCache.instance.setPolicy(true, true);

                    if(LogUtil.debugEnabled)
                    {
                        LogUtil.logInfo("y1", "UartLockTaskManager is busy, sleep 250 ms...");
                    }
                    try
                    {
                        Thread.sleep(250L);
                    }
                    catch(Exception exception) { }
                    continue;
                }
                if(LogUtil.debugEnabled) {
                	LogUtil.logVerbose("y1", "Check whether BLE is restarting, thread: " + this);
                }
                // While BluetoothErrorMonitor reports an active backoff, no task is fetched, and
                // the pass is retried every 250 ms.
                if(BluetoothErrorMonitor.instance.isBackoffActive())
                {
                	if(LogUtil.debugEnabled) {
                		LogUtil.logInfo("y1", "Ble is restarting, sleep 250 ms...");
                	}
                    try
                    {
                        Thread.sleep(250L);
                    }
                    catch(Exception ignored) { }
                    continue;
                }
                // Urgent tasks are taken first; otherwise the task list is walked round-robin
                DeviceTaskList taskList = DeviceTaskList.instance;
                Context taskContext = owner.context;
                BleTask nextTask;
                // The whole fetch holds the task list's lock, so the urgent map, the item list and
                // nextIndex are read and advanced together.
                synchronized(taskList)
                {
                    // Breaking out of this block with an urgent task skips the round-robin scan.
                    // An urgent pass that yields nothing falls through to the scan with nextTask
                    // null.
                    fetch: {
                        HashMap<String, TaskHolder> urgentTasks = taskList.urgentTaskMap;
                        if(urgentTasks != null && urgentTasks.size() > 0) {
                            Iterator<Map.Entry<String, TaskHolder>> iterator = taskList.urgentTaskMap.entrySet().iterator();
                            nextTask = null;
                            while(iterator.hasNext()) {
                                TaskHolder item = iterator.next().getValue();
                                if(item == null) {
                                    iterator.remove();
                                    continue;
                                }
                                // Every urgent entry examined is removed and its holder cleared,
                                // even when getValidTask returns null, so each urgent request is
                                // tried at most once.
                                nextTask = item.getValidTask(taskContext);
                                item.setTask(null);
                                iterator.remove();
                                if(nextTask != null) {
                                    break fetch;
                                }
                            }
                        } else {
                            nextTask = null;
                        }
                        if(taskList.deviceTaskItems != null && taskList.deviceTaskItems.size() != 0) {
                            int checked = 0;
                            DeviceBase itemDevice = null;
                            // Checks at most one full round of tasks, starting from taskList.nextIndex.
                            // The index always advances, so the next pass starts after the item
                            // just tried, e.g. with 3 items and index 2 the next start is 0.
                            while(checked < taskList.deviceTaskItems.size()) {
                                TaskHolder item = taskList.deviceTaskItems.get(taskList.nextIndex);
                                if(item == null) {
                                    Log.w(DeviceTaskList.TAG, "DeviceTaskItem should not be null. Next...");
                                } else {
                                    synchronized(item) {
                                        itemDevice = item.owner;
                                    }
                                    nextTask = item.getValidTask(taskContext);
                                }
                                checked++;
                                taskList.nextIndex = (taskList.nextIndex + 1) % taskList.deviceTaskItems.size();
                                // A LockTask whose device has no name yet is passed over for this
                                // round. Its holder keeps the task, so it is offered again on a
                                // later round.
                                if(nextTask != null) {
                                    if(nextTask instanceof LockTask) {
                                        String itemName = itemDevice.name;
                                        if(itemName == null || "".equals(itemName)) {
                                            LogUtil.logInfo(DeviceTaskList.TAG, "Device still not detected. Wait for next time...");
                                            nextTask = null;
                                            continue;
                                        }
                                    }
                                    // Clearing the holder's task hands the task to the executor,
                                    // so the same task is not fetched a second time.
                                    item.setTask(null);
                                    break;
                                }
                            }
                        } else {
                            LogUtil.logDebug(DeviceTaskList.TAG, "mTaskList is still empty.");
                            nextTask = null;
                        }
                    }
                }
                owner.currentTask = nextTask;
                if(LogUtil.debugEnabled) {
                	LogUtil.logVerbose("y1", "UartTaskExecutor is fetching a new task, task: " + owner.currentTask);
                }
                // With no task available, the policy is set to (true, true) and the list is polled
                // again after 250 ms.
                if(owner.currentTask == null)
                {
                	if(LogUtil.debugEnabled) {
                		LogUtil.logVerbose("y1", "Enable device scan for a new lock task...");
                	}
                    LockConfigCache.instance.setPolicy(true, true);
                    if(LogUtil.debugEnabled) {
                    	LogUtil.logVerbose("y1", "Waiting for next lock task, sleep 250 ms...");
                    }
                    try
                    {
                        Thread.sleep(250L);
                    }
                    catch(Exception ignored) { }
                    continue;
                }
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfo("y1", "Handling a new device task: " + owner.currentTask);
                }
                BleTask task = owner.currentTask;
                DeviceBase deviceBase = task.device;
                // A task with no device is logged and dropped without an outcome report.
                if(deviceBase == null)
                {
                    Log.e("y1", "No device information for the executing task: " + owner.currentTask);
                    continue;
                }
                // Unlock tasks for packet-style devices are skipped without a report when the
                // device shows a recent connection or recent activity.
                if((task instanceof UnlockTask) && (deviceBase instanceof BasePacket))
                {
                	BasePacket basePacket = (BasePacket)deviceBase;
                    if(basePacket.isConnectedRecently())
                    {
                        if(LogUtil.debugEnabled) {
                            LogUtil.logDebug("y1", "The device has been unlocked recently: " + deviceBase.getDataDescription() + ", skip task: " + owner.currentTask);
                        }
                        owner.currentTask = null;
                        continue;
                    }
                    if(basePacket.isRecentlyActive())
                    {
                        if(LogUtil.debugEnabled) {
                            LogUtil.logInfo("y1", "The device is configuring: " + deviceBase.getDataDescription());
                        }
                        owner.currentTask = null;
                        continue;
                    }
                }
                if(deviceType == 2)
                {
                	if(LogUtil.debugEnabled) {
	                    LogUtil.logVerbose("y1", "Disable device scan restarting for executing task: " + owner.currentTask);
                    }
                    LockConfigCache.instance.setPolicy(true, true);
                } else {
                	if(LogUtil.debugEnabled) {
	                    LogUtil.logVerbose("y1", "Disable device scan for executing task: " + owner.currentTask);
                    }
                    LockConfigCache.instance.setPolicy(false, false);
                }
                // The first task to reach this point sets up Bluetooth. On failure the task is
                // reported with outcome 0x8b and errorMessage, and the next task tries the setup
                // again.
                if(!owner.initialized)
                {
                	if(LogUtil.debugEnabled) {
	                    LogUtil.logVerbose("y1", "Initializing the UartLockTaskManager...");
                    }
                    UartLockTaskManager manager = owner;
                    UartLockTaskManager.setInitialized(manager, UartLockTaskManager.initBluetooth(manager));
                    if(!owner.initialized)
                    {
                    	Log.e("y1", "Failed when initializing the UartLockTaskManager!");
                    	owner.currentTask.reportOutcome(0x8b, null, owner.errorMessage);
                    	owner.currentTask = null;
                    	continue;
                    }
                }
                BleTask pendingTask = owner.currentTask;
                if(pendingTask instanceof LockTask)
                {
                    DeviceBase lockDevice = ((LockTask)pendingTask).device;
                    // The wait applies only to an enabled packet device whose name matches
                    // BleTask.lastLockName and whose lastLockTime is nonzero.
                    if(lockDevice instanceof BasePacket && ((BasePacket)lockDevice).enabled)
                    {
                    	String lockName = lockDevice.name;
                        if(lockName != null && !"".equals(lockName))
                        {
                        	String lastName = BleTask.lastLockName;
                            if(lastName != null && !"".equals(lastName)
                                    && (BleTask.lastLockTime != 0L && lockName.equals(BleTask.lastLockName)))
                            {
                                // wait until 10 s have passed since the last lock operation on the same device
                                long waitMs = BleTask.lastLockTime + 10000L - System.currentTimeMillis();
                                // Example: a last lock at 1,000 ms with the current time at 4,000
                                // ms gives a waitMs of 7,000, so the thread sleeps 7 s. Once 10 s
                                // have passed, waitMs is negative and the sleep is skipped.
                                if(waitMs >= 0L)
                                {
                                	if(LogUtil.debugEnabled) {
				                        LogUtil.logInfo("n4", "UartLockTaskService is busy, sleep " + waitMs + " ms...");
                                	}
				                    try
				                    {
				                        Thread.sleep(waitMs);
				                    }
				                    catch(Exception ignored) { }
                                }
                            }
                        }
                    }
                }
                // A task that fails prepare is dropped without a connection attempt or an outcome
                // report.
                if(!owner.currentTask.prepare(owner.context))
                {
	                Log.w("y1", "Failed to prepare task.");
	                continue;
                }
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfoArgs("y1", "Connecting to ", deviceBase.name, "[", deviceBase.getDataText(), "] for task: ", owner.currentTask.toString());
                }
                // The transport is registered in connections before the connection is attempted,
                // so it counts toward the busy limit from this point on.
                BleDataTransport bleDataTransport = connectDevice(deviceBase, owner.currentTask, deviceType);
                if(bleDataTransport == null)
                {
	                LogUtil.logWarnArgs(new String[] { "Connecting to device ", deviceBase.name, "[", deviceBase.getDataText(), "] failed!" });
                    // The localized template is formatted with the errorMessage that connectDevice
                    // left, and reported with outcome 0x8c, the same code used for failed connects
                    // below.
                    String failureMessage = String.format(LockStrings.getMessage("UartTaskFailToCreateConnection"), new Object[] {
                        owner.errorMessage
                    });
                    owner.currentTask.reportOutcome(0x8c, null, failureMessage);
                    continue;
                }
                // The result decides between executing the task and filing a failure report.
                boolean connected = bleDataTransport.connect();
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfoArgs("y1", "Finish waiting, device is connected? ", "" + connected, ", task: ", owner.currentTask.toString());
                }
                // The line joins the task class, task name, device text, current connect mode and
                // transport statistics with semicolons. It is stored on the task so the error
                // report below can carry it.
                StringBuilder statsLine = new StringBuilder(512)
                		.append(owner.currentTask.getClass().getSimpleName())
                		.append(";").append(owner.currentTask.getTaskName())
                		.append(";").append(deviceBase.getDataText())
                		.append(";").append(DeviceConfig.bleConnectMode)
                		.append(";").append(bleDataTransport.statistics.toString());
                owner.currentTask.statsLine = statsLine.toString();
                if(LogUtil.debugEnabled) {
                    LogUtil.logInfo("y1", "Connection statistics: " + bleDataTransport.statistics.toString());
                }
                if(connected)
                {
                    if(LogUtil.debugEnabled) {
                        LogUtil.logVerbose("y1", "Clear cache before executing task.");
                    }
                    // Cached transport data is cleared so that execute starts from empty buffers.
                    bleDataTransport.clearData();
                    // A successful execute resets the Bluetooth failure count; failed connects are
                    // recorded through incrementErrorCount instead.
                    if(owner.currentTask.execute(owner.context, bleDataTransport)) {
                        BluetoothErrorMonitor monitor = BluetoothErrorMonitor.instance;
                        Object monitorLock = monitor.lock;
                        synchronized(monitorLock) {
                            monitor.errorCount = 0;
                        }
                    }
                } else
                {
	                LogUtil.logWarnArgs(new String[] { "Connecting to device ", deviceBase.name, "[", deviceBase.getDataText(), "] failed!" });
                    BluetoothErrorMonitor.instance.incrementErrorCount();
                    String failureMessage = LockStrings.getMessage("UartTaskFailToConnectDevice");
                    BluetoothErrorMonitor monitor = BluetoothErrorMonitor.instance;
                    // Whole seconds since BLE last started; for example, 12,500 ms gives 12,
                    // because integer division drops the remainder.
                    Long secondsSinceBleStart = (System.currentTimeMillis() - monitor.bleStartTime) / 1000L;
                    int rssi = deviceBase.level;
                    int failureType;
                    // Type 1 when the level is 0 or below -90 (weak-signal message), or when BLE
                    // started less than 20 s ago (just-started message). Otherwise type 2 with the
                    // generic message. For example, level -95 gives type 1, and level -70 thirty
                    // seconds after start gives type 2.
                    if(rssi != 0 && rssi >= -90)
                    {
                        if(secondsSinceBleStart == null || secondsSinceBleStart >= 20L)
                        {
                        	failureType = 2;
                        } else {
                        	failureMessage = LockStrings.getMessage("UartTaskFailToConnectBleJustStarted");
                        	failureType = 1;
                        }
                    } else {
                    	failureMessage = LockStrings.getMessage("UartTaskFailToConnectRssiTooWeak");
                    	failureType = 1;
                    }
                    // Whichever template was chosen, it is formatted with errorMessage as its only
                    // argument.
                    failureMessage = String.format(failureMessage, new Object[] {
                        owner.errorMessage
                    });
                    owner.currentTask.reportOutcome(0x8c, null, failureMessage);
                    BleTask bleTask = owner.currentTask;
                    String phone = BaseLoginSession.loginStore.phone;
                    boolean configInitialized = DeviceConfig.isLoaded;
                    String model = Build.MODEL;
                    String version = android.os.Build.VERSION.RELEASE;
                    String versionNumber = VersionInfo.channel+"-"+VersionInfo.getFullVersion();
                    // The code bytes are sent only for LockController devices; for others the
                    // value is null.
                    byte code[] = deviceBase instanceof LockController ? ((LockController)deviceBase).code : null;
                    // The report carries the phone from the login store, the channel-version
                    // string, the failure type, and the task's stats line and start time, and is
                    // queued on ErrorStatReporter.
                    ErrorStatReport report = new ErrorStatReport(phone, versionNumber, code, deviceBase.getDataText(), failureType, bleTask.statsLine, bleTask.startTime);
                    ErrorStatReporter.instance.enqueue(report);
                }
                // Every attempt, whether connected or not, ends by disconnecting and closing the
                // transport and asking UartLockScanManager to restart. The entry stays in
                // connections until isBusy finds it at state 6.
                bleDataTransport.disconnect();
                bleDataTransport.close();
                LogUtil.logInfo("y1", "BLE scan must restart.");
                UartLockScanManager.requestRestart();
                owner.currentTask = null;
            } while(true);
            // Reached only through the state-2 break; all transports are closed before the
            // executor is marked stopped.
            owner.disconnectAll();
            state = 0;
            LogUtil.logInfo("y1", "UartTaskExecutor is stopped...");
            super.run();
        }
    }
}
