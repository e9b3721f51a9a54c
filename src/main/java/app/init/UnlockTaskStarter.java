package app.init;

import model.ActivatedDeviceEncrypted;

/**
 * Callback used to report the result of an unlock task for a lock.
 */
public interface UnlockTaskStarter {
	void startUnlockTask(int flag, int errCode, final String msg, ActivatedDeviceEncrypted lock);
}
