package com.lorlavio.android.core.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds tasks back until the conditions they wait for have been signalled. Conditions are int ids
 * grouped under a name ("init_process", "setup_remote_agora"). A task submitted under a name runs
 * on its scheduler once its condition id has been signalled there; if it already has, it runs at
 * once. A name that was never configured uses the default options.
 */
public class ConditionBus {

    private static class Group {
        final Options options;
        /** condition id -> time (ms) of the signal kept by the options */
        final Map<Integer, Object> signalled;
        final List<ConditionalTask> pending = new ArrayList<>();

        Group(Options options, int conditions) {
            this.options = options;
            this.signalled = new LinkedHashMap<>(Math.max(conditions, 1));
        }
    }

    private final Map<String, Group> groups = new HashMap<>();

    /**
     * Sets the options of a name and how many condition ids it has. Signals and waiting tasks
     * already there are kept.
     */
    public void config(String name, Options options, int conditions) {
        synchronized (groups) {
            Group old = groups.get(name);
            Group group = new Group(options, conditions);
            if (old != null) {
                group.signalled.putAll(old.signalled);
                group.pending.addAll(old.pending);
            }
            groups.put(name, group);
        }
    }

    /**
     * Marks a condition as met and runs the tasks that were waiting for it.
     */
    public void signal(String name, int condition) {
        List<ConditionalTask> ready = new ArrayList<>();
        Map<Integer, Object> snapshot;
        synchronized (groups) {
            Group group = group(name);
            // Strategy.Latest: a repeated signal replaces the time of the earlier one.
            group.signalled.put(condition, System.currentTimeMillis());
            Iterator<ConditionalTask> it = group.pending.iterator();
            while (it.hasNext()) {
                ConditionalTask task = it.next();
                if (task.condition == condition) {
                    ready.add(task);
                    it.remove();
                }
            }
            snapshot = new HashMap<>(group.signalled);
        }
        for (ConditionalTask task : ready) {
            run(task, snapshot);
        }
    }

    /**
     * Runs the task now if its condition has been signalled, otherwise keeps it until it is.
     */
    public void submit(String name, ConditionalTask task) {
        Map<Integer, Object> snapshot;
        synchronized (groups) {
            Group group = group(name);
            if (!group.signalled.containsKey(task.condition)) {
                group.pending.add(task);
                return;
            }
            snapshot = new HashMap<>(group.signalled);
        }
        run(task, snapshot);
    }

    /**
     * Forgets the signals and the waiting tasks of a name; its options stay.
     */
    public void reset(String name) {
        synchronized (groups) {
            Group group = groups.get(name);
            if (group != null) {
                group.signalled.clear();
                group.pending.clear();
            }
        }
    }

    /**
     * Withdraws one signalled condition: tasks submitted after this wait for it to be signalled
     * again.
     */
    public void recall(String name, int condition) {
        synchronized (groups) {
            Group group = groups.get(name);
            if (group != null) {
                group.signalled.remove(condition);
            }
        }
    }

    private Group group(String name) {
        Group group = groups.get(name);
        if (group == null) {
            group = new Group(new Options.Builder().build(), 0);
            groups.put(name, group);
        }
        return group;
    }

    private static void run(ConditionalTask task, Map<Integer, Object> conditions) {
        task.scheduler.execute(() -> task.call(conditions));
    }
}
