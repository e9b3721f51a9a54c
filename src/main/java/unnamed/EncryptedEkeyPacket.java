package unnamed;

import codec.HexUtil;

import com.ufun.ulocksdk.core.ecc.ECCUtil;

/**
 * Builds a message of type 3 whose payload is [3, length byte, body]. The body is the bare ekey
 * when payload2 is null; otherwise it is ekey followed by payload2, encrypted with the given
 * public key.
 */
public final class EncryptedEkeyPacket extends LockMessage
{
    public byte[] ekey;
    public byte[] publicKeyX;
    public byte[] publicKeyY;
    public byte[] payload2;

    public EncryptedEkeyPacket(byte[] payload2, byte[] ekey, byte[] publicKeyX, byte[] publicKeyY) {
        super((byte) 3);

        this.ekey = ekey;
        byte[] xString = ECCUtil.toNativeKey(publicKeyX);
        byte[] yString = ECCUtil.toNativeKey(publicKeyY);
        // Each coordinate buffer is one byte longer than the converted value, so the trailing byte
        // stays zero.
        this.publicKeyX = new byte[xString.length + 1];
        this.publicKeyY = new byte[yString.length + 1];
        System.arraycopy(xString, 0, this.publicKeyX, 0, xString.length);
        System.arraycopy(yString, 0, this.publicKeyY, 0, yString.length);

        this.payload2 = payload2;

        if (LogUtil.isDebugEnabled()) {
            LogUtil.logVerbose("h2", "Using ekey:" + this.ekey.length + "\n"
                    + HexUtil.toDump(this.ekey));
        }

        byte[] pl = null;
        if (this.payload2 == null) {
            pl = this.ekey;
        } else {
            byte[] newPayload = new byte[this.ekey.length + this.payload2.length];
            System.arraycopy(this.ekey, 0, newPayload, 0, this.ekey.length);
            System.arraycopy(this.payload2, 0, newPayload, this.ekey.length, this.payload2.length);

            if (LogUtil.isDebugEnabled()) {
                LogUtil.logVerbose("h2", "Before being encrypted:" + newPayload.length + "\n"
                        + HexUtil.toDump(newPayload));
            }

            pl =ECCUtil.encryptWithPublicKey(newPayload,
                    newPayload.length, this.publicKeyX, this.publicKeyY);

            if (LogUtil.isDebugEnabled()) {
                LogUtil.logVerbose("h2", "Encrypted: " + pl.length + "\n" + HexUtil.toDump(pl));
            }
        }

        // Cleared first so that payload stays null if encryption yields nothing.
        this.payload = null;

        if (pl == null || pl.length == 0) {
            LogUtil.logError("h2", "Null or wrong length. exit.");
            return;
        }

        int packetLength = pl.length;
        this.status = packetLength;
        this.payload = new byte[2 + packetLength];
        this.payload[0] = 3;
        // The length has to fit in a single byte; for example, a 48-byte body gives a header of 3,
        // 0x30.
        this.payload[1] = HexUtil.toByte(packetLength);
        System.arraycopy(pl, 0, this.payload, 2, pl.length);
    }
}
