/*
 * Abstract command with a fixed one-byte type; subclasses supply the payload bytes and their
 * length.
 */
package unnamed;

public abstract class BaseCommand {
    public final byte type;

    public BaseCommand(byte type) {
        this.type = type;

    }

    public abstract byte[] getPayload();

    public abstract int getPayloadLength();
}
