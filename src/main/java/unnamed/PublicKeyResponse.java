/*
 * Parses the lock's type 1 reply into two 24-byte public key halves, an 8-byte random code and an
 * optional extra byte.
 */
package unnamed;

public final class PublicKeyResponse extends MessageReader {
    public byte[] publicKeyX;
    public byte[] publicKeyY;
    public byte[] randomCode;
    public byte[] extraByte;

    public PublicKeyResponse(BlePacket packet) {
        super((byte) 1, packet);
    }

    @Override
    public final boolean onMessageReceived() {
        // Bytes 0 and 1 are skipped: X is bytes 2–25, Y is 26–49, the random code is 50–57 and the
        // extra byte is 58. A 58-byte payload parses with extraByte left zero. A shorter one
        // returns false and sets no fields.
        if (this.payload.length < 58) {
            return false;
        }
        this.publicKeyX = new byte[24];
        this.publicKeyY = new byte[24];
        this.randomCode = new byte[8];
        this.extraByte = new byte[1];

        System.arraycopy(this.payload, 2, this.publicKeyX, 0, 24);
        System.arraycopy(this.payload, 26, this.publicKeyY, 0, 24);
        System.arraycopy(this.payload, 50, this.randomCode, 0, 8);

        if (this.payload.length > 58) {
            System.arraycopy(this.payload, 58, this.extraByte, 0, 1);
        }

        return true;
    }
}
