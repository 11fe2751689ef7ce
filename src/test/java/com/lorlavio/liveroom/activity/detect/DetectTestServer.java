package com.lorlavio.liveroom.activity.detect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlavio.liveroom.config.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A classroom backend on 127.0.0.1 for the device check tests: AppConfig's hosts point at it. Each
 * path answers with the envelope's data set for it (or with a failed envelope), and every request
 * is kept.
 */
final class DetectTestServer {
    static final String CHECK_URL = "/api/v1/non-core/device/check/url";
    static final String RESULT = "/api/v1/non-core/device/detect/result";

    /** A request as the server saw it. */
    static final class Request {
        final String path;
        final String query;
        final JSONObject body;

        Request(String path, String query, JSONObject body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Object> answers = new ConcurrentHashMap<>();
    final List<Request> requests = new CopyOnWriteArrayList<>();

    DetectTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.API_HOST = host;
        AppConfig.GATEWAY_HOST = host;
    }

    /** The path answers code 200 with this data (a JSON text, or null). */
    void answer(String path, String dataJson) {
        answers.put(path, dataJson == null ? "null" : dataJson);
    }

    /** The path answers with a failed envelope. */
    void refuse(String path) {
        answers.put(path, Boolean.FALSE);
    }

    void stop() {
        server.stop(0);
    }

    List<Request> requests(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(path, exchange.getRequestURI().getQuery(),
                text.isEmpty() ? null : JSON.parseObject(text)));
        Object answer = answers.get(path);
        String reply;
        if (answer instanceof String) {
            reply = "{\"code\":200,\"message\":\"success\",\"data\":" + answer + "}";
        } else {
            reply = "{\"code\":500,\"message\":\"refused\",\"data\":null}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper while real time passes, until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
