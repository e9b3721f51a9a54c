package app.init;

/**
 * Thrown when the SDK instance cannot be loaded; the message tells why.
 */
public final class InitException extends Exception {
	/**
	 * This is a checked exception, so Java callers must catch or declare it.
	 */
	public InitException(String message) {
		super(message);
	}
}
