/*
 * Holds a device name, code and extra payload for a LockController built with 2 as its last
 * argument, plus a synced flag defaulting to true.
 */
package unnamed;

public final class KeyedRequest extends LockController
{
	public boolean synced = true;
	public byte[] payload;

	public KeyedRequest(byte[] deviceName, byte[] code, byte[] payload, String ownerId) {
        super(deviceName, code, ownerId, 2);
		this.code = code;
        this.data = deviceName;
        this.payload = payload;
    }
}
