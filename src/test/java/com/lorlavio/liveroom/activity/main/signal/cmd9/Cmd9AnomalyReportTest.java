/*
 * Feeds a sequence of cmd9 signals into one Cmd9OperationTimeGuard, checks each decision, and then
 * checks the stored SIGNAL_MSG_ANOMALY events that the reports produced. The receive helper
 * follows the handler's steps: evaluate, report any anomaly except a duplicate, and move the
 * watermark only after an executed signal that asks for it. The guard keeps the last handled
 * operation time and the seen signal ids between calls, so the order of the calls in the test
 * matters.
 */
package com.lorlavio.liveroom.activity.main.signal.cmd9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.lorlavio.android.datatrack.StoredEvents;
import com.lorlavio.liveroom.activity.main.signal.cmd9.Cmd9OperationTimeGuard.Action;
import com.lorlavio.liveroom.activity.main.signal.cmd9.Cmd9OperationTimeGuard.Anomaly;
import com.lorlavio.liveroom.activity.main.signal.cmd9.Cmd9OperationTimeGuard.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guard's decisions on incoming cmd9 signals, each anomaly reported the way
 * Cmd9SignalHandler reports it (duplicates are dropped without a report).
 */
@RunWith(RobolectricTestRunner.class)
public class Cmd9AnomalyReportTest {
    /**
     * Both limits are 5 000 ms, so s5 at 9 300 ms ahead of the server and s6 at 19 000 ms behind
     * it both go past them.
     */
    private static final long THRESHOLD_MS = 5_000;
    private static final long TOLERANCE_MS = 5_000;

    private final Cmd9OperationTimeGuard guard = new Cmd9OperationTimeGuard(512);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
    }

    private Result receive(String signalId, Long operationTime, Long serverNow) {
        Result result = guard.evaluate(signalId, operationTime, serverNow, THRESHOLD_MS, TOLERANCE_MS, true, false);
        if (result.getAnomaly() != null && result.getAnomaly() != Anomaly.DUPLICATE_SIGNAL) {
            Cmd9Telemetry.INSTANCE.report(result.getAnomaly().name(), Collections.singletonMap("signalId", signalId));
        }
        if (result.getAction() == Action.EXECUTE && result.getUpdateWatermarkAfterExecution()) {
            // Moving the watermark here is what makes s2 at 9 000 older than the handled 10 000 of
            // s1.
            guard.markHandled(operationTime);
        }
        return result;
    }

    @Test
    public void eachAnomalyIsDecidedAndReportedThroughDataTracker() {
        Result normal = receive("s1", 10_000L, 10_500L);
        assertEquals(Action.EXECUTE, normal.getAction());
        assertNull(normal.getAnomaly());

        assertEquals(new Result(Action.DROP, Anomaly.DUPLICATE_SIGNAL, false, false, null, false),
                receive("s1", 10_000L, 10_500L));
        // 9 000 is below the handled 10 000, so s2 is dropped.
        Result outOfOrder = receive("s2", 9_000L, 10_600L);
        assertEquals(Action.DROP, outOfOrder.getAction());
        assertEquals(Anomaly.OUT_OF_ORDER, outOfOrder.getAnomaly());
        // An equal time still executes; its SAME_OPERATION_TIME anomaly shows only in the stored
        // reports.
        assertEquals(Action.EXECUTE, receive("s3", 10_000L, 10_600L).getAction());
        assertEquals(Anomaly.MISSING_OPERATION_TIME, receive("s4", null, 10_600L).getAnomaly());
        Result ahead = receive("s5", 20_000L, 10_700L);
        assertEquals(Anomaly.CLOCK_AHEAD, ahead.getAnomaly());
        assertTrue(ahead.getRequestTimeSync());
        // The delay is server time minus operation time: 30 000 − 11 000 = 19 000 ms.
        Result delayed = receive("s6", 11_000L, 30_000L);
        assertEquals(Anomaly.DELAYED, delayed.getAnomaly());
        assertEquals(Long.valueOf(19_000L), delayed.getDelayMs());
        // The watermark ends at s6's 11 000, the time marked after it executed.
        assertEquals(Long.valueOf(11_000L), guard.lastHandledOperationTime());

        // Five rows are expected, one for each anomaly except the unreported duplicate.
        List<String[]> rows = StoredEvents.await(app, "SIGNAL_MSG_ANOMALY", 5);
        List<String> reasons = new ArrayList<>();
        for (String[] row : rows) {
            assertEquals("SIGNAL", row[0]);
            assertEquals("room_event", row[1]);
            JSONObject data = JSON.parseObject(row[2]);
            assertEquals("1", data.getString("eventFlag"));
            reasons.add(data.getJSONObject("extra").getString("reason") + " " + data.getJSONObject("extra").getString("signalId"));
        }
        // The reports keep the order of the calls.
        assertEquals(Arrays.asList("OUT_OF_ORDER s2", "SAME_OPERATION_TIME s3", "MISSING_OPERATION_TIME s4",
                "CLOCK_AHEAD s5", "DELAYED s6"), reasons);
    }
}
