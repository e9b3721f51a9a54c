/*
 * Reports a gateway task's type, error code, message and plain device.
 */
package app.init;

import model.ActivatedDevicePlain;

public interface GatewayTaskCallback {
    void onGatewayTaskResult(int taskType, int errCode, final String msg, ActivatedDevicePlain device);
}
