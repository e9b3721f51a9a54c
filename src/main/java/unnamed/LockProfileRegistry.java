/*
 * Singleton holding unlock profiles by two-character lock type. profilesByType holds registered
 * profiles and is guarded by profileLock, while defaultProfiles is the fallback, filled once here.
 * ResultRunnable reads the registered map under the lock, then the defaults without it.
 */
package unnamed;

import java.util.HashMap;

public final class LockProfileRegistry 
{
    public static LockProfileRegistry INSTANCE;
    public HashMap<String, NullStringGuard> profilesByType;
    public Object profileLock;
    public HashMap defaultProfiles;

    static {
        INSTANCE = new LockProfileRegistry();
    }

    public LockProfileRegistry() 
    {
        this.profilesByType = new HashMap<String, NullStringGuard>();
        this.profileLock = new Object();
        this.defaultProfiles = new HashMap();
        // Keys must match ResultRunnable's lowercase, zero-padded hex of code byte 1: byte 0x0C
        // gives 0c, which is found here, while 0x01 gives 01, which has no default.
        defaultProfiles.put("02", new NullStringGuard("111000"));
        defaultProfiles.put("03", new NullStringGuard("111000"));
        defaultProfiles.put("04", new NullStringGuard("111000"));
        defaultProfiles.put("05", new NullStringGuard("111000"));
        defaultProfiles.put("06", new	 NullStringGuard("001000"));
        defaultProfiles.put("08", new	 NullStringGuard("001000"));
        defaultProfiles.put("0a", new	 NullStringGuard("001000"));
        defaultProfiles.put("0c", new	 NullStringGuard("111011"));
        defaultProfiles.put("0f", new	 NullStringGuard("001000"));
        defaultProfiles.put("fe", new	 NullStringGuard("001000"));
    }
}
