package com.lorlavio.liveroom.activity.main.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.core.task.Options;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.SignalHelper;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPEntryRoomResponse;
import com.lorlavio.liveroom.http.bean.PPInitStateResponse;
import com.lorlavio.liveroom.http.bean.PPSocketApiResponse;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.rtm.RTMService;
import com.lorlavio.liveroom.rtm.TencentRTMService;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.utils.XLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The room-entry sequence the presenter waits for. Its steps, in the order the init screen lists
 * them:
 * <ol start="0">
 *     <li>entry: POST eduroom/live/entry with the join parameters; the reply's room id, client id,
 *     ticket address and user token go to LiveRoom;</li>
 *     <li>room info: GET /eduroom/live/{roomId}, handed to Callback.onRoomInfo;</li>
 *     <li>socket: the signal server's address (GET GATEWAY/api/v1/non-core/socket/address),
 *     SocketService.connect, Callback.onSocketConnected; the presenter marks the step done when
 *     its Subscribe is acknowledged;</li>
 *     <li>stream: Callback.onInitStream; the presenter marks it when the local video is set up, or
 *     failed with 3300 when the join is refused;</li>
 *     <li>courseware: GET /eduroom/live/{roomId}/courseware/list, handed to Callback.onCourseware;
 *     the activity (or the presenter, for the little-board rooms) marks it when the courseware
 *     has loaded, or failed with 3401;</li>
 *     <li>entry state: once steps 0-4 have settled, POST /eduroom/live/entry/state reports how the
 *     entry went, and Callback.onFinish ends the sequence.</li>
 * </ol>
 * Step 1 waits for step 0, steps 2-4 wait for step 1 (they need the room info); the waits go
 * through a ConditionBus, one condition per finished step.
 * <p>
 * A failed step is reported at once through Callback.onFailure(step, errorCode). Without the entry
 * or the room info nothing else can run, so the sequence stops there unfinished (isFinish stays
 * false, and the error dialog's retry starts a new sequence). A failure of steps 2-4 lets the
 * others go on, and the sequence finishes with hasFailed true. Steps 0-4 that have not settled
 * when the enter timeout ("enter_classroom_timeout" in SPUtils, ms, from the room config; 10 s
 * before a config was read) runs out fail with their timeout code.
 * <p>
 * Error codes are 3000 + step * 100 + kind: kind 0 the request got no reply, 1 the server refused
 * it (or the step's work failed, like 3300 and 3401), 2 the step timed out, 3 the signal server
 * could not be reached.
 * <p>
 * When the sequence ends (finished, stopped or destroyed) LiveRoom's entering flag is cleared, so
 * the next join call is not skipped. All callbacks run on the main thread.
 */
public class InitProcessor {
    private static final String TAG = "InitProcessor";

    public static final int STEP_ENTRY = 0;
    public static final int STEP_ROOM_INFO = 1;
    public static final int STEP_SOCKET = 2;
    public static final int STEP_STREAM = 3;
    public static final int STEP_COURSEWARE = 4;
    public static final int STEP_ENTRY_STATE = 5;

    private static final int KIND_REQUEST = 0;
    private static final int KIND_REFUSED = 1;
    private static final int KIND_TIMEOUT = 2;
    private static final int KIND_UNREACHABLE = 3;

    private static final int[] STEP_NAMES = {
            R.string.init_step_entry,
            R.string.init_step_room_info,
            R.string.init_step_socket,
            R.string.init_step_stream,
            R.string.init_step_courseware,
            R.string.init_step_entry_state,
    };

    /** The condition signalled once steps 0-4 have all settled. */
    private static final int CONDITION_SETTLED = 100;
    private static final String BUS_NAME = "init_step";
    private static final String SP_ENTER_TIMEOUT = "enter_classroom_timeout";
    private static final long DEFAULT_ENTER_TIMEOUT = 10_000L;

    public interface Callback {
        void onFinish(boolean hasFailed);

        void onSocketConnected(boolean reconnect, String initId);

        void onCourseware(CoursewareInfo coursewareInfo);

        /**
         * @param itemList     the steps as they stand
         * @param currentIndex how many steps have settled (0 to 6)
         */
        void onStateUpdate(List<ProgressItem> itemList, int currentIndex);

        void onInitStream(String initId);

        /**
         * @param step      the step that failed
         * @param errorCode its error code
         */
        void onFailure(int step, int errorCode);

        void onRoomInfo(RoomInfo data);
    }

    private final LiveRoomService liveRoomService;
    private final SocketService socketService;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConditionBus stepBus = new ConditionBus();
    private final int[] states = new int[STEP_NAMES.length];
    private final int[] errorCodes = new int[STEP_NAMES.length];
    private final Runnable timeoutRunnable = this::onTimeout;

    private String initId;
    private long startTime;
    private boolean started;
    private boolean stopped;
    private boolean finish;
    private boolean destroyed;

    /**
     * The signal helper and the two RTM services belong to the presenter. Their side channels
     * need nothing from the entry: the room info names no Agora session, and the Tencent IM group
     * is addressed per message (SocketService), so they are not used here.
     */
    public InitProcessor(Context context,
                         LiveRoomService liveRoomService,
                         SocketService socketService,
                         SignalHelper signalHelper,
                         RTMService rtmService,
                         TencentRTMService tencentRtmService,
                         Callback callback) {
        this.liveRoomService = liveRoomService;
        this.socketService = socketService;
        this.callback = callback;
    }

    /**
     * Starts the sequence once; a second call does nothing.
     *
     * @param reInit true when the sequence is run again after a failed one (the error dialog's
     *               retry); it is tracked with the ROOM_ENTER event
     */
    public void start(boolean reInit) {
        if (started || destroyed) {
            return;
        }
        started = true;
        initId = UUID.randomUUID().toString();
        startTime = SystemClock.elapsedRealtime();
        XLogger.d(TAG, "开始进入教室，initId: " + initId + ", reInit: " + reInit);
        Map<String, Object> extras = new HashMap<>();
        extras.put("reInit", reInit);
        DataTracker.log("ROOM_ENTER", null, extras);

        stepBus.config(BUS_NAME, new Options.Builder()
                .setStrategy(Options.Strategy.Latest)
                .build(), STEP_NAMES.length + 1);
        stepBus.submit(BUS_NAME, new ConditionalTask(STEP_ENTRY) {
            @Override
            public void call(Map<Integer, Object> conditions) {
                requestRoomInfo();
            }
        });
        stepBus.submit(BUS_NAME, new ConditionalTask(STEP_ROOM_INFO) {
            @Override
            public void call(Map<Integer, Object> conditions) {
                requestSocketUrl();
                initStream();
                requestCourseware();
            }
        });
        stepBus.submit(BUS_NAME, new ConditionalTask(CONDITION_SETTLED) {
            @Override
            public void call(Map<Integer, Object> conditions) {
                reportEntryState();
            }
        });

        mainHandler.postDelayed(timeoutRunnable, SPUtils.getInstance().getLong(SP_ENTER_TIMEOUT, DEFAULT_ENTER_TIMEOUT));
        notifyState();
        requestEntry();
    }

    public long getStartTime() {
        return startTime;
    }

    public String getInitId() {
        return initId;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * @param step  the step (0-5)
     * @param state 1 done, -1 failed
     */
    public void markProcess(int step, int state) {
        markProcess(step, state, 0);
    }

    /**
     * Settles a step. Only the first mark of a step counts; marks after the sequence has ended are
     * ignored. May be called from any thread.
     */
    public void markProcess(int step, int state, int errorCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> markProcess(step, state, errorCode));
            return;
        }
        if (!started || stopped || finish || destroyed || step < 0 || step >= states.length) {
            return;
        }
        if (states[step] != ProgressItem.STATE_WAITING || state == ProgressItem.STATE_WAITING) {
            return;
        }
        XLogger.d(TAG, "步骤完成，step: " + step + ", state: " + state + ", errorCode: " + errorCode);
        states[step] = state;
        // A failure marked without a code still counts as one: it gets the step's "refused" code.
        errorCodes[step] = state == ProgressItem.STATE_FAILED && errorCode == 0
                ? errorCode(step, KIND_REFUSED) : errorCode;
        notifyState();

        if (step == STEP_ENTRY_STATE) {
            end(true);
            return;
        }
        if (state == ProgressItem.STATE_DONE) {
            stepBus.signal(BUS_NAME, step);
        } else {
            callback.onFailure(step, errorCodes[step]);
            if (step == STEP_ENTRY || step == STEP_ROOM_INFO) {
                // Nothing after these can run; the sequence waits for the user's retry or exit.
                trackFinalFail(errorCodes[step]);
                end(false);
                return;
            }
        }
        if (allEnteringStepsSettled()) {
            mainHandler.removeCallbacks(timeoutRunnable);
            stepBus.signal(BUS_NAME, CONDITION_SETTLED);
        }
    }

    /**
     * Ends the sequence where it stands: requests still on their way are ignored when they reply.
     */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        stepBus.reset(BUS_NAME);
        LiveRoom.getInstance().entering = false;
    }

    private static int errorCode(int step, int kind) {
        return 3000 + step * 100 + kind;
    }

    private void requestEntry() {
        Map<String, Object> body = new HashMap<>();
        if (LiveRoom.getInstance().params != null) {
            body.putAll(LiveRoom.getInstance().params);
        }
        DataTracker.log("ROOM_ENTER_REQ");
        // Sent without the token: a token of an earlier entry must not stand in for this one.
        liveRoomService.eduRoom(false, body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<Object>("/eduroom/live/entry") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<Object> response) {
                        if (destroyed) return;
                        PPEntryRoomResponse entry = response.getData() == null ? null
                                : JSON.parseObject(JSON.toJSONString(response.getData()), PPEntryRoomResponse.class);
                        if (entry == null) {
                            onEntryFailed(response, KIND_REFUSED);
                            return;
                        }
                        LiveRoom.getInstance().initDataWithEntryResponse(entry);
                        Map<String, Object> extras = new HashMap<>();
                        extras.put("duration", response.elapsedTime);
                        DataTracker.log("ROOM_ENTER_REQ_OK", null, extras);
                        markProcess(STEP_ENTRY, ProgressItem.STATE_DONE);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<Object> response) {
                        if (destroyed) return;
                        onEntryFailed(response, response.getCode() == -1 ? KIND_REQUEST : KIND_REFUSED);
                    }
                });
    }

    private void onEntryFailed(PPCommonBean<Object> response, int kind) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("code", response.getCode());
        extras.put("reason", response.getMessage());
        extras.put("duration", response.elapsedTime);
        DataTracker.log("ROOM_ENTER_REQ_FAIL", null, extras);
        markProcess(STEP_ENTRY, ProgressItem.STATE_FAILED, errorCode(STEP_ENTRY, kind));
    }

    private void requestRoomInfo() {
        String roomId = LiveRoom.getInstance().getRoomId();
        liveRoomService.roomInfo(roomId)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<RoomInfo>("/eduroom/live/" + roomId) {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<RoomInfo> response) {
                        if (destroyed) return;
                        if (response.getData() == null || response.getData().getRoom() == null) {
                            markProcess(STEP_ROOM_INFO, ProgressItem.STATE_FAILED, errorCode(STEP_ROOM_INFO, KIND_REFUSED));
                            return;
                        }
                        callback.onRoomInfo(response.getData());
                        markProcess(STEP_ROOM_INFO, ProgressItem.STATE_DONE);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<RoomInfo> response) {
                        if (destroyed) return;
                        markProcess(STEP_ROOM_INFO, ProgressItem.STATE_FAILED,
                                errorCode(STEP_ROOM_INFO, response.getCode() == -1 ? KIND_REQUEST : KIND_REFUSED));
                    }
                });
    }

    private void requestSocketUrl() {
        String roomId = LiveRoom.getInstance().getRoomId();
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/socket/address?roomId=" + roomId;
        liveRoomService.getSocketUrl(true, url)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPSocketApiResponse>("/api/v1/non-core/socket/address") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPSocketApiResponse> response) {
                        if (destroyed) return;
                        PPSocketApiResponse data = response.getData();
                        if (data == null || data.endpointList == null || data.endpointList.isEmpty()) {
                            markProcess(STEP_SOCKET, ProgressItem.STATE_FAILED, errorCode(STEP_SOCKET, KIND_REFUSED));
                            return;
                        }
                        connectSocket(data);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPSocketApiResponse> response) {
                        if (destroyed) return;
                        markProcess(STEP_SOCKET, ProgressItem.STATE_FAILED,
                                errorCode(STEP_SOCKET, response.getCode() == -1 ? KIND_REQUEST : KIND_REFUSED));
                    }
                });
    }

    private void connectSocket(PPSocketApiResponse data) {
        final String id = initId;
        // Until init finishes (the presenter then puts its own listener in place) the connection
        // is followed here. A reconnection during init also arrives as a new "connected", so only
        // that event leads to the presenter's Auth.
        socketService.setListener(new SocketService.Listener() {
            @Override
            public void onEvent(int eventId, Object obj) {
                if (destroyed) return;
                if (eventId == SocketService.CONNECTED) {
                    callback.onSocketConnected(false, id);
                } else if (eventId == SocketService.CONNECT_FAILURE) {
                    markProcess(STEP_SOCKET, ProgressItem.STATE_FAILED, errorCode(STEP_SOCKET, KIND_UNREACHABLE));
                }
            }
        });
        socketService.setTransport(data.transport);
        socketService.connect(data.endpointList);
    }

    private void initStream() {
        callback.onInitStream(initId);
    }

    private void requestCourseware() {
        String roomId = LiveRoom.getInstance().getRoomId();
        liveRoomService.getCoursewareList(roomId)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<CoursewareInfo>("/eduroom/live/" + roomId + "/courseware/list") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<CoursewareInfo> response) {
                        if (destroyed) return;
                        if (response.getData() == null) {
                            markProcess(STEP_COURSEWARE, ProgressItem.STATE_FAILED, errorCode(STEP_COURSEWARE, KIND_REFUSED));
                            return;
                        }
                        // The step is marked by whoever loads the courseware.
                        callback.onCourseware(response.getData());
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<CoursewareInfo> response) {
                        if (destroyed) return;
                        markProcess(STEP_COURSEWARE, ProgressItem.STATE_FAILED,
                                errorCode(STEP_COURSEWARE, response.getCode() == -1 ? KIND_REQUEST : KIND_REFUSED));
                    }
                });
    }

    private void reportEntryState() {
        int failedCode = firstFailedCode();
        Map<String, Object> body = new HashMap<>();
        body.put("roomId", LiveRoom.getInstance().getRoomId());
        body.put("userId", LiveRoom.getInstance().getUserId());
        body.put("state", failedCode == 0 ? ProgressItem.STATE_DONE : ProgressItem.STATE_FAILED);
        body.put("errorCode", failedCode);
        body.put("duration", SystemClock.elapsedRealtime() - startTime);
        liveRoomService.setInitState(body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPInitStateResponse>("/eduroom/live/entry/state") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPInitStateResponse> response) {
                        if (destroyed) return;
                        markProcess(STEP_ENTRY_STATE, ProgressItem.STATE_DONE);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPInitStateResponse> response) {
                        if (destroyed) return;
                        // Only the report failed: the room itself is ready, so the sequence still
                        // finishes.
                        markProcess(STEP_ENTRY_STATE, ProgressItem.STATE_FAILED,
                                errorCode(STEP_ENTRY_STATE, response.getCode() == -1 ? KIND_REQUEST : KIND_REFUSED));
                    }
                });
    }

    private void onTimeout() {
        if (!started || stopped || finish || destroyed) {
            return;
        }
        XLogger.w(TAG, "进入教室超时，initId: " + initId);
        // The critical steps go first: a timed-out entry or room info stops the sequence.
        for (int step = STEP_ENTRY; step <= STEP_COURSEWARE; step++) {
            if (states[step] == ProgressItem.STATE_WAITING) {
                markProcess(step, ProgressItem.STATE_FAILED, errorCode(step, KIND_TIMEOUT));
                if (stopped) {
                    return;
                }
            }
        }
    }

    /**
     * @param finished true when every step has settled; false when the sequence stopped at a
     *                 failed entry or room info
     */
    private void end(boolean finished) {
        mainHandler.removeCallbacks(timeoutRunnable);
        LiveRoom.getInstance().entering = false;
        if (!finished) {
            stopped = true;
            return;
        }
        finish = true;
        int failedCode = firstFailedCode();
        Map<String, Object> extras = new HashMap<>();
        extras.put("duration", SystemClock.elapsedRealtime() - startTime);
        if (failedCode == 0) {
            DataTracker.log("ROOM_ENTER_FINAL_SUCCESS", null, extras);
        } else {
            trackFinalFail(failedCode);
        }
        XLogger.d(TAG, "进入教室完成，hasFailed: " + (failedCode != 0));
        callback.onFinish(failedCode != 0);
    }

    private void trackFinalFail(int errorCode) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("duration", SystemClock.elapsedRealtime() - startTime);
        extras.put("errorCode", errorCode);
        DataTracker.log("ROOM_ENTER_FINAL_FAIL", null, extras);
    }

    private boolean allEnteringStepsSettled() {
        for (int step = STEP_ENTRY; step <= STEP_COURSEWARE; step++) {
            if (states[step] == ProgressItem.STATE_WAITING) {
                return false;
            }
        }
        return true;
    }

    /**
     * The error code of the first failed step among 0-4, or 0 when none failed.
     */
    private int firstFailedCode() {
        for (int step = STEP_ENTRY; step <= STEP_COURSEWARE; step++) {
            if (states[step] == ProgressItem.STATE_FAILED) {
                return errorCodes[step];
            }
        }
        return 0;
    }

    private void notifyState() {
        List<ProgressItem> items = new ArrayList<>();
        int settled = 0;
        for (int step = 0; step < states.length; step++) {
            items.add(new ProgressItem(step, STEP_NAMES[step], states[step], errorCodes[step]));
            if (states[step] != ProgressItem.STATE_WAITING) {
                settled++;
            }
        }
        callback.onStateUpdate(items, settled);
    }
}
