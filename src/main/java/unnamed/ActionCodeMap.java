/*
 * Fills a lookup from request-type ordinal to a small case number in its static initializer:
 * ordinals 0 to 3 give 1 to 4, 9 gives 5, 4 gives 6, 7 gives 7 and 5 gives 8. Ordinals 6 and 8,
 * and any past 9, keep 0.
 */
package unnamed;

// Switch table over BleRequest.BleRequestType, indexed by ordinal.
public final class ActionCodeMap {
    public static final int[] requestTypes = new int[BleRequest.BleRequestType.values().length];

    static {
        try {
            requestTypes[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[9] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[4] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[5] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
