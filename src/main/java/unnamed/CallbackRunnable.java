/*
 * Delivers a message to a gateway callback on whatever thread runs it. The callback's listener
 * must be a GattHolder, and its gatewayCallback receives codes 0 and 0, the message and the
 * activated device.
 */
package unnamed;

public final class CallbackRunnable implements Runnable
{
    public CallbackRunnable(final TaskCallback taskCallback, final String msg) {
        this.taskCallback = taskCallback;
        this.message = msg;
    }
    
    @Override
    public final void run() {
    	TaskCallback callback=this.taskCallback;
    	ContextTask owner = callback.owner;
    	GattHolder gattHolder=(GattHolder)callback.listener;    	
    	gattHolder.gatewayCallback.onGatewayTaskResult(0, 0, this.message, gattHolder.activatedDevice);
    }
    
    public TaskCallback taskCallback;
    public String message;
}
