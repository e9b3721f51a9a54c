package unnamed;

import app.init.LockTaskCallback;
import model.ActivatedDevice;
import model.DeviceRegistration;

/**
 * Adapts the lock callback to the task callback, passing along the registration given at
 * construction.
 */
public final class TaskResultNotifier implements LockActivateTask.LockCallback {
    public LockTaskCallback lockCallback;
    public DeviceRegistration registration;

    public TaskResultNotifier(LockTaskCallback lockCallback, DeviceRegistration registration) {
        this.lockCallback = lockCallback;
        this.registration = registration;
    }

    public final void notifyResult(int statusCode, int errorCode, String message, ActivatedDevice device) {
        // Every result is forwarded with the same stored registration.
        lockCallback.onLockTaskResult(statusCode, errorCode, message, device, registration);
    }
}
