/*
 * Refreshes the static settings in DeviceConfig from the server, off the caller's thread. It sends
 * a DeviceInfoRequest through HttpTask and copies each field the reply carries into DeviceConfig.
 * It then stores the raw reply text in the file that DeviceConfig.loadLocalConfig reads back. If
 * there is no reply or the reply has an error code, it applies that local file instead and stops.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class ConfigUpdater implements Runnable {
    public Context context;

    public ConfigUpdater(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        boolean updateResult = DeviceConfig.isLoaded;
        LogUtil.logInfo("d1", "Trying to update user device configuration.");

        String platform = Build.MODEL;
        String osVersion = "Android " + Build.VERSION.RELEASE;

        DeviceInfoRequest request = new DeviceInfoRequest(osVersion);

        // A null result is handled as no network, so the last saved config is applied instead.
        DeviceConfigResponse response = (DeviceConfigResponse) new HttpTask(request).execute();
        if (response == null) {
            Log.w("d1", "Network is not available, use local config.");
            DeviceConfig.loadLocalConfig(context);
            return;
        }
        if (response.resultCode != 0) {
            Log.w("d1", "Error when getting all lock device configuration, use local config: " +
                    response.resultCode);
            DeviceConfig.loadLocalConfig(context);
            return;
        }
        // Each field is applied only when the reply carries it, and an absent field keeps its
        // earlier value.
        if (response.bleConnectMode != null) {
            DeviceConfig.bleConnectMode = response.bleConnectMode;
        }
        if (response.foregroundScanMinDuration != null) {
            DeviceConfig.foregroundScanMinDuration = response.foregroundScanMinDuration;
        }
        if (response.foregroundScanMaxDuration != null) {
            DeviceConfig.foregroundScanMaxDuration = response.foregroundScanMaxDuration;
        }
        if (response.backgroundScanMinDuration != null) {
            DeviceConfig.backgroundScanMinDuration = response.backgroundScanMinDuration;
        }
        if (response.backgroundScanMaxDuration != null) {
            DeviceConfig.backgroundScanMaxDuration = response.backgroundScanMaxDuration;
        }
        // This is recomputed even when the maximum did not change; for example, 30000 gives 32000.
        DeviceConfig.reconnectTimeout = DeviceConfig.foregroundScanMaxDuration + 2000;

        Context context = this.context;
        String configInfo = response.content;
        boolean saved = false;
        // Java interns string literals, so this locks the same object as
        // DeviceConfig.loadLocalConfig, and a write never overlaps a read of the file.
        synchronized ("CORE.BLUETOOTH.CONFIG") {
            if (context != null && configInfo != null && !"".equals(configInfo)) {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("p1", "saving bluetooth config: " + configInfo);
                }
                // The stored form is a millisecond timestamp line followed by the content. The
                // reader splits on newlines and accepts exactly two parts, so the content must
                // contain no newline to be read back.
                saved = FileUtils.writeFile(context, "CORE.BLUETOOTH.CONFIG", System.currentTimeMillis() + "\n" + configInfo);
            }
        }
        if (!saved) {
            Log.w("d1", "Failed to save bluetooth config.");
        }
    }
}
