/*
 * Takes a scan-listener result and passes it to the shared background executor as a
 * LockCallbackTask, so the GatewayCallback listener is notified off the calling thread.
 */
package unnamed;

public final class LockCallbackDispatcher implements BleTask.ScanListener {

    public final GatewayActivateTask activateTask;
    public final GatewayActivateTask.GatewayCallback listener;
    
    public LockCallbackDispatcher(GatewayActivateTask activateTask, GatewayActivateTask.GatewayCallback listener) {
        this.activateTask = activateTask;
        this.listener = listener;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        // Uses the same executor singleton as the other dispatchers; submission happens under its
        // monitor.
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        LockCallbackTask task = new LockCallbackTask(this, errorCode, msg);
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(task);
        }
    }
}
