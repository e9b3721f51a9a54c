package unnamed;

import android.content.Context;

public final class UnreportedDeviceStorage
{
    public static boolean save(final Context context, final String s, final String objectList) {
        synchronized ("CORE.UNREPORTED.DEVICES.") {
            LogUtil.logInfo("c0", "Calling saveUnreportedDevices... ");
            if (objectList == null || "".equals(objectList)) {
                return false;
            }
            return LocalLoginInfoStore.writeFile(context, "CORE.UNREPORTED.DEVICES." + s, System.currentTimeMillis() + "\n" + objectList);
        }
    }

    public static final int FORMAT_VERSION = 0;
}
