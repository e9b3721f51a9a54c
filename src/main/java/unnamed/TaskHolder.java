/*
 * Tracks one BleTask for a DeviceBase together with its start time, and treats it as stale after
 * 12000 ms. setTask records or clears the start time. getValidTask returns the task while it is
 * fresh. Once it is stale, getValidTask reports a failure outcome to the task, clears both fields
 * and returns null. Both methods lock the holder.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockStrings;

public final class TaskHolder {
    public static final Long TIMEOUT_MS = 12000L;
    public DeviceBase owner;
    public BleTask task;
    public Long taskStartTime;

    public TaskHolder(DeviceBase device) {
        this.owner = device;
        this.task = null;
        this.taskStartTime = null;
    }

    public final BleTask getValidTask(Context context) {
        synchronized (this) {
            if (this.taskStartTime == null) {
                return null;
            }
            else {
                // For example, a task set at 1000 is still returned at 13000 (elapsed 12000 is not
                // greater), but at 13001 it has timed out.
                boolean isTaskTimeOut = Long.valueOf(System.currentTimeMillis() - this.taskStartTime) > (TIMEOUT_MS);
                if (!isTaskTimeOut) {
                }
                else {
                    Log.w("f4", "Task is time out, task: " + task);
                    DeviceConfig.initialize();
                    String content = null;
                    // DeviceConfig.initialize runs before reconnectTimeout is read. If the device
                    // is valid at that value, outcome 137 is reported; otherwise 138. context is
                    // only checked for null, choosing the looked-up message over the fixed text.
                    if (owner.isValidAt(Long.valueOf(DeviceConfig.reconnectTimeout))) {
                        if (context != null) {
                            content = LockStrings.getMessage("UartTaskFailTimeout");
                        }
                        else {
                            content="Task is time out";
                        }
                        task.reportOutcome(137, null, content);
                    }
                    else {
                        if (context != null) {
                            content = LockStrings.getMessage("UartTaskFailDeviceNotNearby");
                        }
                        else {
                            content="Device is not nearby";
                        }
                        task.reportOutcome(138, null, content);
                    }

                    // The holder's lock is already held here, so this block just re-enters it.
                    synchronized (this) {
                        task = null;
                        taskStartTime = null;
                    }

                    return null;
                }

                return task;
            }
        }
    }

    /**
     * A null task also clears the start time, so getValidTask then returns null.
     */
    public final synchronized void setTask(BleTask bleTask) {
        task = bleTask;
		if (task != null) {
            taskStartTime = System.currentTimeMillis();
		}
		else {
            taskStartTime = null;
		}
    }
}
