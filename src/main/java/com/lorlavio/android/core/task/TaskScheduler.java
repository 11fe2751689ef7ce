package com.lorlavio.android.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Where a {@link ConditionalTask} runs once its condition holds.
 */
public abstract class TaskScheduler {

    /**
     * The main (UI) thread: the task is posted to the main looper.
     */
    public static final TaskScheduler Main = new TaskScheduler() {
        private Handler handler;

        @Override
        void execute(Runnable runnable) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.post(runnable);
        }
    };

    /**
     * The thread that makes the condition hold: the caller of {@link ConditionBus#signal}, or of
     * {@link ConditionBus#submit} when the condition has already been signalled.
     */
    static final TaskScheduler Current = new TaskScheduler() {
        @Override
        void execute(Runnable runnable) {
            runnable.run();
        }
    };

    abstract void execute(Runnable runnable);
}
