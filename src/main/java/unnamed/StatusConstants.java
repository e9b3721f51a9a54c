/*
 * Defines one constant, DEFAULT_STATUS, set to 0 in a static initializer.
 */
package unnamed;

public final class StatusConstants {
    public static final int DEFAULT_STATUS;

    static {
        DEFAULT_STATUS = 0;
    }
}
