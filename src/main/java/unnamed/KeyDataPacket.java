/*
 * Holds raw key bytes alongside record fields passed to ConfigKeyRecord with mode 1.
 */
package unnamed;

public final class KeyDataPacket extends ConfigKeyRecord {

    public byte[] keyData;

    public KeyDataPacket(byte deviceName[], byte broadcastId[], String ownerId, byte keyData[]) {
        super(deviceName, broadcastId, ownerId, 1);
        this.keyData = keyData;
    }
}
