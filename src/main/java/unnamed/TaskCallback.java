/*
 * Passes task completion on to a ContextTask callback. It submits a CallbackRunnable carrying the
 * message to BackgroundExecutor's executor while synchronized on the executor holder, so the
 * callback runs off the caller's thread. The sender argument is not used.
 */
package unnamed;

public final class TaskCallback implements BleTask.TaskListener {
    public final ContextTask owner;
    public final ContextTask.Callback listener;


    public TaskCallback(ContextTask owner, ContextTask.Callback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Object sender, String message) {
        BackgroundExecutor executor = BackgroundExecutor.instance;
        CallbackRunnable runnable = new CallbackRunnable(this, message);
        synchronized (executor) {
            executor.executor.execute(runnable);
        }
    }

}
