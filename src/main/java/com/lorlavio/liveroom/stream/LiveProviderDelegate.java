/*
 * Each provider operation is passed straight on, and the init, join, push, pull and remote-video
 * calls are bracketed by DataTracker events: a start event, then an _OK event, or a _FAIL event
 * carrying the nonzero result as reason. setEventListener puts an inner listener on the provider,
 * which stores the latest AppStats and per-user UserStats before forwarding each event to the
 * listener set here. getStreamData and getFrozenData read that stored state; leaveChannel clears
 * it and onUserExit trims it. setEventListener must come before joinChannel, or the statistics and
 * the join-success event are never seen.
 */
package com.lorlavio.liveroom.stream;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.config.InitializeOptions;
import com.lorlavio.android.livestream.config.JoinOptions;
import com.lorlavio.android.livestream.config.OptionCallback;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.listener.ILiveProviderListener;
import com.lorlavio.android.livestream.model.AppStats;
import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.android.livestream.model.UserVolume;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the room's live provider for the presenter. Every call goes on to the provider; the AV steps
 * (init, join, push, subscribe, pull, first local frame) are tracked through DataTracker, and the
 * provider's latest statistics are kept for the QoE report (getStreamData, getFrozenData).
 * The presenter's listener hears every provider event, through this class.
 */
public class LiveProviderDelegate {

    /**
     * Receives every operation; the provider is fixed for the life of this wrapper.
     */
    private final ILiveProvider provider;
    /**
     * Forwarding target that TrackingListener reads on every event; null stops forwarding but
     * leaves the recording in place.
     */
    private ILiveProviderListener eventListener;

    /**
     * The own video switch (1 on) as the teacher last set it: the first local frame is reported
     * only while the own video is on.
     */
    private volatile int reportFirstFrameState;
    /**
     * Written by joinChannel and read by onJoinSuccess, so the success event measures from the
     * start of the join call to the callback.
     */
    private long joinStartTime;

    /**
     * Replaced on each onAppStats and nulled by leaveChannel; getStreamData copies it into a local
     * once, so all nine figures come from the same report.
     */
    private volatile AppStats appStats;
    /** The latest statistics of each remote user in the channel, by uid. */
    private final Map<Integer, UserStats> userStatsMap = new ConcurrentHashMap<>();

    public LiveProviderDelegate(ILiveProvider provider) {
        this.provider = provider;
    }

    /**
     * Attaches a fresh TrackingListener for a non-null listener; passing null detaches the
     * provider's listener entirely, so statistics stop updating as well as forwarding.
     */
    public void setEventListener(ILiveProviderListener listener) {
        this.eventListener = listener;
        provider.setEventListener(listener == null ? null : new TrackingListener());
    }

    public void setProviderContext(ILiveProviderContext context) {
        provider.setProviderContext(context);
    }

    /**
     * Times only the provider call. For example, a result of -3 logs AV_INIT_FAIL with reason -3,
     * and 0 logs AV_INIT_OK with the provider version.
     */
    public int initialize(Context context, InitializeOptions options) {
        DataTracker.log("AV_INIT");
        long start = SystemClock.elapsedRealtime();
        int result = provider.initialize(context, options);
        Map<String, Object> props = new HashMap<>();
        props.put("duration", SystemClock.elapsedRealtime() - start);
        if (result == 0) {
            props.put("version", provider.getVersion());
            DataTracker.log("AV_INIT_OK", null, props);
        } else {
            props.put("reason", result);
            DataTracker.log("AV_INIT_FAIL", null, props);
        }
        return result;
    }

    /**
     * The begin event carries channelId and uid, and the end event copies them into a new map, so
     * the two logged maps never share changes.
     */
    public int joinChannel(JoinOptions options) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", options.getChannelId());
        params.put("uid", options.getUid());
        DataTracker.log("AV_CHANNEL_JOIN", null, params);
        // Set before the call so both the synchronous duration below and the later onJoinSuccess
        // duration count from the same start.
        joinStartTime = SystemClock.elapsedRealtime();
        int result = provider.joinChannel(options);
        Map<String, Object> props = new HashMap<>(params);
        props.put("duration", SystemClock.elapsedRealtime() - joinStartTime);
        if (result == 0) {
            DataTracker.log("AV_CHANNEL_JOIN_OK", null, props);
        } else {
            props.put("reason", result);
            DataTracker.log("AV_CHANNEL_JOIN_FAIL", null, props);
        }
        return result;
    }

    /**
     * Drops the stored statistics first, so getStreamData and getFrozenData return empty maps
     * after leaving.
     */
    public int leaveChannel() {
        userStatsMap.clear();
        appStats = null;
        return provider.leaveChannel();
    }

    /**
     * The listener is cleared after the provider is destroyed, so any event the provider still
     * delivers reaches TrackingListener but is not forwarded.
     */
    public void destroy() {
        provider.destroy();
        eventListener = null;
    }

    public void pause() {
        provider.pause();
    }

    public void resume() {
        provider.resume();
    }

    public View createVideoView(Context context, int uid) {
        return provider.createVideoView(context, uid);
    }

    public int setupLocalVideo(View view) {
        return provider.setupLocalVideo(view);
    }

    /**
     * Tracked under the subscribe events, with the uid and a Video stream type.
     */
    public int setupRemoteVideo(View view, int uid) {
        Map<String, Object> params = streamParams(ILiveProvider.StreamType.Video, uid);
        DataTracker.log("AV_STREAM_SUB", null, params);
        int result = provider.setupRemoteVideo(view, uid);
        logResult("AV_STREAM_SUB_OK", "AV_STREAM_SUB_FAIL", params, result);
        return result;
    }

    public int startPushStream(ILiveProvider.StreamType type) {
        Map<String, Object> params = streamParams(type, null);
        DataTracker.log("AV_STREAM_PUSH", null, params);
        int result = provider.startPushStream(type);
        logResult("AV_STREAM_PUSH_OK", "AV_STREAM_PUSH_FAIL", params, result);
        return result;
    }

    /**
     * Untracked, unlike startPushStream.
     */
    public int stopPushStream(ILiveProvider.StreamType type) {
        return provider.stopPushStream(type);
    }

    public int startPullStream(ILiveProvider.StreamType type, int uid) {
        Map<String, Object> params = streamParams(type, uid);
        DataTracker.log("AV_STREAM_PULL", null, params);
        int result = provider.startPullStream(type, uid);
        logResult("AV_STREAM_PULL_OK", "AV_STREAM_PULL_FAIL", params, result);
        return result;
    }

    public int stopPullStream(ILiveProvider.StreamType type, int uid) {
        return provider.stopPullStream(type, uid);
    }

    public int invokeOptionMethod(OptionMethod method, Object... params) {
        return provider.invokeOptionMethod(method, params);
    }

    /**
     * Only the value 1 lets onCustomCallback log the first local frame; any other value suppresses
     * it.
     */
    public void setReportFirstFrameState(int videoEnabled) {
        reportFirstFrameState = videoEnabled;
    }

    /**
     * The local side's latest figures, and each remote user's receiving figures under "remote";
     * empty before the provider has reported any.
     */
    public Map<String, Object> getStreamData() {
        Map<String, Object> data = new HashMap<>();
        AppStats stats = appStats;
        if (stats != null) {
            data.put("cpuApp", stats.cpuAppUsage);
            data.put("cpuTotal", stats.cpuUsage);
            data.put("upQuality", stats.upQuality);
            data.put("downQuality", stats.downQuality);
            data.put("width", stats.width);
            data.put("height", stats.height);
            data.put("fps", stats.videoFrameRate);
            data.put("bitrate", stats.videoBitrate);
            data.put("packetLoss", stats.packetLoss);
        }
        // The "remote" key is left out altogether while no remote user has reported, rather than
        // mapped to an empty list.
        if (!userStatsMap.isEmpty()) {
            List<Map<String, Object>> remote = new ArrayList<>();
            // One entry per uid, since each onUserStats replaces that uid's earlier report; the
            // list order follows the map and is not fixed.
            for (UserStats userStats : userStatsMap.values()) {
                Map<String, Object> user = new HashMap<>();
                user.put("uid", userStats.uid);
                user.put("audioBitrate", userStats.audioReceivedBitrate);
                user.put("videoBitrate", userStats.videoReceivedBitrate);
                user.put("audioLoss", userStats.audioLossRate);
                user.put("videoLoss", userStats.videoLossRate);
                user.put("jitter", userStats.jitterBufferDelay);
                user.put("delay", userStats.networkTransportDelay);
                remote.add(user);
            }
            data.put("remote", remote);
        }
        return data;
    }

    /**
     * The remote users whose audio or video froze in their latest report, by uid, with both frozen
     * rates.
     */
    public Map<String, Object> getFrozenData() {
        // Keyed by the uid as text. For example, uid 42 with audio 0 and video 0.1 gives {"42":
        // {"audio": 0, "video": 0.1}}, while a uid with both rates at 0 is left out.
        Map<String, Object> frozen = new HashMap<>();
        for (UserStats userStats : userStatsMap.values()) {
            if (userStats.audioFrozenRate > 0 || userStats.videoFrozenRate > 0) {
                Map<String, Object> rates = new HashMap<>();
                rates.put("audio", userStats.audioFrozenRate);
                rates.put("video", userStats.videoFrozenRate);
                frozen.put(String.valueOf(userStats.uid), rates);
            }
        }
        return frozen;
    }

    /**
     * Push calls pass a null uid, so their events carry only streamType.
     */
    private static Map<String, Object> streamParams(ILiveProvider.StreamType type, Integer uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("streamType", type.name());
        if (uid != null) {
            params.put("uid", uid);
        }
        return params;
    }

    /**
     * Success logs the caller's map as is; failure copies it before adding reason, so the start
     * event's map is never changed.
     */
    private static void logResult(String okEvent, String failEvent, Map<String, Object> params, int result) {
        if (result == 0) {
            DataTracker.log(okEvent, null, params);
        } else {
            Map<String, Object> props = new HashMap<>(params);
            props.put("reason", result);
            DataTracker.log(failEvent, null, props);
        }
    }

    /**
     * Keeps the statistics and tracks the join and the first local frame, then hands every event on
     * to the presenter's listener.
     */
    private class TrackingListener implements ILiveProviderListener {

        @Override
        public void onJoinSuccess(Map<String, ?> info) {
            // The duration counts from joinStartTime, so it covers the join call plus the wait for
            // the provider's callback.
            DataTracker.log("AV_AV_CHANNEL_JOIN_SUCCESS", null,
                    Collections.singletonMap("duration", SystemClock.elapsedRealtime() - joinStartTime));
            // Read once into a local so the null check and the call use the same reference even if
            // the field is cleared in between.
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onJoinSuccess(info);
        }

        @Override
        public void onWarning(int warn) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onWarning(warn);
        }

        @Override
        public void onError(int err) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onError(err);
        }

        @Override
        public void onUserEnter(int uid) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onUserEnter(uid);
        }

        @Override
        public void onUserExit(int uid, int reason) {
            // Removes the departed user's stats so later reports and the frozen check leave that
            // user out.
            userStatsMap.remove(uid);
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onUserExit(uid, reason);
        }

        @Override
        public void onResumeStream(int uid, ILiveProvider.StreamType streamType) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onResumeStream(uid, streamType);
        }

        @Override
        public void onPauseStream(int uid, ILiveProvider.StreamType streamType) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onPauseStream(uid, streamType);
        }

        @Override
        public void onStartScreenShare() {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onStartScreenShare();
        }

        @Override
        public void onStopScreenShare() {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onStopScreenShare();
        }

        @Override
        public void onUserVolume(List<UserVolume> volumes) {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onUserVolume(volumes);
        }

        @Override
        public void onAppStats(AppStats stats) {
            // Kept before forwarding, so a listener that calls getStreamData from this callback
            // already sees the new figures.
            appStats = stats;
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onAppStats(stats);
        }

        @Override
        public void onUserStats(UserStats stats) {
            // Replaces the earlier report for the same uid.
            userStatsMap.put(stats.uid, stats);
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onUserStats(stats);
        }

        @Override
        public void onSetupLocalVideo() {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onSetupLocalVideo();
        }

        @Override
        public void onCustomCallback(OptionCallback callback, Object value) {
            // Logs the first local frame only while the own video switch is 1, passing the
            // callback value through as the duration; the event is forwarded either way.
            if (callback == OptionCallback.OnFirstLocalVideoFrame && reportFirstFrameState == 1) {
                DataTracker.log("AV_FIRST_FPS_ELAPSED", null, Collections.singletonMap("duration", value));
            }
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onCustomCallback(callback, value);
        }

        @Override
        public void onSessionLost() {
            ILiveProviderListener listener = eventListener;
            if (listener != null) listener.onSessionLost();
        }
    }
}
