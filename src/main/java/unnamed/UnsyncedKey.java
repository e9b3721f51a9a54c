/*
 * Adds ekey data and a synced flag to BasePacket; the constructor stores only ekeyData and leaves
 * keyData and keyBlocks null, and synced starts true, which leaves the description unchanged.
 */
package unnamed;

public final class UnsyncedKey extends BasePacket
{
    public byte[] keyData;

    public byte[] ekeyData;

    public byte[][] keyBlocks;

    public boolean synced = true;

    public UnsyncedKey(byte[] deviceName, byte[] broadcastId, byte[] ekeyData, String ownerId) {
        super(deviceName, broadcastId, ownerId, 0);

        this.ekeyData = ekeyData;
    }

    @Override
    public final String getDataDescription() {
        String baseString = super.getDataDescription();
        if (!this.enabled){
            return baseString;
        }
        // The suffix means "not synced" and is added only for enabled entries.
        return this.synced ? baseString : baseString + " (未同步)";
    }
}
