/*
 * Process-wide, lazily created executor with one thread named ResponseTask and an unbounded queue,
 * so submitted tasks run one at a time in submission order. The push request base class submits
 * its sends here, which serializes them.
 */
package com.meizu.cloud.pushsdk.k;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class b implements Executor {
    private final String tag = getClass().getSimpleName();
    private final ThreadPoolExecutor executor;

    /**
     * Holder class. The instance is built on the first a() call, and class initialization ensures
     * it is created once.
     */
    private abstract static class b_2 {
        private static final b instance = new b();
    }

    private b() {
        ThreadFactory threadFactory = runnable -> {
            return new Thread(runnable, "ResponseTask");
        };
        RejectedExecutionHandler handler = (r, executor) -> {
            Log.e(tag, "Exceeded ThreadPoolExecutor error");
        };
        this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(), threadFactory, handler);
    }

    public static b a() {
        return b.b_2.instance;
    }

    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
