/*
 * Runnable that delivers a task's string result to the unlock callback held by the dispatcher's
 * DeviceBindingHolder.
 */
package unnamed;

public final class CallbackTask implements Runnable {
    public CallbackDispatcher2 dispatcher;
    public String data;

    public CallbackTask(CallbackDispatcher2 dispatcher, String data) {
        this.dispatcher = dispatcher;
        this.data = data;
    }

    @Override
    public final void run() {
        CallbackDispatcher2 dispatcher = this.dispatcher;
        ServiceHost serviceHost = dispatcher.serviceHost;
        ServiceHost.Callback2 callback = dispatcher.callback;
        String data = this.data;
        // The callback must be a DeviceBindingHolder or this cast throws. The result is reported
        // with both codes 0 and the holder's activated device.
        DeviceBindingHolder holder = (DeviceBindingHolder) callback;
        holder.unlockCallback.onUnlockTaskResult(0, 0, data, holder.activatedDevice);
    }
}
