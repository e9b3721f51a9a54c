package unnamed;

/**
 * Listener for a scan result; it moves the callback onto the shared background pool so the
 * caller's thread is not blocked.
 */
public final class ResultDispatcher implements BleTask.ScanListener {
    public final ContextHolder task;
    public final ContextHolder.Listener listener;

    public ResultDispatcher(ContextHolder task, ContextHolder.Listener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        BackgroundExecutor executor = BackgroundExecutor.instance;
        CallbackRunnable2 callback2 = new CallbackRunnable2(this, resultCode, message);
        // Submission is done while holding the executor's monitor, as at the other call sites.
        synchronized (executor) {
            executor.threadPool.execute(callback2);
        }
    }
}
