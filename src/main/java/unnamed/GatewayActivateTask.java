/*
 * Carries the Context and LockTaskManager used for gateway activation, plus the key field from
 * BaseRecord. GatewayCallback reports a result code, a display id and a message.
 */
package unnamed;

import android.content.Context;

import app.init.LockTaskManager;

public final class GatewayActivateTask extends BaseRecord 
{
    public static final int DEFAULT_RESULT;
    public Context context;
    public LockTaskManager taskManager;

    static {
        DEFAULT_RESULT = 0;
    }

    public GatewayActivateTask(Context context, LockTaskManager taskManager) 
    {
        this.context = context;
        this.taskManager = taskManager;
    }

    public interface GatewayCallback {
        void onDone(int resultCode, int displayId, String resultMessage);
    }
}
