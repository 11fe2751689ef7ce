/*
 * Places a TkWebView in a Robolectric activity, records each TkLoadChangeListener call as a
 * string, and calls the page's JavaScript interface object directly, the way the page would.
 * Bridge calls post their effects, so each test idles the main looper before checking the events,
 * the view's scale, page and step, or the last JavaScript evaluated. One test swaps in a WebView
 * shadow that records the remote-debugging switch. Another loads a course whose page fails on each
 * of two CDN hosts in turn, and checks that only the last failure reaches the listener.
 */
package com.lorlavio.android.tkCourseWare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TkWebViewTest {
    private TkWebView view;
    private TkH5Bridge bridge;
    /**
     * Listener calls in the order they arrived; JUnit makes a new test instance per test, so the
     * list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the view is made.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TkWebView(activity);
        // Attached, so the view's post() runs on the main looper.
        activity.setContentView(view);
        view.setTkLoadChangeListener(new TkLoadChangeListener() {
            @Override
            public void setData(Map<String, Object> trackerExtras, Object courseware) {
            }

            @Override
            public void onLoadSuccess() {
                events.add("loadSuccess");
            }

            @Override
            public void onLoadFail(String desc) {
                events.add("loadFail " + desc);
            }

            @Override
            public void onChangePageCallBack(int pageIndex, int step) {
                events.add("changePageCallBack " + pageIndex + "," + step);
            }

            @Override
            public void onChangePageSuccess(int index) {
                events.add("changePageSuccess " + index);
            }

            @Override
            public void onPPTAnimCallBack(String resultJson) {
                events.add("anim " + resultJson);
            }
        });
        // The page's JavaScript object, called here the way the page calls it.
        bridge = (TkH5Bridge) shadowOf(view).getJavascriptInterface("JSWhitePadInterface");
    }

    /** Android's WebView, remembering whether remote debugging was switched on. */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        /**
         * Static, and null until the setter is called, so an assertion of FALSE tells "switched
         * off" apart from "never set".
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Replaces the platform static method and only stores the flag.
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadowWebView.class)
    public void remoteDebuggingStaysOffInAReleaseBuild() {
        // setUp built the view while this shadow was active; the assertion needs an explicit
        // false, since null would mean the switch was never touched.
        assertEquals(Boolean.FALSE, DebuggingShadowWebView.debugging);
    }

    @Test
    public void docLoadSuccessReachesListenerWithScale() {
        // The bridge is called on the test thread; its effects show only after the looper is
        // idled.
        bridge.docLoadSuccess("{\"scale\":1.5}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loadSuccess"), events);
        assertEquals(1.5f, view.getTkScale(), 0f);
        // A successful load also resets the position to page 1, step 0.
        assertEquals(1, view.getCurrentPage());
        assertEquals(0, view.getPptStep());
    }

    @Test
    public void changePageWithInitiativeReachesChangePageCallBack() {
        // With initiative true, a page change reaches both page callbacks.
        bridge.changePage("{\"currentPage\":3,\"pptStep\":2,\"initiative\":true}");
        shadowOf(Looper.getMainLooper()).idle();

        // The callback with page and step comes before the success report for the same page.
        assertEquals(Arrays.asList("changePageCallBack 3,2", "changePageSuccess 3"), events);
    }

    @Test
    public void docLoadFailTriesNextCdnBeforeLoadFail() {
        HashMap<String, TkCourseInfo> infos = new HashMap<>();
        // A course with two hosts; its page URL is built from host, path and newppt.html, as the
        // evaluated JavaScript below shows.
        infos.put("f1", new TkCourseInfo(Arrays.asList("cdn-a.test", "cdn-b.test"), "/doc/f1", null, null));
        view.setTkCourseInfoMap(infos);
        // The page is reported finished before the course is requested.
        bridge.onPageFinished("");
        view.onLoadCourse("f1");
        shadowOf(Looper.getMainLooper()).idle();
        // org.json writes "/" as "\/" in the course JSON.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("cdn-a.test\\/doc\\/f1\\/newppt.html"));

        // A failure on the first host's URL makes the view load the same path from the next host,
        // and the listener hears nothing.
        bridge.docLoadFail("https://cdn-a.test/doc/f1/newppt.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("cdn-b.test\\/doc\\/f1\\/newppt.html"));
        assertTrue(events.isEmpty());

        // Once the last host fails, onLoadFail receives that host's failing URL.
        bridge.docLoadFail("https://cdn-b.test/doc/f1/newppt.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loadFail https://cdn-b.test/doc/f1/newppt.html"), events);
    }
}
