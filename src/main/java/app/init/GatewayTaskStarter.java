package app.init;

import model.ActivatedDevicePlain;

/**
 * Callback used to report the result of a gateway task with its device data.
 */
public interface GatewayTaskStarter {
    void startGatewayTask(int taskType, int errCode, final String msg, ActivatedDevicePlain device);
}
