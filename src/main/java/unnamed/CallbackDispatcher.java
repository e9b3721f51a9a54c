package unnamed;

/**
 * Forwards received task data to a ContextTask.Callback2 on the shared background executor instead
 * of the caller's thread.
 */
public final class CallbackDispatcher implements BleTask.TaskListener {

    public final ContextTask source;
    public final ContextTask.Callback2 listener;


    public CallbackDispatcher(ContextTask source, ContextTask.Callback2 listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void onDataReceived(Object sender, String message) {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        NotifyRunnable runnable = new NotifyRunnable(this, message);
        // Work is handed to the executor while holding the executor object's monitor.
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(runnable);
        }
    }
}
