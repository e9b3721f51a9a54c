/*
 * Carries the Context and LockTaskManager used for lock activation and declares LockCallback for
 * reporting results. handleDeletedLock clears the stored local files for one lock under the
 * manager's serial number.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockTaskManager;
import model.ActivatedDevice;

public final class LockActivateTask extends BaseRecord 
{
    public static final int DEFAULT_RESULT;
    public Context context;
    public LockTaskManager taskManager;

    static {
        DEFAULT_RESULT = 0;
    }

    public LockActivateTask(Context context, LockTaskManager taskManager) 
    {
        this.context = context;
        this.taskManager = taskManager;
    }

    public interface LockCallback {
        void notifyResult(int statusCode, int errorCode, String message, ActivatedDevice device);
    }

    /**
     * ResultRunnable calls this after the server accepts an activation. Any exception is logged as
     * a warning and swallowed, so the caller goes on to encrypt and report.
     */
    public final void handleDeletedLock(LockController lock) 
    {
        try {
            String serialNumber = this.taskManager.serialNumber;
            LocalFileCleaner.clearLocalFiles(this.context, serialNumber, lock);
        } catch (Exception e) {
            Log.w("p3", "Error when handle deleted lock: " + e.getMessage());
        }
    }
}
