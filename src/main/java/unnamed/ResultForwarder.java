package unnamed;

import app.init.ActivateTaskCallback;
import model.ActivatedDevice;

/**
 * Passes a gateway activation result on to the starter, together with the device it was bound to.
 */
public final class ResultForwarder implements GatewayActivateTask.GatewayCallback {

    public ActivateTaskCallback callback;
    public ActivatedDevice listener;

    public ResultForwarder(ActivateTaskCallback callback, ActivatedDevice listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void onDone(int resultCode, int displayId, String resultMessage) {
        this.callback.onActivateTaskResult(resultCode, displayId, resultMessage, null, this.listener);
    }
}
