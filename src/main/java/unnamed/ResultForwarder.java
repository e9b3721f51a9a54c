package unnamed;

import app.init.ActivateTaskCallback;
import model.ActivatedDevice;

/**
 * Passes a gateway activation result on to the callback, together with the device it was bound to.
 */
public final class ResultForwarder implements GatewayActivateTask.GatewayCallback {

    public ActivateTaskCallback activateCallback;
    public ActivatedDevice device;

    public ResultForwarder(ActivateTaskCallback activateCallback, ActivatedDevice device) {
        this.activateCallback = activateCallback;
        this.device = device;
    }

    @Override
    public final void onDone(int resultCode, int displayId, String resultMessage) {
        this.activateCallback.onActivateTaskResult(resultCode, displayId, resultMessage, null, this.device);
    }
}
