/*
 * Runs InitProcessor against a local HTTP server that refuses every request and records what
 * reaches its callback. The server answers any path with HTTP 200 and a JSON body carrying code
 * 40301, and keeps each request path, so the test can show that only the entry call was made. The
 * callback hooks for later steps fail the test if reached. The failure, finish and state hooks
 * collect into lists that are checked once the failure arrives.
 */
package com.lorlavio.liveroom.activity.main.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entry sequence when the entry call is refused: the failure reaches the callback with the
 * entry's "refused" code, the sequence stops there unfinished, and LiveRoom may be joined again.
 */
@RunWith(RobolectricTestRunner.class)
public class InitProcessorTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and read on the test thread.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Port 0 lets the system pick a free port; the real port is read back for the host URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // Every request gets the same refusal, whatever its path or body.
            byte[] reply = "{\"code\":40301,\"message\":\"wrong password\",\"data\":null}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The HTTP status is 200, so the refusal is carried only by the code inside the body.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both hosts point at the local server, so entry and gateway calls both reach the handler
        // above.
        AppConfig.API_HOST = host;
        AppConfig.GATEWAY_HOST = host;
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void refusedEntryFailsWithItsCodeAndStops() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("roomUuid", "10001");
        params.put("userUuid", "30001");
        params.put("role", "1");
        params.put("password", "not-the-password");
        // Prepares the shared LiveRoom instance with the entry parameters; entering starts true so
        // the assertion below can show the failure cleared it.
        LiveRoom.getInstance().params = params;
        LiveRoom.getInstance().entering = true;

        List<int[]> failures = new ArrayList<>();
        List<Boolean> finishes = new ArrayList<>();
        List<List<ProgressItem>> states = new ArrayList<>();
        InitProcessor processor = new InitProcessor(RuntimeEnvironment.getApplication(),
                RetrofitClient.getInstance().getService(LiveRoomService.class), new SocketService(),
                null, null, null, new InitProcessor.Callback() {
            @Override
            public void onFinish(boolean hasFailed) {
                finishes.add(hasFailed);
            }

            @Override
            public void onSocketConnected(boolean reconnect, String initId) {
                fail("no socket without an entry");
            }

            @Override
            public void onCourseware(CoursewareInfo coursewareInfo) {
                fail("no courseware without an entry");
            }

            @Override
            public void onStateUpdate(List<ProgressItem> itemList, int currentIndex) {
                states.add(itemList);
            }

            @Override
            public void onInitStream(String initId) {
                fail("no stream without an entry");
            }

            @Override
            public void onFailure(int workno, int errorCode) {
                failures.add(new int[]{workno, errorCode});
            }

            @Override
            public void onRoomInfo(RoomInfo data) {
                fail("no room info without an entry");
            }
        });
        processor.start(false);

        long deadline = System.currentTimeMillis() + 10_000;
        // The main looper is idled on each pass so work queued on it can run and reach the
        // callback; the loop ends on the first failure or fails after ten seconds.
        while (failures.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the entry failure");
            }
            Thread.sleep(10);
        }

        assertEquals(1, failures.size());
        assertEquals(InitProcessor.STEP_ENTRY, failures.get(0)[0]);
        // The callback carries 3001 at STEP_ENTRY, not the 40301 from the reply body.
        assertEquals(3001, failures.get(0)[1]);
        // The sequence stops unfinished: isFinish stays false and onFinish is never called.
        assertFalse(processor.isFinish());
        assertTrue(finishes.isEmpty());
        assertFalse(LiveRoom.getInstance().entering);
        List<String> expected = new ArrayList<>();
        expected.add("/eduroom/live/entry");
        // A single request, the entry call, shows that no later step was started.
        assertEquals(expected, paths);
        // The last state update must show the entry item failed with the same code.
        ProgressItem entry = states.get(states.size() - 1).get(InitProcessor.STEP_ENTRY);
        assertEquals(ProgressItem.STATE_FAILED, entry.getState());
        assertEquals(3001, entry.getErrorCode());
    }
}
