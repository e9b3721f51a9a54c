package unnamed;

/**
 * Forwards received task data to a ContextTask.Callback on the shared background executor instead
 * of the caller's thread.
 */
public final class CallbackDispatcher implements BleTask.TaskListener {

    public final ContextTask source;
    public final ContextTask.Callback listener;


    public CallbackDispatcher(ContextTask source, ContextTask.Callback listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Object sender, String message) {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        NotifyRunnable runnable = new NotifyRunnable(this, message);
        // Work is handed to the executor while holding the executor object's monitor.
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(runnable);
        }
    }
}
