/*
 * The constructor does all the work. It converts both public key coordinates with
 * ECCUtil.toNativeKey, builds the body and encrypts it when a random code is given. It then stores
 * the framed result in payload and the body length in status.
 */
package unnamed;

import codec.HexUtil;

import com.ufun.ulocksdk.core.ecc.ECCUtil;

/**
 * Builds a message of type 3 whose payload is [3, length byte, body]. The body is the bare ekey
 * when randomCode is null; otherwise it is ekey followed by randomCode, encrypted with the given
 * public key.
 */
public final class EncryptedEkeyPacket extends LockMessage
{
    public byte[] ekey;
    public byte[] publicKeyX;
    public byte[] publicKeyY;
    public byte[] randomCode;

    public EncryptedEkeyPacket(byte[] randomCode, byte[] ekey, byte[] publicKeyX, byte[] publicKeyY) {
        super((byte) 3);

        this.ekey = ekey;
        byte[] nativeX = ECCUtil.toNativeKey(publicKeyX);
        byte[] nativeY = ECCUtil.toNativeKey(publicKeyY);
        // Each converted coordinate gets one extra trailing byte, left at zero by Java array
        // initialisation, before being passed to the encryptor.
        this.publicKeyX = new byte[nativeX.length + 1];
        this.publicKeyY = new byte[nativeY.length + 1];
        System.arraycopy(nativeX, 0, this.publicKeyX, 0, nativeX.length);
        System.arraycopy(nativeY, 0, this.publicKeyY, 0, nativeY.length);

        this.randomCode = randomCode;

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logVerbose("h2", "Using ekey:" + this.ekey.length + "\n"
                    + HexUtil.toDump(this.ekey));
        }

        byte[] body = null;
        if (this.randomCode == null) {
            body = this.ekey;
        } else {
            // The plaintext is ekey followed by randomCode; a 16-byte ekey and an 8-byte code give
            // a 24-byte buffer.
            byte[] newPayload = new byte[this.ekey.length + this.randomCode.length];
            System.arraycopy(this.ekey, 0, newPayload, 0, this.ekey.length);
            System.arraycopy(this.randomCode, 0, newPayload, this.ekey.length, this.randomCode.length);

            if (LogUtil.isDebugEnabled()) {
                LogUtil.logVerbose("h2", "Before being encrypted:" + newPayload.length + "\n"
                        + HexUtil.toDump(newPayload));
            }

            body =ECCUtil.encryptWithPublicKey(newPayload,
                    newPayload.length, this.publicKeyX, this.publicKeyY);

            if (LogUtil.isDebugEnabled()) {
                LogUtil.logVerbose("h2", "Encrypted: " + body.length + "\n" + HexUtil.toDump(body));
            }
        }

        // Payload is cleared first, so a null or empty body leaves the packet with no payload and
        // status unchanged.
        this.payload = null;

        if (body == null || body.length == 0) {
            LogUtil.logError("h2", "Null or wrong length. exit.");
            return;
        }

        int packetLength = body.length;
        // status records the body length, not the payload length: a 24-byte body gives status 24
        // and a 26-byte payload.
        this.status = packetLength;
        this.payload = new byte[2 + packetLength];
        this.payload[0] = 3;
        this.payload[1] = HexUtil.toByte(packetLength);
        System.arraycopy(body, 0, this.payload, 2, body.length);
    }
}
