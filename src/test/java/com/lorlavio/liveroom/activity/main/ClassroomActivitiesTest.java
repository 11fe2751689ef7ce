/*
 * Robolectric tests in which a student enters room 10001 through ClassroomRun.enterAndInit while a
 * teacher client sends numbered commands to it: cmd 29 stage, cmd 16, cmd 20 timer, cmd 24 reward,
 * cmd 25 medal, cmd 3 course state and cmd 14 kick. Each test then polls the classroom activity's
 * views, the presenter or the LiveRoom singleton through until, which gives each check up to 20 s.
 * Some checks also read what the room relayed back to the teacher (relayed) or the record files
 * under the classroom.state directory (records). Tests that change room state put it back in a
 * finally block, and @After closes the teacher and destroys the activity.
 */
package com.lorlavio.liveroom.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.socket.SocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * J23–J26: a teacher client in room 10001 drives the student's classroom (video tiles, class
 * activities, class state) and the student's own socket is lost and regained. Room 10001 is a 1v1
 * room (type 0), so tiles move between the student box and the whiteboard; rvVideo only lists
 * other students of little-class rooms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ClassroomActivitiesTest {
    /**
     * The student's user id, the same 30001 that ClassroomRun passes as userId to enterClassRoom;
     * every command aimed at the student carries it.
     */
    private static final long ME = 30001;
    /**
     * Assigned by each test; it stays null if enterAndInit throws, which is why leave checks it.
     */
    private ClassroomRun run;

    @After
    public void leave() {
        // leave closes the teacher client and runs pause, stop and destroy on the classroom unless
        // the activity is already destroyed.
        if (run != null) run.leave();
    }

    private boolean until(ClassroomRun.Check check) throws InterruptedException {
        // Returns false instead of throwing on timeout, so the assertTrue message names the failed
        // step. Each round idles the main looper 25 ms and then sleeps 25 ms.
        return run.until(check, 20_000);
    }

    private View myTile() throws Exception {
        // Tests keep the returned View and watch its parent, so the same tile object is expected
        // to move between the student box and the whiteboard.
        return run.presenter().getVideoViewContextByUserId(ME).getView();
    }

    /**
     * Sends a one-element cmd 29 list for ME: action 1 puts the tile on the board and 0 takes it
     * back, as j23 checks. Point and scale are fixed values.
     */
    private void stage(int action) {
        run.teacher.send(29, List.of(Map.of("userId", ME, "action", action, "type", 1, "count", 0,
                "point", Map.of("x", 0.1, "y", 0.1, "scale", 0.2))));
    }

    /**
     * Per the j25 tests, courseState 0 shows Not_Started, 1 shows InClass, and 2 shows
     * Class_is_over and opens the rating dialog.
     */
    private void courseState(int state) {
        run.teacher.send(3, Map.of("courseState", state));
    }

    /**
     * The text ends up in tvAnserMedal, and layoutMedalContainer becomes visible.
     */
    private void medal(String text) {
        run.teacher.send(25, Map.of("userId", ME, "type", 2, "show", 2, "iconRemark", "30", "text", text));
    }

    /**
     * Resolved through the activity so that expected texts use the same resources as the screen
     * under the test's qualifiers.
     */
    private String text(int id) {
        return run.activity().getString(id);
    }

    /** The signals of cmd the room relayed to the teacher (the room's own ones have fromId 0). */
    private List<JSONObject> relayed(int cmd) {
        // Rebuilt from everything the teacher has received on every call, so a caller can take
        // size() before sending and compare afterwards.
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : run.teacher.received) {
            if (m.getIntValue("cmd") == cmd) list.add(JSON.parseObject(m.getString("content")));
        }
        return list;
    }

    /**
     * Reads one JSON object per line, for example target/classroom/records/hand-ups.jsonl under
     * the default directory. A missing file gives an empty list, so a count taken before the
     * action is 0.
     */
    private static List<JSONObject> records(String kind) throws Exception {
        Path file = Paths.get(System.getProperty("classroom.state", "target/classroom"), "records", kind + ".jsonl");
        List<JSONObject> list = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) list.add(JSON.parseObject(line));
        }
        return list;
    }

    @Test
    public void j23_stageMovesMyTileOntoTheBoardAndBackAndCmd16TakesItOff() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        View tile = myTile();
        // Waits for the user list to place the tile first; stage commands only move a tile that is
        // already in the student box.
        assertTrue("the user list put my tile into the student box", until(() -> tile.getParent() == b.layoutStudent));
        // The finally sends stage 0 even when an assertion fails, so the room is left with the
        // tile off the board.
        try {
            stage(1);
            assertTrue("on stage", until(() -> tile.getParent() == b.whiteBoardVideo && tile.getVisibility() == View.VISIBLE));
            stage(0);
            assertTrue("off stage", until(() -> tile.getParent() == b.layoutStudent));
            stage(1);
            assertTrue(until(() -> tile.getParent() == b.whiteBoardVideo));
            // cmd 16 keys the user as "userid" (lowercase), unlike cmd 29. It both removes the
            // tile from the board and hides it (GONE).
            run.teacher.send(16, Map.of("userid", ME));
            assertTrue("cmd16 took the tile off", until(() -> tile.getParent() != b.whiteBoardVideo && tile.getVisibility() == View.GONE));
        } finally {
            stage(0);
        }
    }

    @Test
    public void j24_countdownTimerShowsAndHides() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        try {
            // Type 5 with state 1 starts a timer of length 60. The finally sends state 2, and the
            // check after it shows that this hides the timer.
            run.teacher.send(20, Map.of("type", 5, "state", 1, "data", Map.of("timerStart", 0, "timerLength", 60)));
            assertTrue(until(() -> b.timerContainer.getVisibility() == View.VISIBLE && b.timerView.getVisibility() == View.VISIBLE));
        } finally {
            run.teacher.send(20, Map.of("type", 5, "state", 2, "data", Map.of()));
        }
        assertTrue(until(() -> b.timerContainer.getVisibility() == View.GONE));
    }

    @Test
    public void j24_rewardStarsAddUpOnMyTileAndMyMedalShows() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        TextView stars = myTile().findViewById(R.id.tv_video_star);
        // Two rounds, of 2 and then 3 stars. sent is the number of cmd 24 copies seen before each
        // round, so the new copy sits at index sent.
        for (int count : new int[]{2, 3}) {
            int sent = relayed(24).size();
            // The teacher sends only the increment; the copy the room relays carries the running
            // total, which is what the tile must show.
            run.teacher.send(24, Map.of("type", 999, "reward", List.of(Map.of("userId", ME, "count", count, "resourceId", ""))));
            assertTrue(until(() -> relayed(24).size() > sent));
            int total = relayed(24).get(sent).getJSONArray("reward").getJSONObject(0).getIntValue("count");
            if (sent > 0) {
                // For example, if the first relayed copy says 2, the second must say 2 + 3 = 5,
                // and the star text must then read 5.
                assertEquals("the room adds rewards up", relayed(24).get(0).getJSONArray("reward").getJSONObject(0).getIntValue("count") + 3, total);
            }
            assertTrue("stars " + total, until(() -> String.valueOf(total).contentEquals(stars.getText())));
        }
        medal("Gold answer");
        assertTrue(until(() -> b.layoutMedalContainer.getVisibility() == View.VISIBLE
                && "Gold answer".contentEquals(b.tvAnserMedal.getText())));
    }

    @Test
    public void j24_myHandUpReachesTheServerAndTheTeacher() throws Exception {
        run = ClassroomRun.enterAndInit();
        // Counting existing records first lets the test check for exactly one new hand-up, at
        // index before.
        int before = records("hand-ups").size();
        View hand = myTile().findViewById(R.id.iv_video_hand_up);
        assertEquals(View.VISIBLE, hand.getVisibility());
        // One click must produce three things: a cmd 12 relayed to the teacher, a new hand-up
        // record, and the tile's lottie animation shown.
        hand.performClick();
        assertTrue("the teacher sees cmd12", until(() -> !relayed(12).isEmpty()));
        assertEquals(ME, relayed(12).get(0).getLongValue("userId"));
        List<JSONObject> handUps = records("hand-ups");
        assertEquals(before + 1, handUps.size());
        assertEquals(ME, handUps.get(before).getLongValue("userId"));
        View lottie = myTile().findViewById(R.id.lottie_video_anim);
        assertTrue("my tile raises the hand", until(() -> lottie.getVisibility() == View.VISIBLE));
    }

    @Test
    public void j25_courseStateChangesTheTitleBarState() throws Exception {
        run = ClassroomRun.enterAndInit();
        TextView state = run.binding().includeLayoutTileBar.tvState;
        // Entering leaves the room in class (state 1), which is why the finally blocks restore 1.
        assertTrue(until(() -> text(R.string.InClass).contentEquals(state.getText())));
        try {
            courseState(0);
            assertTrue(until(() -> text(R.string.Not_Started).contentEquals(state.getText())));
        } finally {
            courseState(1);
        }
        assertTrue(until(() -> text(R.string.InClass).contentEquals(state.getText())));
    }

    @Test
    public void j25_classEndRatingReachesTheServer() throws Exception {
        run = ClassroomRun.enterAndInit();
        int before = records("appraise-scores").size();
        try {
            // State 2 both changes the title bar and opens the rating dialog that ratingDialog
            // looks for.
            courseState(2);
            assertTrue("rating dialog", until(() -> ratingDialog() != null));
            assertEquals(text(R.string.Class_is_over), run.binding().includeLayoutTileBar.tvState.getText().toString());
            Dialog dialog = ratingDialog();
            ViewGroup options = dialog.findViewById(R.id.ll_options_container);
            // The first option is the one that records score "5", as asserted below.
            options.getChildAt(0).performClick();
            dialog.findViewById(R.id.btn_submit_rating).performClick();
            // Waits for both conditions together, since submitting finishes the activity and
            // writes the record asynchronously.
            assertTrue(until(() -> run.activity().isFinishing() && records("appraise-scores").size() > before));
            JSONObject score = records("appraise-scores").get(before);
            assertEquals(String.valueOf(ME), score.getString("userId"));
            assertEquals("5", score.getString("score"));
        } finally {
            courseState(1);
        }
    }

    private static Dialog ratingDialog() {
        // Only the latest dialog is considered, and only if it is showing and has the submit
        // button; any other or dismissed dialog reads as null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.btn_submit_rating) != null ? d : null;
    }

    @Test
    public void j25_kickEndsTheClassroom() throws Exception {
        run = ClassroomRun.enterAndInit();
        // A kick carrying this client's own clientId finishes the activity.
        run.teacher.send(14, Map.of("userid", ME, "clientId", LiveRoom.getInstance().getClientId()));
        assertTrue(until(() -> run.activity().isFinishing()));
    }

    @Test
    public void j25_kickOfMyOtherClientLeavesThisOneIn() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        // A clientId different from this one's targets another client of the same user. The medal
        // sent afterwards proves the screen still handles commands before isFinishing is checked.
        run.teacher.send(14, Map.of("userid", ME, "clientId", LiveRoom.getInstance().getClientId() + 1));
        medal("after the kick");
        assertTrue(until(() -> "after the kick".contentEquals(b.tvAnserMedal.getText())));
        assertFalse(run.activity().isFinishing());
    }

    @Test
    public void j26_pingPongShowsTheRoundTrip() throws Exception {
        run = ClassroomRun.enterAndInit();
        LiveRoom room = LiveRoom.getInstance();
        int first = room.getPingCount();
        // Snapshot of pending ping keys. Each poll asks that no key outside this snapshot is still
        // pending, so the pings sent during the wait have had their pongs matched.
        Set<String> stale = new HashSet<>(room.getPingTimeMap().keySet());
        // Each poll reads netInterval again through reflection, and the text must start with
        // Network_Delay, " ：", that value and "ms".
        TextView info = run.binding().tvNetInfo;
        // from the third ping on, the one before was timed and its pong has come back
        assertTrue(until(() -> room.getPingCount() >= first + 3 && stale.containsAll(room.getPingTimeMap().keySet())
                && info.getText().toString().startsWith(text(R.string.Network_Delay) + " ："
                + ClassroomRun.<Long>field(run.presenter(), "netInterval") + "ms")));
    }

    @Test
    public void j26_socketLossShowsAndNetworkReturnReconnects() throws Exception {
        run = ClassroomRun.enterAndInit();
        SocketService socket = run.presenter().socketService;
        TextView info = run.binding().tvNetInfo;
        // Disconnects the socket.io client held privately by SocketService, which makes the screen
        // show ">2000ms" and clears login success.
        ClassroomRun.<io.socket.client.Socket>field(socket, "socket").disconnect();
        assertTrue("loss shown", until(() -> !socket.isLoginSuccess() && info.getText().toString().contains(">2000ms")));
        // A connectivity broadcast is what prompts the reconnect. The wait uses run.until directly
        // with 40 s, since the class's until allows only 20 s.
        run.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // an attempt that stalls times out after socket.io's 20 s, and the retry 3 s later connects
        assertTrue("back in the room", run.until(() -> socket.isLoginSuccess()
                && !info.getText().toString().contains(">2000ms"), 40_000));
    }
}
