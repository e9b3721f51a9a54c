/*
 * Runs a task result on an executor thread. It takes the listener from its ResultDispatcher,
 * treats it as a GattHolder, and passes the result code, message and that holder's activated
 * device to the holder's gateway callback.
 */
package unnamed;

public final class CallbackRunnable2 implements Runnable {

    public ResultDispatcher dispatcher;

    public int resultCode;
    public String message;

    public CallbackRunnable2(ResultDispatcher dispatcher, int resultCode, String message) {
        this.dispatcher = dispatcher;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public final void run() {

        ContextTask holder = dispatcher.task;
        ContextTask.Callback listener = dispatcher.listener;
        // A listener of any other Callback type makes this cast throw ClassCastException.
        GattHolder gattHolder = (GattHolder) listener;
        // The leading 1 is passed unchanged to onGatewayTaskResult, whatever the result code is.
        gattHolder.gatewayCallback.onGatewayTaskResult(1, resultCode, message, gattHolder.activatedDevice);
    }
}
