package unnamed;

import android.content.Context;

/**
 * Base of the Bluetooth tasks DeviceTaskList holds and UartLockTaskManager runs: prepare, then
 * execute on a connection to the device. A task reports its outcome once through reportOutcome:
 * code 128 with its data to resultCallback, any other code to errorCallback.
 */
public abstract class BleTask {
    /**
     * The name and time of the last lock operation, so operations on one lock are spaced apart.
     */
    public static String lastLockName;
    /**
     * Static, so every task in the process shares it.
     */
    public static long lastLockTime;

    public DeviceBase device;
    public TaskListener resultCallback;
    public ScanListener errorCallback;

    /**
     * Connection statistics line, written by UartLockTaskManager before the task executes.
     */
    public String statsLine = "";
    /**
     * Set when the task object is created, not when it runs.
     */
    public long startTime = System.currentTimeMillis();

    public int retryCount;
    public int priority;
    public long timeoutMs;
    public int lastError;
    public boolean finished;
    public Object result;

    public BleTask(DeviceBase device) {
        this.device = device;
    }

    /**
     * The same task for another device object.
     */
    public abstract BleTask copyFor(DeviceBase device);

    /**
     * Runs before connecting; false drops the task.
     */
    public abstract boolean prepare(Context context);

    public abstract boolean execute(Context context, BlePacket packet);

    public abstract String getTaskName();

    public final void reportOutcome(int code, Object data, String message) {
        // 128 is the only success code. Any other code reaches errorCallback with the message
        // only. A missing callback drops the outcome.
        if (code == 128) {
            if (resultCallback != null) {
                resultCallback.onComplete(data, message);
            }
        } else if (errorCallback != null) {
            errorCallback.onResult(code, message);
        }
    }

    public interface TaskListener {
        void onComplete(Object data, String message);
    }

    public interface ScanListener {
        void onResult(int code, String message);
    }
}
