/*
 * Robolectric tests of chat, whiteboard strokes, courseware switching and media playback. The
 * student enters room 10001 through ClassroomRun.enterAndInit, and a teacher client sends cmds 1,
 * 3, 8, 9 and 13. Student rights are changed by POSTing to the gateway's privilege endpoint, and
 * what the student sends is read back with the teacher's await. Views come from the activity's
 * binding, read reflectively through ui. Chat rows are rebuilt through the adapter, and board
 * strokes are read from DrawViewLayout's private strokes list. Tests that change rights or the
 * open courseware undo it in finally, and @After calls leave.
 */
package com.lorlavio.liveroom.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.exoplayer2.ExoPlayer;
import com.lorlavio.liveroom.R;
import com.blankj.utilcode.util.SPUtils;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.view.DrawViewLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J19 chat, J20 whiteboard, J21 courseware, J22 media: a teacher and the student in room 10001. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ClassroomContentTest {
    /**
     * Base URL of the served files: lesson.wav and picture.png are appended to it, and the PDF
     * courseware uses it as its indexUrl.
     */
    private static final String FILES = "https://classroom.school.test/files/";
    private ClassroomRun run;

    @After
    public void leave() throws Exception {
        // Closes the teacher client and destroys the classroom activity if one was entered.
        if (run != null) run.leave();
    }

    @Test
    public void j19_ownLineReachesTeacherAndTeachersLineShows() throws Exception {
        run = ClassroomRun.enterAndInit();
        ui().includeLayoutTileBar.btnChat.performClick();
        // A condition that is always false turns waitFor into a 600 ms pause with the main looper
        // kept running.
        run.waitFor(() -> false, 600); // the user types: the screen's clicks count once per 500 ms
        // nanoTime makes the text unique, so a line left in the room by an earlier test cannot
        // match.
        String mine = "hello " + System.nanoTime();
        ui().includeChatView.eTtext.setText(mine);
        ui().includeChatView.btnSend.performClick();
        // Waits for cmd 1 from the student's id; a null result fails the assertion below.
        JSONObject sent = run.teacher.await(1, 30001);
        assertNotNull("the teacher receives cmd1", sent);
        assertEquals(mine, JSON.parseObject(sent.getString("content")).getString("text"));
        assertTrue("own line shown as mine", run.waitFor(() -> mine.equals(chatLine(0, R.id.aurora_tv_msgitem_message)), 10_000));
        // Own lines are labelled "我" rather than with the username passed on entry.
        assertEquals("我", chatLine(0, R.id.aurora_tv_msgitem_display_name));

        run.waitFor(() -> false, 600);
        // The unread dot is checked only after the panel is confirmed hidden.
        ui().includeLayoutTileBar.btnChat.performClick(); // the panel slides away: the unread dot can show
        assertTrue(run.waitFor(() -> !run.activity().isChatViewShow(), 5_000));
        String theirs = "good " + System.nanoTime();
        // The sender's name comes from the account field and is shown as the line's display name.
        run.teacher.send(1, Map.of("account", "Teacher Tan", "text", theirs));
        assertTrue(run.waitFor(() -> theirs.equals(chatLine(0, R.id.aurora_tv_msgitem_message)), 10_000));
        assertEquals("Teacher Tan", chatLine(0, R.id.aurora_tv_msgitem_display_name));
        assertEquals(View.VISIBLE, ui().includeLayoutTileBar.viewUnread.getVisibility());
    }

    @Test
    public void j19_teacherMuteDisablesInputAndUnmuteEnablesIt() throws Exception {
        run = ClassroomRun.enterAndInit();
        assertTrue(ui().includeChatView.eTtext.isEnabled());
        try {
            // Muting disables the text field and the send button, and adds a
            // Discussion_not_allowed system line as the newest row. The finally unmutes even on
            // failure.
            muteAll(true);
            assertTrue(run.waitFor(() -> !ui().includeChatView.eTtext.isEnabled(), 10_000));
            assertFalse(ui().includeChatView.btnSend.isEnabled());
            assertEquals(run.activity().getString(R.string.Discussion_not_allowed), chatLine(0, 0));
        } finally {
            muteAll(false);
        }
        assertTrue(run.waitFor(() -> ui().includeChatView.btnSend.isEnabled(), 10_000));
        assertTrue(ui().includeChatView.eTtext.isEnabled());
        // Unmuting adds Discussion_allowed as the newest system line.
        assertEquals(run.activity().getString(R.string.Discussion_allowed), chatLine(0, 0));
    }

    @Test
    public void j20_remoteStrokeIsDrawnOnTheCourseBoard() throws Exception {
        run = ClassroomRun.enterAndInit();
        // The stroke targets the course index and page the presenter currently shows. Its points
        // are fractions of the board, given as strings.
        JSONObject content = new JSONObject();
        content.put("type", 0);
        content.put("courseIndex", run.presenter().coursewareInfo.getCurrentCourseIndex());
        content.put("pageIndex", run.presenter().currPage);
        content.put("userName", "Teacher Tan");
        content.put("annotations", JSON.parse("{\"id\":\"teacher-stroke\",\"color\":\"#2196F3\","
                + "\"data\":[{\"x\":\"0.2\",\"y\":\"0.2\"},{\"x\":\"0.6\",\"y\":\"0.5\"}]}"));
        run.teacher.send(8, content);
        // strokes() is read again on each poll because the stroke is added asynchronously.
        assertTrue(run.waitFor(() -> strokes().stream().anyMatch(s -> "teacher-stroke".equals(s.getId())), 10_000));
    }

    @Test
    public void j20_ownStrokeReachesTeacherAndItsEchoIsNotDrawnAgain() throws Exception {
        run = ClassroomRun.enterAndInit();
        try {
            // grantBoard 1 lets the student draw; the finally sends 0 to revoke it.
            privilege("{\"grantBoard\":1}");
            DrawViewLayout board = ui().courseDrawView;
            // Each poll dispatches a new ACTION_DOWN until the board accepts one, which is when
            // the granted right has arrived.
            assertTrue("board rights granted", run.waitFor(() -> touch(board, MotionEvent.ACTION_DOWN, 0.1f), 10_000));
            touch(board, MotionEvent.ACTION_MOVE, 0.3f);
            // DOWN, MOVE and UP at 0.1, 0.3 and 0.5 give the three points asserted below. Points
            // are sent as fractions, so the third x is 0.5 within 0.01.
            touch(board, MotionEvent.ACTION_UP, 0.5f);
            JSONObject sent = run.teacher.await(8, 30001);
            assertNotNull("the teacher receives cmd8", sent);
            JSONObject content = JSON.parseObject(sent.getString("content"));
            assertEquals(0, content.getIntValue("type"));
            assertEquals(3, content.getJSONObject("annotations").getJSONArray("data").size());
            assertEquals(0.5f, content.getJSONObject("annotations").getJSONArray("data").getJSONObject(2).getFloatValue("x"), 0.01f);
            String id = content.getJSONObject("annotations").getString("id");
            // waitFor is expected to time out here: for 2 s the stroke id must not appear twice.
            // The count is then checked to be exactly 1.
            assertFalse("own echo (fromId = me) is not drawn again", run.waitFor(() -> drawn(id) > 1, 2_000));
            assertEquals(1, drawn(id));
        } finally {
            privilege("{\"grantBoard\":0}");
        }
    }

    @Test
    public void j21_teacherSwitchesToImageCourseware() throws Exception {
        run = ClassroomRun.enterAndInit();
        // the list may hold an entry without an id, ahead of the one turned to
        run.presenter().coursewareInfo.getCourseWareList().add(0, new Courseware());
        try {
            // Page 1 of courseware 502; the page tool then shows "1".
            turnTo(502, 1, System.currentTimeMillis());
            assertTrue(run.waitFor(() -> currentCourseware() == 502, 10_000));
            assertEquals(View.VISIBLE, ui().cwImageView.getVisibility());
            assertEquals("1", ui().includeItemPageTool.tvPage.getText().toString());
        } finally {
            turnTo(501, 1, System.currentTimeMillis()); // the room back as it starts
        }
    }

    @Test
    public void j21_pdfWithoutAPageMessageKeepsTheBoardOnItsPage() throws Exception {
        run = ClassroomRun.enterAndInit();
        // A PDF courseware of 3 pages on page 2, added to the presenter's list so loadCourseWare
        // can find it by id 503.
        Courseware pdf = new Courseware();
        pdf.setCoursewareId(503);
        pdf.setType("pdf");
        pdf.setIndexUrl(FILES);
        pdf.setTotalPage(3);
        pdf.setCurrentPage(2);
        CoursewareInfo info = run.presenter().coursewareInfo;
        info.getCourseWareList().add(pdf);
        // The null argument is the missing page message; the board key still takes the
        // courseware's own current page.
        run.activity().loadCourseWare(info, 503L, null, false);
        // The key is the courseware id and the page joined by a comma, here 503 and 2.
        assertEquals("503,2", run.activity().drawDataKey);
    }

    @Test
    public void j21_bridgeIsCheckedWhenTheUnityFileHasNoUrl() throws Exception {
        run = ClassroomRun.enterAndInit();
        // The bridge md5 in the config is the MD5 of the served file, written as two lowercase hex
        // digits per byte, so the download is expected to be accepted.
        byte[] served = Files.readAllBytes(Paths.get("stubs/classroom-server/files/picture.png"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(served)) md5.append(String.format("%02x", b));
        // Stored unity and bridge names that differ from the new config's values.
        SPUtils.getInstance().put("unity_zip_name", "unity-before");
        SPUtils.getInstance().put("bridge_name", "bridge-before");
        // The unity entry has an empty fileUrl while the bridge entry has a URL; the test checks
        // that the bridge is still handled.
        ConfigBean config = JSON.parseObject("{\"unity\":{\"fileUrl\":\"\",\"md5Value\":\"unity-new\"},"
                + "\"bridge\":{\"url\":\"" + FILES + "picture.png\",\"md5\":\"" + md5 + "\"}}", ConfigBean.class);
        File bridge = new File(run.activity().getFilesDir(), "cocos_bridge/bridge.html");
        // Deleting the file first makes the length check below prove that a fresh copy arrived.
        bridge.delete();
        run.presenter().configBean = config;
        run.activity().configCallBack(config);
        assertTrue("the new bridge is downloaded", run.waitFor(() -> bridge.length() == served.length, 10_000));
    }

    @Test
    public void j21_staleCmd9IsIgnored() throws Exception {
        run = ClassroomRun.enterAndInit();
        try {
            long now = System.currentTimeMillis();
            // A switch to 502 stamped now, followed by a switch to 501 stamped 60 s earlier.
            turnTo(502, 1, now);
            assertTrue(run.waitFor(() -> currentCourseware() == 502, 10_000));
            turnTo(501, 1, now - 60_000);
            // Waiting for the teacher's own cmd 9 to come back shows the room has passed the stale
            // message on before the 3 s check begins.
            assertNotNull(run.teacher.await(9, run.teacher.userId));
            assertFalse("older operationTime is dropped", run.waitFor(() -> currentCourseware() == 501, 3_000));
        } finally {
            turnTo(501, 1, System.currentTimeMillis());
        }
    }

    @Test
    public void j22_teacherOpensAndClosesMedia() throws Exception {
        run = ClassroomRun.enterAndInit();
        String url = FILES + "lesson.wav";
        // Opens audio id 7 playing from time 0 (pause 0). Matching cmd 13 close with the same id
        // and url hides the media views and clears the player's currentUrl.
        run.teacher.send(13, Map.of("id", 7, "type", "open", "url", url, "MIME", "audio", "pause", 0, "currentTime", 0));
        PlayerManager player = ClassroomRun.field(run.activity(), "playerManager");
        assertTrue(run.waitFor(() -> ui().mediaToolsView.getVisibility() == View.VISIBLE, 10_000));
        assertEquals(url, ClassroomRun.field(player, "currentUrl"));
        assertTrue(ClassroomRun.<ExoPlayer>field(player, "player").getPlayWhenReady());
        // "00:03" is the length the player reads from lesson.wav, shown as the end time.
        assertTrue("the player reads the file's length", run.waitFor(() -> "00:03".equals(ui().tvEndTime.getText().toString()), 10_000));

        run.teacher.send(13, Map.of("id", 7, "type", "close", "url", url, "MIME", "audio"));
        assertTrue(run.waitFor(() -> ui().mediaToolsView.getVisibility() == View.GONE, 10_000));
        assertEquals(View.GONE, ui().mediaView.getVisibility());
        assertEquals(null, ClassroomRun.field(player, "currentUrl"));
    }

    // ---- helpers

    private com.lorlavio.liveroom.databinding.ActivityLiveroomBinding ui() {
        // Wraps the checked exception of the reflective binding read so the method can be used
        // inside BooleanSupplier lambdas.
        try {
            return run.binding();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a chat line (0 = newest) as its row shows it; viewId 0 = a system line's own text. */
    private String chatLine(int position, int viewId) {
        try {
            // Builds and binds a new view holder for the position instead of reading on-screen
            // rows, so the result does not depend on layout or scrolling.
            RecyclerView list = ui().includeChatView.msgList;
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
            // Returns null when there are not enough rows, which lets waitFor keep polling.
            if (adapter.getItemCount() <= position) return null;
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
            // System rows are a bare TextView, which is why viewId 0 means the row's itemView
            // itself.
            TextView text = viewId == 0 ? (TextView) row.itemView : row.itemView.findViewById(viewId);
            return text.getText().toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The teacher mutes (or unmutes) everyone: cmd3 muteAllChat, then the student's chat right. */
    private void muteAll(boolean mute) throws Exception {
        // Only messages after this index count, so an earlier cmd 3 cannot satisfy the wait.
        int before = run.teacher.received.size();
        run.teacher.send(3, Map.of("muteAllChat", mute ? "1" : "0"));
        // Waits for the room to relay cmd 3 back to the teacher before changing the chat right.
        // The result is not checked.
        run.waitFor(() -> run.teacher.received.stream().skip(before).anyMatch(m -> m.getIntValue("cmd") == 3), 10_000);
        // enableChat is the inverse of mute: 0 when muting, 1 when unmuting.
        privilege("{\"enableChat\":" + (mute ? 0 : 1) + "}");
    }

    /** The teacher changes the student's rights, as the teacher's client does over the gateway. */
    private static void privilege(String body) throws Exception {
        // The request targets room 10001 and user 30001, the same ids ClassroomRun enters with.
        Request request = new Request.Builder()
                .url("https://classroom-gateway.school.test/api/v1/non-core/privilege/10001/user/30001")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Success is the code field of the JSON body, not the HTTP status. Try-with-resources
            // closes the response.
            assertEquals(200, JSON.parseObject(response.body().string()).getIntValue("code"));
        }
    }

    private void turnTo(long courseIndex, int page, long operationTime) {
        // totalPage is always 1, and operationTime lets j21_staleCmd9IsIgnored send an older
        // stamp.
        run.teacher.send(9, Map.of("courseIndex", courseIndex, "pageIndex", page, "totalPage", 1,
                "operationTime", operationTime));
    }

    private long currentCourseware() {
        // Returns 0 when no courseware is open, which no test id matches.
        return run.activity().getCurrentCourseWare() == null ? 0 : run.activity().getCurrentCourseWare().getCoursewareId();
    }

    private List<Annotations> strokes() {
        try {
            // Reads the board's private list as the view holds it, so later strokes show up on the
            // next read.
            return ClassroomRun.field(ui().courseDrawView, "strokes");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private long drawn(String strokeId) {
        // 1 means the stroke is on the board once; 2 would mean its echo was drawn again.
        return strokes().stream().filter(s -> strokeId.equals(s.getId())).count();
    }

    /** A finger on the board at fraction f of its size; true when the board takes it. */
    private static boolean touch(DrawViewLayout board, int action, float f) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point is (width × f, height × f); for f =
        // 0.5 that is the board's centre.
        MotionEvent event = MotionEvent.obtain(t, t, action, board.getWidth() * f, board.getHeight() * f, 0);
        // The event is recycled after dispatch, and the dispatch result says whether the board
        // took the touch.
        boolean taken = board.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }
}
