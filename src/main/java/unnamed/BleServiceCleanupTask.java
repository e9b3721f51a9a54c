package unnamed;

import com.ufun.ulocksdk.core.ble.BleService;

/**
 * Clears the service's current request, then runs its pending queue.
 */
public final class BleServiceCleanupTask implements Runnable {

    public BleService service;

    public BleServiceCleanupTask(BleService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BleService.setCurrentRequest(this.service, null);
        BleService.processQueue(this.service);
    }
}
