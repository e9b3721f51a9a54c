package unnamed;

import app.init.MotoUnlockTaskCallback;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs a starter with an encrypted device for the callback.
 */
public final class OperationHolder implements ContextTask.Callback {
    public MotoUnlockTaskCallback holder;
    public ActivatedDeviceEncrypted listener;

    public OperationHolder(MotoUnlockTaskCallback m0, ActivatedDeviceEncrypted device) {
        this.holder = m0;
        this.listener = device;
    }
}
