/*
 * Holds one eagerly created shared thread pool, reached through getInstance. The cached pool makes
 * threads through WorkerThreadFactory on demand and reuses idle ones. The counters start at zero
 * and nothing here changes them.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor
{
    public BackgroundExecutor() {
        this.executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
        this.lock = new Object();
        this.threadCount = 0;
        this.taskCount = 0;
    }
    
    public static BackgroundExecutor getInstance() {
        return BackgroundExecutor.instance;
    }

    
    public static BackgroundExecutor instance;

    static {
        BackgroundExecutor.instance = new BackgroundExecutor();
    }

    
    public ExecutorService executor;
    public Object lock;
    public int threadCount;
    public int taskCount;
}
