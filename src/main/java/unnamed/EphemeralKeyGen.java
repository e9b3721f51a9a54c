package unnamed;

/**
 * Message 1, the public key request: [1, 0] with no body, or [1, 48, X(24), Y(24)] carrying the
 * task's own public key. The lock answers with a PublicKeyResponse.
 */
public final class EphemeralKeyGen extends LockMessage {

    public EphemeralKeyGen() {
        this(null, null);
    }

    public EphemeralKeyGen(byte[] publicKeyX, byte[] publicKeyY) {
        super((byte) 1);
        // If either half is missing, the empty request is sent.
        if (publicKeyX == null || publicKeyY == null) {
            status = 0;
            payload = new byte[]{type, 0};
            return;
        }
        // status doubles as the body length. Two 24-byte coordinates give 48, so the payload is 50
        // bytes.
        status = publicKeyX.length + publicKeyY.length;
        payload = new byte[2 + status];
        payload[0] = type;
        payload[1] = (byte) status;
        System.arraycopy(publicKeyX, 0, payload, 2, publicKeyX.length);
        System.arraycopy(publicKeyY, 0, payload, 2 + publicKeyX.length, publicKeyY.length);
    }
}
