/*
 * Bridges BleTask completion to ServiceHost.Callback2 off the calling thread.
 */
package unnamed;

// Hands the result to a CallbackTask on the background executor
public final class CallbackDispatcher2 implements BleTask.TaskListener {
    public final ServiceHost serviceHost;
    public final ServiceHost.Callback2 callback;

    public CallbackDispatcher2(ServiceHost host, ServiceHost.Callback2 cb) {
        this.serviceHost = host;
        this.callback = cb;
    }

    @Override
    public final void onComplete(Object obj, String str) {
        // The Object argument is dropped; only the string reaches CallbackTask. Submission happens
        // under the executor's monitor, as in LockController.
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        CallbackTask callbackTask = new CallbackTask(this, str);
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(callbackTask);
        }
    }
}
