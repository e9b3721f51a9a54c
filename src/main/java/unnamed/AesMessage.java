/*
 * Builds a type-11 message from a key and a random code. Each is copied into a zeroed 16-byte
 * array, so an input longer than 16 bytes makes arraycopy throw. The random code is encrypted as
 * one AES block under the key. The constructor stores the result of buildMessage in payload.
 */
package unnamed;

import android.util.Log;

import codec.HexUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesMessage extends LockMessage {

    public byte[] key;
    public byte[] randomCode;

    public byte header;

    public AesMessage(byte[] random, byte[] ekey) {
        super((byte) 11);

        // header is the first key byte, so an empty ekey throws here.
        header = ekey[0];

        key = new byte[16];
        randomCode = new byte[16];
        for (int i = 0; i < 16; ++i) {
            key[i] = 0;
            randomCode[i] = 0;
        }
        System.arraycopy(ekey, 0, key, 0, ekey.length);
        System.arraycopy(random, 0, randomCode, 0, random.length);
        payload = buildMessage();
    }

    /**
     * With a random code, a 16-byte ciphertext gives status 17 and a 19-byte payload: [11, 17,
     * header, 16 encrypted bytes]. The constructor always sets randomCode, so the plain-key branch
     * runs only if it is cleared and this is called again.
     */
    public final byte[] buildMessage() {
        byte[] ekey = null;

        if (randomCode != null) {
            try {
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("a2", new String[]{"Using ekey:", key.length + ""});
                }
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("a2", new String[]{"Using random code:", randomCode.length + "", "\n", HexUtil.toDump(randomCode)});
                }
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

                // NoPadding works because the input is exactly one 16-byte block. The cipher is a
                // static field shared by all instances and is replaced on each build.
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                ekey = cipher.doFinal(randomCode);
                if (LogUtil.debugEnabled) {
                    LogUtil.logVerboseArgs("a2", new String[]{"Encrypted: ", ekey.length + "", "\n", HexUtil.toDump(ekey)});
                }
            } catch (Exception e) {
                Log.e("a2", "Exception when generating. exit.");
                return null;
            }
        } else
            ekey = key;

        if (ekey == null || ekey.length == 0) {
            Log.e("a2", "Null or wrong length. exit.");
            return null;
        }

        if (randomCode != null) {
            // The length byte counts the header byte plus the ciphertext.
            status = ekey.length + 1;

            payload = new byte[2 + status];
            payload[0] = type;
            payload[1] = (byte) status;
            payload[2] = header;
            System.arraycopy(ekey, 0, payload, 3, ekey.length);
        } else {
            status = ekey.length;

            payload = new byte[2 + status];
            payload[0] = type;
            payload[1] = (byte) status;
            System.arraycopy(ekey, 0, payload, 2, ekey.length);
        }

        if (LogUtil.debugEnabled) {
            LogUtil.logVerboseArgs("a2", new String[]{"message: ", payload.length + "", "\n", HexUtil.toDump(payload)});
        }

        return payload;

    }

    public static Cipher cipher;

}
