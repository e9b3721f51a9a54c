/*
 * Holds process-wide BLE scan and connection settings as static fields; bleConnectMode is a mode
 * number and the rest are in milliseconds. initialize sets defaults once, based on the device
 * model, and isLoaded guards it. loadLocalConfig overrides those defaults from the file that
 * ConfigUpdater writes. fetchRemoteConfig schedules ConfigUpdater no more than once per 30
 * minutes, and only for a logged-in session. Either loader recomputes reconnectTimeout as
 * foregroundScanMaxDuration plus 2000. Both file paths lock the same interned string literal.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public final class DeviceConfig {
    /**
     * These defaults hold until initialize or a loaded config overwrites them.
     */
    public static long foregroundScanMinDuration = 30000;
    public static long foregroundScanMaxDuration = 30000;
    public static long backgroundScanMinDuration = 30000;
    public static long backgroundScanMaxDuration = 30000;
    /**
     * 32000 equals the default maximum foreground scan of 30000 plus the 2000 margin used
     * everywhere else.
     */
    public static long reconnectTimeout = 32000;
    /**
     * initialize chooses 2 for three specific models and 1 for every other model.
     */
    public static int bleConnectMode = 1;
    /**
     * Set to true at the end of initialize and never reset in this class, so the model defaults
     * are applied only once per process.
     */
    public static boolean isLoaded = false;
    /**
     * Time in milliseconds of the last scheduled remote fetch. Starting at 0 lets the first
     * logged-in call pass the 30-minute check.
     */
    public static long lastUpdateTime = 0;

    /**
     * Later calls return at once, so a config loaded afterwards is not overwritten by these
     * defaults.
     */
    public static void initialize() {
        if (isLoaded) {
            return;
        }
        if (LogUtil.debugEnabled) {
            LogUtil.logInfo("d1", "Initializing, device model: " + Build.MODEL);
        }
        String model = Build.MODEL;
        // These model checks have no effect; the only real result is foregroundScanMinDuration staying 30000.
        if (model != null && !"".equals(model)
                && !model.equals("C8817D")
                && !model.equals("MI 2SC")
                && !model.equals("Lenovo K30-T")
                && !model.equals("dazen X7")
                && !model.equals("Coolpad 8675")
                && !model.equals("PE-TL20")
                && !model.equals("Redmi 3X")) {
            model.equals("CAM-TL00H");
        }
        foregroundScanMinDuration = 30000;
        if (model != null && !"".equals(model)) {
            if (!model.equals("C8817D")
                    && !model.equals("MI 2SC")
                    && !model.equals("Lenovo K30-T")
                    && !model.equals("dazen X7")
                    && !model.equals("Coolpad 8675")
                    && !model.equals("PE-TL20")
                    && !model.equals("Redmi 3X")) {
                model.equals("CAM-TL00H");
            }
        }
        foregroundScanMaxDuration = 30000;
        // backgroundScanMinDuration follows foregroundScanMinDuration, which is 30000 at this point.
        backgroundScanMinDuration = foregroundScanMinDuration;
        backgroundScanMaxDuration = 30000;
        // Traced: "MI 2SC" takes the 12000 branch, while null, empty, "C8817D" and every other
        // model end at 32000.
        long timeout;
        if (model != null && !"".equals(model) && !model.equals("C8817D")) {
            if (model.equals("MI 2SC")) {
                timeout = 12000;
            } else {
                if (!model.equals("Lenovo K30-T") && !model.equals("dazen X7") && !model.equals("Coolpad 8675")
                        && !model.equals("PE-TL20") && !model.equals("Redmi 3X")) {
                    model.equals("CAM-TL00H");
                }
                timeout = 32000;
            }
        } else {
            timeout = 32000;
        }
        reconnectTimeout = timeout;
        // Only "PE-TL20", "HUAWEI MT7-TL10" and "CAM-TL00H" get mode 2.
        if (model != null && !"".equals(model) && (model.equals("PE-TL20") || model.equals("HUAWEI MT7-TL10") || model.equals("CAM-TL00H"))) {
            bleConnectMode = 2;
        } else {
            bleConnectMode = 1;
        }
        isLoaded = true;
    }

    /**
     * Because initialize runs first, a caller gets either the model default or a value that was
     * loaded after it.
     */
    public static long getReconnectTimeout() {
        initialize();
        return reconnectTimeout;
    }

    public static void loadLocalConfig(Context context) {
        TextHolder textHolder = null;
        String str = "CORE.BLUETOOTH.CONFIG";
        // This is the same interned lock that ConfigUpdater holds while writing the file.
        synchronized (str) {
            String config = FileUtils.readFile(context, "CORE.BLUETOOTH.CONFIG");
            if (config == null || "".equals(config)) {
                LogUtil.logInfo("p1", "No blue config file.");
            } else {
                if (LogUtil.debugEnabled) {
                    LogUtil.logInfo("p1", "Get bluetooth config file info: " + config);
                }
                // A valid file has exactly two lines: a numeric timestamp, then the config text.
                String[] configArr = config.split("\n");
                if (configArr == null || configArr.length != 2 || configArr[0] == null || configArr[1] == null) {
                    Log.w("p1", "No bluetooth config info in file.");
                } else if ("".equals(configArr[1]) || "null".equals(configArr[1])) {
                    Log.w("p1", "Wrong bluetooth config info.");
                } else {
                    try {
                        // textHolder stays null on every rejected path, so the method returns
                        // below without changing any setting.
                        textHolder = new TextHolder();
                        // Parsing only checks that the first line is a long; the value is
                        // discarded. A bad number throws and drops the whole file.
                        Long.parseLong(configArr[0]);
                        textHolder.text = configArr[1];
                    } catch (Exception e) {
                        textHolder = null;
                    }
                }
            }
        }
        if (textHolder == null) {
            return;
        }
        String configInfo = textHolder.text;
        if (configInfo == null || "".equals(configInfo)) {
            Log.w("d1", "No content of bluetooth config.");
            return;
        }
        try {
            DeviceConfigResponse response = new DeviceConfigResponse(null, configInfo);
            // A non-zero resultCode leaves every setting unchanged and only logs a warning.
            if (response.resultCode == 0) {
                if (response.bleConnectMode != null) {
                    bleConnectMode = response.bleConnectMode;
                }
                if (response.foregroundScanMinDuration != null) {
                    foregroundScanMinDuration = response.foregroundScanMinDuration;
                }
                if (response.foregroundScanMaxDuration != null) {
                    foregroundScanMaxDuration = response.foregroundScanMaxDuration;
                }
                if (response.backgroundScanMinDuration != null) {
                    backgroundScanMinDuration = response.backgroundScanMinDuration;
                }
                if (response.backgroundScanMaxDuration != null) {
                    backgroundScanMaxDuration = response.backgroundScanMaxDuration;
                }
                // The reconnect timeout is always derived from foregroundScanMaxDuration, for example 30000 +
                // 2000 = 32000.
                reconnectTimeout = foregroundScanMaxDuration + 2000;
                LogUtil.logInfo("d1", "Succeed to read local bluetooth configuration.");
                return;
            }
            Log.w("d1", "Error when getting all lock device configuration, use local config: " + response.resultCode);
        } catch (Exception e) {
            Log.e("d1", "Error when parsing local bluetooth configuration info: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Defaults are applied before scheduling, so the updater's values land on top of them.
     */
    public static void fetchRemoteConfig(Context context) {
        String messageInfo;
        initialize();
        Session session = BaseLoginSession.loginStore;
        if (session.isLogin(null)) {
            // 1800000 ms is 30 minutes. The stamp is set before the task runs, so a failed fetch
            // still waits the full interval.
            if (lastUpdateTime + 1800000 < System.currentTimeMillis()) {
                lastUpdateTime = System.currentTimeMillis();
                BackgroundExecutor executor = BackgroundExecutor.instance;
                ConfigUpdater configUpdater = new ConfigUpdater(context);
                synchronized (executor) {
                    // PriorityRunnable drops the updater's thread to background priority before
                    // running it.
                    executor.executor.execute(new PriorityRunnable(configUpdater));
                }
                return;
            }
            return;
        }
        // The time stamp is left unchanged here, so the next call after login tries again at once.
        messageInfo = "Fail to update device conf: user not login yet, try it next time.";
        android.util.Log.w("d1", messageInfo);
    }
}
