/*
 * Reports a lock task's type, error code, message, device and unactivated registration.
 */
package app.init;

import model.ActivatedDevice;
import model.DeviceRegistration;

public interface LockTaskCallback {
    void onLockTaskResult(int taskType, int errCode, String msg, ActivatedDevice device, DeviceRegistration unactivated);
}
