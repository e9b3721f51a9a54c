/*
 * Reads a configuration file for one user and one lock, named from the user id and the hex of the
 * lock code, and returns its second line as text. The file must have exactly two lines, and the
 * first must be a number; otherwise the result is null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import codec.HexUtil;

/**
 * Load local lock configuration.
 * 
 */
public final class LockConfigLoader {

    public static final int STATUS_OK = 0;

    public static TextHolder loadLockConfig(Context context, String userId, byte[] lockCode) {
        // Locks on the shared prefix literal, so loads for all users and locks run one at a time.
        synchronized ("CORE.LOCK.CONF.") {
            String localLockConfig = null;
            // For example, user "u1" gives "CORE.LOCK.CONF.u1." followed by the lock code in hex.
            String key = "CORE.LOCK.CONF." + userId + "." + HexUtil.toHex(lockCode);
            localLockConfig = FileUtils.readFile(context, key);
            if (localLockConfig == null || "".equals(localLockConfig)) {
                LogUtil.logInfo("s1", "No lock configuration file.");
                return null;
            }

            if (LogUtil.debugEnabled) LogUtil.logInfo("s1", "Get lock configuration file info: " + localLockConfig);

            String[] cfgs = null;
            
            cfgs = localLockConfig.split("\n");
            if (cfgs == null || cfgs.length != 2 || cfgs[0] == null || cfgs[1] == null) {
                Log.w("s1", "No lock configuration info in file.");
                return null;
            }

            // An empty second line, or one holding the text "null", counts as no configuration.
            if ("".equals(cfgs[1]) || "null".equals(cfgs[1])) {
                Log.w("s1", "Wrong lock configuration info.");
                return null;
            }

            TextHolder lockconfig = null;

            try {
            	lockconfig = new TextHolder();
                // The first line must parse as a long or the load returns null; its value is not
                // kept.
                Long.parseLong(cfgs[0]);
                lockconfig.text = cfgs[1];
            } catch (Exception e) {
                return null;
            }

            return lockconfig;
        }
    }
}
