package unnamed;

import app.init.UnlockTaskCallback;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs an unlock starter with the encrypted device it acts on, so the callback can hand both on
 * together.
 */
public final class DeviceBindingHolder implements ServiceHost.Callback2 {
    public UnlockTaskCallback unlockStarter;
    public ActivatedDeviceEncrypted activatedDevice;

    public DeviceBindingHolder(UnlockTaskCallback unlockStarter, ActivatedDeviceEncrypted activatedDevice) {
        this.unlockStarter = unlockStarter;
        this.activatedDevice = activatedDevice;
    }
}
