// Stand-in for the classroom backend (not the real one): the rooms from the rooms file and everything
// clients did to them (entries, signals, rewards, medals, tickets, reports). Every answer the HTTP
// and socket.io sides give is computed here. One lock (this object) guards all of it.
package classroomserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds Room and Member objects from the rooms file's "rooms" array and answers calls against
 * them. An entry into a listed room checks the password, membership and any given role, marks the
 * member online and issues a Session under a random hex token that later calls look up;
 * requireRoom refuses a token used for another room. Signals pass through publish, which gives
 * each room strictly increasing createTime values, updates room state by cmd, and appends the
 * message to history and the per-cmd latest map. It then hands the message to the Broadcaster, a
 * no-op until setBroadcaster replaces it. Settings fall back from a room's definition to the
 * file's top level.
 */
final class Classroom {

    /** A refused call: HTTP status plus the envelope's code, message and data. */
    static final class ApiError extends RuntimeException {
        final int http;
        final int code;
        final Object data;

        ApiError(int http, int code, String message, Object data) {
            super(message);
            this.http = http;
            this.code = code;
            this.data = data;
        }

        ApiError(int code, String message) {
            this(200, code, message, null);
        }
    }

    static final int NOT_FOUND = 40401;
    static final int BAD_REQUEST = 40001;
    static final int FORBIDDEN = 40301;

    static final String[] PRIVILEGES = {"coVideo", "enableChat", "grantBoard", "enableVideo", "grantMouse",
            "grantAudio", "grantHat", "enableAudio", "enableSecrecy"};

    /** One user of a room: identity from the rooms file, state from what happened since. */
    static final class Member {
        final long userId;
        final String name;
        final int role;
        final JSONObject privileges = new JSONObject(true);
        boolean demoteStatus;
        boolean online;

        Member(long userId, String name, int role) {
            this.userId = userId;
            this.name = name;
            this.role = role;
            for (String key : PRIVILEGES) {
                privileges.put(key, 1);
            }
            boolean teacher = role == 0;
            privileges.put("grantBoard", teacher ? 1 : 0);
            privileges.put("grantMouse", teacher ? 1 : 0);
            privileges.put("grantHat", 0);
            privileges.put("enableSecrecy", 0);
        }
    }

    static final class Room {
        final String id;
        final JSONObject def;
        final boolean detect;
        final Map<Long, Member> members = new LinkedHashMap<>();
        int courseState;
        long stateTime;
        int littleBoard;
        int avSubscribe;
        String muteAllChat = "0";
        Long currentCourseIndex;
        /** The page each courseware is on (cmd 9), 1 until turned. */
        final Map<Long, Integer> currentPages = new LinkedHashMap<>();
        Long currentLittleBoard;
        long lastCreateTime;
        final List<String> history = new ArrayList<>();
        final Map<Integer, JSONObject> latest = new TreeMap<>();
        final Map<Long, long[]> rewards = new LinkedHashMap<>();
        final Map<String, JSONObject> medals = new LinkedHashMap<>();
        JSONObject timer;
        long timerSetAt;
        JSONArray stage = new JSONArray();
        String sceneUrl = "";
        boolean rushOpen;
        Member rushWinner;
        final Set<Long> refreshSuggested = new HashSet<>();

        Room(String id, JSONObject def, boolean detect) {
            this.id = id;
            this.def = def;
            this.detect = detect;
        }
    }

    /** What an entry hands out: the bearer token and client id of one user in one room. */
    static final class Session {
        final String token;
        final double clientId;
        final Room room;
        final Member member;

        Session(String token, double clientId, Room room, Member member) {
            this.token = token;
            this.clientId = clientId;
            this.room = room;
            this.member = member;
        }
    }

    /** Receives every signal a room publishes (the socket.io side). */
    interface Broadcaster {
        void publish(String roomId, JSONObject message);
    }

    final String domain;
    final int socketPort;
    final Path stateDir;
    final Path filesDir;
    private final JSONObject root;
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> uploadKeys = new HashMap<>();
    private final Map<String, JSONObject> tickets = new LinkedHashMap<>();
    private final Map<Long, String> themeChoice = new HashMap<>();
    private final Map<String, JSONObject> conversations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextClientId = 1000;
    private long nextDetectRoom = 900000;
    private long nextTicket = 1;
    private long nextDataFile;
    private Broadcaster broadcaster = (roomId, message) -> { };

    Classroom(JSONObject root, String domain, int socketPort, Path stateDir, Path filesDir) {
        this.root = root;
        this.domain = domain;
        this.socketPort = socketPort;
        this.stateDir = stateDir;
        this.filesDir = filesDir;
        JSONArray list = root.getJSONArray("rooms");
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("the rooms file has no \"rooms\"");
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject def = list.getJSONObject(i);
            Room room = new Room(def.getString("id"), def, false);
            if (room.id == null || room.id.isEmpty()) {
                throw new IllegalArgumentException("room " + i + " has no id");
            }
            room.courseState = def.containsKey("courseState") ? def.getIntValue("courseState") : 1;
            room.stateTime = startedAt;
            room.littleBoard = def.getIntValue("littleBoard");
            JSONObject courseware = def.getJSONObject("courseware");
            if (courseware != null) {
                room.currentCourseIndex = courseware.getLong("currentCourseIndex");
            }
            JSONArray users = def.getJSONArray("users");
            for (int u = 0; users != null && u < users.size(); u++) {
                JSONObject user = users.getJSONObject(u);
                Member m = new Member(user.getLongValue("id"), user.getString("name"), user.getIntValue("role"));
                JSONObject privileges = user.getJSONObject("privileges");
                if (privileges != null) {
                    m.privileges.putAll(privileges);
                }
                room.members.put(m.userId, m);
            }
            rooms.put(room.id, room);
        }
    }

    void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String host(String prefix) {
        return "https://" + prefix + "." + domain;
    }

    /** A room's own setting, else the rooms file's top-level one. */
    private Object setting(Room room, String key) {
        if (room != null && room.def.containsKey(key)) {
            return room.def.get(key);
        }
        return root.get(key);
    }

    private JSONObject settingObject(Room room, String key) {
        Object value = setting(room, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    // ------------------------------------------------------------------ lookups

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized Room room(String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null) {
            throw new ApiError(NOT_FOUND, "room " + roomId + " not found");
        }
        return room;
    }

    private Member member(Room room, long userId) {
        Member m = room.members.get(userId);
        if (m == null) {
            throw new ApiError(NOT_FOUND, "user " + userId + " is not in room " + room.id);
        }
        return m;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ records

    /** Appends one line to <stateDir>/records/<kind>.jsonl. */
    synchronized void record(String kind, JSONObject entry) {
        JSONObject line = new JSONObject(true);
        line.put("time", now());
        line.putAll(entry);
        try {
            Path dir = Files.createDirectories(stateDir.resolve("records"));
            Files.writeString(dir.resolve(kind + ".jsonl"), line.toJSONString() + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write record " + kind, e);
        }
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    // ------------------------------------------------------------------ entry and room info

    /** POST eduroom/live/entry. A body without a room id is a device-check entry (source 1). */
    synchronized JSONObject entry(JSONObject body) {
        String roomId = firstString(body, "roomUuid", "roomId");
        String userText = firstString(body, "userUuid", "userId");
        if (userText == null) {
            throw new ApiError(BAD_REQUEST, "userUuid is required");
        }
        long userId;
        try {
            userId = Long.parseLong(userText);
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_REQUEST, "userUuid must be a number");
        }
        Room room;
        Member member;
        if (roomId == null) {
            if (body.getIntValue("source") != 1) {
                throw new ApiError(BAD_REQUEST, "roomUuid is required");
            }
            JSONObject detection = settingObject(null, "detection");
            room = new Room(String.valueOf(++nextDetectRoom), detection == null ? new JSONObject() : detection, true);
            room.courseState = 1;
            room.stateTime = now();
            member = new Member(userId, body.getString("userName"), body.getIntValue("role"));
            room.members.put(userId, member);
            rooms.put(room.id, room);
        } else {
            room = room(roomId);
            if (room.detect) {
                throw new ApiError(FORBIDDEN, "room " + roomId + " is a device-check room");
            }
            String password = room.def.getString("password");
            if (password != null && !password.isEmpty() && !password.equals(body.getString("password"))) {
                throw new ApiError(FORBIDDEN, "wrong password for room " + roomId);
            }
            member = room.members.get(userId);
            if (member == null) {
                throw new ApiError(40302, "user " + userId + " is not in room " + roomId);
            }
            Object role = body.get("role");
            if (role != null && !String.valueOf(role).isEmpty() && Integer.parseInt(String.valueOf(role)) != member.role) {
                throw new ApiError(40303, "user " + userId + " has role " + member.role + " in room " + roomId);
            }
        }
        Session session = new Session(newToken(), ++nextClientId, room, member);
        sessions.put(session.token, session);
        boolean wasOnline = member.online;
        member.online = true;
        record("entries", obj("roomId", room.id, "userId", userId, "role", member.role, "clientId", session.clientId,
                "source", body.get("source"), "body", body));
        if (!room.detect) {
            if (!wasOnline) {
                publishFromServer(room, 2, obj("type", 1, "role", member.role, "name", member.name, "uid", userId).toJSONString());
            }
            publishFromServer(room, 4, videoUsers(room).toJSONString());
        }
        return obj("roomId", room.id, "clientId", (long) session.clientId, "userToken", session.token,
                "ticketAddress", host("classroom-gateway"), "userId", userId, "userName", member.name, "role", member.role);
    }

    synchronized JSONObject entryState(Session s, JSONObject body) {
        record("entry-states", obj("roomId", s.room.id, "userId", s.member.userId, "body", body));
        JSONObject state = obj("roomId", s.room.id, "userId", s.member.userId, "courseState", s.room.courseState);
        state.putAll(body);
        return state;
    }

    synchronized JSONObject roomInfo(Session s) {
        Room r = s.room;
        JSONObject room = obj("roomId", r.id,
                "roomName", r.def.getString("name"),
                "type", r.def.getIntValue("type"),
                "littleBoard", r.littleBoard,
                "courseState", r.courseState,
                "stateTime", r.stateTime,
                "startTime", r.def.containsKey("startTime") ? r.def.getLongValue("startTime") : startedAt,
                "createStartTime", r.def.containsKey("createStartTime") ? r.def.getLongValue("createStartTime") : startedAt,
                "answerTime", r.def.getLongValue("answerTime"),
                "videoResolutionType", r.def.getIntValue("videoResolutionType"),
                "videoFrameType", r.def.getIntValue("videoFrameType"),
                "muteAllChat", r.muteAllChat,
                "avSubscribe", r.avSubscribe,
                "coVideoUsers", videoUsers(r));
        JSONObject user = obj("userId", s.member.userId, "userName", s.member.name, "role", s.member.role);
        JSONObject tenRtm = settingObject(r, "tenRtm");
        JSONObject info = obj("room", room, "user", user, "line", line(r, s.member),
                "tenRtm", tenRtm != null ? tenRtm : obj("rtmEnable", false, "rtmGroupId", ""));
        JSONObject zego = settingObject(r, "zego");
        if (zego != null) {
            info.put("zego", zego);
        }
        return info;
    }

    /** The live line of a room for one user; a TRTC line with a secret key gets a fresh user sig. */
    synchronized JSONObject line(Room r, Member m) {
        JSONObject def = settingObject(r, "line");
        if (def == null) {
            throw new ApiError(NOT_FOUND, "room " + r.id + " has no line");
        }
        JSONObject line = new JSONObject(true);
        line.putAll(def);
        line.remove("secretKey");
        line.remove("sdkAppId");
        line.remove("expire");
        if (!line.containsKey("channelId")) {
            line.put("channelId", r.id);
        }
        line.put("uuId", String.valueOf(m.userId));
        if (def.getIntValue("lineType") == 3 && def.containsKey("sdkAppId") && def.containsKey("secretKey")) {
            long sdkAppId = def.getLongValue("sdkAppId");
            long expire = def.containsKey("expire") ? def.getLongValue("expire") : 86400L;
            line.put("apiKey", String.valueOf(sdkAppId));
            line.put("token", TrtcUserSig.make(sdkAppId, def.getString("secretKey"), String.valueOf(m.userId), expire));
        }
        if (!line.containsKey("token")) {
            line.put("token", "");
        }
        return line;
    }

    synchronized JSONObject lineFor(Session s, String roomId) {
        requireRoom(s, roomId);
        return line(s.room, s.member);
    }

    /** A user's signal channel is subscribed: the room's user list, so that it starts from it. */
    synchronized void subscribed(Room r) {
        if (!r.detect) {
            publishFromServer(r, 4, videoUsers(r).toJSONString());
        }
    }

    private JSONArray videoUsers(Room r) {
        JSONArray list = new JSONArray();
        for (Member m : r.members.values()) {
            if (!m.online) {
                continue;
            }
            JSONObject u = obj("userId", m.userId, "uuid", String.valueOf(m.userId), "userName", m.name, "role", m.role);
            u.putAll(m.privileges);
            u.put("demoteStatus", m.demoteStatus);
            list.add(u);
        }
        return list;
    }

    private static void requireRoom(Session s, String roomId) {
        if (!s.room.id.equals(roomId)) {
            throw new ApiError(403, FORBIDDEN, "the token is for room " + s.room.id + ", not " + roomId, null);
        }
    }

    synchronized void exit(Session s, String roomId) {
        requireRoom(s, roomId);
        record("exits", obj("roomId", roomId, "userId", s.member.userId, "clientId", s.clientId));
        // The token stays valid (a rejoin keeps using it until its next entry); only presence ends.
        if (s.member.online) {
            s.member.online = false;
            if (!s.room.detect) {
                publishFromServer(s.room, 2, obj("type", 0, "role", s.member.role, "name", s.member.name, "uid", s.member.userId).toJSONString());
                publishFromServer(s.room, 4, videoUsers(s.room).toJSONString());
            }
        }
    }

    synchronized void message(Session s, String roomId, JSONObject body) {
        requireRoom(s, roomId);
        record("messages", obj("roomId", roomId, "userId", s.member.userId, "content", body.get("content"), "type", body.get("type")));
    }

    synchronized void studentStop(Session s, String roomId, JSONObject body) {
        requireRoom(s, roomId);
        record("student-stops", obj("roomId", roomId, "userId", s.member.userId, "body", body));
    }

    synchronized JSONObject config(String roomId) {
        JSONObject config = settingObject(room(roomId), "config");
        return config != null ? config : new JSONObject();
    }

    synchronized JSONObject coursewareList(String roomId) {
        Room r = room(roomId);
        JSONObject info = new JSONObject(true);
        JSONObject def = r.def.getJSONObject("courseware");
        if (def != null) {
            info.putAll(def);
        }
        JSONArray list = new JSONArray();
        JSONArray defined = info.getJSONArray("courseWareList");
        for (int i = 0; defined != null && i < defined.size(); i++) {
            JSONObject courseware = new JSONObject(true);
            courseware.putAll(defined.getJSONObject(i));
            courseware.put("currentPage", r.currentPages.getOrDefault(courseware.getLong("coursewareId"), 1));
            list.add(courseware);
        }
        info.put("courseWareList", list);
        info.put("currentCourseIndex", r.currentCourseIndex);
        return info;
    }

    synchronized JSONObject history(String roomId) {
        return obj("messages", new JSONArray(new ArrayList<>(room(roomId).history)));
    }

    // ------------------------------------------------------------------ signals

    /** A message a socket client sent (ChannelMessage or PrivateMessage) into its room. */
    synchronized JSONObject relay(Session s, JSONObject incoming) {
        if (!incoming.containsKey("cmd")) {
            throw new ApiError(BAD_REQUEST, "a signal needs cmd");
        }
        JSONObject msg = new JSONObject(true);
        msg.putAll(incoming);
        msg.put("fromId", s.member.userId);
        msg.put("target", obj("id", s.room.id, "type", "1"));
        return publish(s.room, msg);
    }

    private JSONObject publishFromServer(Room room, int cmd, String content) {
        return publish(room, obj("cmd", cmd, "content", content, "fromId", 0L, "target", obj("id", room.id, "type", "1")));
    }

    /** Stamps a signal with the server clock, applies it to the room, keeps it and sends it out. */
    private JSONObject publish(Room r, JSONObject msg) {
        Object content = msg.get("content");
        if (content == null) {
            msg.put("content", "");
        } else if (!(content instanceof String)) {
            msg.put("content", JSON.toJSONString(content));
        }
        String signalId = msg.getString("signalId");
        if (signalId == null || signalId.isEmpty()) {
            msg.put("signalId", UUID.randomUUID().toString());
        }
        if (!msg.containsKey("mt")) {
            msg.put("mt", 1);
        }
        long time = Math.max(now(), r.lastCreateTime + 1);
        r.lastCreateTime = time;
        msg.put("createTime", time);
        msg.put("timestamp", time);
        msg.remove("eventName");
        apply(r, msg);
        r.history.add(msg.toJSONString());
        r.latest.put(msg.getIntValue("cmd"), msg);
        broadcaster.publish(r.id, msg);
        return msg;
    }

    private static Object parse(String content) {
        try {
            return content == null || content.isEmpty() ? null : JSON.parse(content);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** What a signal changes in the room's state; cmd 20 (rush result) and 24 (rewards) are rewritten. */
    private void apply(Room r, JSONObject msg) {
        Object parsed = parse(msg.getString("content"));
        JSONObject c = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        switch (msg.getIntValue("cmd")) {
            case 3:
                if (c == null) {
                    break;
                }
                if (c.containsKey("courseState") && c.getIntValue("courseState") != r.courseState) {
                    r.courseState = c.getIntValue("courseState");
                    r.stateTime = msg.getLongValue("createTime");
                }
                if (c.containsKey("littleBoard")) {
                    r.littleBoard = c.getIntValue("littleBoard");
                }
                if (c.containsKey("avSubscribe")) {
                    r.avSubscribe = c.getIntValue("avSubscribe");
                }
                if (c.containsKey("muteAllChat")) {
                    r.muteAllChat = c.getString("muteAllChat");
                }
                break;
            case 9:
                if (c != null && c.containsKey("courseIndex")) {
                    if ("1".equals(c.getString("type"))) {
                        r.currentLittleBoard = c.getLong("courseIndex");
                    } else {
                        r.currentCourseIndex = c.getLong("courseIndex");
                        if (c.containsKey("pageIndex")) {
                            r.currentPages.put(r.currentCourseIndex, c.getIntValue("pageIndex"));
                        }
                    }
                }
                break;
            case 20:
                if (c != null) {
                    applyClassEvent(r, c, msg);
                }
                break;
            case 24:
                if (c != null && c.getJSONArray("reward") != null) {
                    int type = c.getIntValue("type");
                    JSONArray reward = c.getJSONArray("reward");
                    for (int i = 0; i < reward.size(); i++) {
                        JSONObject one = reward.getJSONObject(i);
                        long[] totals = r.rewards.computeIfAbsent(one.getLongValue("userId"), k -> new long[2]);
                        if (type == 999) {
                            totals[0] += one.getIntValue("count");
                            one.put("count", totals[0]);
                        } else if (type == 1) {
                            totals[1] += one.getIntValue("count");
                            one.put("count", totals[1]);
                        }
                    }
                    msg.put("content", c.toJSONString());
                }
                break;
            case 25:
                if (c != null) {
                    r.medals.put(c.getLongValue("userId") + ":" + c.getIntValue("type"), c);
                }
                break;
            case 29:
                if (parsed instanceof JSONArray) {
                    r.stage = (JSONArray) parsed;
                }
                break;
            case 32:
                if (c != null) {
                    r.sceneUrl = c.getIntValue("type") == 1 && c.getString("sceneUrl") != null ? c.getString("sceneUrl") : "";
                }
                break;
            default:
                break;
        }
    }

    private void applyClassEvent(Room r, JSONObject c, JSONObject msg) {
        int type = c.getIntValue("type");
        JSONObject data = c.getJSONObject("data");
        if (type == 4 || type == 5) {
            switch (c.getIntValue("state")) {
                case 1:
                    r.timer = obj("timerType", type == 4 ? 1 : 2,
                            "timerStart", data == null ? 0 : data.getIntValue("timerStart"),
                            "timerLength", data == null ? 0 : data.getIntValue("timerLength"),
                            "positionX", data == null ? null : data.getString("positionX"),
                            "positionY", data == null ? null : data.getString("positionY"));
                    r.timerSetAt = msg.getLongValue("createTime");
                    break;
                case 2:
                    r.timer = null;
                    break;
                case 3:
                    if (r.timer != null && data != null) {
                        r.timer.put("positionX", data.getString("positionX"));
                        r.timer.put("positionY", data.getString("positionY"));
                    }
                    break;
                default:
                    break;
            }
        } else if (type == 6 && data != null) {
            int state = data.getIntValue("state");
            if (state == 1) {
                r.rushOpen = true;
                r.rushWinner = null;
            } else if (state == 3 || state == 4) {
                r.rushOpen = false;
                if (state == 3 && data.getLongValue("userId") == 0) {
                    data.put("userId", r.rushWinner == null ? 0L : r.rushWinner.userId);
                    data.put("userName", r.rushWinner == null ? "" : r.rushWinner.name);
                    msg.put("content", c.toJSONString());
                }
            }
        }
    }

    /** POST /eduroom/live/latest/signal/{roomId}: the newest signal of each cmd the caller has not seen. */
    synchronized JSONObject latestSignal(String roomId, JSONArray seen) {
        Room r = room(roomId);
        Map<Integer, Long> since = new HashMap<>();
        for (int i = 0; seen != null && i < seen.size(); i++) {
            JSONObject one = seen.getJSONObject(i);
            since.put(one.getIntValue("cmd"), one.getLongValue("timestamp"));
        }
        JSONObject state = new JSONObject(true);
        for (Map.Entry<Integer, JSONObject> e : r.latest.entrySet()) {
            Long last = since.get(e.getKey());
            if (last == null || e.getValue().getLongValue("timestamp") > last) {
                state.put(String.valueOf(e.getKey()), e.getValue().clone());
            }
        }
        return obj("courseState", r.courseState, "stateTime", r.stateTime, "latestSignalState", state);
    }

    /** GET GATEWAY/api/v1/non-core/room/{roomId}/info: what a (re)joining client must restore. */
    synchronized JSONObject roomInitInfo(String roomId) {
        Room r = room(roomId);
        JSONArray reward = new JSONArray();
        r.rewards.forEach((userId, totals) -> reward.add(obj("userId", userId, "starCount", totals[0], "trophyCount", totals[1])));
        JSONObject timer = obj("timerType", 0, "timerStart", 0, "timerLength", 0, "positionX", null, "positionY", null);
        if (r.timer != null) {
            timer = (JSONObject) r.timer.clone();
            long passed = (now() - r.timerSetAt) / 1000;
            if (timer.getIntValue("timerType") == 1) {
                timer.put("timerStart", timer.getLongValue("timerStart") + passed);
            } else {
                timer.put("timerLength", Math.max(0, timer.getLongValue("timerLength") - passed));
            }
        }
        return obj("reward", reward, "stage", r.stage, "room", obj("avSubscribe", r.avSubscribe), "timer", timer,
                "sceneUrl", r.sceneUrl);
    }

    synchronized JSONArray medals(String roomId) {
        JSONArray list = new JSONArray();
        for (JSONObject medal : room(roomId).medals.values()) {
            JSONObject copy = (JSONObject) medal.clone();
            copy.put("show", 1);
            list.add(copy);
        }
        return list;
    }

    synchronized JSONObject littleBoard(String roomId) {
        Room r = room(roomId);
        JSONObject def = settingObject(r, "littleBoardConfig");
        JSONArray users = new JSONArray();
        for (Member m : r.members.values()) {
            if (m.online && m.role == 1) {
                users.add(obj("userId", m.userId, "userName", m.name));
            }
        }
        return obj("timestamp", now(), "time", def == null ? 0 : def.getIntValue("time"), "littleBoard", r.littleBoard,
                "currentLittleBoard", r.currentLittleBoard == null ? -1L : r.currentLittleBoard, "littleBoardUsers", users);
    }

    synchronized JSONObject ccRoom(JSONObject body) {
        Room r = room(body.getString("roomId"));
        return settingObject(r, "ccRoom");
    }

    // ------------------------------------------------------------------ classroom actions over HTTP

    synchronized void handUp(Session s, String roomId, JSONObject body) {
        requireRoom(s, roomId);
        record("hand-ups", obj("roomId", roomId, "userId", s.member.userId, "body", body));
        publishFromServer(s.room, 12, obj("userId", s.member.userId, "type", body.get("type")).toJSONString());
    }

    synchronized void privilege(String roomId, long userId, JSONObject body, Session by) {
        Room r = room(roomId);
        Member m = member(r, userId);
        JSONObject changed = new JSONObject(true);
        for (String key : PRIVILEGES) {
            if (body.containsKey(key)) {
                m.privileges.put(key, body.getIntValue(key));
                changed.put(key, body.getIntValue(key));
            }
        }
        record("privileges", obj("roomId", roomId, "userId", userId, "by", by == null ? null : by.member.userId, "changed", changed));
        publishFromServer(r, 4, videoUsers(r).toJSONString());
    }

    synchronized void demote(String roomId, long userId, boolean status) {
        Room r = room(roomId);
        Member m = member(r, userId);
        m.demoteStatus = status;
        record("demotes", obj("roomId", roomId, "userId", userId, "demoteStatus", status));
        publishFromServer(r, 4, videoUsers(r).toJSONString());
    }

    synchronized Object rushAnswer(String roomId, JSONObject body) {
        Room r = room(roomId);
        Member m = member(r, body.getLongValue("userId"));
        record("rush-answers", obj("roomId", roomId, "userId", m.userId, "open", r.rushOpen,
                "winner", r.rushWinner == null ? null : r.rushWinner.userId));
        if (!r.rushOpen) {
            throw new ApiError(40901, "no rush answer is open in room " + roomId);
        }
        if (r.rushWinner != null) {
            throw new ApiError(40902, r.rushWinner.name + " answered first");
        }
        r.rushWinner = m;
        return true;
    }

    synchronized Object appraiseConfig(String roomId) {
        JSONObject def = settingObject(room(roomId), "appraise");
        JSONArray options = def == null ? new JSONArray() : def.getJSONArray("options");
        JSONObject files = def == null ? new JSONObject() : def.getJSONObject("files");
        return obj("config", (options == null ? new JSONArray() : options).toJSONString(), "files", files == null ? new JSONObject() : files);
    }

    synchronized Object appraiseScore(Map<String, String> form) {
        Room r = room(form.get("roomId"));
        record("appraise-scores", obj("roomId", r.id, "userId", form.get("userId"), "userType", form.get("userType"), "score", form.get("score")));
        return true;
    }

    // ------------------------------------------------------------------ tickets

    synchronized Object ticketOptions(String roomId, String role) {
        Object options = setting(room(roomId), "ticketOptions");
        return obj("options", options != null ? options : new JSONArray(), "role", role);
    }

    /** First report of a user in a room: suggest a refresh (70007 with a key); after that, open a ticket. */
    synchronized JSONObject ticketCreate(JSONObject body) {
        Room r = room(body.getString("roomId"));
        long userId = body.getLongValue("committerId");
        JSONObject ticketSettings = settingObject(r, "ticket");
        boolean refreshFirst = ticketSettings == null || !Boolean.FALSE.equals(ticketSettings.getBoolean("refreshFirst"));
        if (refreshFirst && r.refreshSuggested.add(userId)) {
            String key = "refresh-" + newToken().substring(0, 16);
            tickets.put(key, obj("key", key, "roomId", r.id, "userId", userId, "kind", "refresh", "refreshed", false, "body", body));
            record("tickets", obj("key", key, "roomId", r.id, "userId", userId, "kind", "refresh-suggested", "body", body));
            throw new ApiError(200, 70007, "try refreshing the classroom first", key);
        }
        String id = String.valueOf(nextTicket++);
        tickets.put(id, obj("key", id, "roomId", r.id, "userId", userId, "kind", "ticket", "body", body));
        record("tickets", obj("key", id, "roomId", r.id, "userId", userId, "kind", "ticket", "body", body));
        return obj("ticketId", id);
    }

    private JSONObject refreshTicket(String key) {
        JSONObject t = key == null ? null : tickets.get(key);
        if (t == null || !"refresh".equals(t.getString("kind"))) {
            throw new ApiError(NOT_FOUND, "no refresh ticket " + key);
        }
        return t;
    }

    synchronized void ticketRefreshed(String key) {
        JSONObject t = refreshTicket(key);
        t.put("refreshed", true);
        record("tickets", obj("key", key, "kind", "refreshed"));
    }

    /** true while a refresh was done and its outcome is not yet reported. */
    synchronized Boolean ticketStatus(String key) {
        JSONObject t = refreshTicket(key);
        return t.getBooleanValue("refreshed") && !t.containsKey("resultType");
    }

    synchronized Boolean ticketResult(String key, int resultType) {
        JSONObject t = refreshTicket(key);
        t.put("resultType", resultType);
        record("tickets", obj("key", key, "kind", "result", "resultType", resultType));
        return true;
    }

    // ------------------------------------------------------------------ uploads and reports

    synchronized JSONObject signUrl(String roomId, String userId, String fileType) {
        room(roomId);
        String key = newToken();
        uploadKeys.put(key, obj("roomId", roomId, "userId", userId, "fileType", fileType == null ? "bin" : fileType));
        return obj("signUrl", host("classroom-gateway") + "/api/v1/non-core/upload/" + key);
    }

    /** PUT to a signed URL: the body is kept as a file; each URL works once. */
    synchronized Path upload(String key, byte[] body) throws IOException {
        JSONObject target = uploadKeys.remove(key);
        if (target == null) {
            throw new ApiError(404, NOT_FOUND, "unknown or used upload URL", null);
        }
        Path dir = Files.createDirectories(stateDir.resolve("uploads").resolve(target.getString("roomId")));
        Path file = dir.resolve(target.getString("userId") + "-" + now() + "." + target.getString("fileType").replaceAll("[^A-Za-z0-9]", ""));
        Files.write(file, body);
        record("uploads", obj("roomId", target.getString("roomId"), "userId", target.getString("userId"), "file",
                stateDir.relativize(file).toString(), "bytes", body.length));
        return file;
    }

    synchronized Path dataUpload(byte[] body, String contentType) throws IOException {
        Path dir = Files.createDirectories(stateDir.resolve("datatransfer"));
        Path file = dir.resolve(now() + "-" + (++nextDataFile) + ".bin");
        Files.write(file, body);
        record("datatransfer", obj("file", stateDir.relativize(file).toString(), "bytes", body.length, "contentType", contentType));
        return file;
    }

    synchronized JSONObject dataEventConfig() {
        JSONObject config = new JSONObject(true);
        JSONObject def = settingObject(null, "dataEvent");
        if (def != null) {
            config.putAll(def);
        }
        if (!config.containsKey("coreCommandList")) {
            config.put("coreCommandList", new JSONArray());
        }
        config.put("servTime", now());
        return config;
    }

    // ------------------------------------------------------------------ themes and animations

    synchronized JSONArray themes(long userId) {
        Object def = setting(null, "themes");
        JSONArray list = new JSONArray();
        if (def instanceof JSONArray) {
            String chosen = themeChoice.get(userId);
            for (Object o : (JSONArray) def) {
                JSONObject theme = (JSONObject) ((JSONObject) o).clone();
                theme.put("useStatus", theme.getString("resourceId").equals(chosen) ? 1 : 0);
                list.add(theme);
            }
        }
        return list;
    }

    synchronized Object useTheme(long userId, String resourceId) {
        // "-1" is the app's built-in theme: choosing it goes back to no downloaded theme.
        boolean known = "-1".equals(resourceId) || themes(userId).stream().anyMatch(t -> resourceId != null && resourceId.equals(((JSONObject) t).getString("resourceId")));
        if (!known) {
            throw new ApiError(NOT_FOUND, "no theme " + resourceId);
        }
        themeChoice.put(userId, resourceId);
        record("theme-uses", obj("userId", userId, "resourceId", resourceId));
        return true;
    }

    synchronized Object starAnimations(String roomId) {
        Object def = setting(room(roomId), "starAnimations");
        return def != null ? def : new JSONArray();
    }

    // ------------------------------------------------------------------ device check

    synchronized JSONObject detectionConfig(String roomId) {
        JSONObject def = settingObject(rooms.get(roomId), "detection");
        JSONObject config = obj("grayEnable", false, "languageConfig", new JSONArray());
        if (def != null) {
            config.putAll(def);
        }
        config.remove("line");
        return config;
    }

    synchronized JSONObject conversation(Session s, String action, JSONObject body) {
        String key = s == null ? body.getString("userId") : s.room.id + ":" + s.member.userId;
        if (key == null) {
            throw new ApiError(401, 401, "a token or userId is required", null);
        }
        JSONObject c = conversations.get(key);
        if ("start".equals(action)) {
            c = obj("conversationId", newToken().substring(0, 16), "roomId", s == null ? body.get("roomId") : s.room.id,
                    "userId", s == null ? body.get("userId") : s.member.userId, "startTime", now());
            conversations.put(key, c);
        } else if (c == null) {
            throw new ApiError(NOT_FOUND, "no AI conversation started");
        } else if ("control".equals(action)) {
            c.put("lastCode", body.get("code"));
        } else {
            c.putAll(body);
        }
        record("ai-conversations", obj("action", action, "conversation", c.clone(), "body", body));
        return (JSONObject) c.clone();
    }

    // ------------------------------------------------------------------ helpers

    static String firstString(JSONObject body, String... keys) {
        for (String key : keys) {
            Object v = body.get(key);
            if (v != null && !String.valueOf(v).isEmpty()) {
                return String.valueOf(v);
            }
        }
        return null;
    }

    /** The socket.io address the socket-URL endpoint hands out. */
    String socketAddress() {
        return "http://classroom-gateway." + domain + ":" + socketPort;
    }
}
