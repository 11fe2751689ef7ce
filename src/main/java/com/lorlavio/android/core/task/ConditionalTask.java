package com.lorlavio.android.core.task;

import java.util.Map;

/**
 * A task that waits for one condition id of a {@link ConditionBus} name.
 */
public abstract class ConditionalTask {
    final int condition;
    final TaskScheduler scheduler;

    /**
     * Runs on the thread that makes the condition hold.
     */
    public ConditionalTask(int condition) {
        this(condition, TaskScheduler.Current);
    }

    public ConditionalTask(int condition, TaskScheduler scheduler) {
        this.condition = condition;
        this.scheduler = scheduler;
    }

    /**
     * @param conditions the signalled condition ids of the name, each with the time (ms) of the
     *                   signal the options keep
     */
    public abstract void call(Map<Integer, Object> conditions);
}
