/*
 * Produces a CountedThread running the given runnable, for executors built with this factory.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class WorkerThreadFactory implements ThreadFactory {
	@Override
	public final Thread newThread(Runnable runnable) {
        return new CountedThread(runnable);
    }
}
