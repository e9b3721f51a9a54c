/*
 * Takes a scan-listener result and passes it to the shared background executor as a
 * GatewayCallbackTask, so the LockCallback listener is notified off the calling thread.
 */
package unnamed;

public final class GatewayCallbackDispatcher implements BleTask.ScanListener {

    public final LockActivateTask activateTask;
    public final LockActivateTask.LockCallback listener;
    
    public GatewayCallbackDispatcher(LockActivateTask activateTask, LockActivateTask.LockCallback listener) {
        this.activateTask = activateTask;
        this.listener = listener;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        // All dispatchers share one executor instance; submission happens under its monitor.
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        GatewayCallbackTask task = new GatewayCallbackTask(this, errorCode, msg);
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(task);
        }
    }
}
