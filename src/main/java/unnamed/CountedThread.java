/*
 * Thread base that counts its live instances in BackgroundExecutor. Threads built without a
 * Runnable add to taskCount, and threads built with one add to threadCount. finalize takes one
 * from the same counter when the garbage collector reclaims the thread. The counts therefore fall
 * only after collection, not when run ends, and every change is made under executor.lock.
 */
package unnamed;

public class CountedThread extends Thread {

    /**
     * Records which constructor ran, so finalize decrements the counter that construction
     * incremented.
     */
    public boolean wrapsRunnable;

    public CountedThread() {
        wrapsRunnable = false;

        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        synchronized (executor.lock) {
            executor.taskCount++;
        }
    }

    public CountedThread(Runnable runnable) {
        super(runnable);

        wrapsRunnable = true;

        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        synchronized (executor.lock) {
            executor.threadCount++;
        }
    }

    @Override
    public final void finalize() throws Throwable {

        // This reads the instance field directly, unlike the constructors, which go through
        // getInstance().
        if (wrapsRunnable) {
            BackgroundExecutor executor = BackgroundExecutor.instance;
            synchronized (executor.lock) {
                executor.threadCount--;
            }
        } else {

            BackgroundExecutor executor = BackgroundExecutor.instance;
            synchronized (executor.lock) {
                executor.taskCount--;
            }
        }
        super.finalize();
    }
}
