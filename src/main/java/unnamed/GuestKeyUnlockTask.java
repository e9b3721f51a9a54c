/*
 * Runs a guest-key unlock in two phases. prepare checks a LicenseStatus device's key with the
 * server over HTTP and decides whether to go on, falling back to OfflineLockManager when no
 * response arrives; other device types go on without a check. performUnlock encrypts the lock's
 * random code with the device's key data into an AesMessage, sends it over BLE, waits up to 10
 * seconds for the status reply, and maps its status byte to an outcome. The noGuestKeyResponse
 * flag set by prepare tells performUnlock to record a successful unlock as offline.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockStrings;

import java.util.Locale;
import java.util.TimeZone;

public final class GuestKeyUnlockTask extends UnlockTask
{
    public GuestKeyUnlockTask(final DeviceBase deviceBase) {
        super(deviceBase);
        this.noGuestKeyResponse = false;
    }
    
    /**
     * The copy starts with noGuestKeyResponse false, so no prepare result carries over to the
     * other device.
     */
    @Override
    public final BleTask copyFor(final DeviceBase deviceBase) {
        return new GuestKeyUnlockTask(deviceBase);
    }
    
    @Override
    public final boolean prepare(final Context context) {
        if (!(this.device instanceof LicenseStatus)) {
            return true;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logVerbose("b4", "Verify guest ekey, " + this);
        }
        final LicenseStatus ekeyDevice = (LicenseStatus)this.device;
        final VerifyCodeRequest httpRequest = new VerifyCodeRequest(this.device.getDataText(), ((LicenseStatus)this.device).licenseCode);
        final HttpTask httpTask = new HttpTask(httpRequest);
        final VerifyGuestEkeyResponse verifyGuestEkeyResponse = (VerifyGuestEkeyResponse)httpTask.execute();
        // The HTTP duration is kept for getTaskName.
        this.lastAttemptTime = httpTask.lastDuration;
        int correct = 0;
        // With no response, the device is marked offline and checked in order. A start time still
        // in the future fails with 136, and an expired key fails with 136. Otherwise
        // queueOfflineLock decides: false lets the unlock go on, and true fails with 134.
        if (verifyGuestEkeyResponse == null) {
            this.noGuestKeyResponse = true;
            ekeyDevice.online = false;
            Log.e("b4", "No Guest ekey response, " + this);
            if (ekeyDevice.startTime > System.currentTimeMillis()) {
                this.reportOutcome(136, null, LockStrings.getMessage("UartTaskFailToGetGuestKeyNotEffective"));
                this.reportStatus(1, "No guest ekey:  manual no response.");
            }
            else if (ekeyDevice.isExpired()) {
                this.reportOutcome(136, null, LockStrings.getMessage("UartTaskFailToGetGuestKeyExpired"));
                this.reportStatus(1, "No guest ekey:  manual no response.");
            }
            else if (!OfflineLockManager.instance.queueOfflineLock(ekeyDevice.getDataText())) {
                correct = 1;
            }
            else {
                this.reportOutcome(134, null, LockStrings.getMessage("UartTaskFailToGetGuestKeyNoRsp"));
                this.reportStatus(1, "No guest ekey:  manual no response.");
            }
        }
        else {
            final int ack = verifyGuestEkeyResponse.ack;
            // An expired answer marks the key expired and fails, even though the server replied.
            if (ack == HttpResponseCodes.CODE_EKEY_EXPIRED) {
                ekeyDevice.expired = true;
                Log.e("b4", "Guest key is expired, " + this);
                DeviceManager.instance.getClass();
                this.reportOutcome(135, verifyGuestEkeyResponse.ack, LockStrings.getMessage("UartTaskFailToGetGuestKeyExpired"));
                this.reportStatus(1, "No guest ekey:  manual ekey expired.");
            }
            else {
                ekeyDevice.expired = false;
                ekeyDevice.online = true;
                final HttpResponseCodes codes = HttpResponseCodes.INSTANCE;
                // Only ack 0 lets the unlock go on, after the lock is removed from the offline
                // list; any other ack fails. The localized outcome is reported only when a context
                // is present; otherwise the status message keeps the raw server text.
                switch (ack) {
                    default: {
                        String format = "Errors when retrieving guest key: " + verifyGuestEkeyResponse.msg;
                        Log.e("b4", format + ", " + this);
                        if (context != null) {
                            format = String.format(LockStrings.getMessage("UartTaskFailToGetGuestKey"), verifyGuestEkeyResponse.msg);
                            this.reportOutcome(135, verifyGuestEkeyResponse.ack, format);
                        }
                        this.reportStatus(1, "No guest ekey: " + format);
                        break;
                    }
                    case 0: {
                        OfflineLockManager.instance.removeLock(ekeyDevice.getDataText());
                        correct = 1;
                        break;
                    }
                }
            }
        }
        return correct != 0;
    }
    
    @Override
    public final boolean performUnlock(final Context ctx, final BlePacket uartDataTransport, final PublicKeyResponse publicKeyResponse) {
        AesMessage aesMessage = null;
        if (this.device instanceof UnsyncedKey) {
            aesMessage = new AesMessage(publicKeyResponse.randomCode, ((UnsyncedKey)this.device).ekeyData);
        }
        else if (this.device instanceof KeyDataPacket) {
            aesMessage = new AesMessage(publicKeyResponse.randomCode, ((KeyDataPacket)this.device).keyData);
        }
        else if (this.device instanceof LicenseStatus) {
            aesMessage = new AesMessage(publicKeyResponse.randomCode, ((LicenseStatus)this.device).keyData);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b4", "Sending unlock request, " + this);
        }
        final byte[] payload = aesMessage.payload;
        if (payload == null) {
            this.reportOutcome(130, null, LockStrings.getMessage("UartTaskFailToGenDataForAESUnlock"));
            Log.e("b4", "No unlock data to send, " + this);
            this.reportStatus(1, "Failed to send data:  manual Generate AES data.");
            return false;
        }

        final BleDataTransport transport = (BleDataTransport)uartDataTransport;
        if (!transport.sendData(payload)) {
            this.reportOutcome(131, null, LockStrings.getMessage("UartTaskFailToSendDataForAESUnlock"));
            Log.e("b4", "Failed to send unlock data, " + this);
            this.reportStatus(1, "Failed to send data:  manual AES unlock.");
            return false;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("b4", "Retrieving unlock response, " + this);
        }
        final LockStatusPacket uartMessage = new LockStatusPacket(transport);
        // The reply is awaited for at most 10000 ms, and no reply counts as failure 132.
        if (!uartMessage.receiveMessage(10000L)) {
            Log.e("b4", "No unlock response, " + this);
            this.reportOutcome(132, null, LockStrings.getMessage("UartTaskFailToGetUnlockRsp"));
            this.reportStatus(1, "Wrong unlock response:  manual no response");
            return false;
        }
        // Status bytes 0 and -9 both count as success.
        if (uartMessage.statusByte == 0 || uartMessage.statusByte == -9) {
            if (LogUtil.debugEnabled) {
                LogUtil.logInfo("b4", "Unlock succeeded, " + this);
            }
            if (this.noGuestKeyResponse) {
                // This line is reached only after prepare got no server response, which happens
                // only for LicenseStatus devices, so the cast holds.
                OfflineLockManager.instance.addOfflineLock(this.device.getDataText(), ((LicenseStatus)this.device).licenseCode);
            }
            final long currentTimeMillis = System.currentTimeMillis();
            // On success the device must be a BasePacket, and its lastConnectTime is written while
            // holding the device's monitor.
            final LockController lockController = (BasePacket)this.device;
            final Long longValue = currentTimeMillis;
            synchronized (lockController) {
                lockController.lastConnectTime = longValue;
            }
            final LockController lockController2 = (BasePacket)this.device;
            final boolean unlocked = uartMessage.statusByte == 0 || uartMessage.statusByte == -9;
            // The battery byte is masked to 0..255, so a raw byte of -56 is stored as 200,
            // together with the same time as lastConnectTime.
            lockController2.saveBattery(ctx, unlocked ? (uartMessage.batteryByte & 0xFF) : null, currentTimeMillis);
            this.reportOutcome(128, uartMessage, "SUCCESS");
            this.reportStatus(0, "");
            if (this.device instanceof LicenseStatus) {
                final LicenseStatus licenseStatus = (LicenseStatus)this.device;
                if ("1".equals(null)) {
                    LogUtil.logInfo("b4", "SDK Server doesn't support one-time unlock...");
                    return true;
                }
            }
            UnlockStatusManager.instance.checkLock((BasePacket)this.device);
            return true;
        }
        // Status -10 is reported as configuring: the failure time goes into lastWrongTime, and
        // status 2 is used instead of 1.
        if (uartMessage.statusByte == -10) {
            Log.w("b4", "The device is configuring, " + this);
            this.reportOutcome(uartMessage.statusByte, null, LockStrings.getMessage("UartTaskFailToUnlockWhenConfiguring"));
            ((BasePacket)this.device).lastWrongTime = System.currentTimeMillis();
            this.reportStatus(2, "Wrong unlock response:  configuring");
            return false;
        }
        // Status -5 is reported as an ineffective key, makes the device save its wrong broadcast
        // code, and uses status 1.
        if (uartMessage.statusByte == -5) {
            Log.w("b4", "Ineffective ekey, " + this);
            this.reportOutcome(uartMessage.statusByte, null, LockStrings.getMessage("UartTaskFailToUnlockForIneffectiveEkey"));
            UnlockStatusManager.instance.validateString("Abnormal found when unlocking...");
            ((BasePacket)this.device).saveWrongBroadcastCode(ctx);
            this.reportStatus(1, "Wrong unlock response:  manual ineffective ekey");
            return false;
        }
        // Any other status byte is formatted into the message and reported with status 2.
        Log.e("b4", "Response error: " + uartMessage.statusByte + ", " + this);
        final String format = String.format(LockStrings.getMessage("UartTaskFailToUnlock"), uartMessage.statusByte);
        this.reportOutcome(uartMessage.statusByte, null, format);
        this.reportStatus(2, "Wrong unlock response: " + uartMessage.statusByte);
        return false;
    }
    
    @Override
    public final String getTaskName() {
        // Before prepare has made an HTTP call the name is empty. After a call it reads like
        // "<short time zone name>;GuestTime:350" for a duration of 350.
        if (this.lastAttemptTime == null) {
            return "";
        }
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()) + ";GuestTime:" + this.lastAttemptTime;
    }
    
    
    public boolean noGuestKeyResponse;
}
