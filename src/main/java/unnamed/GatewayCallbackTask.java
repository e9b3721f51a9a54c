/*
 * Runs on the background executor. It delivers the stored result to the LockCallback listener as
 * notifyResult with status 1, the received code and message, and a null payload.
 */
package unnamed;

public final class GatewayCallbackTask implements Runnable {

    public GatewayCallbackDispatcher dispatcher;
    public int code;
    public String message;

    public GatewayCallbackTask(GatewayCallbackDispatcher dispatcher, int code, String message) {
        this.dispatcher = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
    	LockActivateTask activateTask = this.dispatcher.activateTask;
    	LockActivateTask.LockCallback listener = this.dispatcher.listener;
        int code = this.code;
        String message = this.message;
        
        
        ((TaskResultNotifier) listener).notifyResult(1, code, message, null);
    }
}
