/*
 * Unlocks a lock with an ECC-encrypted ekey. prepare runs first and, for LicenseStatus devices
 * only, checks the guest ekey with the server, recording online and expired state and the request
 * time. performUnlock then wraps the device's key bytes with the lock's public key and random
 * code, sends them over the BLE transport and maps the lock's status byte to a reported outcome.
 * needSaveGuestKey carries the no-server-answer case from prepare to performUnlock, where a
 * successful unlock then stores the license code for offline use.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockStrings;

import java.util.Locale;
import java.util.TimeZone;

public final class EccUnlockTask extends UnlockTask  {

    /**
     * True only after prepare got no server reply; it makes a successful unlock call
     * addOfflineLock.
     */
    public boolean needSaveGuestKey = false;

    public EccUnlockTask(DeviceBase device) {
        super(device);
    }

    @Override
    public final BleTask copyFor(DeviceBase device) {
        return new EccUnlockTask(device);
    }

    @Override
    public final boolean prepare(Context context){
        // Other device kinds need no server check, so unlocking goes ahead.
        if (!(this.device instanceof LicenseStatus)) {
            return true;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logVerbose("h4", "Verify guest ekey for AES unlock: " + this);
        }
        VerifyCodeRequest verifyRequest = new VerifyCodeRequest(this.device.getDataText(), ((LicenseStatus) this.device).licenseCode);
        HttpTask httpTask = new HttpTask(verifyRequest);
        VerifyGuestEkeyResponse response = (VerifyGuestEkeyResponse) httpTask.execute();
        // Kept for getTaskName, which adds this duration to the report text.
        this.lastAttemptTime = httpTask.lastDuration;
        boolean verified = true;
        // With no reply the device is marked offline. Unlocking is refused only when
        // queueOfflineLock returns true; otherwise verified stays true and the offline attempt
        // proceeds.
        if (response == null) {
            this.needSaveGuestKey = true;
            ((LicenseStatus) this.device).online = false;
            Log.e("h4", "Get no response for retrieving guest key: " + this);
            if (OfflineLockManager.instance.queueOfflineLock(this.device.getDataText())) {
                this.reportOutcome(134, null, LockStrings.getMessage("UartTaskFailToGetGuestKeyNoRsp"));
                this.reportStatus(1, "No guest ekey:  manual no response.");
                verified = false;
            }
        } else {
            if (response.ack == HttpResponseCodes.CODE_EKEY_EXPIRED) {
                ((LicenseStatus) this.device).expired = true;
                Log.e("h4", "Guest key is expired: " + this);
                this.reportOutcome(135, response.ack, LockStrings.getMessage("UartTaskFailToGetGuestKeyExpired"));
                this.reportStatus(1, "No guest ekey:  manual ekey expired.");
                verified = false;
            } else {
                ((LicenseStatus) this.device).expired = false;
                ((LicenseStatus) this.device).online = true;

                // Ack 0 means the key is valid, so any offline record for this lock is dropped.
                if (response.ack == 0) {
                    OfflineLockManager.instance.removeLock(this.device.getDataText());
                    return true;
                }
                String errMsg = "Errors when retrieving guest key: " + response.msg;
                Log.e("h4", errMsg + ", " + this);
                // The localized outcome needs a context; the status report goes out either way.
                if (context != null) {
                    errMsg = String.format(LockStrings.getMessage("UartTaskFailToGetGuestKey"), response.msg);
                    reportOutcome(135, response.ack, errMsg);
                }
                this.reportStatus(1, "No guest ekey: " + errMsg);
                verified = false;
            }
        }
        return verified;
    }

    /**
     * Needs the PublicKeyResponse from the lock's key exchange. The key bytes come from the first
     * matching device kind among UnsyncedKey, KeyDataPacket and LicenseStatus. Returns true only
     * for status 0 or -9.
     */
    @Override
    public final boolean performUnlock(Context context, BlePacket packet, PublicKeyResponse keyResponse) {
        DeviceBase current = this.device;
        LockMessage request = null;
        if ((current instanceof UnsyncedKey)) {
            request = new EncryptedEkeyPacket(keyResponse.randomCode, ((UnsyncedKey) this.device).ekeyData, keyResponse.publicKeyX, keyResponse.publicKeyY);
        } else if ((current instanceof KeyDataPacket)) {
            request = new EncryptedEkeyPacket(keyResponse.randomCode, ((KeyDataPacket) this.device).keyData, keyResponse.publicKeyX, keyResponse.publicKeyY);
        } else if ((current instanceof LicenseStatus)) {
            request = new EncryptedEkeyPacket(keyResponse.randomCode, ((LicenseStatus) this.device).keyData, keyResponse.publicKeyX, keyResponse.publicKeyY);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("h4", "Sending request for ECC unlocking: " + this);
        }
        byte[] data = request.payload;
        // Reported as outcome 130 with status 1.
        if (data == null) {
            reportOutcome(130, null, "Get no ECC request data to send: " + this);
            Log.e("h4", "No ECC request data to send.");
            reportStatus(1, "Failed to send data: Generate ECC data.");
            return false;
        }
        BleDataTransport transport = (BleDataTransport) packet;
        if (!transport.sendData(data)) {
            reportOutcome(131, null, "Failed to send data for ECC unlocking: " + this);
            Log.e("h4", "Failed to send data for ECC unlocking.");
            reportStatus(1, "Failed to send data: ECC unlock.");
            return false;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("h4", "Retrieving response for ECC unlocking: " + this);
        }
        StatusPacket status = new StatusPacket(transport);
        // receiveMessage(10000) returns false when no status reply arrives, which is reported as
        // outcome 132.
        if (!status.receiveMessage(10000)) {
            Log.e("h4", "No response for ECC unlocking:" + this);
            reportOutcome(132, null, "No response for ECC unlocking.");
            reportStatus(1, "Wrong unlock response: no response");
            return false;
        }
        byte code = status.statusByte;
        // Status 0 and -9 both count as success. Otherwise -10 (configuring) records lastWrongTime
        // and reports status 2, -5 (ineffective ekey) saves the wrong broadcast code and reports
        // status 1, and any other code reports status 2.
        if (code != 0 && code != -9) {
            if (code == -10) {
                Log.w("h4", "The lock is configuring: " + this);
                reportOutcome(status.statusByte, null, "The lock is configuring.");
                ((BasePacket) this.device).lastWrongTime = System.currentTimeMillis();
                reportStatus(2, "Wrong unlock response: configuring");
                return false;
            } else if (code == -5) {
                Log.w("h4", "Using ineffective ekey to unlock: " + this);
                reportOutcome(status.statusByte, null, LockStrings.getMessage("UartTaskFailToUnlockForIneffectiveEkey"));
                ((BasePacket) this.device).saveWrongBroadcastCode(context);
                reportStatus(1, "Wrong unlock response: ineffective ekey");
                return false;
            } else {
                Log.e("h4", "Response error for ECC unlocking: " + status.statusByte + ", " + this);
                reportOutcome(status.statusByte, null, "Response error for ECC unlocking: " + status.statusByte);
                reportStatus(2, "Wrong unlock response: " + status.statusByte);
                return false;
            }
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("h4", "ECC Unloc" + "k succeeded! " + this);
        }
        if (this.needSaveGuestKey) {
            OfflineLockManager.instance.addOfflineLock(this.device.getDataText(), ((LicenseStatus) this.device).licenseCode);
        }
        // Connect time and battery share one timestamp. The battery byte is passed only when the
        // status is exactly 0, so a -9 success saves null.
        long currentTime = System.currentTimeMillis();
        LockController controller = (BasePacket) this.device;
        Long lastConnectTime = currentTime;
        // Writes lastConnectTime under the controller's monitor, so code that locks the same
        // object reads a whole value.
        synchronized (controller) {
            controller.lastConnectTime = lastConnectTime;
        }
        ((BasePacket) this.device).saveBattery(context, status.statusByte == 0 ? Integer.valueOf(status.batteryByte) : null, currentTime);
        reportOutcome(128, status, "SUCCESS");
        reportStatus(0, "");
        DeviceBase unlocked = this.device;
        if (unlocked instanceof LicenseStatus) {
            LicenseStatus licenseStatus = (LicenseStatus) unlocked;
            // the one-time flag is always null here, so this branch never runs
            if ("1".equals(null)) {
                LogUtil.logInfo("h4", "SDK Server doesn't support one-time unlock...");
                return true;
            }
        }
        // Runs after every successful unlock, since the branch above never returns.
        UnlockStatusManager.instance.checkLock((BasePacket) this.device);
        return true;
    }

    @Override
    public final String getTaskName() {
        // Empty until prepare has run an HTTP request and stored its duration.
        if (this.lastAttemptTime == null) {
            return "";
        }
        // Yields, for example, "CET;GuestTime:420" for a 420 ms request in a zone whose short name
        // is CET.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault()) + ";GuestTime:" + this.lastAttemptTime;
    }
}
