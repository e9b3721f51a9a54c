/*
 * Holds one public, mutable text string, null until a caller assigns it.
 */
package unnamed;

public final class TextHolder {
    public String text;

	public TextHolder() {
	}
}
