package unnamed;

import app.init.LockTaskCallback;
import model.ActivatedDevice;
import model.DeviceRegistration;

/**
 * Adapts the lock callback to the task starter, passing along the registration given at
 * construction.
 */
public final class TaskResultNotifier implements LockActivateTask.LockCallback {
    public LockTaskCallback notifier;
    public DeviceRegistration callbackRef;

    public TaskResultNotifier(LockTaskCallback ls, DeviceRegistration d) {
        this.notifier = ls;
        this.callbackRef = d;
    }

    public final void notifyResult(int statusCode, int errorCode, String message, ActivatedDevice ad) {
        // Every result is forwarded with the same stored registration.
        notifier.onLockTaskResult(statusCode, errorCode, message, ad, callbackRef);
    }
}
