package unnamed;

/**
 * Whatever mode is passed, this always calls super with mode 1.
 */
public abstract class BasePacket extends LockController {

    public BasePacket(byte systemKey[], byte broadcastId[], String timestamp, int mode) {
        // The mode argument is ignored.
        super(systemKey, broadcastId, timestamp, 1);
    }
}
