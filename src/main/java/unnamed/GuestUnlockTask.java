/*
 * Runs a guest-key unlock. prepare first checks a LicenseStatus device's license code over HTTP,
 * and performUnlock then sends an AES unlock command over BLE and interprets the status byte. The
 * noResponse flag set in prepare carries into performUnlock: an unlock that succeeds after the
 * server gave no answer adds the lock to OfflineLockManager. Each failure reports an outcome code
 * and a status before returning false.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockStrings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 访客钥匙解锁任务.
 */
public final class GuestUnlockTask extends UnlockTask {

    /**
     * The copy is a new instance, so it starts with noResponse false.
     */
    @Override
    public final BleTask copyFor(DeviceBase device) {
        return new GuestUnlockTask(device);
    }

    public GuestUnlockTask(DeviceBase device) {
        super(device);
    }


    @Override
    public final boolean prepare(Context context){

        // Only LicenseStatus devices are verified; other devices proceed straight away.
        if(!(device instanceof LicenseStatus)) return true;
        if (LogUtil.debugEnabled) LogUtil.logVerbose("a4", "Verify guest ekey for AES unlock: " + this);

        VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest(device.getDataText(), ((LicenseStatus) device).licenseCode);
        HttpTask httpTask = new HttpTask(verifyCodeRequest);
        HttpResponse response = httpTask.execute();

        // Saves the request duration, which getTaskName later reports.
        lastAttemptTime = httpTask.lastDuration;

        // A null response marks the device offline. If queueOfflineLock returns false the unlock
        // still proceeds; if it returns true, the task fails with outcome 134.
        if(response == null) {
            noResponse = true;

            ((LicenseStatus) device).online = false;
            Log.e("a4", "Get no response for retrieving guest key: " + this);

            if(!OfflineLockManager.instance.queueOfflineLock(device.getDataText())) {
                return true;
            }else {
                String message = LockStrings.getMessage("UartTaskFailToGetGuestKeyNoRsp");
                reportOutcome(134, null, message);
                reportStatus(1, "No guest ekey:  manual no response.");
                return false;
            }
        }

        String errorText;
        // The cast holds because VerifyCodeRequest.createResponse always builds a
        // VerifyGuestEkeyResponse.
        if (((VerifyGuestEkeyResponse) response).ack == HttpResponseCodes.CODE_EKEY_EXPIRED) {
            ((LicenseStatus) device).expired = true;
            Log.e("a4", "Guest key is expired: " + this);
            errorText = LockStrings.getMessage("UartTaskFailToGetGuestKeyExpired");
            reportOutcome(135, Integer.valueOf(((VerifyGuestEkeyResponse) response).ack), errorText);
            reportStatus(1, "No guest ekey:  manual ekey expired.");
            return false;
        }

        ((LicenseStatus) device).expired = false;
        ((LicenseStatus) device).online = true;

        // Ack 0 means the key is valid, so any offline entry for this lock is removed.
        if (((VerifyGuestEkeyResponse) response).ack == 0) {
            OfflineLockManager.instance.removeLock(device.getDataText());
            return true;
        }

        errorText = "Errors when retrieving guest key: " + ((VerifyGuestEkeyResponse)response).msg;
        Log.e("a4", errorText + ", " + this);
        // The outcome is reported only when there is a context, but the status is reported in
        // every case.
        if (context != null) {
            errorText = String.format(LockStrings.getMessage("UartTaskFailToGetGuestKey"),new Object[]{((VerifyGuestEkeyResponse)response).msg});
            reportOutcome(135, Integer.valueOf(((VerifyGuestEkeyResponse)response).ack), errorText);
        }
        reportStatus(1, "No guest ekey: " + errorText);
        return false;
    }

    @Override
    public final boolean performUnlock(Context context, BlePacket packet, PublicKeyResponse response){
        LockMessage message = null;
        // The key source depends on the device class, and the lock's random code comes from the
        // public-key response.
        if (device instanceof UnsyncedKey) {
            message = new AesUnlockCommand(response.randomCode, ((UnsyncedKey) device).ekeyData);
        } else if (device instanceof KeyDataPacket) {
            message = new AesUnlockCommand(response.randomCode, ((KeyDataPacket) device).keyData);
        } else if (device instanceof LicenseStatus) {
            message = new AesUnlockCommand(response.randomCode, ((LicenseStatus) device).keyData);
        }

        if (LogUtil.debugEnabled) LogUtil.logInfo("a4", "Sending unlock request, " + this);

        // A null payload means no command bytes could be built, which gives outcome 0x82.
        if (message.payload == null) {
            String errorMessage = LockStrings.getMessage("UartTaskFailToGenDataForAESUnlock");
            reportOutcome(0x82, null, errorMessage);
            Log.e("a4", "No unlock data to send, " + this);
            reportStatus(1, "Failed to send data:  manual Generate AES data.");
            return false;
        }

        BleDataTransport connection = (BleDataTransport) packet;
        if (!connection.sendData(message.payload)) {
            String errorMessage = LockStrings.getMessage("UartTaskFailToSendDataForAESUnlock");
            reportOutcome(0x83, null, errorMessage);
            Log.e("a4", "Failed to send unlock data, " + this);
            reportStatus(1, "Failed to send data:  manual AES unlock.");
            return false;
        }

        if (LogUtil.debugEnabled) LogUtil.logInfo("a4", "Retrieving unlock response, " + this);
        StatusResponse unlockResponse = new StatusResponse(connection);
        // Waits up to 10000 ms for the lock's status reply.
        if (!unlockResponse.receiveMessage(10000L)) {
            Log.e("a4", "No unlock response, " + this);
            reportOutcome(0x84, null, LockStrings.getMessage("UartTaskFailToGetUnlockRsp"));
            reportStatus(1, "Wrong unlock response:  manual no response");
            return false;
        }

        long now;
        // 0xFFFFFFF7 is the int -9, so statuses 0 and -9 both count as success.
        switch (unlockResponse.statusByte) {
            case 0x0:
            case 0xFFFFFFF7:

                if (LogUtil.debugEnabled) LogUtil.logInfo("a4", "Unlock succeeded, " + this);

                if(noResponse){
                    // noResponse is set only for LicenseStatus devices in prepare, so this cast
                    // matches.
                    OfflineLockManager.instance.addOfflineLock(device.getDataText(), ((LicenseStatus) device).licenseCode);
                }

                now = System.currentTimeMillis();
                LockController controller = (BasePacket) this.device;
                // The timestamp is written while locked on the controller object.
                synchronized (controller) {
                    controller.lastConnectTime = Long.valueOf(now);
                }

                Integer battery = null;
                // This matches both success cases, so the battery value is always set on this
                // path.
                if (unlockResponse.statusByte == Defaults.OK || unlockResponse.statusByte == -9) {
                    battery = Integer.valueOf(unlockResponse.batteryByte & 0xFF);
                }

                ((BasePacket) this.device).saveBattery(context, battery, now);
                reportOutcome(128, unlockResponse, "SUCCESS");
                reportStatus(0, "");

                if((this.device instanceof LicenseStatus) && "1".equals(null)){
                    LogUtil.logInfo("a4", "SDK Server doesn't support one-time unlock...");
                }else {
                    UnlockStatusManager.instance.checkLock((BasePacket) this.device);
                }

                return true;
            // -10 means the lock is configuring. lastWrongTime records when this happened, and the
            // status code is 2.
            case -10:
                Log.w("a4", "The device is configuring, " + this);
                reportOutcome(unlockResponse.statusByte, null, LockStrings.getMessage("UartTaskFailToUnlockWhenConfiguring"));

                BasePacket basePacket = (BasePacket) this.device;
                now = System.currentTimeMillis();
                basePacket.lastWrongTime = now;
                reportStatus(2, "Wrong unlock response:  configuring");
                return false;

            // -5 means an ineffective ekey. The broadcast code is saved as wrong, and the status
            // code is 1.
            case -5:
                Log.w("a4", "Ineffective ekey, " + this);
                reportOutcome(unlockResponse.statusByte, null, LockStrings.getMessage("UartTaskFailToUnlockForIneffectiveEkey"));
                ((BasePacket) this.device).saveWrongBroadcastCode(context);
                reportStatus(1, "Wrong unlock response:  manual ineffective ekey");
                return false;
            // Any other status gives a formatted error with status 2 and falls out of the switch
            // to return false.
            default:
                Log.e("a4", "Response error: " + unlockResponse.statusByte + ", " + this);
                String responseError = String.format(LockStrings.getMessage("UartTaskFailToUnlock"), unlockResponse.statusByte);
                reportOutcome(unlockResponse.statusByte, null, responseError);
                reportStatus(2, "Wrong unlock response: " + unlockResponse.statusByte);

        }

        return false;
    }

    // 返回时区与访客时间的描述。
    @Override
    public final String getTaskName(){
        // Returns "" until prepare has stored a duration. After that, the result is the short
        // non-daylight zone name, then ";GuestTime:", then the duration, e.g. "GMT;GuestTime:120".
        if(lastAttemptTime == null) return "";

        TimeZone tz = TimeZone.getDefault();
        String timeZoneId = tz.getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
        StringBuilder sb = new StringBuilder(64);
        sb.append(timeZoneId);
        sb.append(";GuestTime:");
        sb.append(lastAttemptTime);

        return sb.toString();
    }

    public boolean noResponse = false;

}
