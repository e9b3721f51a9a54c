/*
 * Holds the SDK version and release channel; getFullVersion appends a fixed build suffix.
 */
package unnamed;

public final class VersionInfo {
    public static String version = "3.21";
    public static String channel;

    public static String getFullVersion() {
        return version + ".201906241200";
    }
}
