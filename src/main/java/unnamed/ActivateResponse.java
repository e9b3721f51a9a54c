package unnamed;

import android.util.Log;

/**
 * Parsed reply to the activation request. The body holds a status byte, an 8-byte broadcast ID
 * (optionally with 2 flag bytes), an owner key, zero or more family keys and a guest key, each key
 * 8 bytes.
 */
public final class ActivateResponse extends MessageReader {
    public byte[] iLockBroadcastId;
    public byte[] flags;
    public byte[] ownerKey;
    public byte[][] familyKeys;
    public byte[] guestKey;

    public ActivateResponse(BlePacket packet) {
        super((byte) 2, packet);
    }

    @Override
    public final boolean onMessageReceived() {

        if (status < 2) {
            return false;
        }
        // payload[2] is the status byte, and any non-zero value means the lock refused activation.
        if (payload[2] != 0) {

            if (LogUtil.debugEnabled) {
                String str;
                if ((payload[2] & 255) >= 16) {
                    str = "0x" + Integer.toHexString(payload[2] & 255);
                } else {
                    str = "0x0" + Integer.toHexString(payload[2] & 255);
                }
                LogUtil.logInfo("d2", "Activate failed: " + str);
            }
            return false;
        }
        flags = new byte[2];
        iLockBroadcastId = new byte[8];
        ownerKey = new byte[8];
        guestKey = new byte[8];

        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("d2", "status: " + status);
        }
        if (status < 26) {
            return false;
        }
        // a remainder of 2 means two flag bytes are embedded in the broadcast ID
        boolean hasFlags = false;
        // The remainder is status minus 26 (2 + 8 + 16); a remainder of 0 means no flags and 2
        // means flags are present. For example, 44 gives 18, so 2 family keys plus flags.
        if ((status - 2 - 8 - 16) % 8 != 0) {
            if ((status - 2 - 8 - 16) % 8 == 2) {

                hasFlags = true;
            } else {
                Log.e("d2", "Wrong byte counts.");
            }
        }

        // With flags present, integer division drops the 2 flag bytes, so familyKeyCount still counts the
        // family keys.
        int familyKeyCount = (status - 2 - 8 - 16) / 8;
        int requiredLength = (hasFlags ? 14 : 12) + 8 + familyKeyCount * 8 + 8;
        if (payload == null || payload.length < requiredLength) {
            Log.e("d2", "Wrong byte counts.");
            return false;
        }
        familyKeys = new byte[familyKeyCount][8];

        int beginPos = 4;
        if (hasFlags) {
            // Flag layout: two ID bytes, then two flag bytes, then the remaining six ID bytes.
            System.arraycopy(payload, 4, iLockBroadcastId, 0, 2);
            beginPos += 2;
            System.arraycopy(payload, 6, flags, 0, 2);
            beginPos += 2;
            System.arraycopy(payload, 8, iLockBroadcastId, 2, 6);
            beginPos += 6;
        } else {
            System.arraycopy(payload, 4, iLockBroadcastId, 0, 8);
            beginPos += 8;
        }
        System.arraycopy(payload, beginPos, ownerKey, 0, 8);
        beginPos += 8;

        for (int i = 0; i < familyKeyCount; i++) {
            System.arraycopy(payload, beginPos, familyKeys[i], 0, 8);
            beginPos += 8;
        }
        System.arraycopy(payload, beginPos, guestKey, 0, 8);
        return true;
    }
}
