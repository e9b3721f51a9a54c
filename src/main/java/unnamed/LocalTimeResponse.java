/*
 * Reads the lock's type 0x12 reply to a time-setting request and keeps payload byte 2 as the
 * status that SetLocalTimeTask checks.
 */
package unnamed;

public final class LocalTimeResponse extends MessageReader {

    public byte statusByte;

    public LocalTimeResponse(BlePacket dataTransport) {
        super((byte) 0x12, dataTransport);
    }

    @Override
    public final boolean onMessageReceived() {
        // Always returns true; the payload needs at least three bytes, or four when status is 2.
        if (this.status == 2) {
            this.statusByte = this.payload[2];
            boolean hasNextMessage = this.payload[3] != 0;
        } else {
            this.statusByte = this.payload[2];
        }
        return true;
    }
}
