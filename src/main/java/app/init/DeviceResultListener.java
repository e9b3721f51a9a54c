/*
 * Listener with separate results for an encrypted lock and a plain gateway.
 */
package app.init;

import model.ActivatedDeviceEncrypted;
import model.ActivatedDevicePlain;

public interface DeviceResultListener {
	void onLockResult(ActivatedDeviceEncrypted lock);
	void onGatewayResult(ActivatedDevicePlain gateway);
}
