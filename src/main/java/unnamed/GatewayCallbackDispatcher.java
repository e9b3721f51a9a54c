package unnamed;

public final class GatewayCallbackDispatcher implements BleTask.ScanListener {

    public final LockActivateTask gateway;
    public final LockActivateTask.LockCallback listener;
    
    public GatewayCallbackDispatcher(LockActivateTask gateway, LockActivateTask.LockCallback listener) {
        this.gateway = gateway;
        this.listener = listener;
    }

    @Override
    public void onResult(int errorCode, String msg) {
        BackgroundExecutor backgroundExecutor = BackgroundExecutor.instance;
        GatewayCallbackTask task = new GatewayCallbackTask(this, errorCode, msg);
        synchronized (backgroundExecutor) {
            backgroundExecutor.executor.execute(task);
        }
    }
}
