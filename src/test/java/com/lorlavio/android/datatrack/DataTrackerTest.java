/*
 * Follows one event from DataTracker.log to its database row and on to the upload endpoint. setUp
 * starts an HttpServer on a free loopback port that keeps the upload body, answers with a code-200
 * JSON and opens a latch. It then points Const's data host at that server. DataTracker writes and
 * uploads on its own threads, so the test waits with StoredEvents.await and the latch instead of
 * reading at once.
 */
package com.lorlavio.android.datatrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.lorlavio.android.datatrack.config.Const;
import com.lorlavio.android.datatrack.config.DataEventConst;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataTrackerTest {
    private Application app;
    private HttpServer server;
    /**
     * volatile because the server thread writes it and the test thread reads it.
     */
    private volatile String uploaded;
    /**
     * One count, opened by the first upload the server receives.
     */
    private final CountDownLatch uploadReceived = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/event/upload", exchange -> {
            uploaded = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"code\":200,\"message\":\"ok\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            // Counted down after uploaded is set, so the test thread sees the body once await
            // returns.
            uploadReceived.countDown();
        });
        server.start();
        Const.setDataHost("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loggedEventIsStoredUnderConstModuleThenUploadedAndCleared() throws Exception {
        // In no MODULES_EVENTS set: not tracked.
        DataTracker.log(DataEventConst.SIGNAL_DISCONN, null, new HashMap<>());
        Map<String, Object> extras = new HashMap<>();
        extras.put("duration", 120);
        // A tracked event is stored with module COURSEWARE and category room_event; extras end up
        // in the upload's extra object.
        DataTracker.log(DataEventConst.COURSEWARE_LOAD_OK, null, extras);

        // Waits for exactly one row, because the write happens on the tracker's thread.
        List<String[]> rows = StoredEvents.await(app, DataEventConst.COURSEWARE_LOAD_OK, 1);
        assertEquals(1, rows.size());
        assertEquals("COURSEWARE", rows.get(0)[0]);
        assertEquals("room_event", rows.get(0)[1]);
        assertEquals(0, StoredEvents.rows(app, DataEventConst.SIGNAL_DISCONN).size());

        DataTracker.upload();
        assertTrue(uploadReceived.await(10, TimeUnit.SECONDS));
        // The body is a JSON array with one object per stored event.
        JSONArray events = JSON.parseArray(uploaded);
        assertEquals(1, events.size());
        JSONObject event = events.getJSONObject(0);
        assertEquals("COURSEWARE_LOAD_OK", event.getString("event"));
        assertEquals("COURSEWARE", event.getString("module"));
        assertEquals("room_event", event.getString("category"));
        assertEquals(120, event.getJSONObject("extra").getIntValue("duration"));

        // Awaiting a count of zero shows the stored rows are removed after a successful upload.
        assertEquals(0, StoredEvents.await(app, DataEventConst.COURSEWARE_LOAD_OK, 0).size());
    }
}
