/*
 * Collects the AI-guided check's outcome in one params map. The network detector's callback, the
 * TRTC volume listener, updateParam and setPassed all write to it, and isPassAll and finishDetect
 * read it through the keys network, camera and microphone. The TRTC room is joined only once the
 * line request answers. startAIConversation adds the TRTC room and user only when that line is
 * already set, so it belongs after onTXTRTCEduRoom. Flags for a running and a paused network check
 * let a pause stop the check and the next resume run it again. release stops the detectors and
 * ends the TRTC session, and is reached from finishDetect or on destroy.
 */
package com.lorlavio.liveroom.activity.detect;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.detect.detector.BaseDetector;
import com.lorlavio.liveroom.activity.detect.detector.NetworkDetector;
import com.lorlavio.liveroom.bean.RoomLine;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPControlAIResponse;
import com.lorlavio.liveroom.http.bean.PPEntryRoomResponse;
import com.lorlavio.liveroom.http.bean.PPStartAIResponse;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.utils.TXRequestCallback;
import com.lorlavio.liveroom.utils.XLogger;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the AI-guided device check. It enters the check's room on the classroom server,
 * joins the TRTC room of that room's line (the AI talks to the user there, and the user's
 * microphone is heard there), drives the AI conversation (start, control codes, language), runs
 * the network check and collects the results: network (setPassed), camera (the camera detector's
 * "camera" report) and microphone (the user's voice heard in the TRTC room). finishDetect stores
 * and reports them.
 */
public class TXDeviceDetectPresenter implements TXIDeviceDetect.TXPresenter {
    private static final String TAG = "TXDeviceDetectPresenter";
    private static final String ENTRY_PATH = "eduroom/live/entry";
    private static final String LINE_PATH = "/eduroom/live/line";
    /**
     * These paths are passed to each request's observer; AI_PATH is also joined to GATEWAY_HOST
     * and an action name (start, update or control) to build the AI request URLs.
     */
    private static final String AI_PATH = "/api/v1/non-core/ai/conversation/";
    /** A voice level (0..100) above this shows the microphone works; the screen uses the same mark. */
    private static final int MICROPHONE_VOLUME = 5;
    /** TRTC_AUDIO_QUALITY_SPEECH: the AI only needs the user's voice. */
    private static final int AUDIO_QUALITY_SPEECH = 1;
    /**
     * Interval in milliseconds at which TRTC reports voice volumes to onUserVoiceVolume.
     */
    private static final int VOLUME_INTERVAL_MS = 200;

    private final TXIDeviceDetect.TXUI ui;
    private final Context context;
    private final LiveRoomService apiService;
    /**
     * Detectors given through setDetector; here they are only stopped, all together, in release.
     */
    private final SparseArray<BaseDetector> detectors = new SparseArray<>();
    /**
     * The report being built, shared by every result source; finishDetect uploads a copy of it.
     */
    private final Map<String, Object> params = new HashMap<>();
    /**
     * Made once in the constructor and reused for every network run.
     */
    private final NetworkDetector networkDetector;
    /**
     * True from tryStartDetect until the check reports a result or an error, or is stopped;
     * pauseDetect stops a check only while this is set.
     */
    private boolean networkDetecting;
    /**
     * Set when a pause interrupted a running check, so that onResume restarts it once.
     */
    private boolean networkPaused;
    /**
     * Null until enterTrtcRoom runs and again after release; every TRTC call outside enterTrtcRoom
     * first checks it.
     */
    private TRTCCloud trtcCloud;
    /**
     * The line the TRTC room was joined with: it supplies the local user id for splitting volumes
     * and the TRTC ids for starting the AI.
     */
    private RoomLine line;
    /**
     * Waits for TRTC's room entry after enterTrtcRoom and is cleared by the first onEnterRoom.
     */
    private TXRequestCallback enterRoomCallback;

    /**
     * Installed as TRTC's listener in enterTrtcRoom and removed in release.
     */
    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        // Answers the pending entry callback once: a positive result counts as entered, zero or a
        // negative one as failed. An entry event with no pending callback is ignored.
        @Override
        public void onEnterRoom(long result) {
            TXRequestCallback callback = enterRoomCallback;
            // Cleared before the callback runs, so the same callback is never answered twice.
            enterRoomCallback = null;
            if (callback == null) {
                return;
            }
            if (result > 0) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }

        // TRTC errors are only logged; they neither fail the entry nor change the check's result.
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            XLogger.e(TAG, "TRTC error " + errCode + ": " + errMsg);
        }

        // Splits each report into the local user's level and the loudest remote level (the AI),
        // then shows both. For example, local 12 and remote users at 30 and 45 give local 12 and
        // ai 45, and since 12 > 5 the microphone is marked as passed.
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Each stays 0 when the local user, or every remote user, is missing from the report.
            int local = 0;
            int ai = 0;
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                // The local user comes without a user id.
                if (info.userId == null || info.userId.isEmpty()
                        || (line != null && info.userId.equals(line.uuId))) {
                    local = info.volume;
                } else {
                    ai = Math.max(ai, info.volume);
                }
            }
            // The key is only ever set to true here: once any report has a local level above 5,
            // the microphone stays passed, and later quiet reports do not clear it.
            if (local > MICROPHONE_VOLUME) {
                params.put("microphone", true);
            }
            ui.onVolumeDetected(local, ai);
        }
    };

    /**
     * Builds the network detector once; each of its callbacks clears networkDetecting and stores
     * measurements before telling the screen.
     */
    public TXDeviceDetectPresenter(TXIDeviceDetect.TXUI ui, Context context) {
        this.ui = ui;
        this.context = context;
        this.apiService = RetrofitClient.getInstance().getService(LiveRoomService.class);
        this.networkDetector = new NetworkDetector(new NetworkDetector.Callback() {
            @Override
            public void onProgress(int progress) {
                TXDeviceDetectPresenter.this.ui.onNetworkProgress(progress);
            }

            // Stores round trip, loss and quality for the report, and shows only the quality. The
            // network pass itself is not set here; it comes from setPassed.
            @Override
            public void onResult(int quality, int rtt, int lossPercent) {
                networkDetecting = false;
                params.put("networkRtt", rtt);
                params.put("networkLoss", lossPercent);
                params.put("networkQuality", quality);
                TXDeviceDetectPresenter.this.ui.onNetworkResult(quality);
            }

            // A failed check is shown and reported as QUALITY_DOWN, with no rtt or loss stored.
            @Override
            public void onError() {
                networkDetecting = false;
                params.put("networkQuality", NetworkDetector.QUALITY_DOWN);
                TXDeviceDetectPresenter.this.ui.onNetworkResult(NetworkDetector.QUALITY_DOWN);
            }
        });
    }

    /**
     * Pausing stops a running network check (it runs again on resume) and mutes the user in the
     * TRTC room until then.
     */
    @Override
    public void pauseDetect() {
        // Only a running check is stopped and marked as paused; a check that has already finished
        // is left alone.
        if (networkDetecting) {
            networkDetector.stop();
            networkDetecting = false;
            networkPaused = true;
        }
        // Muting keeps the room joined while the user is away.
        if (trtcCloud != null) {
            trtcCloud.muteLocalAudio(true);
        }
    }

    /**
     * Restarts a check that a pause interrupted and unmutes the user; on a resume with no pause
     * before it, only the unmute happens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (networkPaused) {
            networkPaused = false;
            tryStartDetect();
        }
        if (trtcCloud != null) {
            trtcCloud.muteLocalAudio(false);
        }
    }

    /**
     * Destroy releases as finishDetect does; after finishDetect the TRTC part is skipped, since
     * trtcCloud is already null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        release();
    }

    /**
     * Marks the check as running before starting it, so that a pause arriving meanwhile stops it.
     */
    @Override
    public void tryStartDetect() {
        networkDetecting = true;
        networkDetector.start();
    }

    /**
     * Enters with the parameters the check was opened with (user, role, source and, when joining a
     * class, its room); the reply's room, token and client id become LiveRoom's.
     */
    @Override
    public void onTXEduRoom(final TXRequestCallback callback) {
        // The loading indicator stays until the entry request answers, with success or failure.
        ui.showLoading();
        // A copy of LiveRoom's params, so the request body never changes the shared map.
        Map<String, Object> body = new HashMap<>(LiveRoom.getInstance().params);
        apiService.eduRoomTX(body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPEntryRoomResponse>(ENTRY_PATH) {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPEntryRoomResponse> response) {
                        ui.hideLoading();
                        // LiveRoom takes the reply before the caller hears of success, so the
                        // callback already sees the new room, token and client id.
                        LiveRoom.getInstance().initDataWithEntryResponse(response.getData());
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPEntryRoomResponse> response) {
                        ui.hideLoading();
                        ui.showToast(response.getMessage());
                        callback.onFailure();
                    }
                });
    }

    /**
     * Asks the classroom server for the check's line of roomId for the user's role, then joins its
     * TRTC room. On success the callback is answered by TRTC's entry event, not by this request.
     */
    @Override
    public void onTXTRTCEduRoom(String roomId, final TXRequestCallback callback) {
        apiService.getDeviceTestKey(roomId, LiveRoom.getInstance().getRole())
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<RoomLine>(LINE_PATH) {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<RoomLine> response) {
                        // From here the callback waits for onEnterRoom, or fails at once if the
                        // line's app id is not a number.
                        enterTrtcRoom(response.getData(), callback);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<RoomLine> response) {
                        ui.showToast(response.getMessage());
                        callback.onFailure();
                    }
                });
    }

    /**
     * Starts the AI conversation in LiveRoom's current language.
     */
    @Override
    public void startAIConversation(final TXRequestCallback callback) {
        Map<String, Object> body = aiBody();
        body.put("language", LiveRoom.getInstance().getLanguage());
        // Without a joined line, the TRTC room and user are left out of the request.
        if (line != null) {
            // channelId is sent as text, the same form used as the TRTC room id on entering.
            body.put("trtcRoomId", String.valueOf(line.channelId));
            body.put("trtcUserId", line.uuId);
        }
        apiService.startAIConversation(AppConfig.GATEWAY_HOST + AI_PATH + "start", body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPStartAIResponse>(AI_PATH + "start") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPStartAIResponse> response) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPStartAIResponse> response) {
                        ui.showToast(response.getMessage());
                        callback.onFailure();
                    }
                });
    }

    /** On success the code becomes LiveRoom's language. */
    @Override
    public void updateAIConversation(final String code, final TXRequestCallback callback) {
        Map<String, Object> body = aiBody();
        body.put("language", code);
        // The new language is kept only once the server accepts it; on failure, LiveRoom's
        // language stays as it was and no toast is shown.
        apiService.updateAIConversation(AppConfig.GATEWAY_HOST + AI_PATH + "update", body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<Void>(AI_PATH + "update") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<Void> response) {
                        LiveRoom.getInstance().setLanguage(code);
                        // Also recorded in the report.
                        params.put("language", code);
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<Void> response) {
                        callback.onFailure();
                    }
                });
    }

    /** The AI is answering from the moment a code is sent until the server has replied. */
    @Override
    public void controlAIConversation(String code) {
        Map<String, Object> body = aiBody();
        body.put("code", code);
        // Set before the request is sent and cleared on either reply.
        ui.onAiResponse(true);
        apiService.controlAIConversation(AppConfig.GATEWAY_HOST + AI_PATH + "control", body)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPControlAIResponse>(AI_PATH + "control") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<PPControlAIResponse> response) {
                        ui.onAiResponse(false);
                    }

                    @Override
                    public void onFailure(@NonNull PPCommonBean<PPControlAIResponse> response) {
                        ui.onAiResponse(false);
                    }
                });
    }

    @Override
    public void updateParam(String key, Object value) {
        // Screens and detectors add report entries here; a value under a key that isPassAll reads,
        // such as camera, decides the result.
        params.put(key, value);
    }

    @Override
    public void setPassed(boolean passed) {
        // The network pass is the verdict handed in, stored apart from the measured quality.
        params.put("network", passed);
    }

    @Override
    public void setDetector(int index, BaseDetector detector) {
        detectors.put(index, detector);
    }

    @Override
    public boolean isPassAll() {
        // Each of the three values must be Boolean.TRUE; a missing key or a value of another type
        // counts as failed. For example, network true, camera true and microphone absent give
        // false.
        return Boolean.TRUE.equals(params.get("network"))
                && Boolean.TRUE.equals(params.get("camera"))
                && Boolean.TRUE.equals(params.get("microphone"));
    }

    @Override
    public void finishDetect() {
        // The report is a copy, so normalising it leaves params unchanged.
        Map<String, Object> report = new HashMap<>(params);
        // The three results are written as plain booleans, so a missing one is reported as false
        // instead of being left out.
        report.put("network", Boolean.TRUE.equals(params.get("network")));
        report.put("camera", Boolean.TRUE.equals(params.get("camera")));
        report.put("microphone", Boolean.TRUE.equals(params.get("microphone")));
        report.put("detectType", "ai");
        // Stores and uploads the result through the same path as the classic check, then stops the
        // detectors and ends the TRTC session.
        DeviceDetectResult.finish(context, isPassAll(), report);
        release();
    }

    /**
     * The fields every AI request carries, read from LiveRoom at the time of the call.
     */
    private Map<String, Object> aiBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("roomId", LiveRoom.getInstance().getRoomId());
        body.put("userId", LiveRoom.getInstance().getUserId());
        body.put("role", LiveRoom.getInstance().getRole());
        return body;
    }

    /** Joins the line's TRTC room with the user's microphone on and the volume reported. */
    private void enterTrtcRoom(RoomLine roomLine, TXRequestCallback callback) {
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // The line's apiKey must parse as a number to serve as the TRTC app id; otherwise the
        // callback fails and neither the line nor the callback is kept.
        try {
            trtcParams.sdkAppId = Integer.parseInt(roomLine.apiKey);
        } catch (NumberFormatException e) {
            XLogger.e(TAG, "the check's line is no TRTC line: " + roomLine.apiKey);
            callback.onFailure();
            return;
        }
        trtcParams.userId = roomLine.uuId;
        trtcParams.userSig = roomLine.token;
        trtcParams.strRoomId = String.valueOf(roomLine.channelId);
        // The line and the pending callback are stored only after the app id has parsed.
        line = roomLine;
        enterRoomCallback = callback;
        // Uses TRTC's shared instance; release destroys it again.
        trtcCloud = TRTCCloud.sharedInstance(context);
        trtcCloud.setListener(trtcListener);
        // Receives remote audio automatically but not remote video.
        trtcCloud.setDefaultStreamRecvMode(true, false);
        // Turns on the volume reports that reach onUserVoiceVolume every 200 ms.
        trtcCloud.enableAudioVolumeEvaluation(VOLUME_INTERVAL_MS, true);
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Local audio starts together with entering, so the user's level is measured as soon as
        // the room is joined.
        trtcCloud.startLocalAudio(AUDIO_QUALITY_SPEECH);
    }

    /**
     * Stops the network check and every detector, then leaves and destroys the TRTC session; the
     * TRTC part runs only while a session exists.
     */
    private void release() {
        networkDetector.stop();
        networkDetecting = false;
        for (int i = 0; i < detectors.size(); i++) {
            detectors.valueAt(i).stop();
        }
        if (trtcCloud != null) {
            trtcCloud.stopLocalAudio();
            trtcCloud.exitRoom();
            trtcCloud.setListener(null);
            TRTCCloud.destroySharedInstance();
            trtcCloud = null;
        }
    }
}
