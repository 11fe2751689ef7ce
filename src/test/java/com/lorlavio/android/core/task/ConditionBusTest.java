/*
 * Exercises ConditionBus, which keeps tasks and signalled conditions under a string name. Each
 * ConditionalTask waits for one condition number. signal runs the tasks waiting for it, and a task
 * submitted after its condition was signalled runs at once. reset and recall take signals away
 * again. The task helper builds a task that only appends its name to ran, so the order of that
 * list is the order in which tasks ran.
 */
package com.lorlavio.android.core.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConditionBusTest {
    private final ConditionBus bus = new ConditionBus();
    private final List<String> ran = new ArrayList<>();

    private ConditionalTask task(String name, int condition) {
        return new ConditionalTask(condition) {
            @Override
            public void call(Map<Integer, Object> conditions) {
                ran.add(name);
            }
        };
    }

    @Test
    public void taskRunsOnlyAfterItsConditionIsSignalled() {
        bus.config("init_process", new Options.Builder().setStrategy(Options.Strategy.Latest).build(), 2);
        bus.submit("init_process", task("loop", 1));
        bus.submit("init_process", task("users", 2));
        assertEquals(Arrays.asList(), ran);

        // Only the task waiting on 2 runs, though loop was submitted first: run order follows
        // signals, not submissions.
        bus.signal("init_process", 2);
        assertEquals(Arrays.asList("users"), ran);
        bus.signal("init_process", 1);
        assertEquals(Arrays.asList("users", "loop"), ran);

        // Already signalled: runs at once.
        bus.submit("init_process", task("push", 1));
        assertEquals(Arrays.asList("users", "loop", "push"), ran);

        // After reset, condition 1 counts as unsignalled, so the new task waits and ran keeps
        // three entries.
        bus.reset("init_process");
        bus.submit("init_process", task("again", 1));
        assertEquals(3, ran.size());
    }

    @Test
    public void recalledConditionWaitsForANewSignalAndMainTaskRunsOnTheMainLooper() {
        bus.signal("setup_remote_agora", 7);
        // Recall withdraws signal 7, so the task below must wait for a fresh signal.
        bus.recall("setup_remote_agora", 7);
        bus.submit("setup_remote_agora", new ConditionalTask(7, TaskScheduler.Main) {
            @Override
            public void call(Map<Integer, Object> conditions) {
                // conditions is keyed by the signalled numbers, so its keys print as [7].
                ran.add("remote " + conditions.keySet());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), ran);

        bus.signal("setup_remote_agora", 7);
        // A Main task is posted to the main looper rather than run inside signal, so nothing runs
        // until the looper is idled.
        assertEquals(Arrays.asList(), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("remote [7]"), ran);
    }
}
