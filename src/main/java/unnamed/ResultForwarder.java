package unnamed;

import app.init.ActivateTaskCallback;
import model.ActivatedDevice;

/**
 * Passes a gateway activation result on to the starter, together with the device it was bound to.
 */
public final class ResultForwarder implements GatewayActivateTask.GatewayCallback {

    public ActivateTaskCallback starter;
    public ActivatedDevice device;

    public ResultForwarder(ActivateTaskCallback starter, ActivatedDevice device) {
        this.starter = starter;
        this.device = device;
    }

    @Override
    public final void onDone(int resultCode, int displayId, String resultMessage) {
        this.starter.onActivateTaskResult(resultCode, displayId, resultMessage, null, this.device);
    }
}
