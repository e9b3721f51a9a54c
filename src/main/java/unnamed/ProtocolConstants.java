/*
 * Defines one constant, DEFAULT_CODE, set to 0 in a static initializer.
 */
package unnamed;

public final class ProtocolConstants 
{
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }
}
