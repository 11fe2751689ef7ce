/*
 * Process-wide, lazily created executor for I/O tasks. It has no core threads, and each task is
 * handed directly to a thread through a SynchronousQueue. Threads are therefore created on demand
 * up to a limit based on processor count, and they end after 30 idle seconds. When every thread is
 * busy, the rejection handler logs the task and it does not run.
 */
package com.meizu.cloud.pushsdk.k;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class a implements Executor {
    private final String tag = getClass().getSimpleName();
    private final ThreadPoolExecutor executor;

    private abstract static class b {
        private static a instance = new a();
    }

    private a() {
        // 1 - 0.8 is slightly under 0.2, so 8 processors give 8 / 0.19999999999999996 ≈
        // 40.00000000000001, truncated to 40 threads.
        int threadCount = (int) (Runtime.getRuntime().availableProcessors() / (1 - 0.8));
        if (threadCount < 0) {
            threadCount = 10;
        }
        ThreadFactory threadFactory = new ThreadFactory() {
            private AtomicInteger threadNumber = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable runnable) {
                // Resets the counter before it reaches the int limit, so thread name suffixes stay
                // non-negative.
                if (this.threadNumber.get() == Integer.MAX_VALUE) {
                    this.threadNumber.set(0);
                }
                return new Thread(runnable, "IOTask#" + threadNumber.getAndIncrement());
            }
        };
        RejectedExecutionHandler handler = (runnable, executor) -> {
            Log.e(tag, "Exceeded ThreadPoolExecutor pool size");
        };
        this.executor = new ThreadPoolExecutor(0, threadCount, 30L, TimeUnit.SECONDS,
                new SynchronousQueue(), threadFactory, handler);
    }

    public static a a() {
        return a.b.instance;
    }

    @Override
    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
