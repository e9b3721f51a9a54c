/*
 * Builds message type 0x08 by encrypting the owner key, followed by the device's random code, with
 * the device's ECC public key. The payload is the type byte, a one-byte length and the ciphertext.
 * The key coordinates are converted to native form and given one extra trailing zero byte before
 * use.
 */
package unnamed;

import codec.HexUtil;
import com.ufun.ulocksdk.core.ecc.ECCUtil;

public final class EncryptedKeyRequest extends LockMessage {

    public byte[] ownerKey;
    public byte[] publicKeyX;
    public byte[] publicKeyY;
    public byte[] randomCode;

    public EncryptedKeyRequest(byte[] randomCode, byte[] ownerKey,
                        byte[] publicKeyX, byte[] publicKeyY) {
        super((byte) 0x08);
        this.ownerKey = ownerKey;

        // 转换设备公钥, 末尾多留一个字节
        publicKeyX = ECCUtil.toNativeKey(publicKeyX);
        publicKeyY = ECCUtil.toNativeKey(publicKeyY);
        // New arrays are zero-filled, so each padded copy ends in one zero byte; for example, a
        // 32-byte coordinate becomes 33 bytes.
        byte[] paddedX = new byte[publicKeyX.length + 1];
        byte[] paddedY = new byte[publicKeyY.length + 1];
        System.arraycopy(publicKeyX, 0, paddedX, 0, publicKeyX.length);
        System.arraycopy(publicKeyY, 0, paddedY, 0, publicKeyY.length);
        this.publicKeyX = paddedX;
        this.publicKeyY = paddedY;

        this.randomCode = randomCode;

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logInfo("m2", "Using ekey:"
                    + this.ownerKey.length + "\n"
                    + HexUtil.toDump(this.ownerKey));
        }
        // The plaintext is ownerKey then randomCode; for example, a 16-byte key and a 4-byte code
        // give 20 bytes.
        byte[] body = new byte[this.ownerKey.length + this.randomCode.length];
        System.arraycopy(this.ownerKey, 0, body, 0, this.ownerKey.length);
        System.arraycopy(this.randomCode, 0, body,
                this.ownerKey.length, this.randomCode.length);
        if (LogUtil.isDebugEnabled()) {
            LogUtil.logInfo("m2",
                    "Before being encrypted:" + body.length + "\n"
                            + HexUtil.toDump(body));
        }

        // 使用设备公钥加密数据内容
        byte[] cipherText = ECCUtil.encryptWithPublicKey(
                body, body.length, paddedX, paddedY);

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logInfo("m2", "Encrypted: " + cipherText.length + "\n"
                    + HexUtil.toDump(cipherText));
        }

        // 处理结果
        int msgLength = cipherText.length;
        // status carries the ciphertext length, and the payload adds two header bytes, so a
        // 100-byte ciphertext yields a 102-byte payload.
        this.status = msgLength;
        this.payload = new byte[2 + msgLength];
        this.payload[0] = 0x08;
        this.payload[1] = HexUtil.toByte(msgLength);
        System.arraycopy(cipherText, 0, this.payload, 2, cipherText.length);
    }
}
