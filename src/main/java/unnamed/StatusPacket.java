/*
 * Reads a type-3 reply: payload byte 2 is always taken as the status byte, and byte 3 is read as
 * the battery byte only when status equals 2.
 */
package unnamed;

public final class StatusPacket extends MessageReader
{
    public StatusPacket(BlePacket message) {
        super((byte) 3, message);
    }

    public byte statusByte;
    public byte batteryByte;

    @Override
    public final boolean onMessageReceived() {
        if (this.status == 2) {
            this.statusByte = this.payload[2];
            this.batteryByte = this.payload[3];
        } else {
            this.statusByte = this.payload[2];
        }
        return true;
    }
}
