/*
 * Shared executors: a cached pool that creates threads on demand and reuses idle ones, and an
 * executor that posts tasks to the main looper.
 */
package com.evralio.market.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutors {
    public final static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    public final static Executor mainThreadExecutor = new MainThreadExecutor();

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the task even when called on the main thread, so it never runs
            // inline.
            handler.post(command);
        }
    }
}
