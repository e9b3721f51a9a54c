/*
 * Builds a type 18 lock message: the 16-byte random code is AES-encrypted with the zero-padded
 * ekey and framed with a sequence byte taken from the key and a 7-byte packed timestamp. The
 * constructor fills the fields, then buildMessage writes payload and status.
 */
package unnamed;

import android.util.Log;

import codec.HexUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedAuthMessage extends LockMessage {

    public byte sequence;
    public byte[] key;
    public byte[] randomCode;
    public byte[] timestamp;
    public static Cipher sAesCipher;

    /**
     * ekey must hold 1 to 16 bytes and randomCode at most 16. Longer arrays make arraycopy throw,
     * and shorter ones are zero-padded to one AES block.
     */
    public EncryptedAuthMessage(byte[] randomCode, byte[] ekey, String time, int syncId) {
        super((byte) 18);
        this.sequence = ekey[0];
        this.key = new byte[16];
        this.randomCode = new byte[16];
        this.timestamp = new byte[7];
        for (int i = 0; i < 16; i++) {
            this.key[i] = (byte) 0;
            this.randomCode[i] = (byte) 0;
        }
        System.arraycopy(ekey, 0, this.key, 0, ekey.length);
        System.arraycopy(randomCode, 0, this.randomCode, 0, randomCode.length);
        // Only a 14-character time is packed; otherwise the timestamp stays all zero. Each digit
        // pair becomes one BCD byte, so chars '3','7' give ((51-48)<<4)+55-48 = 0x37. Pairs at 12,
        // 10, 8 and 6 fill bytes 0 to 3, and pairs at 4 and 2 fill bytes 5 and 6. Byte 4 holds
        // syncId, and chars 0 and 1 are unused.
        if (!(time == null || time.length() != 14)) {
            byte[] bytes = time.getBytes();
            this.timestamp[0] = HexUtil.toByte((((bytes[12] - 48) << 4) + bytes[13]) - 48);
            this.timestamp[1] = HexUtil.toByte((((bytes[10] - 48) << 4) + bytes[11]) - 48);
            this.timestamp[2] = HexUtil.toByte((((bytes[8] - 48) << 4) + bytes[9]) - 48);
            this.timestamp[3] = HexUtil.toByte((((bytes[6] - 48) << 4) + bytes[7]) - 48);
            this.timestamp[5] = HexUtil.toByte((((bytes[4] - 48) << 4) + bytes[5]) - 48);
            this.timestamp[6] = HexUtil.toByte((((bytes[2] - 48) << 4) + bytes[3]) - 48);
            this.timestamp[4] = HexUtil.toByte(syncId);
        }
        this.payload = buildMessage();
    }

    /**
     * With a 16-byte code, AES/ECB/NoPadding yields 16 bytes, so status is 24. The 26-byte payload
     * is then type, 24, sequence, ciphertext at 3 to 18 and timestamp at 19 to 25. If encryption
     * fails this returns null, so payload ends up null.
     */
    public final byte[] buildMessage() {
        byte[] encryptedKey = null;
        if (this.randomCode != null) {
            try {
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("u3", new String[]{"Using ekey:", "" + this.key.length});
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("u3", new String[]{"Using random code:", "" + this.randomCode.length, "\n", HexUtil.toDump(this.randomCode)});
                }
                SecretKeySpec key = new SecretKeySpec(this.key, "AES");
                // A cipher of its own, so messages built at once on other threads keep their keys.
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encryptedKey = cipher.doFinal(this.randomCode);
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("u3", new String[]{"Encrypted: ", "" + encryptedKey.length, "\n", HexUtil.toDump(encryptedKey)});
                }
            } catch (Exception e) {
                Log.e("u3", "Exception when generating. exit.");
                return null;
            }
        }
        // Without a random code the raw key is framed instead, with no sequence byte.
        byte[] payload = this.key;
        if (encryptedKey != null) {
            payload = encryptedKey;
        }
        if (payload == null || payload.length == 0) {
            Log.e("u3", "Null or wrong length. exit.");
            return null;
        } else if (this.randomCode != null) {
            // status doubles as the length byte; it counts every byte after the first two.
            this.status = payload.length + 8;
            this.payload = new byte[(this.status + 2)];
            this.payload[0] = this.type;
            this.payload[1] = (byte) this.status;
            this.payload[2] = this.sequence;
            System.arraycopy(payload, 0, this.payload, 3, payload.length);
            System.arraycopy(this.timestamp, 0, this.payload, 19, 7);
        } else {
            this.status = payload.length + 5;
            this.payload = new byte[(this.status + 2)];
            this.payload[0] = this.type;
            this.payload[1] = (byte) this.status;
            System.arraycopy(payload, 0, this.payload, 2, payload.length);
            System.arraycopy(this.timestamp, 0, this.payload, 18, 7);
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logVerboseArgs("u3", new String[]{"message: ", "" + this.payload.length, "\n", HexUtil.toDump(this.payload)});
        }
        return this.payload;
    }
}
