/*
 * Receives a task's scan result and queues a CallbackRunnable2 on the shared background executor.
 * The listener's callback therefore runs on an executor thread rather than the caller's thread.
 */
package unnamed;

public final class ResultDispatcher implements BleTask.ScanListener {
    public final ContextTask task;
    public final ContextTask.Callback listener;

    public ResultDispatcher(ContextTask task, ContextTask.Callback listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        BackgroundExecutor executor = BackgroundExecutor.instance;
        CallbackRunnable2 runnable = new CallbackRunnable2(this, resultCode, message);
        // Submission happens under the executor object's own monitor, as it does in
        // DeviceConfig.fetchRemoteConfig.
        synchronized (executor) {
            executor.executor.execute(runnable);
        }
    }
}
