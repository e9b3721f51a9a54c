/*
 * Base for outgoing lock messages: a fixed type byte plus a payload and status that subclasses
 * fill in.
 */
package unnamed;

public abstract class LockMessage {
    public final byte type;
    public byte[] payload;
    public int status;

    public LockMessage(byte type) {
        this.type = type;
    }
}
