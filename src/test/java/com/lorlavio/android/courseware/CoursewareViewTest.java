/*
 * Checks both directions of CoursewareView's page bridge inside a real Activity. setUp puts the
 * view in the activity and records each onCallback key and JSON object in order. After
 * changeTo(CoursewareType.Cocos), the view's first child is a WebView with a JavaScript interface
 * named CoursewareBridge. The first test posts a JSON message as the page would. The second shows
 * that execute holds its script until the page has finished loading.
 */
package com.lorlavio.android.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.courseware.listener.CoursewareListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursewareViewTest {
    private CoursewareView view;
    private final List<String> keys = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CoursewareView(activity);
        activity.setContentView(view);
        view.setListener(new CoursewareListener() {
            @Override
            public void onCallback(String key, JSONObject jsonObject) {
                keys.add(key);
                messages.add(jsonObject);
            }

            @Override
            public void onLoadComplete(double progress) {
            }
        });
    }

    @Test
    public void pageEventReachesOnCallback() {
        view.changeTo(CoursewareType.Cocos);
        // changeTo is expected to leave the WebView as child 0.
        WebView page = (WebView) view.getChildAt(0);
        CoursewareView.Bridge bridge = (CoursewareView.Bridge) shadowOf(page).getJavascriptInterface("CoursewareBridge");

        // The method field becomes the callback key and the whole object is passed on, so
        // totalPages can be read from it.
        bridge.postMessage("{\"method\":\"onPagenum\",\"totalPages\":5}");
        // Idles the main looper so any delivery posted there reaches the listener before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, keys.size());
        assertEquals("onPagenum", keys.get(0));
        assertEquals(5, messages.get(0).optInt("totalPages"));
    }

    @Test
    public void executeWaitsForThePageToFinish() {
        view.changeTo(CoursewareType.Cocos);
        // For a cocos load, the payload is the URL the WebView loads.
        view.load("{\"type\":\"cocos\",\"payload\":\"https://courseware.test/index.html\"}");
        WebView page = (WebView) view.getChildAt(0);
        assertEquals("https://courseware.test/index.html", shadowOf(page).getLastLoadedUrl());

        view.execute("{\"method\":\"onJumpPage\",\"toPage\":3}");
        // Before onPageFinished nothing is evaluated, because execute holds the message back.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());

        // Calls the view's own WebViewClient as the WebView would at page end; the held message
        // then goes out as JavaScript naming onNativeMessage and carrying the method.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://courseware.test/index.html");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onNativeMessage"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onJumpPage"));
    }
}
