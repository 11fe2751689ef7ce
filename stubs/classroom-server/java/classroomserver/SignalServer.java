// Stand-in for the classroom backend (not the real one): the socket.io side (socket.io 1.x/2.x
// protocol, Engine.IO 3, as io.socket:socket.io-client 1.0.x speaks it). Auth and Subscribe are
// answered by ack, PingLocal by ack plus PongLocal, and ChannelMessage/PrivateMessage are relayed
// to the whole room, the sender included, as ChannelMessage.
package classroomserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import classroomserver.Classroom.ApiError;
import classroomserver.Classroom.Session;

final class SignalServer implements Classroom.Broadcaster {
    private final Classroom classroom;
    private final SocketIOServer server;
    private final Map<UUID, Session> authed = new ConcurrentHashMap<>();
    private final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();

    private interface Listener {
        Object handle(SocketIOClient client, JSONObject message);
    }

    SignalServer(Classroom classroom, int port) {
        this.classroom = classroom;
        Configuration config = new Configuration();
        config.setHostname(ClassroomServer.address);
        config.setPort(port);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        on("Auth", this::auth);
        on("Subscribe", this::subscribe);
        on("PingLocal", (client, message) -> {
            client.sendEvent("PongLocal", Collections.singletonMap("content", String.valueOf(message.get("content"))));
            return null;
        });
        on("ChannelMessage", this::relay);
        on("PrivateMessage", this::relay);
        server.addDisconnectListener(client -> {
            authed.remove(client.getSessionId());
            subscribed.remove(client.getSessionId());
        });
    }

    /** Every event: parse the payload (a JSON string, or an object), run it, ack {code, message, success, data}. */
    @SuppressWarnings("unchecked")
    private void on(String event, Listener listener) {
        server.addEventListener(event, Object.class, (SocketIOClient client, Object data, AckRequest ack) -> {
            Map<String, Object> reply;
            try {
                JSONObject message = data instanceof String ? JSON.parseObject((String) data)
                        : data instanceof Map ? new JSONObject(new LinkedHashMap<>((Map<String, Object>) data)) : new JSONObject();
                if (message == null) {
                    message = new JSONObject();
                }
                reply = ack(200, "success", listener.handle(client, message));
            } catch (ApiError e) {
                reply = ack(e.code, e.getMessage(), e.data);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = ack(500, "server error: " + e, null);
            }
            System.err.println("[classroom-server] socket.io " + event + " from " + client.getSessionId() + " -> " + reply.get("code"));
            if (ack.isAckRequested()) {
                ack.sendAckData(reply);
            }
        });
    }

    private static Map<String, Object> ack(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("success", code == 200);
        reply.put("data", data);
        return reply;
    }

    private Object auth(SocketIOClient client, JSONObject message) {
        Session s = classroom.session(Classroom.firstString(message, "userToken", "token"));
        if (s == null) {
            throw new ApiError(401, "unknown user token");
        }
        String roomId = Classroom.firstString(message, "roomId");
        if (roomId != null && !roomId.equals(s.room.id)) {
            throw new ApiError(Classroom.FORBIDDEN, "the token is for room " + s.room.id);
        }
        String userId = Classroom.firstString(message, "userId");
        if (userId != null && !userId.equals(String.valueOf(s.member.userId))) {
            throw new ApiError(Classroom.FORBIDDEN, "the token is for user " + s.member.userId);
        }
        authed.put(client.getSessionId(), s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", s.member.userId);
        data.put("roomId", s.room.id);
        data.put("clientId", s.clientId);
        return data;
    }

    /** Joins the authenticated room; any room listed in the message (objects with roomId) must be it. */
    private Object subscribe(SocketIOClient client, JSONObject message) {
        Session s = authed.get(client.getSessionId());
        if (s == null) {
            throw new ApiError(401, "Auth first");
        }
        for (Object value : message.values()) {
            if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    if (item instanceof JSONObject) {
                        String roomId = Classroom.firstString((JSONObject) item, "roomId", "id");
                        if (roomId != null && !roomId.equals(s.room.id)) {
                            throw new ApiError(Classroom.FORBIDDEN, "the token is for room " + s.room.id + ", not " + roomId);
                        }
                    }
                }
            }
        }
        client.joinRoom(s.room.id);
        subscribed.add(client.getSessionId());
        classroom.subscribed(s.room);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rooms", Collections.singletonList(s.room.id));
        return data;
    }

    private Object relay(SocketIOClient client, JSONObject message) {
        Session s = authed.get(client.getSessionId());
        if (s == null || !subscribed.contains(client.getSessionId())) {
            throw new ApiError(401, "Auth and Subscribe first");
        }
        JSONObject sent = classroom.relay(s, message);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signalId", sent.getString("signalId"));
        data.put("createTime", sent.getLongValue("createTime"));
        return data;
    }

    @Override
    public void publish(String roomId, JSONObject message) {
        server.getRoomOperations(roomId).sendEvent("ChannelMessage", new LinkedHashMap<>(message));
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }
}
