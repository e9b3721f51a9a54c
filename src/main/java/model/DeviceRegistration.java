/*
 * Holds a device name and, when constructed, looks up its core object in the LockManager cache,
 * throwing an Exception if none is found.
 */
package model;

import unnamed.LockManager;

public final class DeviceRegistration {

    public String deviceName;
    public Object core;

    public DeviceRegistration(String deviceName) throws Exception {
        this.deviceName = deviceName;
        Object cachedLock = LockManager.getInstance().getCachedResult(this);
        if (cachedLock == null) {
            throw new Exception("Cannot find core object.");
        }
        core = cachedLock;
    }
}
