/*
 * Holds one shared unlock state, guarded by its own lock object, and answers whether the lock is
 * locked.
 */
package unnamed;

import android.util.Log;

public final class UnlockStatusManager {

    public static UnlockStatusManager instance = new UnlockStatusManager();

    /**
     * Starts null, which isLocked treats as unknown.
     */
    public Integer unlockState = null;
    public Object lock = new Object();

    /**
     * Only logs when given null; nothing else is done with the lock.
     */
    public final void checkLock(BasePacket lock) {
        if (null == lock) {
            Log.e("n3", "Lock should not be null when prompting unlock status.");
        }
    }

    /**
     * Returns true for null or any non-zero state, and false only for 0.
     */
    public final boolean isLocked() {
        synchronized (this.lock) {
            if (null == this.unlockState) {
                // 未知状态一律返回true
                return true;
            }
            boolean unlocked = (this.unlockState == 0) ?
                    false : true;
            return unlocked;
        }
    }

    public final void validateString(String str) {
        if (null != str) {
            if ("".equals(str)) {
                str = "";
            }
        }
    }
}
