/*
 * Builds the activation message for a lock. It joins a 12-byte zero-padded password with the
 * lock's random code, encrypts the pair with the lock's ECC public key, and frames the result as
 * type byte 2, a length byte and the ciphertext. The key is first converted with toNativeKey,
 * padded with one zero byte and validated. An invalid key leaves payload null, and
 * KeyPairActivateTask.activate checks for that.
 */
package unnamed;

import codec.HexUtil;

import com.ufun.ulocksdk.core.ecc.ECCUtil;

public final class EncryptedKeyPacket extends LockMessage {
    public byte[] prefix;
    public byte[] data;
    public byte[] publicKeyX;
    public byte[] publicKeyY;

    public EncryptedKeyPacket(byte[] password, byte[] randomCode, byte[] keyX, byte[] keyY) {
        super((byte) 2);

        this.prefix = new byte[12];
        // A password longer than 12 bytes makes this copy throw. The 6-byte default fills the
        // first 6 bytes, and the rest stay zero.
        System.arraycopy(password, 0, prefix, 0, password.length);

        this.data = randomCode;

        byte[] x = ECCUtil.toNativeKey(keyX);
        byte[] y = ECCUtil.toNativeKey(keyY);

        // The extra byte stays zero, matching the padding KeyPairActivateTask.execute uses before
        // it validates the same key.
        this.publicKeyX = new byte[x.length + 1];
        this.publicKeyY = new byte[y.length + 1];

        System.arraycopy(x, 0, publicKeyX, 0, x.length);
        System.arraycopy(y, 0, publicKeyY, 0, y.length);

        byte[] rawData = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, rawData, 0, prefix.length);

        System.arraycopy(data, 0, rawData, prefix.length, data.length);

        int validateResult = ECCUtil.validatePublicKey(publicKeyX, publicKeyY);
        boolean isValid = false;
        if (validateResult < 0) {
            LogUtil.logError("e2", "Public is not valid: " + validateResult);
        } else {
            if (LogUtil.isDebugEnabled()) {
                LogUtil.logInfo("e2", "Public is valid: " + validateResult);
            }
            isValid = true;
        }
        if (!isValid) {
            // A null payload is the only sign of a rejected key; no exception is thrown.
            payload = null;
            return;
        }

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logInfo("e2", "Before being encrypted:" + rawData.length);
        }
        byte[] encryptedData = ECCUtil.encryptWithPublicKey(rawData, rawData.length, this.publicKeyX, this.publicKeyY);

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logInfo("e2", "encrypted: " + encryptedData.length + "\n" +
                    HexUtil.toDump(encryptedData));
        }
        // For example, a 60-byte ciphertext gives a 62-byte payload with 2 at index 0 and the
        // length at index 1.
        status = encryptedData.length;
        payload = new byte[status + 2];
        payload[0] = 2;
        payload[1] = HexUtil.toByte(status);
        System.arraycopy(encryptedData, 0, payload, 2, encryptedData.length);
    }
}
