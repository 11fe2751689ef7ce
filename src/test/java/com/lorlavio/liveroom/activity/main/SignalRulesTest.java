/*
 * Feeds cmd 1 chat signals straight into the presenter's SocketService and counts chat lines to
 * see which ones were let through. Each delivery is followed by a 300 ms wait, so the count is
 * read after the signal has had time to reach the list.
 */
package com.lorlavio.liveroom.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlavio.liveroom.socket.SocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules every signal passes in SignalHelper: per-cmd time order, and no repeat of a signalId. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SignalRulesTest {
    private ClassroomRun run;

    @After
    public void leave() {
        if (run != null) run.leave();
    }

    private int chatLines() throws Exception {
        return run.binding().includeChatView.msgList.getAdapter().getItemCount();
    }

    private void deliver(String signalId, long createTime, String text) throws Exception {
        JSONObject signal = new JSONObject();
        signal.put("cmd", 1);
        signal.put("signalId", signalId);
        signal.put("createTime", createTime);
        signal.put("fromId", 20001);
        signal.put("content", new JSONObject().put("text", text).put("account", "Teacher").toString());
        // The SocketService is taken from the presenter by reflection, so the signal passes the
        // same handling as one from the network.
        SocketService socket = ClassroomRun.field(run.presenter(), "socketService");
        socket.handleMessage(signal, 1);
        // The check never holds, so the wait runs to its 300 ms limit.
        run.waitFor(() -> false, 300);
    }

    @Test
    public void olderAndRepeatedSignalsAreDropped() throws Exception {
        run = ClassroomRun.enterAndInit();
        // A minute ahead of the clock, so these createTimes are newer than any cmd 1 signal seen
        // during entry.
        long now = System.currentTimeMillis() + 60_000;
        int before = chatLines();

        deliver("rule-a", now, "first");
        assertEquals(before + 1, chatLines());
        deliver("rule-a", now, "first again");
        assertEquals("same signalId", before + 1, chatLines());
        deliver("rule-b", now - 5, "older");
        assertEquals("older than the last of its cmd", before + 1, chatLines());
        // Trace: a adds one line, the repeated a and the older b add none, and c at the same time
        // and d five ms later add one each, for before + 3.
        deliver("rule-c", now, "same time, new id");
        deliver("rule-d", now + 5, "newer");
        assertTrue(run.until(() -> chatLines() == before + 3, 2_000));
    }
}
