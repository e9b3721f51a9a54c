package unnamed;

public final class NotifyRunnable2
    implements Runnable
{

    public ExecutorCallback owner;
    public int code;
    public String message;

    public NotifyRunnable2(ExecutorCallback callback, int result, String text)
    {
        owner = callback;
        code = result;
        message = text;
    }

    /**
     * Forwards to the listener with result kind 1 plus the stored code and message. The callback
     * must be a DeviceBindingHolder, or the cast throws.
     */
    @Override
    public final void run()
    {
        ExecutorCallback callbackOwner = owner;
        DeviceBindingHolder adapter = (DeviceBindingHolder) callbackOwner.callback;
        adapter.unlockCallback.onUnlockTaskResult(1, code, message, adapter.activatedDevice);
    }
}
