/*
 * Caches per-lock configuration parsed from stored JSON, keyed by the hex form of each lock's
 * code, and also holds two global policy flags. loadConfigs rebuilds the whole map from
 * DeviceManager's lock list, and until it runs isUnlockAllowed returns only the default. The map
 * is guarded by configLock and the flags by a separate flagLock, so setting the policy never waits
 * on a reload.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import codec.HexUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LockConfigCache {

    public static LockConfigCache instance = new LockConfigCache();

    /**
     * Values are LockConfig objects; a lock with no entry counts as unlock allowed.
     */
    public HashMap configs = new HashMap<>(); // 以门锁编码的十六进制串为键
    public Object configLock = new Object();

    /**
     * Process-wide flags written only by setPolicy; isUnlockAllowed does not read them.
     */
    public boolean unlockAllowed = true;
    public boolean reportAllowed = true;
    public Object flagLock = new Object();

    /**
     * 载入所有智能门锁配置信息缓存
     *
     * @param context 上下文对象
     */
    public final synchronized void loadConfigs(Context context) {
        synchronized (this.configLock) {
            // Clearing first means that a lock whose config is missing or fails to parse ends up
            // with no entry rather than a stale one.
            this.configs.clear();
            String phone = BaseLoginSession.loginStore.phone;
            DeviceManager manager = DeviceManager.instance;
            List locks;
            synchronized (manager) {
                locks = manager.locks;
            }
            Iterator eachLock = locks.iterator();
            while (eachLock.hasNext()) {
                LockController lock = (BasePacket) eachLock.next();
                TextHolder holder = LockConfigLoader.loadLockConfig(context, phone, lock.code);
                if (holder == null) {
                    if (LogUtil.debugEnabled) {
                        LogUtil.logInfo("m0", "No configuration info for lock: " +
                            lock.getDataDescription());
                    }
                    continue;
                }
                LockConfig config = LockConfig.parse(holder.text);
                if (config == null) {
                    Log.w("m0", "No configuration info after "
                        + "parsing JSON: " + holder.text);
                    continue;
                }
                // This is the same key form isUnlockAllowed builds, so a lookup matches only on
                // identical code bytes.
                String key = HexUtil.toHex(lock.code);
                this.configs.put(key, config);
            }
        }
    }

    /**
     * 获取是否允许进行开锁操作, 没有配置时默认允许
     *
     * @param lock 智能门锁实例
     */
    public final boolean isUnlockAllowed(BasePacket lock) {
        synchronized (this.configLock) {
            String key = HexUtil.toHex(lock.code);
            LockConfig config = (LockConfig) this.configs.get(key);
            if (config == null) {
                return true;
            }
            return config.unlockAllowed;
        }
    }

    /**
     * 设置开锁策略标志
     *
     * @param unlockAllowed 是否允许开锁操作
     * @param reportAllowed 第二个策略标志
     */
    public final void setPolicy(boolean unlockAllowed, boolean reportAllowed) {
        synchronized (this.flagLock) {
            this.unlockAllowed = unlockAllowed;
            this.reportAllowed = reportAllowed;
        }
    }
}
