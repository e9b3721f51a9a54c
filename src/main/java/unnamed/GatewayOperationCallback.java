/*
 * On a BLE task's completion, queues a DeleteDeviceInfoTask holding this callback on the shared
 * BackgroundExecutor, so that task can reach owner, callback and device; the completion's
 * arguments are not passed on.
 */
package unnamed;

public final class GatewayOperationCallback implements BleTask.TaskListener 
{
    public final GatewayActivateTask owner;
    public final GatewayActivateTask.GatewayCallback callback;
    public final LockController device;

    public GatewayOperationCallback(GatewayActivateTask owner, GatewayActivateTask.GatewayCallback callback, LockController device) {
        this.owner = owner;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public final void onComplete(Object obj, String str) {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        DeleteDeviceInfoTask r = new DeleteDeviceInfoTask(this);
        // Submission holds the executor's monitor, the same one LockOperationCallback takes when
        // it queues work.
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(r);
        }
    }
}
