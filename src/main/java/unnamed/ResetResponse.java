package unnamed;

/**
 * Reply 0x08 to the reset request; the result is payload byte 2, 0 meaning reset.
 */
public final class ResetResponse extends MessageReader {

    public byte resultCode;

    public ResetResponse(BlePacket dataTransport) {
        super((byte) 0x08, dataTransport);
    }

    @Override
    public final boolean onMessageReceived() {
        // The payload keeps the type and length bytes at 0 and 1, so index 2 is the first body
        // byte.
        this.resultCode = this.payload[2];
        return true;
    }
}
