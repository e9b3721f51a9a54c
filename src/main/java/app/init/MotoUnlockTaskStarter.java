package app.init;

import model.ActivatedDeviceEncrypted;

/**
 * Callback used to report the result of a moto unlock task for a lock.
 */
public interface MotoUnlockTaskStarter {
    void startMotoUnlockTask(int code, final int taskStatus, String reason, ActivatedDeviceEncrypted obj);
}
