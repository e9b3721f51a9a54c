package unnamed;

import app.init.GatewayTaskCallback;
import model.ActivatedDevicePlain;

/**
 * Pairs a gateway starter with a plain activated device.
 */
public final class GattHolder implements ContextTask.Callback {
    public GatewayTaskCallback gatewayStarter;
    public ActivatedDevicePlain activatedDevice;

    public GattHolder(GatewayTaskCallback gatewayStarter, ActivatedDevicePlain activatedDevice) {
        this.gatewayStarter = gatewayStarter;
        this.activatedDevice = activatedDevice;
    }
}
