package unnamed;

import app.init.GatewayTaskStarter;
import model.ActivatedDevicePlain;

/**
 * Pairs a gateway starter with a plain activated device.
 */
public final class GattHolder implements ContextTask.Callback {
    public GatewayTaskStarter holder;
    public ActivatedDevicePlain listener;

    public GattHolder(GatewayTaskStarter gs, ActivatedDevicePlain device) {
        this.holder = gs;
        this.listener = device;
    }
}
