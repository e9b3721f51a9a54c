package unnamed;

import android.content.Context;

import app.init.LockTaskManager;

/**
 * Gateway counterpart of the lock activation context.
 */
public final class GatewayActivateTask extends BaseRecord 
{
    public static final int DEFAULT_RESULT;
    public Context context;
    public LockTaskManager task;

    static {
        DEFAULT_RESULT = 0;
    }

    public GatewayActivateTask(Context c, LockTaskManager ldb) 
    {
        this.context = c;
        this.task = ldb;
    }

    public interface GatewayCallback {
        void onDone(int resultCode, int displayId, String resultMessage);
    }
}
