/*
 * Stored as a ContextTask.Callback, it carries a MotoUnlockTaskCallback and an
 * ActivatedDeviceEncrypted in public, reassignable fields set by its one constructor, and adds no
 * methods of its own.
 */
package unnamed;

import app.init.MotoUnlockTaskCallback;
import model.ActivatedDeviceEncrypted;

/**
 * Pairs a moto unlock callback with an encrypted device.
 */
public final class OperationHolder implements ContextTask.Callback {
    public MotoUnlockTaskCallback motoUnlockCallback;
    public ActivatedDeviceEncrypted device;

    public OperationHolder(MotoUnlockTaskCallback motoUnlockCallback, ActivatedDeviceEncrypted device) {
        this.motoUnlockCallback = motoUnlockCallback;
        this.device = device;
    }
}
