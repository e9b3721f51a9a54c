/*
 * Holds the zero status that unlock responses are compared against for success.
 */
package unnamed;

public final class Defaults {
    public static final int OK = 0;

}
