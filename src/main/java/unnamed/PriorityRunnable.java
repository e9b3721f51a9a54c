/*
 * Lowers the current thread to Android background priority and then runs the wrapped task on it;
 * the priority is not restored afterwards.
 */
package unnamed;

public final class PriorityRunnable implements Runnable {

    public Runnable task;

    public PriorityRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
