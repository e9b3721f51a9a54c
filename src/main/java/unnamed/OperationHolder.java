package unnamed;

import app.init.MotoUnlockTaskStarter;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs a starter with an encrypted device for the callback.
 */
public final class OperationHolder implements ContextTask.Callback {
    public MotoUnlockTaskStarter holder;
    public ActivatedDeviceEncrypted listener;

    public OperationHolder(MotoUnlockTaskStarter m0, ActivatedDeviceEncrypted device) {
        this.holder = m0;
        this.listener = device;
    }
}
