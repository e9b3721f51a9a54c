package unnamed;

import android.content.Context;
import android.util.Log;

import app.init.LockTaskManager;
import model.ActivatedDevice;

/**
 * Activation context: the app context plus the task manager that holds the serial number.
 */
public final class LockActivateTask extends BaseRecord 
{
    public static final int DEFAULT_RESULT;
    public Context context;
    public LockTaskManager task;

    static {
        DEFAULT_RESULT = 0;
    }

    public LockActivateTask(Context c, LockTaskManager ldb) 
    {
        this.context = c;
        this.task = ldb;
    }

    public interface LockCallback {
        void notifyResult(int statusCode, int errorCode, String message, ActivatedDevice device);
    }

    public final void handleDeletedLock(LockController l) 
    {
        try {
            String sn = this.task.serialNumber;
            LocalFileCleaner.clearLocalFiles(this.context, sn, l);
        } catch (Exception e) {
            Log.w("p3", "Error when handle deleted lock: " + e.getMessage());
        }
    }
}
