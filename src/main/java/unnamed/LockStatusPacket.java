package unnamed;

/**
 * Reply 11 to an AesMessage unlock: the status byte at offset 2 and, when the body is 2 bytes,
 * the battery byte at offset 3.
 */
public final class LockStatusPacket extends MessageReader {

    public byte statusByte;
    public byte batteryByte;

    public LockStatusPacket(BlePacket packet) {
        super((byte) 11, packet);
    }

    @Override
    public final boolean onMessageReceived() {
        // Status 2 means the payload also holds the battery byte at index 3. Otherwise only index
        // 2 is read.
        if (this.status == 2) {
            this.statusByte = this.payload[2];
            this.batteryByte = this.payload[3];
        } else {
            this.statusByte = this.payload[2];
        }
        return true;
    }
}
