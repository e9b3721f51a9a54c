/*
 * Stored as a ContextTask.Callback, it carries a GatewayTaskCallback and an ActivatedDevicePlain
 * in public, reassignable fields set by its one constructor, and adds no methods of its own.
 */
package unnamed;

import app.init.GatewayTaskCallback;
import model.ActivatedDevicePlain;

/**
 * Pairs a gateway callback with a plain activated device.
 */
public final class GattHolder implements ContextTask.Callback {
    public GatewayTaskCallback gatewayCallback;
    public ActivatedDevicePlain activatedDevice;

    public GattHolder(GatewayTaskCallback gatewayCallback, ActivatedDevicePlain activatedDevice) {
        this.gatewayCallback = gatewayCallback;
        this.activatedDevice = activatedDevice;
    }
}
