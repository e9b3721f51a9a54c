/*
 * Keeps one TaskHolder per known lock and gateway, keyed by the device's data text, and decides
 * whether a new BLE task may be placed on a device. rebuildDeviceTaskList must run before
 * setLockTask, which refuses to work on a list that was never built. A rebuild carries each
 * device's pending task over to a fresh holder. Both methods synchronize on the instance, so a
 * task is never set while the list is being replaced.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class DeviceTaskList
{
    public static DeviceTaskList instance = new DeviceTaskList();

    public HashMap<String, TaskHolder> deviceTaskMap = null;
    public ArrayList<TaskHolder> deviceTaskItems = null;

    /**
     * Starts at -1 and is set to the first index by every rebuild.
     */
    public int nextIndex = -1;
    public HashMap<String, TaskHolder> urgentTaskMap = null;
    public Object lock = new Object();

    private static final int FIRST_INDEX = 0;

    public static final String TAG = "g4";

    public final synchronized void rebuildDeviceTaskList()
    {
        ArrayList<DeviceBase> deviceList = new ArrayList();
        LinkedList<BasePacket> targetList;
        // The lists are copied in one section under DeviceManager.instance, which setDevices holds
        // while it refills them, so the copy is of one state.
        synchronized (DeviceManager.instance) {
            targetList = DeviceManager.instance.locks;
            deviceList.addAll(targetList);
            targetList = DeviceManager.instance.unreportedLocks;
            deviceList.addAll(targetList);
            deviceList.addAll(DeviceManager.instance.gateways);
        }

        LogUtil.logInfo(TAG, "Constructing device task list.");

        this.deviceTaskItems = new ArrayList(deviceList.size());
        // Items of the current map are carried over into the new list
        HashMap<String, TaskHolder> oldTaskMap = this.deviceTaskMap;
        this.deviceTaskMap = new HashMap();
        // Null entries are skipped; when two devices share a data text, both holders go into the
        // list but the map keeps only the later one.
        for (DeviceBase device: deviceList) {
            if (device == null) {
                continue;
            }

            TaskHolder previousItem = null;
            if (oldTaskMap != null) {
                previousItem = oldTaskMap.get(device.getDataText());
            }

            TaskHolder item = null;
            if (previousItem != null) {
                // The old holder is locked while its task is copied, so the copy does not
                // interleave with other code that synchronizes on that holder.
                synchronized (previousItem) {
                    item = new TaskHolder(device);
                    item.taskStartTime = previousItem.taskStartTime;

                    BleTask previousTask = previousItem.task;
                    if (previousTask != null) {
                        // copyFor builds the new task, and the state fields below are copied so it
                        // continues from where the old one stood.
                        BleTask task = previousTask.copyFor(device);
                        task.retryCount = previousTask.retryCount;
                        task.priority = previousTask.priority;
                        task.device = device;
                        task.timeoutMs = previousTask.timeoutMs;
                        task.lastError = previousTask.lastError;
                        task.finished = previousTask.finished;
                        task.result = previousTask.result;
                        task.startTime = previousTask.startTime;
                        task.resultCallback = previousTask.resultCallback;
                        task.errorCallback = previousTask.errorCallback;

                        item.task = task;
                    }
                }
            }

            if (item == null) {
                item = new TaskHolder(device);
            }

            this.deviceTaskItems.add(item);
            this.deviceTaskMap.put(device.getDataText(), item);
        }

        this.nextIndex = FIRST_INDEX;
        LogUtil.logInfo(TAG, "Finish constructing device task list.");
    }

    public final synchronized boolean setLockTask(Context context, DeviceBase device,
                                                  BleTask task)
    {
        // A null device is rejected before any lookup, because the key comes from getDataText.
        if (device == null) {
            Log.e(TAG, "You should specify a device when setting a task.");
            return false;
        }

        // Unlock requests for a lock are refused if it connected or recorded a wrong list within
        // the last 6000 ms; for example, a lastConnectTime 4000 ms ago gives 4000 <= 6000, so the
        // method returns false.
        if (task instanceof UnlockTask && device instanceof BasePacket) {
            LockController lock = (BasePacket) device;
            boolean recentlyConnected = false;

            synchronized (lock) {
                recentlyConnected = System.currentTimeMillis()
                        - lock.lastConnectTime <= 6000;
            }
            if (recentlyConnected) {
                String message = "The device has been unlocked recently: " +
                        device.getDataDescription();
                LogUtil.logInfo(TAG, message);
                return false;
            }

            boolean wrongListTime = false;
            synchronized (lock) {
                wrongListTime = System.currentTimeMillis() -
                        lock.lastWrongTime <= 6000;
            }
            if (wrongListTime) {
                String message = "The device is configuring: " + device.getDataDescription();
                LogUtil.logInfo(TAG, message);
                return false;
            }
        }

        // Both collections stay null until the first rebuild.
        if (this.deviceTaskMap == null || this.deviceTaskItems == null) {
            String message = "You should construct device TaskList before setting task.";
            Log.w(TAG, message);
            return false;
        }
        // The key must match one used by the last rebuild; otherwise the device has no holder and
        // false is returned.
        String deviceKey = device.getDataText();
        TaskHolder deviceTaskItem = this.deviceTaskMap.get(deviceKey);
        if (deviceTaskItem == null) {
            Log.w(TAG, "Cannot find the DeviceTaskItem for the device: " + deviceKey);
            return false;
        }

        BleTask previousTask = null;
        LogUtil.logInfo(TAG, "Getting task in setLockTask.");
        // A pending valid LockTask blocks the new task; any other pending task, or none, is
        // replaced by setTask.
        previousTask = deviceTaskItem.getValidTask(context);
        if (previousTask != null) {
            if (previousTask instanceof LockTask) {
                Log.w(TAG, "There's already a UILockTask waiting to run, do nothing for device: "
                        + device.getDataText());
                return false;
            }
        }

        deviceTaskItem.setTask(task);
        return true;
    }
}
