/*
 * Abstract packet base that hands device name, broadcast ID and owner ID to LockController with
 * mode 1.
 */
package unnamed;

public abstract class BasePacket extends LockController {

    public BasePacket(byte deviceName[], byte broadcastId[], String ownerId, int mode) {
        super(deviceName, broadcastId, ownerId, 1);
    }
}
