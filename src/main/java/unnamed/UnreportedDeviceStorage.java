/*
 * Writes one user's unreported devices to "CORE.UNREPORTED.DEVICES." plus the phone, as the
 * current time, a newline and the JSON, which is the two-line form DeviceManager.setDevices reads
 * back.
 */
package unnamed;

import android.content.Context;

public final class UnreportedDeviceStorage
{
    public static boolean save(final Context context, final String phone, final String devicesJson) {
        synchronized ("CORE.UNREPORTED.DEVICES.") {
            LogUtil.logInfo("c0", "Calling saveUnreportedDevices... ");
            // Null or empty JSON writes nothing and returns false.
            if (devicesJson == null || "".equals(devicesJson)) {
                return false;
            }
            return LocalLoginInfoStore.writeFile(context, "CORE.UNREPORTED.DEVICES." + phone, System.currentTimeMillis() + "\n" + devicesJson);
        }
    }

    public static final int FORMAT_VERSION = 0;
}
