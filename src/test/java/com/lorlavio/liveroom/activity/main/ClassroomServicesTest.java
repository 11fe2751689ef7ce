/*
 * Drives a whole classroom session per test through ClassroomRun and checks each outcome in two
 * places: the views and presenter state on screen, and the JSON-lines records that the backend
 * replacement writes under the state directory. Each test counts one kind of record before acting
 * and then searches only the records added after that count, so leftovers from earlier tests
 * cannot satisfy a check. Waits go through until, which hands run.until a 60 000 ms limit. The
 * After hook leaves the room whenever a test got as far as creating a run.
 */
package com.lorlavio.liveroom.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.provider.impl.TrtcLiveProvider;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * J27–J31: help and tickets, themes, exit, the live stream provider and data tracking, each from a
 * student's entry into room 10001 of the backend replacement to what the screen shows or the
 * server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ClassroomServicesTest {
    /**
     * The user id the tests expect for the entered student: server records are matched on it by
     * userId, and my video tile is looked up by it.
     */
    private static final long ME = 30001;
    /**
     * Assigned at the start of each test; it stays null if ClassroomRun.enterAndInit throws, and
     * the After hook skips that case.
     */
    private ClassroomRun run;

    @After
    public void leave() {
        if (run != null) run.leave();
    }

    /**
     * Returns run.until's verdict with a 60 000 ms limit; callers wrap it in assertTrue, so a
     * timeout fails with that assert's message.
     */
    private boolean until(ClassroomRun.Check check) throws InterruptedException {
        return run.until(check, 60_000);
    }

    /**
     * Root of the shared records, taken from the classroom.state system property and falling back
     * to target/classroom relative to the working directory.
     */
    private static Path state() {
        return Paths.get(System.getProperty("classroom.state", "target/classroom"));
    }

    /**
     * Reads records/<kind>.jsonl, one JSON object per line, in file order; a missing file gives an
     * empty list, so a count taken before the first record of a kind is 0.
     */
    private static List<JSONObject> records(String kind) throws Exception {
        Path file = state().resolve("records").resolve(kind + ".jsonl");
        List<JSONObject> list = new ArrayList<>();
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) list.add(JSON.parseObject(line));
        }
        return list;
    }

    /** The first record of kind after the first `from` ones that matches, or null. */
    private static JSONObject record(String kind, int from, Predicate<JSONObject> match) throws Exception {
        // The file is reread on every call, so a check retried by until sees records appended
        // since its last try.
        List<JSONObject> list = records(kind);
        // Starting at from skips records that existed before the action: with from 3 and five
        // records, only indices 3 and 4 are tested.
        for (int i = from; i < list.size(); i++) {
            if (match.test(list.get(i))) return list.get(i);
        }
        return null;
    }

    /** The root of a shown window (a popup) holding the view id. */
    private static View window(int id) {
        // Popups are separate windows outside the activity's view tree, so every root registered
        // with the window manager is searched, and the first shown root holding the id is
        // returned.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.findViewById(id) != null) return root;
        }
        return null;
    }

    private static Dialog dialogWith(int id) {
        // Only the most recent dialog is considered: an older dialog that is still showing is not
        // found, and a dismissed latest dialog gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    @Test
    public void j27_reportGoesThroughTheRefreshTicketToItsResult() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        // Waiting for the report options as well as the button means the popup has data to load,
        // so its list can reach the two options checked below.
        assertTrue("help is offered to a student when tickets are on",
                until(() -> b.includeLayoutTileBar.btnHelp.getVisibility() == View.VISIBLE
                        && !run.presenter().getReportOptionsResp().isEmpty()));
        b.includeLayoutTileBar.btnHelp.performClick();
        assertTrue(until(() -> window(R.id.etFeedback) != null));
        View popup = window(R.id.etFeedback);
        RecyclerView options = popup.findViewById(R.id.recyclerView);
        assertTrue("the report options load into the popup", until(() -> options.getChildCount() == 2));
        CheckBox first = options.getChildAt(0).findViewById(R.id.checkBox);
        assertEquals("Cannot hear the teacher", first.getText().toString());

        // The ticket count before submitting; the record at this index afterwards is the one this
        // submission produced.
        int tickets = records("tickets").size();
        View submit = popup.findViewById(R.id.btnSubmit);
        // A click with no option chosen must leave the button disabled and add no ticket record.
        submit.performClick();
        assertFalse("nothing is sent without a chosen option", submit.isEnabled());
        first.performClick();
        ((EditText) popup.findViewById(R.id.etFeedback)).setText("no sound");
        submit.performClick();

        assertTrue("the first answer, 70007, opens the refresh dialog", until(() -> dialogWith(R.id.btn_refresh) != null));
        JSONObject suggested = records("tickets").get(tickets);
        assertEquals("refresh-suggested", suggested.getString("kind"));
        assertEquals("Cannot hear the teacher", suggested.getJSONObject("body").getString("problem"));
        assertEquals("no sound", suggested.getJSONObject("body").getString("mark"));
        // The key links the later refresh and result records to this submission, so records of
        // other tickets never match.
        String key = suggested.getString("key");

        // Pressing refresh leads to a rejoin, and the result dialog is only expected after it.
        dialogWith(R.id.btn_refresh).findViewById(R.id.btn_refresh).performClick();
        assertTrue("the refresh is reported", until(() -> record("tickets", tickets,
                r -> key.equals(r.getString("key")) && "refreshed".equals(r.getString("kind"))) != null));
        assertTrue("after the rejoin the result dialog asks", until(() -> dialogWith(R.id.btn_resolved) != null));
        dialogWith(R.id.btn_resolved).findViewById(R.id.btn_resolved).performClick();
        assertTrue("the result reaches the server", until(() -> record("tickets", tickets,
                r -> key.equals(r.getString("key")) && r.getIntValue("resultType") == 1) != null));
    }

    @Test
    public void j27_cmd34UploadsTheLogsOnlyForType1() throws Exception {
        run = ClassroomRun.enterAndInit();
        // Both counts are taken before the teacher's commands, so each search below looks only at
        // records the commands produced.
        int uploads = records("uploads").size();
        int reports = records("ticket-data").size();
        // Type 2 with a ticket id is expected to send the snapshot only, with no log upload.
        run.teacher.send(34, Map.of("type", 2, "data", Map.of("ticketId", "ticket-snap")));
        assertTrue("a ticket id sends the snapshot", until(() ->
                record("ticket-data", reports, r -> "ticket-snap".equals(r.getString("ticketId"))) != null));
        run.teacher.send(34, Map.of("type", 1, "data", Map.of("ticketId", "ticket-log")));
        assertTrue(until(() -> record("uploads", uploads, r -> r.getLongValue("userId") == ME) != null));
        // The first upload after the count; the size check at the end shows it is the only one, so
        // it came from the type 1 command.
        JSONObject upload = record("uploads", uploads, r -> true);
        assertTrue(upload.getString("file").endsWith(".zip"));
        byte[] zip = Files.readAllBytes(state().resolve(upload.getString("file")));
        // A zip archive begins with the bytes PK, so this checks the stored file's content and not
        // just its name.
        assertEquals("a zip archive", "PK", new String(zip, 0, 2));
        assertEquals("only type 1 uploads logs", uploads + 1, records("uploads").size());
    }

    @Test
    public void j28_themeListLoadsAndUsingAThemeReachesTheServer() throws Exception {
        run = ClassroomRun.enterAndInit();
        ActivityLiveroomBinding b = run.binding();
        // Besides the list size, the unpacked image under THEME_FILE_DEST/t1 shows the server
        // theme's zip was fetched and extracted before the grid is opened.
        assertTrue("the built-in theme and the server's one, its zip unpacked", until(() ->
                run.presenter().getThemeRespList() != null && run.presenter().getThemeRespList().size() == 2
                        && new File(Constant.THEME_FILE_DEST + "/t1/k_35.png").exists()));
        b.includeLayoutTileBar.btnTheme.performClick();
        assertTrue(until(() -> window(R.id.gridView) != null));
        GridView grid = window(R.id.gridView).findViewById(R.id.gridView);
        assertTrue(until(() -> grid.getChildCount() == 2));
        assertEquals("the built-in theme is in use", "-1", run.presenter().getSelectedResourceId());

        int uses = records("theme-uses").size();
        // Child 1 is expected to be the server's theme t1; child 0 is the built-in one.
        grid.getChildAt(1).performClick();
        assertTrue("the choice reaches the server", until(() -> record("theme-uses", uses,
                r -> r.getLongValue("userId") == ME && "t1".equals(r.getString("resourceId"))) != null));
        // The cast expects the title bar background to be a plain ColorDrawable once the theme is
        // applied.
        assertTrue("the title bar takes the theme's colour", until(() ->
                ((ColorDrawable) b.includeLayoutTileBar.titleBarLayout.getBackground()).getColor() == Color.parseColor("#1E5A3C")));
        assertEquals("t1", run.presenter().getSelectedResourceId());
    }

    @Test
    public void j29_backConfirmedExitsAndTheServerIsTold() throws Exception {
        run = ClassroomRun.enterAndInit();
        int exits = records("exits").size();
        // Back asks for confirmation first; the dialog checked is the latest one shown.
        run.binding().includeLayoutTileBar.imgBtnBack.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The neutral button is the one this dialog uses to confirm leaving.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue("the classroom closes", until(() -> run.activity().isFinishing()));
        assertTrue("the exit call reaches the server",
                until(() -> record("exits", exits, r -> r.getLongValue("userId") == ME) != null));
    }

    @Test
    public void j29_homePressIsReportedToTheServer() throws Exception {
        run = ClassroomRun.enterAndInit();
        int messages = records("messages").size();
        // Pausing and then stopping the activity stands for the home key; a chat message naming
        // the student is then expected on the server.
        run.classroom.pause().stop();
        assertTrue(until(() -> record("messages", messages, r -> r.getLongValue("userId") == ME
                && "Student Sam同学按home键啦".equals(r.getString("content"))) != null));
        // The lifecycle was driven by hand, so the test ends it with destroy itself.
        run.classroom.destroy();
    }

    @Test
    public void j30_trtcLineJoinsShowsMyVideoAndMutesThroughThePresenter() throws Exception {
        run = ClassroomRun.enterAndInit();
        LiveRoomPresenter presenter = run.presenter();
        // Reached by reflection two fields deep: first the presenter's liveProvider, then its
        // provider.
        Object provider = ClassroomRun.field(ClassroomRun.field(presenter, "liveProvider"), "provider");
        assertTrue("line type 3 picks TRTC", provider instanceof TrtcLiveProvider);
        // The TRTCCloud fields below are read by reflection to see what the provider set on it.
        TRTCCloud cloud = ClassroomRun.field(provider, "trtcCloud");
        assertTrue(ClassroomRun.<Boolean>field(cloud, "inRoom"));
        assertEquals("10001", ClassroomRun.<TRTCCloudDef.TRTCParams>field(cloud, "roomParams").strRoomId);

        // The local view must sit inside my tile's video view and also be the view handed to the
        // cloud, so the screen and the stream use the same view.
        assertTrue("my tile holds the local video view", until(() -> {
            VideoViewContext mine = presenter.getVideoViewContextByUserId(ME);
            View local = ClassroomRun.field(presenter, "mLocalView");
            return mine != null && local != null && local.getParent() == mine.getAgoraVideoView()
                    && ClassroomRun.<View>field(cloud, "localView") == local;
        }));

        // Only the eighth argument is set: 0 is expected to unmute and 1 to mute, and the sequence
        // 0, 1, 0 checks both directions from a known start.
        presenter.userPermissionControl(null, null, null, null, null, null, null, 0, null);
        assertTrue("the presenter turns my microphone on", until(() -> !ClassroomRun.<Boolean>field(cloud, "localAudioMuted")));
        presenter.userPermissionControl(null, null, null, null, null, null, null, 1, null);
        assertTrue("muted", until(() -> ClassroomRun.<Boolean>field(cloud, "localAudioMuted")));
        presenter.userPermissionControl(null, null, null, null, null, null, null, 0, null);
        assertTrue("unmuted", until(() -> !ClassroomRun.<Boolean>field(cloud, "localAudioMuted")));
    }

    @Test
    public void j31_trackedEventsReachTheDataHostAndOthersDoNot() throws Exception {
        // Events stamped before this moment belong to earlier sessions and are ignored.
        long start = System.currentTimeMillis();
        // Counted before entry, so every datatransfer record from this session's uploads is read,
        // the entry events included.
        int uploads = records("datatransfer").size();
        run = ClassroomRun.enterAndInit();
        RecyclerView chat = run.binding().includeChatView.msgList;
        int lines = chat.getAdapter().getItemCount();
        // cmd 25 is sent to show that it is not tracked; the cmd 1 chat line that follows is the
        // command whose receipt must be tracked.
        run.teacher.send(25, Map.of("userId", ME, "type", 1, "show", 1));
        run.teacher.send(1, Map.of("text", "tracked", "account", "Teacher"));
        // A new chat line proves cmd 1 was handled before the theme click and the upload.
        assertTrue(until(() -> chat.getAdapter().getItemCount() > lines));
        run.binding().includeLayoutTileBar.btnTheme.performClick();
        // Asks the tracker to upload what it has stored so far.
        DataTracker.upload();

        List<JSONObject> events = new ArrayList<>();
        assertTrue("the received core command reaches the data host", until(() -> {
            // The list is rebuilt on every try, so events read on an earlier poll are not counted
            // twice.
            events.clear();
            for (JSONObject r : records("datatransfer").subList(uploads, records("datatransfer").size())) {
                // Each record names a stored file whose content is a JSON array of events, read as
                // UTF-8.
                for (Object e : JSON.parseArray(new String(Files.readAllBytes(state().resolve(r.getString("file"))), "UTF-8"))) {
                    if (((JSONObject) e).getLongValue("time") >= start) events.add((JSONObject) e);
                }
            }
            return events.stream().anyMatch(e -> "RECEIVE_SIGNAL".equals(e.getString("event"))
                    && e.getJSONObject("extra").getIntValue("cmd") == 1 && e.getJSONObject("extra").getLongValue("fromId") == 20001);
        }));
        assertTrue(events.stream().anyMatch(e -> "ROOM_ENTER_FINAL_SUCCESS".equals(e.getString("event"))));
        assertFalse("cmd 25 is not a core command", events.stream().anyMatch(e ->
                "RECEIVE_SIGNAL".equals(e.getString("event")) && e.getJSONObject("extra").getIntValue("cmd") == 25));
        assertFalse("events outside the config are not kept", events.stream().anyMatch(e -> "CLICK_THEME_SKINS".equals(e.getString("event"))));
    }
}
