/*
 * Runs a Socket.IO signalling connection for a live room and works through a list of endpoints.
 * connect stores the list and starts at index 0. tryConnect and doConnectSocket build one socket
 * per endpoint, and onReconnectError moves to the next endpoint once Socket.IO has used up its
 * reconnects; when the index passes the end, CONNECT_FAILURE is reported. sendMessage fills in
 * default JSON fields and emits on the socket, and can also copy non-local signals to a Tencent IM
 * group. Incoming payloads go through handleMessage, which picks a message class from the cmd
 * field. While connected, a Timer checks for ping answers that are too late and restarts the
 * connection.
 */
package com.lorlavio.liveroom.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.bean.RTMInfo;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.entity.PingPacket;
import com.lorlavio.liveroom.socket.entity.SocketEndpoint;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService {

    /**
     * Event ids handed to Listener.onEvent as eventId.
     */
    public static final int CONNECTED = 1;
    public static final int CONNECT_FAILURE = 2;
    public static final int DISCONNECTED = 3;
    public static final int RECONNECTED = 4;
    public static final int SUBSCRIBE = 5;
    public static final int AUTHORIZE = 6;
    public static final int PONG = 7;
    private static final String TAG = "SocketService";
    /**
     * Passed to Socket.IO as reconnectionAttempts, and also compared with attempt in
     * onReconnectError to decide when the current endpoint has been used up.
     */
    private static final int RECONNECT_ATTEMPTS = 3;

    /**
     * Milliseconds. Used as both the minimum and the maximum reconnect delay, so every retry waits
     * exactly this long.
     */
    private static final int RECONNECT_DELAY = 3_000;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though socket
     * events and the timer run on their own threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Socket socket;
    private Listener listener;
    private List<SocketEndpoint> endpointList;
    /**
     * Position in endpointList of the endpoint being tried. It can pass the end once every
     * endpoint has failed; getEndpoint then resets it to 0.
     */
    private int endpointIndex;
    /**
     * Reconnect attempt number taken from reconnect_attempt. It is reset to 0 for each new
     * endpoint and after a successful connect.
     */
    private int attempt;
    /**
     * When not null, the next socket is limited to this single transport. It only takes effect if
     * set before connect.
     */
    private String transport;
    /**
     * Wall-clock time of the earliest ping with no ack yet, or 0 when none is pending. Volatile
     * because the ack thread writes it and the timer thread reads it.
     */
    private volatile long longestPingTime;
    private TimerTask checkPingTimeoutTask;
    private Timer timer;
    
    // 连接追踪相关字段
    private long startConnectTime;
    /**
     * Text of the latest reconnect_error arguments. It goes out as reason in tracking events and
     * as the CONNECT_FAILURE data, and is cleared after a successful connect.
     */
    private String lastError;
    
    // 登录状态标志
    private boolean loginSuccess;

    /**
     * Callbacks always arrive through handler.post on the main thread. For onEvent, data is
     * lastError for CONNECT_FAILURE, the first pong argument for PONG, and null for the other
     * events.
     */
    public interface Listener {

        /**
         * 状态事件
         */
        void onEvent(int eventId, Object data);

        /**
         * 处理SocketService接收到的消息对象
         */
        default void onReceive(BaseReceiveMessage message) {
        }
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void notifyListeners(int eventId, Object data) {
        if (listener == null) {
            return;
        }
        handler.post(() -> listener.onEvent(eventId, data));
    }

    private void notifyListeners(BaseReceiveMessage message) {
        if (listener == null) {
            return;
        }
        handler.post(() -> listener.onReceive(message));
    }

    // 登录状态管理方法
    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    /**
     * Returns null only when there is no list or it is empty. An index out of range is reset to 0
     * as a side effect, so after all three of three endpoints fail (index 3), the failure report
     * shows the first endpoint's address.
     */
    public SocketEndpoint getEndpoint() {
        if (endpointList == null || endpointList.isEmpty()) {
            return null;
        }
        if (endpointIndex < 0 || endpointIndex >= endpointList.size()) {
            endpointIndex = 0;
        }
        return endpointList.get(endpointIndex);
    }

    /**
     * The start time is set only if no ping is pending, so several unanswered pings are timed from
     * the first one, and any ack clears it. It stays set even when the send fails. Through the
     * three-argument overload needLogin is true, so pings fail before login.
     */
    public boolean ping(PingPacket ping, Ack ack) {
        if (longestPingTime == 0) {
            longestPingTime = System.currentTimeMillis();
        }
        boolean result = sendMessage("PingLocal", JSONUtils.toJson(ping), args -> {
            if (ack != null) {
                ack.call(args);
            }
            longestPingTime = 0;
        });
        // 记录ping结果，用于调试
        if (!result) {
            XLogger.w(TAG, "发送ping心跳失败");
        }
        return result;
    }

    /**
     * Same as the four-argument form with needLogin set to true.
     */
    public boolean sendMessage(String event, String message, Ack ack) {
        return sendMessage(event, message, ack, true);
    }

    /**
     * Returns true only when the message was emitted on the socket. The IM copy is sent before the
     * connection, ack and login checks, so it can go out even when this method returns false.
     */
    public boolean sendMessage(String event, String message, Ack ack, boolean needLogin) {
        // These local commands never take the IM path.
        boolean isLocalCmd = event.equals("PingLocal") || event.equals("PongLocal") || event.equals("Auth") || event.equals("Subscribe");

        // 给未设置eventName的消息添加默认设置
        try {
            // Adds eventName and signalId only when missing. For example, {"cmd":9} sent as "Chat"
            // becomes {"cmd":9,"eventName":"Chat","signalId":<generated>}. Text that is not a JSON
            // object throws a RuntimeException instead of returning false.
            JSONObject messageObject = new JSONObject(message);
            if (!messageObject.has("eventName")) {
                messageObject.put("eventName", event);
            }
            if (!messageObject.has("signalId")) {
                messageObject.put("signalId", RandomUtils.getSignalId());
            }
            message = messageObject.toString();
        } catch (JSONException e) {
            XLogger.e(TAG, "发送消息JSON解析失败: " + e.getMessage());
            throw new RuntimeException(e);
        }

        // 非本地信令且启用了腾讯RTM时，同时通过腾讯IM发送
        if (!isLocalCmd && LiveRoom.getInstance().getRoomInfo().getTenRtm() != null && LiveRoom.getInstance().getRoomInfo().getTenRtm().getRtmEnable()) {
            tencentSendMessage(event, message, ack, needLogin);
        }

        // Heartbeats are kept out of the send log.
        if(!TextUtils.equals(event, "PingLocal")){
            LogUtils.dTag(TAG, "发送消息, type: " + event + ", data: " + message);
            XLogger.d(TAG, "发送消息，type: " + event);
        }

        if (socket == null || !socket.connected()) {
            LogUtils.dTag(TAG, "Socket没有连接，发送失败");
            XLogger.w(TAG, "Socket没有连接，发送失败，type: " + event);
            return false;
        }
        // An ack is required: a null ack gives false here even though any IM copy has already been
        // sent.
        if (message == null || ack == null) {
            LogUtils.dTag(TAG, "消息内容和响应回调不能为空");
            XLogger.w(TAG, "消息内容和响应回调不能为空，type: " + event);
            return false;
        }
        if (needLogin && !isLoginSuccess()) {
            LogUtils.dTag(TAG, "需要登陆才能发送，发送失败");
            XLogger.w(TAG, "需要登陆才能发送，发送失败，type: " + event);
            return false;
        }

        // 发送socket.io消息
        socket.emit(event, message, ack);

        // Tracking runs after the emit, and its failures are only logged, so the result stays
        // true.
        try {
            traceSignal("SEND_SIGNAL", new JSONObject(message));
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
            XLogger.e(TAG, "发送消息埋点失败: " + e.getMessage());
        }
        return true;
    }

    /**
     * Sends the already-normalised JSON as a UTF-8 custom group message. On success the sent
     * message comes back through handleMessage with signalSource 4, so the listener sees it like a
     * received socket message. The caller's ack is not called on this path.
     */
    private void tencentSendMessage(String event, String message, Ack ack, boolean needLogin) {
        try {
            // 获取RTM信息
            RTMInfo tenRtm = LiveRoom.getInstance().getRoomInfo().getTenRtm();
            if (tenRtm == null) {
                LogUtils.wTag(TAG, "tenRtm is null, cannot send tencent message");
                XLogger.w(TAG, "tenRtm为空，无法发送腾讯消息，type: " + event);
                return;
            }

            // 检查群组ID
            String rtmGroupId = tenRtm.getRtmGroupId();
            if (rtmGroupId == null || rtmGroupId.isEmpty()) {
                LogUtils.wTag(TAG, "rtmGroupId is null or empty, cannot send tencent message");
                XLogger.w(TAG, "rtmGroupId为空，无法发送腾讯消息，type: " + event);
                return;
            }

            XLogger.d(TAG, "通过腾讯IM发送消息，type: " + event + ", rtmGroupId: " + rtmGroupId);

            byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
            // 消息优先级 2
            V2TIMManager.getInstance().sendGroupCustomMessage(messageBytes, rtmGroupId, 2, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    // Only custom-element messages are passed back.
                    if (v2TIMMessage == null || v2TIMMessage.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                        return;
                    }
                    // 解析自定义消息
                    V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
                    // Android's default charset is UTF-8, which matches the encoding used to send.
                    String customData = new String(customElem.getData());
                    try {
                        JSONObject messageJson = new JSONObject(customData);
                        // Turns content into a string: a missing field becomes "" and a nested
                        // object becomes its JSON text, so handleMessage gets a defined
                        // contentLength.
                        messageJson.put("content", messageJson.optString("content"));
                        messageJson.put("createTime", v2TIMMessage.getTimestamp());
                        // Source 4 marks the IM path; 1 is used for socket channel messages.
                        SocketService.this.handleMessage(messageJson, 4);
                    } catch (JSONException e) {
                        Log.d(TAG, "fair");
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtils.dTag(TAG, "发送消息失败, type: " + event + ", data: " + message);
                    XLogger.e(TAG, "腾讯IM发送消息失败，type: " + event + ", code: " + code + ", desc: " + desc);
                }
            });
        } catch (Exception e) {
            LogUtils.eTag(TAG, "JSON数据处理失败: " + e.getMessage());
            XLogger.e(TAG, "腾讯IM发送消息异常: " + e.getMessage());
        }
    }

    /**
     * Does nothing when the list is empty or a socket is already connected, but the start time is
     * reset either way. Otherwise it starts again from the first endpoint and clears any pending
     * ping state.
     */
    public void connect(List<SocketEndpoint> urlList) {
        startConnectTime = SystemClock.elapsedRealtime();
        XLogger.d(TAG, "开始连接Socket，endpointList大小: " + (urlList != null ? urlList.size() : 0));
        if (urlList == null || urlList.isEmpty()) {
            LogUtils.dTag(TAG, "Socket地址列表为空");
            XLogger.w(TAG, "Socket地址列表为空");
            return;
        }
        LogUtils.dTag(TAG, "Socket地址列表长度: " + urlList.size());

        if (socket != null && socket.connected()) {
            LogUtils.wTag(TAG, "Socket已经连接");
            XLogger.d(TAG, "Socket已经连接，跳过");
            return;
        }
        this.endpointList = urlList;
        this.endpointIndex = 0;
        longestPingTime = 0;
        // Stops the old timeout check so it cannot fire during the new attempt; onConnect
        // schedules a fresh one.
        if (checkPingTimeoutTask != null) {
            checkPingTimeoutTask.cancel();
        }
        tryConnect();
    }

    /**
     * Called at start and each time an endpoint has used up its reconnects. An index past the end
     * means every endpoint failed. For example, with 2 endpoints and attempt 3, retries is
     * reported as 2 * 3 = 6.
     */
    private void tryConnect() {
        if (endpointIndex >= endpointList.size()) {
            // 连接失败
            
            Map<String, Object> props = new HashMap<>();
            SocketEndpoint endpoint = getEndpoint();
            if (endpoint != null) {
                props.put("url", endpoint.address);
            }
            // attempt still holds the last endpoint's count at this point.
            props.put("retries", endpointList.size() * attempt);
            props.put("reason", lastError);
            props.put("duration", SystemClock.elapsedRealtime() - startConnectTime);
            props.put("signalSource", 1);
            
            XLogger.e(TAG, "Socket连接失败，已尝试所有地址，endpointIndex: " + endpointIndex + ", 总地址数: " + endpointList.size() + ", 原因: " + lastError);
            DataTracker.log("SIGNAL_CONN_FAIL", null, props);
            UploadSnapshotManager.getInstance().setSignalState("disconnected");
            
            notifyListeners(CONNECT_FAILURE, lastError);
            return;
        }
        // Disconnects the previous socket before doConnectSocket replaces it.
        if (socket != null) {
            LogUtils.wTag(TAG, "disconnect");
            socket.disconnect();
        }
        // Starts the attempt count again for the new endpoint.
        attempt = 0;
        XLogger.d(TAG, "尝试连接Socket，endpointIndex: " + endpointIndex);
        doConnectSocket();
    }

    /**
     * Logs a connect attempt, then builds a new socket for the current endpoint. Its reconnect
     * events (attempt, error) decide when to move to another endpoint.
     */
    private void doConnectSocket() {
        Map<String, Object> params = new HashMap<>();
        params.put("signalSource", 1);
        DataTracker.log("SIGNAL_CON", null, params);
        
        LogUtils.dTag(TAG, "Socket地址信息: " + getEndpoint());
        SocketEndpoint endpoint = getEndpoint();
        // Only possible when the list is empty.
        if (endpoint == null) {
            XLogger.w(TAG, "Socket地址为空，无法连接");
            return;
        }
        XLogger.d(TAG, "开始连接Socket，地址: " + endpoint.address + ", transport: " + transport);
        
        try{
            IO.Options options = new IO.Options();
            options.reconnectionAttempts = RECONNECT_ATTEMPTS; // 尝试重新连接的次数
            options.reconnectionDelay = RECONNECT_DELAY; // 每次尝试重新连接的延迟时间最小值
            // 防止默认的指数递增连接，确保每次重试都是指定的时间
            options.reconnectionDelayMax = RECONNECT_DELAY; // 每次尝试重新连接的延迟时间最大值
            // Removes random jitter, so each delay is exactly RECONNECT_DELAY.
            options.randomizationFactor = 0;
            if (transport != null) {
                options.transports = new String[]{transport};
            }
            socket = IO.socket(endpoint.address, options);
        } catch (Exception e) { // URISyntaxException
            // A bad address ends this attempt here with only a log entry.
            LogUtils.eTag(TAG, e);
            XLogger.e(TAG, "创建Socket实例失败: " + e.getMessage());
            return;
        }

        // socket.io内置事件
        socket.on("connect", onConnect)
                .on("disconnect", onDisconnect)
                .on("error", new LocalLogListener("error"))
                // 自定义事件
                .on("ChannelMessage", onChannelMessage)
                .on("PongLocal", onPongMessage)
                .on("message", new LocalLogListener("message"))
                .on("connect_error", new LocalLogListener("connect_error"))
                .on("connect_timeout", new LocalLogListener("connect_timeout"))
                // socket.io重连自动触发事件
                .on("reconnect", onReconnect)
                .on("reconnect_error", onReconnectError)
                .on("reconnect_failed", new LocalLogListener("reconnect_failed"))
                .on("reconnect_attempt", onReconnectAttempt)
                .on("reconnecting", new LocalLogListener("reconnecting"));

        // Connects asynchronously; the result arrives through onConnect or the reconnect events.
        socket.connect();
    }

    /**
     * Starts over from the first endpoint of the stored list. If the socket is still connected,
     * connect returns at once.
     */
    public void reconnect() {
        XLogger.d(TAG, "重新连接Socket");
        connect(endpointList);
    }

    /**
     * off() removes every handler, so the old socket raises no more events. The endpoint list is
     * kept for reconnect.
     */
    public void close() {
        LogUtils.dTag(TAG, "关闭连接");
        XLogger.d(TAG, "关闭Socket连接");
        if (socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        longestPingTime = 0;

        // 关闭连接时重置登录状态
        loginSuccess = false;
    }

    /**
     * Runs on a Socket.IO thread. retries is endpointIndex * 3 + attempt; for example, connecting
     * on the second endpoint (index 1) after 2 reconnects gives 5. Any earlier error is reported
     * before it is cleared.
     */
    private final Emitter.Listener onConnect = args -> {
        LogUtils.dTag(TAG, "onConnect: " + socket.id());
        
        
        // 计算连接耗时
        long duration = SystemClock.elapsedRealtime() - startConnectTime;
        SocketEndpoint endpoint = getEndpoint();
        
        XLogger.d(TAG, "Socket连接成功，socketId: " + socket.id() + 
            ", url: " + (endpoint != null ? endpoint.address : "null") + 
            ", duration: " + duration + "ms");
        
        Map<String, Object> props = new HashMap<>();
        if (endpoint != null) {
            props.put("url", endpoint.address);
        }
        props.put("retries", endpointIndex * RECONNECT_ATTEMPTS + attempt);
        props.put("reason", lastError);
        props.put("duration", duration);
        props.put("signalSource", 1);
        DataTracker.log("SIGNAL_CONN_OK", null, props);
        
        UploadSnapshotManager.getInstance().setSignalState("connected");
        
        lastError = null;
        attempt = 0;
        if (checkPingTimeoutTask != null) {
            checkPingTimeoutTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        // A new task and Timer are made each time because a cancelled TimerTask or Timer cannot be
        // scheduled again. The check runs at once and then every 5 s.
        checkPingTimeoutTask = new CheckPingTimeoutTask();
        timer = new Timer();
        timer.schedule(checkPingTimeoutTask, 0, 5_000);

        notifyListeners(CONNECTED, null);
    };

    /**
     * Clears login, so sends that need login fail until setLoginSuccess(true) is called again. It
     * also stops the ping timeout while Socket.IO reconnects on its own.
     */
    private final Emitter.Listener onDisconnect = args -> {
        LogUtils.dTag(TAG, "onDisconnect: " + Arrays.toString(args));
        XLogger.w(TAG, "Socket连接断开，reason: " + Arrays.toString(args));
        Map<String, Object> params = new HashMap<>();
        params.put("signalSource", 1);
        DataTracker.log("SIGNAL_DISCONN", null, params);
        UploadSnapshotManager.getInstance().setSignalState("disconnected");
        
        loginSuccess = false;
        if (checkPingTimeoutTask != null) {
            checkPingTimeoutTask.cancel();
        }

        notifyListeners(DISCONNECTED, null);
    };

    /**
     * Only a JSONObject first argument is handled, as signalSource 1.
     */
    private final Emitter.Listener onChannelMessage = args -> {
        LogUtils.dTag(TAG, "onChannelMessage: " + Arrays.toString(args));
        
        if (args == null || args.length == 0) {
            XLogger.w(TAG, "收到频道消息但args为空");
            return;
        }
        
        if (args[0] instanceof JSONObject) {
            handleMessage((JSONObject) args[0], 1);
        } else {
            XLogger.w(TAG, "收到频道消息但格式不正确，args[0]类型: " + (args[0] != null ? args[0].getClass().getName() : "null"));
        }
    };

    /**
     * Passes the raw first argument as PONG data. Only the ping ack clears longestPingTime.
     */
    private final Emitter.Listener onPongMessage = args -> {
        if (args == null || args.length == 0) {
            return;
        }
        notifyListeners(PONG, args[0]);
    };

    private final Emitter.Listener onReconnect = args -> {
        LogUtils.dTag(TAG, "onReconnect: " + Arrays.toString(args));
        XLogger.d(TAG, "Socket重连成功");
        
        notifyListeners(RECONNECTED, null);
    };

    /**
     * Records the error and waits until attempt reaches RECONNECT_ATTEMPTS. Errors at attempts 1
     * and 2 just return; at attempt 3 it moves to the next endpoint and tries again.
     */
    private final Emitter.Listener onReconnectError = new LocalLogListener("reconnect_error") {
        @Override
        public void call(Object... args) {
            super.call(args);
            lastError = Arrays.toString(args);
            XLogger.w(TAG, "Socket重连错误，attempt: " + attempt + ", error: " + lastError);
            if (attempt < RECONNECT_ATTEMPTS) {
                return;
            }
            endpointIndex += 1;
            XLogger.d(TAG, "重连失败，切换到下一个endpoint，新endpointIndex: " + endpointIndex);
            tryConnect();
        }
    };

    /**
     * Takes the attempt number that Socket.IO passes as the first argument and ignores anything
     * that is not an Integer.
     */
    private final Emitter.Listener onReconnectAttempt = args -> {
        LogUtils.dTag(TAG, "onReconnectAttempt: " + Arrays.toString(args));
        
        if (args == null || args.length == 0) {
            return;
        }
        
        if (args[0] == null) {
            return;
        }
        if (!(args[0] instanceof Integer)) {
            return;
        }
        attempt = (int) args[0];
        XLogger.d(TAG, "Socket重连尝试，attempt: " + attempt);
    };

    /**
     * Runs on the Timer thread every 5 s. If a ping sent at time t is still pending, the first
     * check at or after t + 30 s cancels this task, closes the socket and connects again from the
     * first endpoint.
     */
    private class CheckPingTimeoutTask extends TimerTask {

        @Override
        public void run() {
            if (longestPingTime != 0) {
                long ms = System.currentTimeMillis() - longestPingTime;
                if (ms >= 30_000) {
                    // Pong超时，断开连接，触发reconnect
                    LogUtils.wTag(TAG, "ping心跳响应超时，重新连接");
                    XLogger.w(TAG, "ping心跳响应超时，超时时间: " + ms + "ms，重新连接");
                    cancel();
                    close();
                    reconnect();
                }
            }
        }
    }

    /**
     * Logs an event with its arguments, the current endpoint and the attempt number.
     * onReconnectError extends it to add endpoint switching.
     */
    private class LocalLogListener implements Emitter.Listener {

        protected final String event;

        LocalLogListener(String event) {
            this.event = event;
        }

        protected String getLocalLogMessage(Object... args) {
            return event + ", args: " + Arrays.toString(args) + ", " + getEndpoint() + ", " + "第" + attempt + "次连接";
        }

        @Override
        public void call(Object... args) {
            LogUtils.dTag(TAG, getLocalLogMessage(args));
        }
    }

    /**
     * Shared by the socket path (source 1) and the IM path (source 4). It needs an integer cmd; if
     * cmd is missing, the JSONException is logged. The class is loaded by name, so cmd 9 maps to
     * CmdMessage9, and an unknown cmd is logged as unrecognised. Only BaseReceiveMessage results
     * reach the listener.
     */
    public void handleMessage(JSONObject messageObj, int signalSource) {
        if (messageObj == null) {
            return;
        }
        int cmd = 0;
        try {
            cmd = messageObj.getInt("cmd");

            XLogger.d(TAG, "处理消息，cmd: " + cmd + ", signalId: " + messageObj.optString("signalId") + ", signalSource: " + signalSource);

            // 补充连接信息，再按cmd解析为对应的消息类
            SocketEndpoint endpoint = getEndpoint();
            if (endpoint != null) {
                messageObj.put("address", endpoint.address);
            }
            if (socket != null) {
                // org.json drops the key when the value is null, so socketId is left out while the
                // socket has no id.
                messageObj.put("socketId", socket.id());
            }
            messageObj.put("signalSource", signalSource);
            // Length in characters of the content string; 0 when content is missing.
            messageObj.put("contentLength", messageObj.optString("content").length());
            // mt defaults to 1 when missing.
            messageObj.put("mt", messageObj.optInt("mt", 1));

            String message = messageObj.toString();
            String className = "com.lorlavio.liveroom.socket.receive.CmdMessage" + cmd;
            Object messageEntity = JSONUtils.parseJson(message, getClass().getClassLoader().loadClass(className));
            if (messageEntity instanceof BaseReceiveMessage) {
                notifyListeners((BaseReceiveMessage) messageEntity);
                return;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.wTag(TAG, "不能识别的message cmd = " + cmd);
            XLogger.w(TAG, "不能识别的message cmd: " + cmd);
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
            XLogger.e(TAG, "处理消息异常，cmd: " + cmd + ", 错误: " + e.getMessage());
        }
    }

    /**
     * Tracks only commands in the tracker's core command list. It is called only after a
     * successful emit, so socket is not null when socket.id() is read.
     */
    private void traceSignal(String eventName, JSONObject messageObj) {
        int cmd = messageObj.optInt("cmd");
        if (!DataTracker.getConfig().getCoreCommandList().contains(cmd)) {
            return;
        }
        int mt = messageObj.optInt("mt", 1);

        String signalId = messageObj.optString("signalId");

        Map<String, Object> props = new HashMap<>();
        props.put("eventFlag", 3);

        Map<String, Object> params = new HashMap<>();
        params.put("mt", mt);
        params.put("cmd", cmd);
        params.put("signalId", signalId);
        // Same character-length measure as contentLength in handleMessage.
        params.put("size", messageObj.optString("content").length());

        // 添加地址和socketId字段
        SocketEndpoint endpoint = getEndpoint();
        if (endpoint != null) {
            params.put("url", endpoint.address);
        }
        params.put("sid", socket.id());
        params.put("fromId", messageObj.optLong("fromId"));
        // Uses the current time when the message has no createTime.
        params.put("ct", messageObj.optLong("createTime", System.currentTimeMillis()));

        // 添加operationTime字段支持：cmd=9时从content中解析
        if (cmd == 9) {
            try {
                // content may be a nested object or a JSON string; if it cannot be parsed,
                // operationTime is left out and a warning is logged.
                Object contentObj = messageObj.opt("content");
                JSONObject contentJson;
                if (contentObj instanceof JSONObject) {
                    contentJson = (JSONObject) contentObj;
                } else {
                    contentJson = new JSONObject(String.valueOf(contentObj));
                }
                if (contentJson.has("operationTime")) {
                    params.put("operationTime", contentJson.optLong("operationTime"));
                }
            } catch (Exception e) {
                XLogger.w(TAG, "解析Cmd9 operationTime埋点失败: " + e.getMessage());
            }
        }


        DataTracker.log(eventName, props, params);
    }
}
