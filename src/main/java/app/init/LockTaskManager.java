/*
 * Binds the BLE service and queues BLE device tasks for devices that LockManager has cached. The
 * tasks are an activation, a SetLocalTimeTask, an ExtendConfigTask carrying an SSID and password,
 * and a GuestKeyUnlockTask. startBleService must succeed first, because every add method returns
 * false while SdkInstance holds no application. Each add method looks up the device's cached
 * object, builds a BleTask, wraps the caller's callback in a result callback and an error
 * callback, and hands the task to the shared DeviceTaskList singleton. Activation uses the pending
 * token and secret stored on this instance, and clearPendingIfMatch clears them.
 */
package app.init;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ufun.ulocksdk.core.ble.BleService;

import java.util.ArrayList;
import java.util.HashMap;

import model.ActivatedDeviceEncrypted;
import model.ActivatedDevicePlain;
import model.DeviceRegistration;
import unnamed.BackgroundWorker;
import unnamed.SdkInstance;
import unnamed.SystemMonitorThread;
import unnamed.TaskCallback;
import unnamed.GuestKeyUnlockTask;
import unnamed.SimpleDevice;
import unnamed.KeyPairActivateTask;
import unnamed.ResultDispatcher;
import unnamed.BasePacket;
import unnamed.KeyedRequest;
import unnamed.TaskHolder;
import unnamed.DeviceTaskList;
import unnamed.ContextTask;
import unnamed.CallbackDispatcher;
import unnamed.ExtendConfigTask;
import unnamed.BleTask;
import unnamed.ContextTaskListener;
import unnamed.SetLocalTimeTask;
import unnamed.LogUtil;
import unnamed.DeviceBindingHolder;
import unnamed.TaskResultNotifier;
import unnamed.LockActivateTask;
import unnamed.GattHolder;
import unnamed.LockOperationCallback;
import unnamed.OperationHolder;
import unnamed.GatewayCallbackDispatcher;
import unnamed.ServiceHost;
import unnamed.CallbackDispatcher2;
import unnamed.BaseCommand;
import unnamed.UartLockScanManager;
import unnamed.ExecutorCallback;
import unnamed.UartLockTaskManager;
import unnamed.Utf8StringPacket;
import unnamed.LockManager;
import unnamed.TextPacket;

public final class LockTaskManager {
    /**
     * Static, so this field and scanManager are shared by every LockTaskManager instance.
     */
    public static UartLockTaskManager taskManager;
    public static UartLockScanManager scanManager;
    public SystemMonitorThread scanThread;
    public BackgroundWorker taskThread;
    public String serialNumber;
    public String packageName;
    /**
     * Token and secret that addActivateTask reads for the next activation. clearPendingIfMatch
     * resets both to null together.
     */
    public String pendingToken;
    public String pendingSecret;

    /**
     * Stores the application on the SdkInstance singleton and requests a bind to BleService. A
     * true result means only that the bind request was issued; the connection arrives later
     * through sdk.serviceConnection, and the boolean returned by bindService is not checked.
     */
    public static boolean startBleService(Application application) {
        SdkInstance sdk = SdkInstance.getInstance();
        // A null application logs and returns false before anything is stored, so later add calls
        // still find no application and fail.
        if (application == null) {
            Log.e("a", "No application info.");
            return false;
        }
        // This must be set before binding, because the Intent and the bindService call below both
        // use sdk.application.
        sdk.application = application;
        LogUtil.logInfo("a", "Starting BLE service...");
        Intent intent = new Intent(sdk.application, BleService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        sdk.application.bindService(intent, sdk.serviceConnection, Context.BIND_AUTO_CREATE);
        return true;
    }

    /**
     * Clears both pending fields only when token exactly equals pendingToken. For example, with
     * pendingToken "t1", the token "t1" clears both and returns true, while "T1" returns false and
     * keeps them.
     */
    public final boolean clearPendingIfMatch(String token) {
        // Null and empty tokens are rejected before the comparison. A null pendingToken never
        // matches, because equals(null) is false.
        if ((token == null) || ("".equals(token))) {
            return false;
        }
     
        if (!token.equals(this.pendingToken)) {
            return false;
        }

        this.pendingToken = null;
        this.pendingSecret = null;
        return true;
    }

    /**
     * Stores the activation task in DeviceTaskList's urgent map instead of going through
     * setLockTask, so no busy or ready check is made. Returns true only when a holder was stored.
     */
    public final boolean addActivateTask(DeviceRegistration registration, LockTaskCallback listener) {
        Application application = SdkInstance.getInstance().application;
        boolean isAdded = false;

        if (application == null) {
            return false;
        }

        // The registration must already be in LockManager's cache; otherwise nothing is queued and
        // the listener is not called.
        Object cachedObj = LockManager.getInstance().getCachedResult(registration);
        if (cachedObj == null) {
            String devName = registration.deviceName;
            return false;
        }

     
        LockActivateTask task = new LockActivateTask(application, this);

        // The current pending values are copied into locals and bound into LockOperationCallback
        // now, so clearing the fields afterwards does not change this task.
        String token = this.pendingToken;
        String key = this.pendingSecret;
        TaskResultNotifier notifier = new TaskResultNotifier(listener, registration);
        // The cast assumes the cached object is a SimpleDevice; any other type throws
        // ClassCastException here.
        SimpleDevice simpleDevice = (SimpleDevice) LockManager.getInstance().getCachedResult(registration);
        BleTask cmd = new KeyPairActivateTask(simpleDevice, false);

        // Both callbacks share the one LockActivateTask and report through the same
        // TaskResultNotifier, which holds the caller's listener and the registration.
        cmd.resultCallback = new LockOperationCallback(task, registration, simpleDevice, token, key, notifier);
        cmd.errorCallback = new GatewayCallbackDispatcher(task, notifier);

        DeviceTaskList taskList = DeviceTaskList.instance;
        // Locking on the singleton makes the lazy map creation and the put happen together.
        synchronized (taskList) {
            if (simpleDevice == null) {
                Log.w(DeviceTaskList.TAG, "You should specify an UnactivatedDevice when setting ActivateTask.");
            } else {
                // The holder is keyed by the device's data text. An existing entry with the same
                // key is replaced, so at most one urgent task is kept per key.
                String id = simpleDevice.getDataText();
                TaskHolder taskHolder = new TaskHolder(simpleDevice);
                taskHolder.setTask(cmd);

                if (taskList.urgentTaskMap == null) {
                    taskList.urgentTaskMap = new HashMap();
                }

                taskList.urgentTaskMap.put(id, taskHolder);
                isAdded = true;
            }
        }

        return isAdded;
    }

    /**
     * Queues a SetLocalTimeTask for a cached lock whose cached object is a BasePacket; timeStr and
     * dayOfWeek are handed to the task's constructor. Returns true only when DeviceTaskList
     * accepted the task.
     */
    public final boolean addSetLocalTimeTask(ActivatedDeviceEncrypted lock, final String timeStr, final int dayOfWeek,
    								  UnlockTaskCallback callback) {
        Application application = SdkInstance.getInstance().application;
        boolean isAdded = false;

        if (application == null) {
            return false;
        }

        Object cachedObj = LockManager.getInstance().getCachedResult(lock);

        // The type check runs before the BasePacket cast below; on failure the method returns
        // false without calling the callback.
        if ((cachedObj == null) || (!(cachedObj instanceof BasePacket))) {
            String devName = lock.deviceName;
            
            return false;
        }

        // ServiceHost wraps the application, and its context field is what setLockTask receives.
        ServiceHost context = new ServiceHost(application);

        DeviceBindingHolder holder = new DeviceBindingHolder(callback, lock);
        BasePacket basePacket = (BasePacket) LockManager.getInstance().getCachedResult(lock);

        BleTask task = new SetLocalTimeTask(basePacket, timeStr, dayOfWeek);
        // Success and failure both reach the caller through the same DeviceBindingHolder.
        task.resultCallback = new CallbackDispatcher2(context, holder);
        task.errorCallback = new ExecutorCallback(context, holder);

        // The task is queued only if the lock is both available and ready. Otherwise this returns
        // false and the callback is never called from here.
        if (basePacket.isTimedOut() && basePacket.isReadyState()) {
            DeviceTaskList taskList = DeviceTaskList.instance;
            boolean taskSet = taskList.setLockTask(context.context, basePacket, task);
            if (taskSet) {
                // lastScanTime is set to the current epoch milliseconds only after the list has
                // accepted the task.
                basePacket.lastScanTime = System.currentTimeMillis();

                LogUtil.logInfo("u4", "Finish adding manual task for lock: " + basePacket.getName());
                isAdded = true;
            }
        }

        
        return isAdded;
    }

    /**
     * Queues an ExtendConfigTask that sends an SSID and a password to a cached gateway whose
     * cached object is a KeyedRequest. Unlike the other add methods, it records why it did or did
     * not queue the task in holder.message, and both callbacks hold the same holder.
     */
    public final boolean addApConfigTask(ActivatedDevicePlain device, String ssid, String password, GatewayTaskCallback callback) {
        Application application = SdkInstance.getInstance().application;
        boolean isAdded = false;

        if (application == null) {
            return false;
        }

        Object cachedObj = LockManager.getInstance().getCachedResult(device);
        if ((cachedObj == null) || (!(cachedObj instanceof KeyedRequest))) {
            String devName = device.deviceName;
            return false;
        }

        ContextTask holder = new ContextTask(application);
        GattHolder gattHolder = new GattHolder(callback, device);
        KeyedRequest keyedRequest = (KeyedRequest) LockManager.getInstance().getCachedResult(device);

        if (keyedRequest == null) {
            holder.message = "Cannot find device info: " + device.deviceName;
            return false;
        }

        // The SSID goes first and the password second. The SSID is wrapped as a Utf8StringPacket
        // and the password as a TextPacket.
        ArrayList<BaseCommand> commands = new ArrayList<>();
        Utf8StringPacket ssidPkt = new Utf8StringPacket(ssid);
        TextPacket passPkt = new TextPacket(password);
        commands.add(ssidPkt);
        commands.add(passPkt);

        BleTask task = new ExtendConfigTask(keyedRequest, commands);
        task.resultCallback = new TaskCallback(holder, gattHolder);
        task.errorCallback = new ResultDispatcher(holder, gattHolder);

        // The checks run in order. isTimedOut() returning false is reported as busy, then
        // isReadyState() returning false is reported as not ready. setLockTask is tried only when
        // both return true.
        if (!keyedRequest.isTimedOut()) {
            holder.message = "Device is busy, skip configuring AP: " + keyedRequest.getName();
        } else if (!keyedRequest.isReadyState()) {
            holder.message = "Not ready for new task: " + keyedRequest.getName();
        } else {
            DeviceTaskList taskList = DeviceTaskList.instance;
            boolean taskSet = taskList.setLockTask(holder.context, keyedRequest, task);
            if (!taskSet) {
                holder.message = "Failed to add new task: " + keyedRequest.getName();
            } else {
                keyedRequest.lastScanTime = System.currentTimeMillis();
                holder.message = "Finish adding AP config task for gateway: " + keyedRequest.getName();
                isAdded = true;
            }
        }

        return isAdded;
    }

    /**
     * Queues a GuestKeyUnlockTask for a cached lock. It uses the same BasePacket type check and
     * the same isTimedOut and isReadyState gating as addSetLocalTimeTask, and both callbacks share
     * one OperationHolder around the caller's callback.
     */
    public final boolean addMotoUnlockTask(ActivatedDeviceEncrypted lockDevice, MotoUnlockTaskCallback callback) {
        Application application = SdkInstance.getInstance().application;
        boolean isAdded = false;

        if (application == null) {
            return false;
        }

        Object cachedObj = LockManager.getInstance().getCachedResult(lockDevice);
       

        if ((cachedObj == null) || (!(cachedObj instanceof BasePacket))) {
            String name = lockDevice.deviceName;
            return false;
        }

        ContextTask context = new ContextTask(application);
        OperationHolder holder = new OperationHolder(callback, lockDevice);

        BasePacket basePacket = (BasePacket) LockManager.getInstance().getCachedResult(lockDevice);
        BleTask task = new GuestKeyUnlockTask(basePacket);
        task.resultCallback = new CallbackDispatcher(context, holder);
        task.errorCallback = new ContextTaskListener(context, holder);

        // If either check fails, or setLockTask refuses the task, the method returns false and the
        // callback is not called from here.
        if (basePacket.isTimedOut() && basePacket.isReadyState()) {
            DeviceTaskList taskList = DeviceTaskList.instance;
            boolean taskSet = taskList.setLockTask(context.context, basePacket, task);
            if (taskSet) {
                basePacket.lastScanTime = System.currentTimeMillis();
                LogUtil.logInfo("g5", "Finish adding manual moto unlock task for lock: " + basePacket.getName());
                isAdded = true;
            }
        }

        return isAdded;
    }
}
