/*
 * Receives a scan result and passes it, together with this object's host and callback, to the
 * shared background executor as a task.
 */
package unnamed;

public final class ExecutorCallback implements BleTask.ScanListener {
   public final ServiceHost serviceHost;
   public final ServiceHost.Callback2 callback;

   public ExecutorCallback(ServiceHost serviceHost, ServiceHost.Callback2 callback) {
      this.serviceHost = serviceHost;
      this.callback = callback;
   }

   @Override
   public final void onResult(int result, String message) {
      BackgroundExecutor executor = BackgroundExecutor.instance;
      NotifyRunnable2 task = new NotifyRunnable2(this, result, message);
      // Submission runs while holding the executor object's monitor.
      synchronized (executor) {
         executor.executor.execute(task);
      }
   }
}
