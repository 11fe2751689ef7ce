package com.meizu.cloud.pushsdk.k;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class b implements Executor {
    private final String a = getClass().getSimpleName();
    private final ThreadPoolExecutor b_4;

    private abstract static class b_2 {
        private static final b a = new b();
    }

    private b() {
        ThreadFactory threadFactory = runnable -> {
            return new Thread(runnable, "ResponseTask");
        };
        RejectedExecutionHandler handler = (r, executor) -> {
            Log.e(a, "Exceeded ThreadPoolExecutor error");
        };
        // One thread with an unbounded queue, so tasks run strictly in order. The reject handler
        // fires only after shutdown, and the core thread never times out.
        this.b_4 = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(), threadFactory, handler);
    }

    public static b a() {
        return b.b_2.a;
    }

    public void execute(Runnable runnable) {
        this.b_4.execute(runnable);
    }
}
