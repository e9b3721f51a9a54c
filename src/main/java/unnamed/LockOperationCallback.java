package unnamed;

import model.DeviceRegistration;

/**
 * On task completion it drops the cached key and session for this device, then finishes activation
 * off the callback thread.
 */
public final class LockOperationCallback implements BleTask.TaskListener 
{
    public final LockActivateTask owner;
    public DeviceRegistration device;
    public final SimpleDevice scannedDevice;
    public final String token;
    public final String secret;
    public final LockActivateTask.LockCallback callback;

    public LockOperationCallback(LockActivateTask owner, DeviceRegistration device, SimpleDevice scannedDevice, String token, String secret, LockActivateTask.LockCallback callback)
    {
        this.owner = owner;
        this.device = device;
        this.scannedDevice = scannedDevice;
        this.token = token;
        this.secret = secret;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object obj, String str) {
        LockManager lockManager = LockManager.getInstance();
        DeviceRegistration device = this.device;
        DeviceBase key;
        synchronized (lockManager.scanLock) {
            // The lookup and the removals below are separate lock sections; the removals drop only
            // the key found here, so one stored meanwhile stays.
            key = (SimpleDevice) lockManager.scannedDevices.get(device.deviceName);
        }
        if (key != null) 
		{
            DeviceManager deviceManager = DeviceManager.instance;
            // The device map is locked on its own, never while scanLock is held, so the two locks
            // are not nested.
            synchronized (deviceManager.devicesByCode) 
			{
                deviceManager.devicesByCode.remove(key.getDataText());
            }
			
            synchronized (lockManager.scanLock) 
			{
                if (lockManager.scannedDevices.remove(device.deviceName, key)) {
                    lockManager.registrationsByName.remove(device.deviceName);
                }
            }
        }
		
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        ResultRunnable r = new ResultRunnable(this, obj);
        // Submission is synchronized on the executor holder object.
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(r);
        }
    }
}
