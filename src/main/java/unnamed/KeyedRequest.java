package unnamed;

/**
 * A lock controller of kind 2 that also carries a request payload.
 */
public final class KeyedRequest extends LockController
{
	public boolean isValid = true;
	public byte[] payload;

	public KeyedRequest(byte[] key, byte[] code, byte[] payload, String name) {
        super(key, code, name, 2);
		this.code = code;
        this.data = key;
        this.payload = payload;
    }
}
