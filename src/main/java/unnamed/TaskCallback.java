package unnamed;

public final class TaskCallback implements BleTask.TaskListener {
    public final ContextHolder owner;
    public final ContextHolder.Listener listener;


    public TaskCallback(ContextHolder owner, ContextHolder.Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onResult(Object sender, String message) {
        BackgroundExecutor executor = BackgroundExecutor.instance;
        CallbackRunnable runnable = new CallbackRunnable(this, message);
        synchronized (executor) {
            executor.pool.execute(runnable);
        }
    }

}
