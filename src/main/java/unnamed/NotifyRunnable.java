/*
 * Runs on the background executor for a CallbackDispatcher and hands its message to the
 * OperationHolder's unlock callback.
 */
package unnamed;

public final class NotifyRunnable implements Runnable {
    public CallbackDispatcher parent;
    public String message;

    public NotifyRunnable(CallbackDispatcher parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public final void run() {
        CallbackDispatcher dispatcher = this.parent;
        ContextTask task = dispatcher.source;
        ContextTask.Callback listener = dispatcher.listener;
        String message = this.message;

        // Assumes the listener is an OperationHolder; any other Callback throws
        // ClassCastException here.
        OperationHolder holder = (OperationHolder) listener;
        // Both codes passed are 0, so the receiver learns the result only from the message text.
        holder.motoUnlockCallback.onMotoUnlockTaskResult(0, 0, message, holder.device);
    }
}
