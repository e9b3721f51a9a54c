package unnamed;

import app.init.UnlockTaskCallback;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs an unlock callback with the encrypted device it acts on, so the callback can hand both on
 * together.
 */
public final class DeviceBindingHolder implements ServiceHost.Callback2 {
    public UnlockTaskCallback unlockCallback;
    public ActivatedDeviceEncrypted activatedDevice;

    public DeviceBindingHolder(UnlockTaskCallback unlockCallback, ActivatedDeviceEncrypted activatedDevice) {
        this.unlockCallback = unlockCallback;
        this.activatedDevice = activatedDevice;
    }
}
