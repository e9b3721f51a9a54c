/*
 * Writes a list of extended configuration commands to a lock. execute sends an ephemeral key
 * request and waits for the lock's PublicKeyResponse, then picks the owner key from the device. It
 * encrypts the commands with the lock's random code and that key into an EncryptedMessage, sends
 * it, and waits for a FlagRequest reply whose stateFlag 0 means success. Each failure reports an
 * outcome code and calls reportResult, which queues an ErrorStatReport with device and phone
 * details; any exception ends as outcome 133.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import codec.HexUtil;

import java.util.List;

public final class ExtendConfigTask extends LockTask {

    /**
     * copyFor passes this same list to the copy.
     */
    public List<BaseCommand> configItems;

    public ExtendConfigTask(DeviceBase device, List<BaseCommand> configItems) {
        super(device);
        this.configItems = configItems;
    }

    @Override
    public final BleTask copyFor(DeviceBase device) {
        return new ExtendConfigTask(device, configItems);
    }

    @Override
    public final boolean prepare(Context context) {
        return true;
    }

    @Override
    public final boolean execute(Context context, BlePacket packet) {
        PublicKeyResponse publicKeyResponse;
        byte[] data;
        try {
            Thread.sleep(100);
            EphemeralKeyGen keyGen = new EphemeralKeyGen();

            BleDataTransport transport = (BleDataTransport) packet;
            // The send result is not checked here; this step relies on the 15000 wait below.
            transport.sendData(keyGen.payload);
            PublicKeyResponse keyResponse = new PublicKeyResponse(transport);
            // A missing key reply is outcome 132 with status 1 and ends the task.
            if (!keyResponse.receiveMessage(15000)) {
                LogUtil.logInfo("i4", "Get no response for retrieving public key for reset.");
                super.reportOutcome(132, null, "Get no response for retrieving public key for reset.");
                this.reportResult(1, "Failed to send data: public key for activation.");
                publicKeyResponse = null;
            } else {
                publicKeyResponse = keyResponse;
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("i4", "Get public key x: " + HexUtil.toDump(keyResponse.publicKeyX));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("i4", "Get public key y: " + HexUtil.toDump(keyResponse.publicKeyY));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("i4", "Get random code: " + HexUtil.toDump(keyResponse.randomCode));
                }
            }

            if (publicKeyResponse == null) {
                return false;
            }
            DeviceBase base = this.device;
            data = null;
            // KeyedRequest is checked second, so its payload wins for a device that is both kinds.
            // A device that is neither gives outcome 133.
            if (base instanceof UnsyncedKey) {
                data = ((UnsyncedKey) this.device).ekeyData;
            }
            if (base instanceof KeyedRequest) {
                data = ((KeyedRequest) this.device).payload;
            }
            if (data == null) {
                super.reportOutcome(133, null, "Get no owner key to config.");
                Log.e("i4", "Cannot find owner key.");
                return false;
            }
            // Only the random code is used from the key reply; the public key halves are logged
            // but not passed on.
            byte[] configData = new EncryptedMessage(publicKeyResponse.randomCode, data, this.configItems).payload;
            if (configData == null) {
                reportOutcome(130, null, "Get no request data to send.");
                Log.e("i4", "No data to send.");
                this.reportResult(1, "Failed to send data to extend config.");
                return false;
            }
            transport.sendData(configData);
            FlagRequest configResponse = new FlagRequest(transport);
            if (!configResponse.receiveMessage(15000)) {
                LogUtil.logInfo("i4", "Get no response for extend config.");
                super.reportOutcome(132, null, "Get no response for extend config.");
                this.reportResult(1, "Wrong extend config response: manual no response");
                return false;
            }

            // Any non-zero stateFlag is reported as the outcome code itself.
            if (configResponse.stateFlag == 0) {
                LogUtil.logInfo("i4", "Extend config succeeded!");
                this.reportOutcome(128, configResponse, "SUCCESS");
                this.reportResult(0, "");
                return true;
            }
            Log.e("i4", "Response error for extend config: " + configResponse.stateFlag + ", " + this);
            reportOutcome(configResponse.stateFlag, null, "Response error for extend config: " + configResponse.stateFlag);
            this.reportResult(1, "Wrong extend config response: " + configResponse.stateFlag);
            return false;
        } catch (Exception error) {
            // Exceptions from the sleep, sending, parsing or encoding all land here and report
            // outcome 133 with status 1.
            Log.e("i4", (new StringBuilder("Error when running extend config task:")).append(error.toString()).toString());
            error.printStackTrace();
            reportOutcome(133, null, (new StringBuilder("配置失败,发生异常:")).append(error.toString()).toString());
            reportResult(1, (new StringBuilder("Exception: ")).append(error.toString()).toString());
            return false;
        }
    }

    /**
     * Collapses status to 0 or 1, so a status of 2 is reported as 1. The message is appended to
     * statsLine. The report carries the phone from the login session, the channel-and-version
     * string, the device code, the device's data text and startTime.
     */
    public final void reportResult(int status, String message) {
        String result;
        DeviceBase base;
        String model;
        byte[] deviceCode;
        String version;
        String sdkVersion;
        String phone;
        boolean initialized;
        Session session;
        ErrorStatReport report;
        int statusCode;

        result = super.statsLine + message;
        statusCode = (status == 0 ? 0 : 1);
        phone = BaseLoginSession.loginStore.phone;
        initialized = DeviceConfig.isLoaded;
        model = Build.MODEL;
        version = Build.VERSION.RELEASE;
        sdkVersion = VersionInfo.channel + "-" + VersionInfo.getFullVersion();

        base = this.device;
        // The device must be a LockController, or this cast throws.
        deviceCode = ((LockController) base).code;
        session = BaseLoginSession.loginStore;
        report = new ErrorStatReport(phone, sdkVersion, deviceCode, base.getDataText(), statusCode, result, this.startTime);
        ErrorStatReporter.instance.enqueue(report);
    }

    @Override
    public final String getTaskName() {
        // Always returns an empty name.
        return "";
    }
}
