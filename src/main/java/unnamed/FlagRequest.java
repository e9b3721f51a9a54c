/*
 * Reader for message type 0xF that keeps the third payload byte as a state flag.
 */
package unnamed;

public final class FlagRequest extends MessageReader {
    public byte stateFlag;

    public FlagRequest(BlePacket packet) {
        super((byte) 0xf, packet);
    }

    @Override
    public final boolean onMessageReceived() {
        this.stateFlag = payload[2];
        return true;
    }
}
