/*
 * Resets a lock over BLE through a key exchange. execute sends an ephemeral key and waits up to 15
 * seconds for the device's public key and random code. It then encrypts the owner key with them
 * into an EncryptedKeyRequest, sends it, and waits up to 15 seconds for a ResetResponse. Each exit
 * reports one outcome code through reportOutcome: 128 on success, 132 on a timeout, 130 on an
 * empty request, 133 on a missing key or exception, and the device's own result code on a device
 * error. Most exits also queue an error statistic.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import codec.HexUtil;

public final class ResetLockTask extends LockTask {

    public ResetLockTask(DeviceBase lockController) {
        super(lockController);
    }

    /**
     * No preparation is needed; execute does all the work.
     */
    @Override
    public final boolean prepare(Context context) {
        return true;
    }

    @Override
    public final String getTaskName() {
        return "";
    }

    @Override
    public final boolean execute(Context context, BlePacket dataTransport) {
        try {

            // Short pause before the first write on the transport.
            Thread.sleep(100);

            // 生成公钥et
            EphemeralKeyGen ephemeralKeyGen = new EphemeralKeyGen();

            // 发送公钥et
            byte[] et = ephemeralKeyGen.payload;
            ((BleDataTransport) dataTransport).sendData(et);

            // 等待接收设备返回的公钥t与随机数
            PublicKeyResponse publicKeyResponse = new PublicKeyResponse(
                    dataTransport);
            // The response object is cleared on timeout so that the single null check below ends
            // the run.
            boolean result = publicKeyResponse.receiveMessage(15000L);
            if (!result) {
                LogUtil.logInfo("l4",
                        "Get no response for retrieving public key for reset.");
                reportOutcome(132, null,
                        "Get no response for retrieving public key for reset.");
                recordErrorStat(1, "Failed to send data: public key for activation.");
                publicKeyResponse = null;
            } else {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("l4", "Get public key x: "
                            + HexUtil.toDump(publicKeyResponse.publicKeyX));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("l4", "Get public key y: "
                            + HexUtil.toDump(publicKeyResponse.publicKeyY));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("l4", "Get random code: "
                            + HexUtil.toDump(publicKeyResponse.randomCode));
                }
            }

            // 检查公钥响应信息
            if (null == publicKeyResponse) {
                // 接收不到有效数据
                return false;
            }

            byte[] ekey = null;

            // The owner key comes from ekeyData for an UnsyncedKey or from payload for a
            // KeyedRequest. If a device were both, the KeyedRequest value would win because it is
            // read last.
            if (this.device instanceof UnsyncedKey) {
                UnsyncedKey unsyncedKey = (UnsyncedKey) this.device;
                ekey = unsyncedKey.ekeyData;
            }

            if (this.device instanceof KeyedRequest) {
                KeyedRequest gateway = (KeyedRequest) this.device;
                ekey = gateway.payload;
            }

            // This exit reports 133 but queues no error statistic.
            if (null == ekey) {
                reportOutcome(133, null, "Get no owner key to reset.");
                Log.e("l4", "Cannot find owner key.");
                return false;
            }

            // 发送经过加密的重置信息
            EncryptedKeyRequest keyRequest = new EncryptedKeyRequest(
                    publicKeyResponse.randomCode, ekey,
                    publicKeyResponse.publicKeyX,
                    publicKeyResponse.publicKeyY);

            // A null payload skips sending and falls through to the 130 report below.
            byte[] data = keyRequest.payload;
            if (null != data) {

                ((BleDataTransport) dataTransport).sendData(data);
                // 等待接收重置响应信息
                ResetResponse response = new ResetResponse(dataTransport);
                boolean received = response
                        .receiveMessage(15000L);

                if (!received) {
                    LogUtil.logInfo("l4",
                            "Get no response for resetting.");
                    reportOutcome(132, null,
                            "Get no response for resetting.");
                    recordErrorStat(1, "Wrong reset response: manual no response");
                    return false;
                }

                // 检查重置响应信息
                if (response.resultCode != 0) {
                    // Any non-zero resultCode is passed on unchanged as the outcome code.
                    Log.e("l4",
                            "Response error for resetting: "
                                    + response.resultCode + ", " + this);
                    reportOutcome(response.resultCode, null, "Response error for resetting: "
                            + response.resultCode);
                    recordErrorStat(1, "Wrong reset response: " + response.resultCode);
                    return false;
                }

                LogUtil.logInfo("l4", "Reset succeeded!");
                reportOutcome(128, response, "SUCCESS");
                recordErrorStat(0, "");
                return true;
            }
            reportOutcome(130, null,
                    "Get no request data to send.");
            Log.e("l4", "No data to send.");
            recordErrorStat(1, "Failed to send data to reset.");
            return false;
        } catch (Exception e) {
            // Exceptions from sending, waiting or encryption all end here as outcome 133.
            Log.e("l4", "Error when running reset task:"
                    + e.toString());
            e.printStackTrace();
            reportOutcome(133, null,
                    "重置失败,发生异常:" + e.toString());
            recordErrorStat(1, "Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Builds a fresh reset task for another controller; this task holds no other settings.
     */
    @Override
    public final BleTask copyFor(DeviceBase lockController) {
        return new ResetLockTask(lockController);
    }

    /**
     * Queues an error statistic for this run: any non-zero flag is stored as result 1, and the
     * remark is statsLine followed by the error text. The device code, data text and startTime go
     * with it, and the device must be a LockController or the cast throws.
     */
    public final void recordErrorStat(int resultFlag, String error) {
        String remark = this.statsLine + error;
        int result = resultFlag == 0 ? 0 : 1;
        String phone = BaseLoginSession.loginStore.phone;
        boolean initialized = DeviceConfig.isLoaded;
        String model = Build.MODEL;
        String system = Build.VERSION.RELEASE;
        String version = VersionInfo.channel + "-" + VersionInfo.getFullVersion();
        ErrorStatReport report = new ErrorStatReport(
                phone, version, ((LockController) this.device).code, this.device.getDataText(),
                result, remark, this.startTime);
        ErrorStatReporter.instance.enqueue(report);
    }
}
