package unnamed;

import app.init.GatewayTaskCallback;
import model.ActivatedDevicePlain;

/**
 * Pairs a gateway starter with a plain activated device.
 */
public final class GattHolder implements ContextTask.Callback {
    public GatewayTaskCallback holder;
    public ActivatedDevicePlain listener;

    public GattHolder(GatewayTaskCallback gs, ActivatedDevicePlain device) {
        this.holder = gs;
        this.listener = device;
    }
}
