package unnamed;

public final class CallbackRunnable implements Runnable
{
    public CallbackRunnable(final TaskCallback holder, final String msg) {
        this.holder = holder;
        this.message = msg;
    }
    
    @Override
    public final void run() {
    	TaskCallback cb=this.holder;
    	ContextTask owner = cb.owner;
    	GattHolder g=(GattHolder)cb.listener;    	
    	g.holder.onGatewayTaskResult(0, 0, this.message, g.listener);
    }
    
    public TaskCallback holder;
    public String message;
}
