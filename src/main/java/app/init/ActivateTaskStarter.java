package app.init;

import model.ActivatedDevice;
import model.DeviceRegistration;

/**
 * Callback used to report the result of an activation task for a device.
 */
public interface ActivateTaskStarter {
	void startActivateTask(int flag, int errCode, String msg, DeviceRegistration unactivated, ActivatedDevice actLock);
}
