/*
 * Receives one activation outcome: flag, error code, message, unactivated registration, activated
 * device.
 */
package app.init;

import model.ActivatedDevice;
import model.DeviceRegistration;

public interface ActivateTaskCallback {
	void onActivateTaskResult(int flag, int errCode, String msg, DeviceRegistration unactivated, ActivatedDevice actLock);
}
