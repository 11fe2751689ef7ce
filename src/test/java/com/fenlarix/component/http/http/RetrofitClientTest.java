/*
 * Sends one real HTTP request through RetrofitClient's LiveRoomService to an in-process HttpServer
 * on a free loopback port, then checks what left the app and how the JSON answer was parsed.
 * startListener stores the request's URI and headers in AtomicReferences, because the handler runs
 * on the server's thread, and answers every request with REPLY. The test points AppConfig.API_HOST
 * at the server, sets the user token and client id, and runs ApiServiceHelper.setup with an
 * activity. It then pumps the paused main looper until the observer holds a bean. stopListener
 * puts back the two hosts that were saved when the test instance was made.
 */
package com.fenlarix.component.http.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lorlavio.android.datatrack.config.Const;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.ApiServiceHelper;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A request through the app's RetrofitClient and LiveRoomService, set up the way the plugin does
 * (hosts in AppConfig, then ApiServiceHelper.setup), to a local listener.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /**
     * Canned body for every request, shaped as code, message and data; its values are the ones the
     * bean assertions at the end expect back.
     */
    private static final String REPLY = "{\"code\":200,\"message\":\"ok\",\"data\":{"
            + "\"currentCourseIndex\":7,\"currentSDK\":\"zego\","
            + "\"courseWareList\":[{\"coursewareId\":7,\"type\":\"pdf\",\"totalPage\":12}]}}";

    /**
     * Read when the instance is built, before the test changes them, so stopListener can restore
     * them for later tests in the same process.
     */
    private final String savedApiHost = AppConfig.API_HOST;
    private final String savedDataHost = Const.INSTANCE.getDATA_HOST();
    private HttpServer server;
    private final AtomicReference<Headers> requestHeaders = new AtomicReference<>();
    private final AtomicReference<URI> requestUri = new AtomicReference<>();

    @Before
    public void startListener() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestHeaders.set(exchange.getRequestHeaders());
            requestUri.set(exchange.getRequestURI());
            byte[] body = REPLY.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is given, so the client gets a fixed Content-Length rather
            // than a chunked body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopListener() {
        server.stop(0);
        AppConfig.API_HOST = savedApiHost;
        Const.setDataHost(savedDataHost);
    }

    @Test
    public void requestCarriesTheClassroomHeadersAndTheReplyFillsTheBean() throws Exception {
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.API_HOST = host;
        LiveRoom.getInstance().setUserToken("token-1");
        LiveRoom.getInstance().setClientId(12.0);
        // made before setup, as LiveRoom makes its service when it is created
        LiveRoomService service = RetrofitClient.getInstance().getService(LiveRoomService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setup comes after the service was built, yet the headers checked below must still appear
        // on the request.
        ApiServiceHelper.setup(activity, host, "127.0.0.1");

        AtomicReference<PPCommonBean<CoursewareInfo>> reply = new AtomicReference<>();
        // The argument fills {roomId} in the path, giving /eduroom/live/123/courseware/list as
        // asserted below.
        service.getCoursewareList("123")
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<CoursewareInfo>("/eduroom/live/{roomId}/courseware/list") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<CoursewareInfo> response) {
                        reply.set(response);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<CoursewareInfo> response) {
                        // A failure also stores the bean, so the loop ends either way and the code
                        // assertion reports the server's message.
                        reply.set(response);
                    }
                });
        // the reply is delivered on the (paused) main looper
        long deadline = System.currentTimeMillis() + 10_000;
        // Polls every 20 ms for up to 10 s. The call runs on another thread, and idling the main
        // looper on each turn runs the delivery posted there. A reply still null at the deadline
        // fails at assertNotNull.
        while (reply.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        PPCommonBean<CoursewareInfo> bean = reply.get();
        assertNotNull(bean);
        // The bean's message is the assertion text, so a failing bean shows its reason.
        assertEquals(bean.getMessage(), 200, bean.getCode());
        URI uri = requestUri.get();
        assertEquals("/eduroom/live/123/courseware/list", uri.getPath());
        String query = uri.getQuery();
        // Query parameters added to the request; vn is checked only for its presence, not a value.
        assertTrue(query, query.contains("os=" + Build.VERSION.RELEASE));
        assertTrue(query, query.contains("app=android"));
        assertTrue(query, query.contains("svn=1.8.64"));
        assertTrue(query, query.contains("vn="));
        Headers headers = requestHeaders.get();
        assertEquals("Bearer token-1", headers.getFirst("Authorization"));
        // The client id was set as 12.0 and must go out as 12, without the fraction.
        assertEquals("12", headers.getFirst("lingo-client-id"));
        // Both language headers carry the language code of the JVM's default locale.
        assertEquals(Locale.getDefault().getLanguage(), headers.getFirst("Accept-Language"));
        assertEquals(Locale.getDefault().getLanguage(), headers.getFirst("X-Lng"));
        assertNotNull(headers.getFirst("did"));

        CoursewareInfo info = bean.getData();
        // Boxed types follow the bean's fields: currentCourseIndex is a Long, coursewareId an
        // Integer, totalPage a primitive int.
        assertEquals(Long.valueOf(7), info.getCurrentCourseIndex());
        assertEquals("zego", info.getCurrentSDK());
        assertEquals(Integer.valueOf(7), info.getCourseWareList().get(0).getCoursewareId());
        assertEquals("pdf", info.getCourseWareList().get(0).getType());
        assertEquals(12, info.getCourseWareList().get(0).getTotalPage());
    }
}
