package unnamed;

import com.ufun.ulocksdk.core.ble.BleService;

/**
 * Clears the service's GATT handle, then runs its pending queue.
 */
public final class BleServiceCleanupTaskAlt implements Runnable {

    public BleService service;

    public BleServiceCleanupTaskAlt(BleService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BleService.setGatt(this.service, null);
        BleService.processQueue(this.service);
    }
}
