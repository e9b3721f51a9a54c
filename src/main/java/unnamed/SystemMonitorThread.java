/*
 * Background thread that wakes every 10 s until state becomes 2. With network available, each pass
 * asks DeviceConfig for a throttled remote refresh and asks OfflineLockManager to check its next
 * lock. At most once a minute it also writes memory and uptime readings into AppState. State 0 is
 * idle, 1 is started and 2 stops the loop.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import codec.NetworkChecker;

public final class SystemMonitorThread extends CountedThread {

    public Context context;
    // volatile, so the loop sees a stop (state 2) written by another thread.
    public volatile int state = 0;

    /**
     * The implicit CountedThread() constructor runs here, so this thread counts toward taskCount.
     */
    public SystemMonitorThread(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (state != 2) {
            try {
                boolean networkAvailable = NetworkChecker.isNetworkAvailable(context);
                if (!networkAvailable) {
                    Thread.sleep(10000);
                    continue;
                }
                DeviceConfig.fetchRemoteConfig(context);
                OfflineLockManager manager = OfflineLockManager.instance;
                manager.verifyNextLock();
                AppState appState = AppState.instance;
                Context context = this.context;
                // 60000 ms throttle. The stamp is updated before sampling, so a failed sample
                // still waits a minute.
                if (context != null && appState.lastSampleTime + 60000 < System.currentTimeMillis()) {
                    appState.lastSampleTime = System.currentTimeMillis();
                    try {
                        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                        activityManager.getMemoryInfo(info);
                        // Shifting right by 20 converts bytes to MiB; for example, 2147483648
                        // becomes 2048.
                        appState.availableMemoryMb = info.availMem >> 20;
                        appState.lowMemory = info.lowMemory;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Whole hours since boot, truncated; for example, 5400000 ms gives 1.
                    appState.uptimeHours = SystemClock.elapsedRealtime() / 3600000;
                }
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        state = 0;
        // No Runnable was given to the constructor, so Thread.run does nothing here.
        super.run();
    }

    @Override
    public final synchronized void start() {
        // The state check stops a second start call from reaching Thread.start while this thread
        // is running.
        if (state != 0) {
            return;
        }
        state = 1;
        super.start();
    }
}
