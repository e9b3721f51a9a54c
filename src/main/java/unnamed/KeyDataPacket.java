package unnamed;

/**
 * Holds keyData beside the fields that ConfigKeyRecord is built from in mode 1.
 */
public final class KeyDataPacket extends ConfigKeyRecord {

    public byte[] keyData;

    public KeyDataPacket(byte systemKey[], byte flags[], String timestamp, byte keyData[]) {
        super(systemKey, flags, timestamp, 1);
        this.keyData = keyData;
    }
}
