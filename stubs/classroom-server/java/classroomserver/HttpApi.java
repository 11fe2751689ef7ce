// Stand-in for the classroom backend (not the real one): the HTTPS side. Routes by Host header and
// path to the Classroom, and wraps answers in the {code, message, data} envelope (code 200 = success).
package classroomserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import classroomserver.Classroom.ApiError;
import classroomserver.Classroom.Session;

final class HttpApi {
    static final String API = "classroom";
    static final String GATEWAY = "classroom-gateway";
    static final String DATA = "datatransfer";
    static final String STUDENT = "student";
    private static final String NC = "/api/v1/non-core";

    /** A reply that is not an envelope (uploads, downloads, probes). */
    record Raw(int status, String contentType, byte[] bytes) {
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, String host, Pattern path, Handler handler) {
    }

    /** One request: its parts, parsed on demand. */
    final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        Matcher m;
        Session session;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = ex.getRequestURI().getPath();
            this.query = decodePairs(ex.getRequestURI().getRawQuery());
            this.body = body;
        }

        String g(int i) {
            return m.group(i);
        }

        String q(String key) {
            return query.get(key);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() {
            Object v = body.length == 0 ? null : JSON.parse(text());
            if (v == null) {
                return new JSONObject();
            }
            if (!(v instanceof JSONObject)) {
                throw new ApiError(Classroom.BAD_REQUEST, "a JSON object body is required");
            }
            return (JSONObject) v;
        }

        JSONArray jsonArray() {
            Object v = body.length == 0 ? null : JSON.parse(text());
            if (v == null) {
                return new JSONArray();
            }
            if (!(v instanceof JSONArray)) {
                throw new ApiError(Classroom.BAD_REQUEST, "a JSON array body is required");
            }
            return (JSONArray) v;
        }

        Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>(query);
            form.putAll(decodePairs(text()));
            return form;
        }

        Session requireSession() {
            if (session == null) {
                throw new ApiError(401, 401, "Authorization: Bearer <userToken from the entry> is required", null);
            }
            return session;
        }
    }

    private final Classroom classroom;
    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;

    HttpApi(Classroom classroom) {
        this.classroom = classroom;
        defineRoutes();
    }

    private void on(String method, String host, String regex, Handler handler) {
        routes.add(new Route(method, host, Pattern.compile(regex), handler));
    }

    private void defineRoutes() {
        Classroom c = classroom;
        // ---- classroom.<domain>: the Retrofit base (API_HOST)
        on("POST", API, "/eduroom/live/entry", r -> c.entry(r.json()));
        on("POST", API, "/eduroom/live/entry/state", r -> c.entryState(r.requireSession(), r.json()));
        on("POST", API, "/eduroom/live/latest/signal/([^/]+)", r -> c.latestSignal(r.g(1), r.jsonArray()));
        on("POST", API, "/eduroom/live/demote/report", r -> {
            Map<String, String> f = r.form();
            c.demote(f.get("roomId"), Long.parseLong(f.get("userId")), Boolean.parseBoolean(f.get("demoteStatus")));
            return null;
        });
        on("GET", API, "/eduroom/live/([^/]+)/courseware/list", r -> c.coursewareList(r.g(1)));
        on("GET", API, "/eduroom/live/([^/]+)/message/history", r -> c.history(r.g(1)));
        on("GET", API, "/eduroom/live/([^/]+)/line/([^/]+)", r -> c.lineFor(r.requireSession(), r.g(1)));
        on("POST", API, "/eduroom/live/([^/]+)/exit", r -> {
            c.exit(r.requireSession(), r.g(1));
            return null;
        });
        on("POST", API, "/eduroom/live/([^/]+)/message", r -> {
            c.message(r.requireSession(), r.g(1), r.json());
            return null;
        });
        on("POST", API, "/eduroom/live/([^/]+)/student/stop", r -> {
            c.studentStop(r.requireSession(), r.g(1), r.json());
            return null;
        });
        on("GET", API, "/eduroom/live/([^/]+)", r -> {
            Session s = r.requireSession();
            if (!s.room.id.equals(r.g(1))) {
                throw new ApiError(403, Classroom.FORBIDDEN, "the token is for room " + s.room.id, null);
            }
            return c.roomInfo(s);
        });
        on("POST", API, "/eduroom/manage/get/cc/room/account/info", r -> c.ccRoom(r.json()));
        on("GET", API, "/files/(.+)", r -> file(r.g(1)));

        // ---- student.<domain>: server time (ClassManageEndpoint)
        on("GET", STUDENT, "/api/classmanage/api/v1/class/manage/server/time/current", r -> Classroom.now());

        // ---- classroom-gateway.<domain> (GATEWAY_HOST)
        on("GET", GATEWAY, NC + "/config/info", r -> c.config(r.q("roomId")));
        on("POST", GATEWAY, NC + "/device/([^/]+)/upload", r -> {
            c.room(r.g(1));
            c.record("devices", report(r, r.g(1)));
            return null;
        });
        on("POST", GATEWAY, NC + "/appraise/get/config", r -> c.appraiseConfig(r.form().get("roomId")));
        on("POST", GATEWAY, NC + "/appraise/submit/score", r -> c.appraiseScore(r.form()));
        on("GET", GATEWAY, NC + "/room/([^/]+)/info", r -> c.roomInitInfo(r.g(1)));
        on("GET", GATEWAY, NC + "/medal/([^/]+)/([^/]+)/([^/]+)", r -> c.medals(r.g(1)));
        on("POST", GATEWAY, NC + "/stage/([^/]+)/handup", r -> {
            c.handUp(r.requireSession(), r.g(1), r.json());
            return null;
        });
        on("POST", GATEWAY, NC + "/privilege/([^/]+)/user/([^/]+)", r -> {
            c.privilege(r.g(1), Long.parseLong(r.g(2)), r.json(), r.session);
            return null;
        });
        on("POST", GATEWAY, NC + "/ticket/client/data/report", r -> {
            JSONObject body = r.json();
            c.room(body.getString("roomId"));
            c.record("ticket-data", body);
            return null;
        });
        on("GET", GATEWAY, NC + "/config/upload/signUrl", r -> c.signUrl(r.q("roomId"), r.q("userId"), r.q("fileType")));
        on("PUT", GATEWAY, NC + "/upload/([^/]+)", r -> {
            c.upload(r.g(1), r.body);
            return null;
        });
        on("GET", GATEWAY, NC + "/ticket/([^/]+)/options", r -> c.ticketOptions(r.g(1), r.q("role")));
        on("POST", GATEWAY, NC + "/ticket/create", r -> c.ticketCreate(r.json()));
        on("PUT", GATEWAY, NC + "/ticket/refresh/room", r -> {
            c.ticketRefreshed(r.q("key"));
            return null;
        });
        on("PUT", GATEWAY, NC + "/ticket/refresh/room/get/status", r -> c.ticketStatus(r.q("key")));
        on("PUT", GATEWAY, NC + "/ticket/refresh/room/result/submit",
                r -> c.ticketResult(r.q("key"), Integer.parseInt(String.valueOf(r.q("resultType")))));
        on("GET", GATEWAY, NC + "/board/([^/]+)/info", r -> c.littleBoard(r.g(1)));
        on("POST", GATEWAY, NC + "/vie/answer/([^/]+)", r -> c.rushAnswer(r.g(1), r.json()));
        on("POST", GATEWAY, NC + "/resource/get/all", r -> c.themes(Long.parseLong(r.q("userId"))));
        on("POST", GATEWAY, NC + "/resource/use", r -> c.useTheme(Long.parseLong(r.q("userId")), r.q("resourceId")));
        on("GET", GATEWAY, NC + "/resource/all", r -> c.starAnimations(r.q("roomId")));
        on("POST", GATEWAY, NC + "/notice/teacherLate", r -> {
            JSONObject body = r.json();
            c.room(body.getString("roomId"));
            c.record("teacher-late", body);
            return null;
        });
        on("GET", GATEWAY, NC + "/ai/detection/config", r -> c.detectionConfig(r.q("roomId")));
        // Paths below are named by no code in the checkout (the callers are @Url parameters of
        // classes still missing); README.md lists them.
        on("GET", GATEWAY, NC + "/socket/address", r -> {
            JSONObject endpoint = new JSONObject(true);
            endpoint.put("address", c.socketAddress());
            JSONObject data = new JSONObject(true);
            data.put("endpointList", List.of(endpoint));
            return data;
        });
        on("GET", GATEWAY, NC + "/device/check/url", r -> {
            JSONObject data = new JSONObject(true);
            data.put("url", c.host(GATEWAY) + NC + "/device/check/probe");
            return data;
        });
        on("GET", GATEWAY, NC + "/device/check/probe", r -> new Raw(200, "application/octet-stream", new byte[256 * 1024]));
        on("POST", GATEWAY, NC + "/device/detect/result", r -> {
            c.record("detect-results", report(r, r.q("roomId")));
            return null;
        });
        on("POST", GATEWAY, NC + "/ai/conversation/(start|control|update)", r -> c.conversation(r.session, r.g(1), r.json()));

        // ---- datatransfer.<domain> (DATA_HOST): data tracking
        on("GET", DATA, "/api/v1/event/config", r -> c.dataEventConfig());
        on("POST", DATA, "/api/v1/event/upload", r -> {
            c.dataUpload(r.body, r.ex.getRequestHeaders().getFirst("Content-Type"));
            return null;
        });
    }

    /** A report to keep: its room (path, query or body), the caller if a token came, and the body. */
    private static JSONObject report(Req r, String roomId) {
        JSONObject body = r.json();
        JSONObject entry = new JSONObject(true);
        entry.put("roomId", roomId != null ? roomId : body.getString("roomId"));
        entry.put("userId", r.session != null ? Long.valueOf(r.session.member.userId) : body.getLong("userId"));
        entry.put("body", body);
        return entry;
    }

    private Object file(String relative) throws IOException {
        Path base = classroom.filesDir.toAbsolutePath().normalize();
        Path file = base.resolve(URLDecoder.decode(relative, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            throw new ApiError(404, Classroom.NOT_FOUND, "no file " + relative, null);
        }
        String type = Files.probeContentType(file);
        return new Raw(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    void start(SSLContext ssl, int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ClassroomServer.address), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private String hostKind(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            host = host.substring(0, colon);
        }
        String suffix = "." + classroom.domain;
        if (!host.endsWith(suffix)) {
            return null;
        }
        String kind = host.substring(0, host.length() - suffix.length());
        return List.of(API, GATEWAY, DATA, STUDENT).contains(kind) ? kind : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try (InputStream in = ex.getRequestBody()) {
            Req r = new Req(ex, in.readAllBytes());
            try {
                reply = dispatch(r);
                if (reply instanceof Raw raw) {
                    status = raw.status();
                } else {
                    reply = envelope(200, "success", reply);
                }
            } catch (ApiError e) {
                status = e.http;
                reply = envelope(e.code, e.getMessage(), e.data);
            } catch (NumberFormatException | com.alibaba.fastjson.JSONException e) {
                reply = envelope(Classroom.BAD_REQUEST, "bad request: " + e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                reply = envelope(500, "server error: " + e, null);
            }
            byte[] bytes;
            String type;
            if (reply instanceof Raw raw) {
                bytes = raw.bytes();
                type = raw.contentType();
            } else {
                bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            System.err.println("[classroom-server] " + r.method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                    + " -> " + status + (reply instanceof JSONObject env ? " code=" + env.get("code") : ""));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        String kind = hostKind(r.ex);
        if (kind == null) {
            throw new ApiError(404, 404, "unknown host " + r.ex.getRequestHeaders().getFirst("Host"), null);
        }
        if (kind.equals(API) || kind.equals(GATEWAY)) {
            String auth = r.ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                r.session = classroom.session(auth.substring(7).trim());
                if (r.session == null) {
                    throw new ApiError(401, 401, "unknown user token", null);
                }
            }
        }
        for (Route route : routes) {
            if (!route.host().equals(kind) || !route.method().equals(r.method)) {
                continue;
            }
            Matcher m = route.path().matcher(r.path);
            if (m.matches()) {
                r.m = m;
                return route.handler().handle(r);
            }
        }
        throw new ApiError(404, 404, "no such endpoint: " + r.method + " " + kind + " " + r.path, null);
    }

    private static JSONObject envelope(int code, String message, Object data) {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("message", message);
        env.put("data", data);
        return env;
    }

    static Map<String, String> decodePairs(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
