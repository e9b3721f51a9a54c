package unnamed;

import android.content.Context;

/**
 * Saves the battery readings of a BatteryInfoStore off the caller's thread.
 */
public final class StoreTask implements Runnable {
    public BatteryInfoStore store;
    public Context context;

    public StoreTask(BatteryInfoStore store, Context context) {
        this.store = store;
        this.context = context;
    }

    @Override
    public final void run() {
        // This runs on whichever thread executes the Runnable. The Context is held until then.
        this.store.saveBattery(this.context);
    }
}
