package unnamed;

import app.init.MotoUnlockTaskCallback;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs a starter with an encrypted device for the callback.
 */
public final class OperationHolder implements ContextTask.Callback {
    public MotoUnlockTaskCallback starter;
    public ActivatedDeviceEncrypted device;

    public OperationHolder(MotoUnlockTaskCallback starter, ActivatedDeviceEncrypted device) {
        this.starter = starter;
        this.device = device;
    }
}
