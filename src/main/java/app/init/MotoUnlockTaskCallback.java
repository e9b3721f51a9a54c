package app.init;

import model.ActivatedDeviceEncrypted;

/**
 * Callback used to report the result of a moto unlock task for a lock.
 */
public interface MotoUnlockTaskCallback {
    /**
     * The second value here is taskStatus, not an error code as in the other callbacks.
     */
    void onMotoUnlockTaskResult(int code, final int taskStatus, String reason, ActivatedDeviceEncrypted obj);
}
