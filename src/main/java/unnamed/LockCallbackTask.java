package unnamed;

public final class LockCallbackTask implements Runnable {

    public LockCallbackDispatcher lock;
    public int code;
    public String message;

    public LockCallbackTask(LockCallbackDispatcher dispatcher, int code, String message) {
        this.lock = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
    	GatewayActivateTask lock = this.lock.lock;
    	GatewayActivateTask.GatewayCallback listener = this.lock.listener;
        int code = this.code;
        String message = this.message;
        
        int type = GatewayActivateTask.DEFAULT_RESULT;
        
        ((ResultForwarder) listener).onDone(1, code, message);
    }
}
