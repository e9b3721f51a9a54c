/*
 * Finishes an activation on the background executor after LockOperationCallback queues it with the
 * BLE task's result. The scanned device's type code picks the lock path (1) or the gateway path
 * (2). Each path builds a device record from the ActivateResponse keys, registers it with the
 * server through HttpTask, and reports to the LockCallback. Status 1 means no response and 3 means
 * a nonzero server ack, sent with its message. Status 0 means success and carries an encrypted
 * ActivatedDevice, produced after the local files for the device are cleared.
 */
package unnamed;

import model.ActivatedDevice;

public final class ResultRunnable implements Runnable 
{
    public LockOperationCallback sender;
    public Object data;

    public ResultRunnable(LockOperationCallback owner, Object obj) 
    {
        this.sender = owner;
        this.data = obj;
    }

    @Override
    public final void run() 
    {
        // Any other type code matches neither branch, so the callback is never called for it.
        int code = this.sender.scannedDevice.typeCode;
        if(code == 1) 
		{
            LockActivateTask activateTask = this.sender.owner;
            String lockkeeperUser = this.sender.token;
            String lockkeeperPassword = this.sender.secret;
            LockActivateTask.LockCallback callback = this.sender.callback;
            // The result object must be an ActivateResponse or this cast throws; its broadcast id
            // and owner key seed the new record.
            ActivateResponse response = (ActivateResponse) this.data;
            String serialNumber = activateTask.taskManager.serialNumber;
            DeviceBase record = this.sender.scannedDevice;
			
            UnsyncedKey lock = new UnsyncedKey(record.data, response.iLockBroadcastId, response.ownerKey, serialNumber);
            // Family and guest keys from the response are copied onto the lock and later sent in
            // the LockRequest.
            lock.keyBlocks = response.familyKeys;
            lock.keyData = response.guestKey;
            lock.name = record.name;
            lock.lastUnlockTime = System.currentTimeMillis();
            String lockType = null;
            byte[] deviceCode = lock.code;
            if (deviceCode.length >= 2) 
			{
                int devType = deviceCode[1] & 0xff;
                // Byte 1 becomes two lowercase hex digits: 0x05 gives 05 and 0xFE gives fe. With
                // fewer than two bytes, lockType stays null, and neither map yields a profile for
                // it unless a null key was stored.
                lockType = devType < 16 ? "0" + Integer.toHexString(devType) : Integer.toHexString(devType);
            }

            // Look up a registered profile first, then fall back to the built-in defaults.
            LockProfileRegistry registry = LockProfileRegistry.INSTANCE;
            if (LogUtil.debugEnabled) {
                LogUtil.logInfo("LockProfileManager", "Getting profile by lock type: " + lockType);
            }
            NullStringGuard profile;
            // Only the registered map is read under profileLock; the defaults are read without it.
            synchronized (registry.profileLock) {
                profile = registry.profilesByType.get(lockType);
            }
            if (profile == null) {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("LockProfileManager", "Using default profile for lock type: " + lockType);
                }
                profile = (NullStringGuard) registry.defaultProfiles.get(lockType);
            }
            // Both branches call setUnlockModeToConfirm, so the profile lookup changes only what
            // gets logged.
            if (profile != null)
			{
                lock.setUnlockModeToConfirm();
            } else {
                lock.setUnlockModeToConfirm();
            }

            // Re-read after setUnlockModeToConfirm.
            deviceCode = lock.code;
            // Enabled only when byte 1 is odd, 0x81 included.
            lock.enabled = deviceCode.length >= 2 && (deviceCode[1] & 1) == 1;
            // Sends the code as re-read above, so the request carries its value after the
            // unlock-mode change.
            LockRequest request = new LockRequest(lockkeeperUser, lockkeeperPassword, deviceCode, lock.data, lock.ekeyData, lock.keyBlocks, lock.keyData);
            // The result of execute is cast to ErrorStatReportResponse; a null result is taken to
            // mean no network.
            ApiResponse apiResponse = (ErrorStatReportResponse) new HttpTask(request).execute();
			
            if (apiResponse == null) {
                // Reports status 1 with error code 0 and no device.
                callback.notifyResult(1, 0, "Network is not ready.", null);
            } else {
                // code now holds the server's ack, reusing the variable that held the type code.
                code = apiResponse.code;
                HttpResponseCodes responseCodes = HttpResponseCodes.INSTANCE;
                if (code != 0) {
                    String text = apiResponse.getMessage(activateTask.context);
                    // For example, ack 3 reports notifyResult(3, 3, message, null), with the
                    // message from getMessage on the task's context.
                    callback.notifyResult(3, code, text, null);
                } else {
                    // Once the server has accepted the lock, its local files are cleared before it
                    // is encrypted for the caller.
                    activateTask.handleDeletedLock(lock);
                    LockManager.getInstance();
                    ActivatedDevice activatedDevice = LockManager.encryptLock(lock);
                    // For data text AB12 this gives Lock AB12 is activated!
                    String text = new StringBuilder().append("Lock ").append(lock.getDataText()).append(" is activated!").toString();
                    callback.notifyResult(0, 0, text, activatedDevice);
                }
            }
        } else if (code == 2) {
            LockActivateTask activateTask = this.sender.owner;
            String lockkeeperUser = this.sender.token;
            String lockkeeperPassword = this.sender.secret;
            LockActivateTask.LockCallback callback = this.sender.callback;
            ActivateResponse response = (ActivateResponse) this.data;
            String serialNumber = activateTask.taskManager.serialNumber;
            DeviceBase record = this.sender.scannedDevice;
            // Gateways skip the profile, unlock-mode and enabled steps; only code, data and
            // payload go to the server along with the credentials.
            KeyedRequest gateway = new KeyedRequest(record.data, response.iLockBroadcastId, response.ownerKey, serialNumber);
            gateway.name = record.name;
            gateway.lastUnlockTime = System.currentTimeMillis();
            GatewayAddRequest request = new GatewayAddRequest(lockkeeperUser, lockkeeperPassword, gateway.code, gateway.data, gateway.payload);
            ApiResponse apiResponse = (ErrorStatReportResponse) new HttpTask(request).execute();
            if (apiResponse == null) {
                callback.notifyResult(1, 0, "Network is not ready.", null);
            } else {
                code = apiResponse.code;
                HttpResponseCodes responseCodes = HttpResponseCodes.INSTANCE;
                if (code != 0) {
                    String text = apiResponse.getMessage(activateTask.context);
                    callback.notifyResult(3, code, text, null);
                } else {
                    // Same success path as a lock: clear the local files, encrypt, then report
                    // status 0.
                    activateTask.handleDeletedLock(gateway);
                    LockManager.getInstance();
                    ActivatedDevice activatedDevice = LockManager.encryptLock(gateway);
                    // For data text AB12 this gives Gateway AB12 is activated!
                    String text = new StringBuilder().append("Gateway ").append(gateway.getDataText()).append(" is activated!").toString();
                    callback.notifyResult(0, 0, text, activatedDevice);
                }
            }
        }
    }
}
