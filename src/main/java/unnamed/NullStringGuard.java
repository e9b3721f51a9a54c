/*
 * Rebinds its parameter to an empty string when the parameter is the text "null"; no state is
 * kept.
 */
package unnamed;

public final class NullStringGuard {

    public NullStringGuard(String value) {
        if ("null".equals(value)) {
            value = "";
        }
    }
}
