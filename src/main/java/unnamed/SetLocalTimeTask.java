/*
 * Sets a lock's clock over BLE. execute sends an ephemeral key and waits up to 15 seconds for the
 * device's public key and random code. It then sends an EncryptedAuthMessage built from the random
 * code, the owner key, timeString and offset, and waits up to 15 seconds for a LocalTimeResponse.
 * Each exit reports one outcome code: 128 on success, 132 on a timeout, 130 on an empty message,
 * 133 on a missing key or exception, and the status byte on a device error. Most exits also queue
 * an error statistic.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import codec.HexUtil;

public final class SetLocalTimeTask extends LockTask {

    /**
     * The time text and offset are passed unchanged into EncryptedAuthMessage, which decides their
     * format.
     */
    public String timeString;
    public int offset;

    public SetLocalTimeTask(DeviceBase lockController, String timeString, int offset) {
        super(lockController);
        this.timeString = timeString;
        this.offset = offset;
    }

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
            boolean result = publicKeyResponse.receiveMessage(15000L);
            if (!result) {
                LogUtil.logInfo("m4",
                        "Get no response for retrieving public key for setting local time.");
                reportOutcome(132, null,
                        "Get no response for retrieving public key for setting local time.");
                recordErrorStat(1, "Failed to send data: public key for setting local time.");
                // Clearing the response on timeout lets the single null check below end the run.
                publicKeyResponse = null;
            } else {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("m4", "Get public key x: "
                            + HexUtil.toDump(publicKeyResponse.publicKeyX));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("m4", "Get public key y: "
                            + HexUtil.toDump(publicKeyResponse.publicKeyY));
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("m4", "Get random code: "
                            + HexUtil.toDump(publicKeyResponse.randomCode));
                }
            }

            // 检查公钥响应信息
            if (null == publicKeyResponse) {
                // 接收不到有效数据
                return false;
            }

            // Only an UnsyncedKey supplies an owner key here, so any other device type ends with
            // outcome 133.
            byte[] ekey = null;

            if (this.device instanceof UnsyncedKey) {
                UnsyncedKey unsyncedKey = (UnsyncedKey) this.device;
                ekey = unsyncedKey.ekeyData;
            }

            // This exit reports 133 but queues no error statistic.
            if (null == ekey) {
                reportOutcome(133, null, "Get no owner key to setup local time.");
                Log.e("m4", "Cannot find owner key.");
                return false;
            }

            // 发送经过加密的时间设置信息
            EncryptedAuthMessage keyRequest = new EncryptedAuthMessage(
                    publicKeyResponse.randomCode, ekey, this.timeString, this.offset);

            // Unlike reset, only the random code from the public key reply is used; the device's
            // key coordinates are not passed on. A null payload skips sending and falls through to
            // the 130 report below.
            byte[] data = keyRequest.payload;

            if (null != data) {

                ((BleDataTransport) dataTransport).sendData(data);

                // 等待接收时间设置响应信息
                LocalTimeResponse response = new LocalTimeResponse(
                        dataTransport);
                boolean received = response.receiveMessage(15000L);

                if (!received) {
                    reportOutcome(132, null,
                            "Get no response for local time setup.");
                    Log.e("m4", "Get no response for local time setup.");
                    recordErrorStat(1, "Wrong local time response: manual no response");
                    return false;
                }

                // 检查时间设置响应信息
                if (response.statusByte != 0) {
                    // statusByte is a signed byte widened to int, so a status of 0x85 is reported
                    // as -123.
                    Log.e("m4",
                            "Response error for local time setup: "
                                    + response.statusByte + ", " + this);
                    reportOutcome(response.statusByte, null, "Response error for local time setup: "
                            + response.statusByte);
                    recordErrorStat(1, "Wrong local time setup response: " + response.statusByte);
                    return false;
                }

                LogUtil.logInfo("m4", "Setup local time succeeded!");
                reportOutcome(128, response, "SUCCESS");
                recordErrorStat(0, "");
                return true;
            }
            reportOutcome(130, null,
                    "Get no request data to send.");
            Log.e("m4", "No data to send.");
            recordErrorStat(1, "Failed to send data to setup local time.");
            return false;
        } catch (Exception e) {
            // Exceptions from sending, waiting or message building all end here as outcome 133.
            Log.e("m4", "Error when running local time setup task:"
                    + e.toString());
            e.printStackTrace();
            reportOutcome(133, null,
                    "设置时间失败,发生异常:" + e.toString());
            recordErrorStat(1, "Exception: " + e.toString());
            return false;
        }
    }

    /**
     * The copy keeps timeString and offset, so the same time is sent to another controller.
     */
    @Override
    public final BleTask copyFor(DeviceBase lockController) {
        return new SetLocalTimeTask(lockController, this.timeString, this.offset);
    }

    /**
     * Queues an error statistic: a non-zero flag becomes result 1, and the remark is statsLine
     * plus the error text. The device must be a LockController for the cast to succeed.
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
