/*
 * Reports an unlock task's flag, error code, message and encrypted lock.
 */
package app.init;

import model.ActivatedDeviceEncrypted;

public interface UnlockTaskCallback {
	void onUnlockTaskResult(int flag, int errCode, final String msg, ActivatedDeviceEncrypted lock);
}
