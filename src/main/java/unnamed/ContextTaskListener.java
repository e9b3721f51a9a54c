package unnamed;

/**
 * Error callback of the moto unlock task: hands the failure to the callback on the background
 * executor, with result kind 1.
 */
public final class ContextTaskListener implements BleTask.ScanListener {
   public final ContextTask context;
   public final ContextTask.Callback callback;

   public ContextTaskListener(ContextTask context, ContextTask.Callback callback) {
      this.context = context;
      this.callback = callback;
   }

   @Override
   public final void onResult(final int result, final String message) {
      BackgroundExecutor executor = BackgroundExecutor.instance;
      Runnable task = new Runnable() {
         @Override
         public void run() {
            // The callback must be an OperationHolder, or the cast throws.
            OperationHolder holder = (OperationHolder) callback;
            holder.motoUnlockCallback.onMotoUnlockTaskResult(1, result, message, holder.device);
         }
      };
      // The lock is held only while submitting. The callback runs later on the executor's thread,
      // not the caller's.
      synchronized (executor) {
         executor.executor.execute(task);
      }
   }
}
