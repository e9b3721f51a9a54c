/*
 * Runs a background-priority loop that, while the network is ready, uploads pending unreported
 * devices. When the config allows both unlocking and reporting, it also sends error stats. The
 * loop sleeps 1, 5 or 10 seconds depending on what is still pending. start moves state from 0 to
 * 1, and setting state to 2 makes run leave the loop and reset it to 0.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

import codec.NetworkChecker;

public final class BackgroundWorker extends CountedThread {
	// 0 idle, 1 running, 2 stop requested
	public int state = 0;
	public Context context = null;

	public BackgroundWorker(Context context) {
        this.context = context;
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean hasPending;
        while (this.state != 2) {
            try {
				if (!NetworkChecker.isReady(context)) {
					Thread.sleep(10 * 1000);
					continue;
				}

				// Reads the size under the manager's own lock, the lock the manager's other users
				// are expected to hold.
				synchronized (UnreportedDeviceManager.instance) {
					hasPending = UnreportedDeviceManager.instance.unreportedDevices.size() > 0;
				}

				if (hasPending) {
					UnreportedDeviceManager.instance.uploadUnreported(context);
				}
				if (!LockConfigCache.instance.unlockAllowed) {
					Thread.sleep(10 * 1000);
					continue;
				} else if (!LockConfigCache.instance.reportAllowed) {
					Thread.sleep(10 * 1000);
					continue;
				}

				ErrorStatReporter.instance.reportNext();

				synchronized (ErrorStatReporter.instance) {
					hasPending = ErrorStatReporter.instance.pending.size() > 0;
				}

				// While error reports remain queued, the loop calls reportNext again after one
				// second instead of ten.
				if (hasPending) {
                    Thread.sleep(1000);
					continue;
				}

				synchronized (UnreportedDeviceManager.instance) {
					hasPending = UnreportedDeviceManager.instance.unreportedDevices.size() > 0;
				}

				if (hasPending) {
					Thread.sleep(5000);
				}
                else {
                    Thread.sleep(10 * 1000);
                }
			}
			catch (Exception exc) {
                // Exceptions are printed and the loop repeats at once, without sleeping.
                exc.printStackTrace();
			}
		}
		
		this.state = 0;

		super.run();
    }

	@Override
	public final synchronized void start() {
        // Only state 0 proceeds, so a start while running or stopping does nothing.
        if (this.state != 0) {
            return;
        }

        this.state = 1;

        super.start();
    }
}
