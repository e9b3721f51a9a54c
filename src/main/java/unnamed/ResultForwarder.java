package unnamed;

import app.init.ActivateTaskStarter;
import model.ActivatedDevice;

/**
 * Passes a gateway activation result on to the starter, together with the device it was bound to.
 */
public final class ResultForwarder implements GatewayActivateTask.GatewayCallback {

    public ActivateTaskStarter callback;
    public ActivatedDevice listener;

    public ResultForwarder(ActivateTaskStarter callback, ActivatedDevice listener) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public final void onDone(int resultCode, int displayId, String resultMessage) {
        this.callback.startActivateTask(resultCode, displayId, resultMessage, null, this.listener);
    }
}
