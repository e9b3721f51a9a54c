package unnamed;

/**
 * A connection a task sends on and reads from; BleDataTransport is the one in use.
 */
public interface BlePacket {
}
