/*
 * Acts as a second participant of a classroom against the backend replacement. enter() posts the
 * entry with the room password and keeps the returned user token for later calls. It then asks the
 * gateway for the socket address, connects over websocket, and returns only after Auth and then
 * Subscribe are acknowledged. From then on every ChannelMessage is parsed into received: send()
 * emits commands and await() polls that list. enter must run before send or await, and before any
 * call that needs the token.
 */
package classroomserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another client of the same room, as tests and tries use one (a teacher): enters over HTTPS like
 * any user, then speaks socket.io (Auth, Subscribe, ChannelMessage) and keeps what it receives.
 */
public final class TeacherClient {
    private final OkHttpClient http = new OkHttpClient();
    private final String domain;
    private final String roomId;
    public final long userId;
    private final int role;
    /**
     * Stays null until enter succeeds; until then call sends no Authorization header.
     */
    private String token;
    private Socket socket;
    /**
     * Socket callbacks add to this list on another thread while await iterates it on the test
     * thread; the copy-on-write list lets that iteration run over a snapshot without
     * ConcurrentModificationException.
     */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();

    public TeacherClient(String domain, String roomId, long userId, int role) {
        this.domain = domain;
        this.roomId = roomId;
        this.userId = userId;
        this.role = role;
    }

    /** The default room of the example rooms file, as its teacher. */
    public static TeacherClient forDefaultRoom() {
        // User 20001 with role 0 is the sender id that ClassroomServerTest awaits.
        return new TeacherClient("school.test", "10001", 20001, 0);
    }

    JSONObject call(String url, String method, Object body) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (token != null) request.header("Authorization", "Bearer " + token);
        // A null body is only valid for GET-like methods; OkHttp refuses a POST without one, so
        // POST callers must pass a body.
        request.method(method, body == null ? null
                : RequestBody.create(JSON.toJSONString(body), MediaType.get("application/json")));
        try (Response response = http.newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Enters the room and joins its signal channel. */
    public TeacherClient enter(String password) throws Exception {
        JSONObject entry = new JSONObject();
        entry.put("roomUuid", roomId);
        entry.put("userUuid", userId);
        entry.put("userName", "Teacher");
        entry.put("role", role);
        entry.put("password", password);
        JSONObject answer = call("https://classroom." + domain + "/eduroom/live/entry", "POST", entry);
        // Any code other than 200 stops entry before a socket is made, and the server's answer
        // goes into the message.
        if (answer.getIntValue("code") != 200) throw new IllegalStateException("entry refused: " + answer);
        token = answer.getJSONObject("data").getString("userToken");
        // Only the first endpoint of the list is used.
        String address = call("https://classroom-gateway." + domain + "/api/v1/non-core/socket/address?roomId=" + roomId,
                "GET", null).getJSONObject("data").getJSONArray("endpointList").getJSONObject(0).getString("address");
        IO.Options options = new IO.Options();
        // forceNew gives each client its own connection, so two clients of one JVM do not share a
        // socket.io manager.
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        socket = IO.socket(address, options);
        // The latch counts two acks: the Auth ack, then the Subscribe ack. Subscribe is only
        // emitted from inside the Auth ack, so this order is kept.
        CountDownLatch ready = new CountDownLatch(2);
        // The handler is registered before connect, so no message arriving right after Subscribe
        // is missed.
        socket.on("ChannelMessage", args -> received.add(JSON.parseObject(String.valueOf(args[0]))));
        socket.on(Socket.EVENT_CONNECT, args -> {
            JSONObject auth = new JSONObject();
            auth.put("userId", userId);
            auth.put("userToken", token);
            auth.put("roomId", roomId);
            socket.emit("Auth", auth.toJSONString(), (io.socket.client.Ack) a -> {
                ready.countDown();
                JSONObject subscribe = new JSONObject();
                subscribe.put("userId", userId);
                JSONObject room = new JSONObject();
                room.put("roomId", roomId);
                subscribe.put("rooms", List.of(room));
                socket.emit("Subscribe", subscribe.toJSONString(), (io.socket.client.Ack) b -> ready.countDown());
            });
        });
        socket.connect();
        if (!ready.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("teacher could not join the channel");
        return this;
    }

    /** Sends a classroom command to the room, as the teacher's client does. */
    public void send(int cmd, Object content) {
        JSONObject message = new JSONObject();
        message.put("cmd", cmd);
        // A non-string content is serialized, so {"text":"good morning"} travels as a JSON string
        // that contains good morning.
        message.put("content", content instanceof String ? content : JSON.toJSONString(content));
        // The nanoTime suffix gives each send its own signalId.
        message.put("signalId", "t-" + System.nanoTime());
        socket.emit("ChannelMessage", message.toJSONString());
    }

    /** The first received signal of cmd from someone else than this teacher, waiting up to 30 s. */
    public JSONObject await(int cmd, long fromId) throws InterruptedException {
        // Polls every 50 ms for up to 30 s and returns null on timeout. Because it scans from the
        // oldest entry, the earliest matching signal is the one returned.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject m : received) {
                if (m.getIntValue("cmd") == cmd && m.getLongValue("fromId") == fromId) return m;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public void close() {
        // If enter never created a socket, nothing is closed.
        if (socket != null) socket.close();
    }
}
