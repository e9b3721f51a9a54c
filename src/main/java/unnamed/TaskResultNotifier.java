package unnamed;

import app.init.LockTaskCallback;
import model.ActivatedDevice;
import model.DeviceRegistration;

/**
 * Adapts the lock callback to the task starter, passing along the registration given at
 * construction.
 */
public final class TaskResultNotifier implements LockActivateTask.LockCallback {
    public LockTaskCallback starter;
    public DeviceRegistration registration;

    public TaskResultNotifier(LockTaskCallback starter, DeviceRegistration registration) {
        this.starter = starter;
        this.registration = registration;
    }

    public final void notifyResult(int statusCode, int errorCode, String message, ActivatedDevice device) {
        // Every result is forwarded with the same stored registration.
        starter.onLockTaskResult(statusCode, errorCode, message, device, registration);
    }
}
