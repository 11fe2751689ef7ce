/*
 * Lays out a DrawViewLayout at 1200 by 900 pixels and records its three listener callbacks in
 * lists. It drives the board with synthetic touch events sent through dispatchTouchEvent. What the
 * board shows is read by drawing it into a fresh Canvas and listing the points of each path the
 * legacy Canvas shadow recorded; the shadow casts in drawnPaths depend on the legacy graphics
 * mode. User id 42 is set on the process-wide LiveRoom before each test and cleared afterwards,
 * and it matches the users and board owner the tests build.
 */
package com.lorlavio.liveroom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.utils.LocationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whiteboard: touches become strokes that reach the listener the activity installs (and, as
 * the presenter's sendDrawCMDMessage does, LocationUtils turns their pixels into fractions of the
 * board), long strokes are sent in parts, and received strokes are drawn on the page they belong
 * to. LiveRoomActivity itself is not reachable here, so its handleDrawEvent cache and its page
 * switch (switchWhiteboard: switchDrawViewData, then setAnnotations of the page's key) are done as
 * it does them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DrawViewLayoutTest {

    /**
     * The size makes the fractions exact: 300 of 1200 pixels is 0.25 and 450 of 900 is 0.5, so
     * conversions can be asserted with a tight tolerance.
     */
    private static final int WIDTH = 1200;
    private static final int HEIGHT = 900;

    private DrawViewLayout board;
    private final List<Annotations> cmd8 = new ArrayList<>();
    private final List<Annotations> cmd18 = new ArrayList<>();
    private final List<Annotations> touchUps = new ArrayList<>();
    /**
     * Parallel to touchUps: entry i holds the isLittleWhiteBoard flag of the i-th touch-up.
     */
    private final List<Boolean> touchUpLittle = new ArrayList<>();

    @Before
    public void setUp() {
        LiveRoom.getInstance().setUserId(42L);
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_PPLiveRoom_Classroom);
        board = new DrawViewLayout(context);
        // The board is never attached to a window, so it is measured and laid out by hand;
        // getWidth and getHeight, which the percent conversion below uses, come from this layout.
        board.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, WIDTH, HEIGHT);
        board.setDrawViewLayoutListener(new DrawViewLayout.DrawViewLayoutInterface() {
            @Override
            public void sendCMD8Message(Annotations annotations) {
                cmd8.add(annotations);
            }

            @Override
            public void sendCMD18Message(Annotations annotations) {
                cmd18.add(annotations);
            }

            @Override
            public void onDrawViewTouchUp(Annotations annotations, boolean isLittleWhiteBoard) {
                touchUps.add(annotations);
                touchUpLittle.add(isLittleWhiteBoard);
            }
        });
    }

    @After
    public void tearDown() {
        LiveRoom.getInstance().setUserId(null);
    }

    @Test
    public void strokeReachesTheListenerInPixelsThatLocationUtilsTurnsIntoFractions() {
        // Grant value 1 for user 42 lets the board take touches; the rights test shows that 0 does
        // not.
        board.setWhiteboardToolState(user(1));

        // Four events at 0, 50, 150 and 200 ms: a DOWN, two MOVEs and an UP at the last MOVE's
        // position, which gives the four stroke points asserted below.
        touch(MotionEvent.ACTION_DOWN, 0, 300, 450);
        touch(MotionEvent.ACTION_MOVE, 50, 600, 450);
        touch(MotionEvent.ACTION_MOVE, 150, 900, 675);
        touch(MotionEvent.ACTION_UP, 200, 900, 675);

        // The realtime stroke went out once, 100 ms after the previous one, with the points so far.
        assertEquals(1, cmd18.size());
        // The realtime update holds three points, as many as the stroke had after the second MOVE.
        assertEquals(3, cmd18.get(0).getData().size());
        assertTrue(cmd8.isEmpty());
        assertEquals(1, touchUps.size());
        assertFalse(touchUpLittle.get(0));

        Annotations stroke = touchUps.get(0);
        assertEquals(cmd18.get(0).getId(), stroke.getId());
        assertEquals(4, stroke.getData().size());
        assertPoint(stroke.getData().get(0), 300, 450);
        // Index 2 is the second MOVE; the UP adds a fourth point at the same position.
        assertPoint(stroke.getData().get(2), 900, 675);

        // What the presenter does before it sends the stroke.
        LocationUtils.convertToPercent(stroke, board.getWidth(), board.getHeight());
        // The conversion changed the stroke in place, dividing x by the width and y by the height:
        // 300/1200 = 0.25, 450/900 = 0.5, 900/1200 = 0.75 and 675/900 = 0.75.
        assertPoint(stroke.getData().get(0), 0.25f, 0.5f);
        assertPoint(stroke.getData().get(2), 0.75f, 0.75f);

        // The board shows the stroke where it was drawn.
        List<List<ShadowPath.Point>> drawn = drawnPaths();
        // Even after the listener's copy was converted, the board draws its path from pixel 300,
        // 450.
        assertEquals(1, drawn.size());
        assertEquals(300f, drawn.get(0).get(0).getX(), 0.01f);
        assertEquals(450f, drawn.get(0).get(0).getY(), 0.01f);
    }

    @Test
    public void longStrokeIsSentInPartsThatJoinUp() {
        board.setWhiteboardToolState(user(1));

        touch(MotionEvent.ACTION_DOWN, 0, 10, 10);
        // Sends 400 MOVEs one millisecond apart, with y rising at half the rate of x; the float
        // divisor keeps the halves, so MOVE 1 lands at 11, 10.5 and MOVE 400 at 410, 210.
        for (int i = 1; i <= 400; i++) {
            touch(MotionEvent.ACTION_MOVE, i, 10 + i, 10 + i / 2f);
        }
        // With the DOWN and this UP, 402 points are touched, and 411, 210 is the stroke's last
        // point.
        touch(MotionEvent.ACTION_UP, 401, 411, 210);

        // The first two full parts went out as cmd8, and the remainder arrived through
        // onDrawViewTouchUp as the third part.
        assertEquals(2, cmd8.size());
        assertEquals(DrawViewLayout.MAX_POINT_COUNT, cmd8.get(0).getData().size());
        assertEquals(DrawViewLayout.MAX_POINT_COUNT, cmd8.get(1).getData().size());
        assertEquals(1, touchUps.size());
        Annotations last = touchUps.get(0);

        // Each part starts where the one before it ended.
        assertSamePoint(lastPoint(cmd8.get(0)), cmd8.get(1).getData().get(0));
        assertSamePoint(lastPoint(cmd8.get(1)), last.getData().get(0));
        assertPoint(lastPoint(last), 411, 210);
        // 402 points were touched; the two joins repeat a point each.
        assertEquals(402 + 2, cmd8.get(0).getData().size() + cmd8.get(1).getData().size()
                + last.getData().size());
        // Each part carries its own id, and the board draws the three parts as three paths.
        assertNotEquals(cmd8.get(0).getId(), cmd8.get(1).getId());
        assertNotEquals(cmd8.get(1).getId(), last.getId());
        // No realtime stroke ever carries more than a part.
        for (Annotations realtime : cmd18) {
            assertTrue(realtime.getData().size() <= DrawViewLayout.MAX_POINT_COUNT);
        }
        assertEquals(3, drawnPaths().size());
    }

    @Test
    public void touchesDrawNothingWithoutBoardRightsOrWithDrawViewType6() {
        // Grant value 0: user 42 has no board rights, so this stroke must leave no trace.
        board.setWhiteboardToolState(user(0));
        stroke();
        board.setWhiteboardToolState(user(1));
        // Rights are granted again, so this draw view type alone has to block the next stroke.
        board.setDrawViewType(DrawViewLayout.DRAW_VIEW_TYPE_NONE);
        stroke();

        // Both strokes are checked together: a touch-up, realtime update or drawn path from either
        // one would fail the test.
        assertTrue(touchUps.isEmpty());
        assertTrue(cmd18.isEmpty());
        assertTrue(drawnPaths().isEmpty());
    }

    @Test
    public void littleWhiteBoardDrawsOnlyOnTheOwnBoardAndSaysSo() {
        LittleBoardBean.LittleBoardUsersBean me = new LittleBoardBean.LittleBoardUsersBean();
        me.setUserId(42L);
        me.setUserName("Mia");
        List<LittleBoardBean.LittleBoardUsersBean> users = new ArrayList<>();
        users.add(me);
        // Little-whiteboard mode is entered with an empty bean; which user's board is shown is
        // chosen next by user id.
        board.switchLittleWhiteBoard(new LittleBoardBean());

        // User 7's board is shown, which is not the current user 42's own, so the stroke is not
        // taken.
        board.switchLittleWhiteBoardByCmd(7L, users);
        stroke();
        assertTrue(touchUps.isEmpty());

        // On user 42's own board the same stroke is taken and reported with isLittleWhiteBoard set
        // to true.
        board.switchLittleWhiteBoardByCmd(42L, users);
        stroke();
        assertEquals(1, touchUps.size());
        assertTrue(touchUpLittle.get(0));
    }

    @Test
    public void receivedStrokesAreDrawnOnTheirPageOnly() {
        // The activity's cache: handleDrawEvent files each cmd8 under "courseIndex,pageIndex".
        Map<String, List> drawDataMaps = new HashMap<>();
        // Two strokes on two pages of course 12 give the cache the keys 12,1 and 12,2.
        handleDrawEvent(drawDataMaps, cmd8Content(12, 1, "a", 0.25f, 0.5f));
        handleDrawEvent(drawDataMaps, cmd8Content(12, 2, "b", 0.5f, 0.25f));

        // The activity's switchWhiteboard for page 1, then page 2.
        switchTo(drawDataMaps, "12,1");
        List<List<ShadowPath.Point>> page1 = drawnPaths();
        assertEquals(1, page1.size());
        // Received points are fractions of the board: 0.25 of 1200 is 300 and 0.5 of 900 is 450.
        assertEquals(300f, page1.get(0).get(0).getX(), 0.01f);
        assertEquals(450f, page1.get(0).get(0).getY(), 0.01f);

        switchTo(drawDataMaps, "12,2");
        List<List<ShadowPath.Point>> page2 = drawnPaths();
        assertEquals(1, page2.size());
        // Page 2's stroke starts at 0.5 of 1200 = 600 and 0.25 of 900 = 225, and page 1's stroke
        // is no longer drawn.
        assertEquals(600f, page2.get(0).get(0).getX(), 0.01f);
        assertEquals(225f, page2.get(0).get(0).getY(), 0.01f);

        // A page without strokes is empty.
        switchTo(drawDataMaps, "12,3");
        // There is no key 12,3, so switchTo hands the board an empty list and nothing of page 2
        // remains.
        assertTrue(drawnPaths().isEmpty());

        // Live on page 2: a stroke in progress (cmd18), then the finished one (cmd8) takes its
        // place; the cache keeps the page's strokes for the next visit.
        switchTo(drawDataMaps, "12,2");
        CmdMessage8Content live = cmd8Content(12, 2, "c", 0.1f, 0.1f);
        // The stroke in progress is drawn beside page 2's cached stroke, giving two paths.
        board.drawReceiveTempData(live.getAnnotations(), "Teacher");
        assertEquals(2, drawnPaths().size());
        handleDrawEvent(drawDataMaps, live);
        board.drawReceiveData(live.getAnnotations(), "Teacher");
        // Still two paths: the finished stroke with id c is not drawn on top of its in-progress
        // copy.
        assertEquals(2, drawnPaths().size());
        switchTo(drawDataMaps, "12,1");
        assertEquals(1, drawnPaths().size());
        switchTo(drawDataMaps, "12,2");
        // Page 2 comes back with both of its cached strokes, b and c.
        assertEquals(2, drawnPaths().size());
    }

    private void switchTo(Map<String, List> drawDataMaps, String key) {
        board.switchDrawViewData();
        List data = drawDataMaps.get(key);
        // A page with no cache entry gets an empty list rather than null, which clears the board,
        // as page 12,3 shows.
        board.setAnnotations(data != null ? data : new ArrayList<>());
    }

    private static void handleDrawEvent(Map<String, List> drawDataMaps, CmdMessage8Content data) {
        // The key joins course and page with a comma, so course 12, page 1 gives 12,1, the form
        // switchTo looks up.
        String page = data.getCourseIndex() + "," + data.getPageIndex();
        List list = drawDataMaps.get(page);
        // A page's first stroke creates its list; later strokes are appended in arrival order.
        if (list == null) {
            list = new ArrayList<>();
            drawDataMaps.put(page, list);
        }
        list.add(data.getAnnotations());
    }

    private static CmdMessage8Content cmd8Content(long courseIndex, int pageIndex, String id, float x, float y) {
        Annotations annotations = new Annotations();
        annotations.setId(id);
        List<Annotations.DataBean> points = new ArrayList<>();
        // Each stroke gets two points, the second 0.1 further along both axes, so every drawn path
        // has a start point to assert.
        points.add(point(x, y));
        points.add(point(x + 0.1f, y + 0.1f));
        annotations.setData(points);
        CmdMessage8Content content = new CmdMessage8Content();
        content.setCourseIndex(courseIndex);
        content.setPageIndex(pageIndex);
        content.setAnnotations(annotations);
        return content;
    }

    private static Annotations.DataBean point(float x, float y) {
        Annotations.DataBean point = new Annotations.DataBean();
        // Coordinates are stored as strings, and assertPoint parses them back to floats.
        point.setX(String.valueOf(x));
        point.setY(String.valueOf(y));
        return point;
    }

    private static VideoUser user(int grantBoard) {
        VideoUser user = new VideoUser();
        user.setUserId(42L);
        // Only the grant value differs between the users the tests build; the id is always 42, the
        // LiveRoom user.
        user.setGrantBoard(grantBoard);
        return user;
    }

    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200, 200);
        touch(MotionEvent.ACTION_UP, 300, 200, 200);
    }

    private void touch(int action, long time, float x, float y) {
        // Every event shares down time 0; only the event time, in milliseconds, advances from one
        // call to the next.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        // dispatchTouchEvent runs the view's full touch dispatch rather than calling onTouchEvent
        // directly.
        board.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /**
     * The points of every path the board draws, in order.
     */
    private List<List<ShadowPath.Point>> drawnPaths() {
        // A new canvas on every call means the path history holds only this draw, so counts
        // reflect what the board shows now.
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        ShadowLegacyCanvas shadowCanvas = Shadow.extract(canvas);
        List<List<ShadowPath.Point>> paths = new ArrayList<>();
        // Each drawPath call is one history entry, and its Path's shadow gives the points the path
        // was built from.
        for (int i = 0; i < shadowCanvas.getPathPaintHistoryCount(); i++) {
            Path path = shadowCanvas.getDrawnPath(i);
            ShadowLegacyPath shadowPath = Shadow.extract(path);
            paths.add(shadowPath.getPoints());
        }
        return paths;
    }

    private static Annotations.DataBean lastPoint(Annotations annotations) {
        return annotations.getData().get(annotations.getData().size() - 1);
    }

    private static void assertSamePoint(Annotations.DataBean expected, Annotations.DataBean actual) {
        // Points are compared as their stored strings, so a join must repeat exactly the same
        // values.
        assertEquals(expected.getX(), actual.getX());
        assertEquals(expected.getY(), actual.getY());
    }

    private static void assertPoint(Annotations.DataBean point, float x, float y) {
        // The strings are parsed and compared within 0.0001.
        assertEquals(x, Float.parseFloat(point.getX()), 0.0001f);
        assertEquals(y, Float.parseFloat(point.getY()), 0.0001f);
    }
}
