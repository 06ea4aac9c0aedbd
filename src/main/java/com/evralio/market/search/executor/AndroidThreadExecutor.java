/*
 * Runs search work on a thread pool whose threads are named android_0, android_1 and so on, one
 * number per thread created.
 */
package com.evralio.market.search.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidThreadExecutor implements TaskExecutor {

    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private final BlockingQueue<Runnable> workQueue;
    private final ThreadFactory threadFactory;
    private final ThreadPoolExecutor threadPool;

    public AndroidThreadExecutor() {
        this.workQueue = new LinkedBlockingQueue<Runnable>();
        this.threadFactory = new ThreadNameFactory();
        // Core size three, maximum five, ten-second keep-alive; with an unbounded queue, further
        // tasks wait in the queue once three threads are busy, so the pool stays at three threads.
        this.threadPool = new ThreadPoolExecutor(3, 5, 10, keepAliveUnit,
                this.workQueue, this.threadFactory);
    }

    private static class ThreadNameFactory implements ThreadFactory {

        private int counter = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "android_" + counter++);
        }
    }

    @Override
    public void execute(final Runnable runnable) {
        // Null is rejected with IllegalArgumentException before it reaches the pool.
        if (runnable == null)
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        threadPool.execute(runnable);
    }
}
