package app.init;

/**
 * Result of the SDK's activation: a code (0 on success), a message and its data (the SDK instance
 * on success).
 */
public final class InitResult {
	public int code;
	public String message;
	/**
	 * Typed Object, so callers cast it, e.g. to the SDK instance on success.
	 */
	public Object data;

	public InitResult(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}
}
