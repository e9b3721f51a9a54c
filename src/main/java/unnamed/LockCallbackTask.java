/*
 * Runs on the background executor. It delivers the stored result to the GatewayCallback listener
 * as onDone with status 1 and the received code and message.
 */
package unnamed;

public final class LockCallbackTask implements Runnable {

    public LockCallbackDispatcher dispatcher;
    public int code;
    public String message;

    public LockCallbackTask(LockCallbackDispatcher dispatcher, int code, String message) {
        this.dispatcher = dispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
    	GatewayActivateTask activateTask = this.dispatcher.activateTask;
    	GatewayActivateTask.GatewayCallback listener = this.dispatcher.listener;
        int code = this.code;
        String message = this.message;
        
        
        ((ResultForwarder) listener).onDone(1, code, message);
    }
}
