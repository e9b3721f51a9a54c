/*
 * Activates a lock over BLE with an ECC exchange. prepare generates this task's key pair. execute
 * sends a key request, waits up to 15 s for the lock's public key and random code, and retries
 * once if that key fails validation. activate then encrypts the default password and random code
 * under that key, sends the result, and waits up to 15 s for an ActivateResponse. Each exit
 * reports a code through reportOutcome: 128 for success, 129 for a key generation failure, 130 for
 * no data, 131 for a send failure, 132 for a timeout and 133 for an exception. Most exits also
 * send a statistics record through reportResult.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import codec.HexUtil;
import app.init.LockStrings;

import com.ufun.ulocksdk.core.ecc.ECCUtil;

public final class KeyPairActivateTask extends LockTask {

    /**
     * Holds the public key halves after swapBlockBytes; this form is sent when includePublicKey is
     * true.
     */
    public byte[] publicKeyX;
    public byte[] publicKeyY;
    /**
     * The private scalar from prepare. No log line prints it; the debug output masks it.
     */
    public byte[] keyD;

    /**
     * Filled only by a successful activate, so reports from earlier failures carry null.
     */
    public byte broadcastId[];
    /**
     * Six ASCII '8' bytes, zero-padded to 12 in EncryptedKeyPacket.
     */
    public byte oldPass[] = new byte[]{'8', '8', '8', '8', '8', '8'};

    public boolean includePublicKey;

    /**
     * includePublicKey decides whether the key request carries this task's own public key from
     * prepare.
     */
    public KeyPairActivateTask(SimpleDevice device, boolean includePublicKey) {
        super(device);

        this.includePublicKey = includePublicKey;
    }

    @Override
    public final BleTask copyFor(DeviceBase device) {
        // The copy has no generated keys, so prepare must run on it again.
        return new KeyPairActivateTask((SimpleDevice) device, this.includePublicKey);
    }

    @Override
    public final String getTaskName() {
        return "";
    }

    @Override
    public final boolean prepare(Context context) {
        try {
            LogUtil.logInfo("c4", "Generating key pair...");

            // Index 0 holds public X, index 1 public Y and index 2 the private key.
            byte[][] keyPair = ECCUtil.generateKeyPairChar();

            publicKeyX = HexUtil.swapBlockBytes(keyPair[0]);
            publicKeyY = HexUtil.swapBlockBytes(keyPair[1]);

            keyD = keyPair[2];

            if (LogUtil.debugEnabled) {
                LogUtil.logInfo("c4", "Generated Public X: " + HexUtil.toDump(keyPair[0]));
                LogUtil.logInfo("c4", "Generated Public Y: " + HexUtil.toDump(keyPair[1]));
                LogUtil.logInfo("c4", "Generated Private K: ***");

                LogUtil.logInfo("c4", "Generated Public X: " + HexUtil.toDump(publicKeyX));
                LogUtil.logInfo("c4", "Generated Public Y: " + HexUtil.toDump(publicKeyY));
                LogUtil.logInfo("c4", "Generated Private K: ***");

                LogUtil.logInfo("c4", "Transformed Public X: " + HexUtil.toDump(publicKeyX));
                LogUtil.logInfo("c4", "Transformed Public Y: " + HexUtil.toDump(publicKeyY));
                LogUtil.logInfo("c4", "Transformed Private K: ***");
            }
            return true;
        } catch (Exception e) {

            e.printStackTrace();
            // Generation failure is reported as 129 and prepare returns false; no statistics
            // record is sent on this path.
            reportOutcome(129, null, LockStrings.getMessage("UartTaskFailToGeneratePublicKey"));
        }
        return false;
    }

    public final boolean activate(Context context, BlePacket packet,
                                  PublicKeyResponse publicKeyResponse) {
        LogUtil.logInfo("c4", "Activating...");
        byte data[];
        byte[] randomCode = publicKeyResponse.randomCode;

        EncryptedKeyPacket message = new EncryptedKeyPacket(oldPass, randomCode, publicKeyResponse.publicKeyX,
                publicKeyResponse.publicKeyY);
        data = message.payload;

        // A null payload means EncryptedKeyPacket rejected the lock's public key, including a
        // retried key that was not checked in execute.
        if (data == null) {
            Log.e("c4", "No data to send.");

            // context only chooses between a localized message from LockStrings and fixed English
            // text.
            if (context != null) {
                reportOutcome(130, null, LockStrings
                        .getMessage("ActivateTaskResultNoDataForActivatingToSend"));
            } else {
                reportOutcome(130, null, "No data for activating to send.");
            }
            reportResult(1, "Failed to send data to activate.");

            return false;
        }
        BleDataTransport transceiver = (BleDataTransport) packet;
        // The send result is ignored here, so a failed send shows up as the 15 s timeout below.
        transceiver.sendData(data);

        ActivateResponse response = new ActivateResponse(transceiver);
        if (!response.receiveMessage(15000)) {
            LogUtil.logInfo("c4", "Get no response for activating.");

            if (context != null) {
                reportOutcome(132, null, LockStrings
                        .getMessage("ActivateTaskResultNoRspForActivating"));
            } else {
                reportOutcome(132, null, "Get no response for activating.");
            }
            reportResult(1, "Wrong activate response: manual no response");

            return false;
        }
        // The broadcast ID is stored before reporting, so the success statistics record carries
        // it.
        broadcastId = response.iLockBroadcastId;

        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("c4", "iLock Broadcast ID:" + HexUtil.toDump(response.iLockBroadcastId));
            LogUtil.logInfo("c4", "Owner Key:***");

            for (int i = 0; i < response.familyKeys.length; i++) {
                LogUtil.logInfo("c4", "Family Key " + i + ": ***");
            }
            LogUtil.logInfo("c4", "Guest Key:***");
        }
        LogUtil.logInfo("c4", "Finish activating.");

        // The full response, with owner, family and guest keys, goes to the outcome listener.
        reportOutcome(128, response, "SUCCESS");

        reportResult(0, "");

        return true;
    }

    @Override
    public final boolean execute(Context context, BlePacket packet) {
        byte[] data;
        LockMessage message;
        BleDataTransport transceiver;
        PublicKeyResponse publicKey;

        LogUtil.logInfo("c4", "Start activating task.");

        try {
            // Waits 100 ms before the first write on the link.
            Thread.sleep(100);

            // With the flag set, the request carries this task's public key from prepare, so
            // prepare must have run.
            if (this.includePublicKey) {

                message = new EphemeralKeyGen(this.publicKeyX, this.publicKeyY);
            } else {
                message = new EphemeralKeyGen();
            }
            data = message.payload;

            LogUtil.logInfo("c4", "Sending public key request for activating.");

            transceiver = (BleDataTransport) packet;
            // A failed first send is reported as 131 and ends the task without waiting for a
            // reply.
            if (!transceiver.sendData(data)) {
                reportOutcome(131, null,
                        LockStrings.getMessage("UartTaskFailToSendDataForAESPublicKey"));
                Log.e("c4", "Failed to send data for AES activate public key: " + this);
                reportResult(1, "Failed to send data: public key for activation.");
                publicKey = null;
            } else {

                publicKey = new PublicKeyResponse(transceiver);

                if (!publicKey.receiveMessage(15000)) {

                    LogUtil.logInfo("c4", "Get no response for retrieving public key");

                    if (context != null) {
                        reportOutcome(132, null,
                                LockStrings.getMessage("ActivateTaskResultNoRspForPublicKey"));
                    } else {
                        reportOutcome(132, null,
                                "Get no response for retrieving public key");
                    }
                    reportResult(1, "No resp for public key.");
                    publicKey = null;
                } else {
                    if (LogUtil.debugEnabled) {

                        LogUtil.logInfo("c4", "Get public key x: " + HexUtil.toDump(publicKey.publicKeyX));
                        LogUtil.logInfo("c4", "Get public key y: " + HexUtil.toDump(publicKey.publicKeyY));
                        LogUtil.logInfo("c4", "Get random code: " + HexUtil.toDump(publicKey.randomCode));
                    }
                    // Same conversion and one-byte zero padding as EncryptedKeyPacket, so both
                    // validate the key the same way.
                    byte x[] = ECCUtil.toNativeKey(publicKey.publicKeyX);
                    byte y[] = ECCUtil.toNativeKey(publicKey.publicKeyY);

                    byte paddedX[] = new byte[x.length + 1];
                    byte paddedY[] = new byte[y.length + 1];
                    System.arraycopy(x, 0, paddedX, 0, x.length);
                    System.arraycopy(y, 0, paddedY, 0, y.length);

                    boolean valid = ECCUtil.validatePublicKey(paddedX, paddedY) >= 0;

                    // Only one retry is made: the same request payload is sent again and the reply
                    // is used without checking it here. EncryptedKeyPacket validates it later.
                    if (!valid) {
                        Log.w("c4", "Public key is not valid, try again...");

                        data = message.payload;
                        LogUtil.logInfo("c4", "Sending public key request for deleting ekey.");

                        transceiver.sendData(data);

                        publicKey = new PublicKeyResponse(transceiver);

                        if (!publicKey.receiveMessage(15000)) {
                            LogUtil.logInfo("c4", "Get no response for retrieving public key");

                            if (context != null) {
                                reportOutcome(132, null,
                                        LockStrings.getMessage("ActivateTaskResultNoRspForPublicKey"));
                            } else {
                                reportOutcome(132, null,
                                        "Get no response for retrieving public key");
                            }
                            reportResult(1, "No resp for public key again.");
                            publicKey = null;
                        }
                    }
                }
            }
            // A null here means the failure was already reported above.
            if (publicKey == null) {
                return false;
            } else {
                return activate(context, transceiver, publicKey);
            }
        } catch (Exception e) {
            Log.e("c4", "Error when running activating task." + e.toString());
            e.printStackTrace();

            // Any exception, including an interrupted sleep, is reported as 133 with the exception
            // text.
            reportOutcome(133, null, "激活失败," +
                    "发生异常:" + e.toString());
            reportResult(1, "Exception: " + e.toString());
            return false;
        }
    }

    /**
     * Sends one statistics record per attempt. Code 0 maps to errorType 0, any other code to 1,
     * and the reason is appended to statsLine.
     */
    public final void reportResult(int code, String reason) {

        String errorTypeStr = statsLine + reason;
        int errorType;
        if (code != 0) {
            errorType = 1;
        } else {
            errorType = 0;
        }
        Session session = BaseLoginSession.loginStore;
        String phone = session.phone;
        String platform = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        // Formed from the channel, a hyphen and VersionInfo's full version; a null channel prints
        // as "null".
        String showType = VersionInfo.channel + "-" + VersionInfo.getFullVersion();
        byte[] broadcastId = this.broadcastId;

        String id = this.device.getDataText();
        // The record is stamped with the task's start time, not the time of the report.
        long stamp = this.startTime;
        ErrorStatReport errorStatReport = new ErrorStatReport(phone, showType,
                broadcastId, id, errorType, errorTypeStr, stamp);
        ErrorStatReporter reporter = ErrorStatReporter.instance;
        reporter.enqueue(errorStatReport);
    }
}
