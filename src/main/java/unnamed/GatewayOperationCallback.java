package unnamed;

/**
 * On completion, runs device info deletion in the background.
 */
public final class GatewayOperationCallback implements BleTask.TaskListener 
{
    public final GatewayActivateTask owner;
    public final GatewayActivateTask.GatewayCallback callback;
    public final LockController task;

    public GatewayOperationCallback(GatewayActivateTask f, GatewayActivateTask.GatewayCallback a0, LockController l) {
        this.owner = f;
        this.callback = a0;
        this.task = l;
    }

    @Override
    public final void onComplete(Object obj, String str) {
        BackgroundExecutor bExe = BackgroundExecutor.instance;
        DeleteDeviceInfoTask r = new DeleteDeviceInfoTask(this);
        synchronized (bExe) {
            bExe.executor.execute(r);
        }
    }
}
