// Stand-in for the Tencent TRTC SDK (com.tencent.trtc). The real SDK is served only as native
// Android libraries that talk to Tencent's cloud, which cannot load on the JVM host. This is a
// plain stand-in: no media is sent or received. Entering a room succeeds at once (no other user is
// ever in it), the local and remote stream switches are kept, and the callbacks come on the main
// thread, as the SDK delivers them: onEnterRoom/onExitRoom, the first local video frame once local
// video is previewed and not muted, and every 2 s onNetworkQuality and onStatistics built from
// that state. Local audio is captured from the device's microphone (android.media.AudioRecord)
// between startLocalAudio and stopLocalAudio, and its level goes to onUserVoiceVolume at the
// evaluation interval.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TRTCCloud {
    private static final long STATISTICS_INTERVAL_MS = 2000;
    private static final int SAMPLE_RATE = 16000;

    private static TRTCCloud sInstance;
    private static int sLogLevel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private TRTCCloudListener listener;

    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private int volumeEvaluationInterval;
    private boolean autoRecvAudio = true;
    private boolean autoRecvVideo = true;

    private TRTCCloudDef.TRTCParams roomParams;
    private boolean inRoom;

    private boolean localAudioStarted;
    private boolean localAudioMuted;
    private int audioCaptureVolume = 100;
    private AudioRecord microphone;
    private TXCloudVideoView localView;
    private boolean localVideoMuted;
    private boolean firstLocalFrameSent;
    private TRTCCloudDef.TRTCRenderParams localRenderParams = new TRTCCloudDef.TRTCRenderParams();

    /** The remote users this client has asked for, by user id. */
    private final Map<String, RemoteStream> remoteStreams = new LinkedHashMap<>();

    private static class RemoteStream {
        final Map<Integer, TXCloudVideoView> views = new LinkedHashMap<>();
        final Map<Integer, TRTCCloudDef.TRTCRenderParams> renderParams = new LinkedHashMap<>();
        boolean videoMuted;
        boolean audioMuted;
    }

    private final Runnable statisticsTask = new Runnable() {
        @Override
        public void run() {
            if (!inRoom) return;
            reportNetworkQuality();
            reportStatistics();
            handler.postDelayed(this, STATISTICS_INTERVAL_MS);
        }
    };

    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            if (!inRoom || volumeEvaluationInterval <= 0) return;
            reportVolume();
            handler.postDelayed(this, volumeEvaluationInterval);
        }
    };

    protected TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void enableAudioVolumeEvaluation(int intervalMs, boolean enableVadDetection) {
        volumeEvaluationInterval = intervalMs;
        handler.removeCallbacks(volumeTask);
        if (inRoom && intervalMs > 0) {
            handler.postDelayed(volumeTask, intervalMs);
        }
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    public void callExperimentalAPI(String jsonStr) {
    }

    /**
     * Enters the room at once: onEnterRoom gets the time it took (at least 1 ms). Without an app id,
     * room or user, onError and onEnterRoom get the SDK's error code instead.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        int error = 0;
        if (params.sdkAppId == 0) {
            error = -3317;
        } else if (params.strRoomId == null || params.strRoomId.isEmpty()) {
            error = -3318;
        } else if (params.userId == null || params.userId.isEmpty()) {
            error = -3319;
        }
        if (error != 0) {
            final int code = error;
            handler.post(() -> {
                if (listener != null) {
                    listener.onError(code, "enterRoom failed", null);
                    listener.onEnterRoom(code);
                }
            });
            return;
        }
        roomParams = params;
        inRoom = true;
        handler.post(() -> {
            if (!inRoom) return;
            if (listener != null) {
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
            sendFirstLocalFrameIfReady();
        });
        handler.removeCallbacks(statisticsTask);
        handler.postDelayed(statisticsTask, STATISTICS_INTERVAL_MS);
        if (volumeEvaluationInterval > 0) {
            handler.removeCallbacks(volumeTask);
            handler.postDelayed(volumeTask, volumeEvaluationInterval);
        }
    }

    public void exitRoom() {
        if (!inRoom) return;
        inRoom = false;
        roomParams = null;
        firstLocalFrameSent = false;
        remoteStreams.clear();
        handler.removeCallbacks(statisticsTask);
        handler.removeCallbacks(volumeTask);
        handler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio(int quality) {
        localAudioStarted = true;
        if (microphone == null) {
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE * 2);
            microphone.startRecording();
        }
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
        if (microphone != null) {
            microphone.stop();
            microphone.release();
            microphone = null;
        }
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        sendFirstLocalFrameIfReady();
    }

    public void stopLocalPreview() {
        localView = null;
        firstLocalFrameSent = false;
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        if (streamType != TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) return;
        localVideoMuted = mute;
        sendFirstLocalFrameIfReady();
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        localRenderParams = params;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        RemoteStream stream = remoteStream(userId);
        stream.views.put(streamType, view);
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            stream.videoMuted = false;
        }
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
        remoteStream(userId).renderParams.put(streamType, params);
    }

    public void muteRemoteVideoStream(String userId, int streamType, boolean mute) {
        if (streamType != TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) return;
        remoteStream(userId).videoMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteStream(userId).audioMuted = mute;
    }

    private RemoteStream remoteStream(String userId) {
        RemoteStream stream = remoteStreams.get(userId);
        if (stream == null) {
            stream = new RemoteStream();
            stream.videoMuted = !autoRecvVideo;
            stream.audioMuted = !autoRecvAudio;
            remoteStreams.put(userId, stream);
        }
        return stream;
    }

    private boolean isSendingVideo() {
        return inRoom && localView != null && !localVideoMuted;
    }

    private void sendFirstLocalFrameIfReady() {
        if (firstLocalFrameSent || !isSendingVideo()) return;
        firstLocalFrameSent = true;
        handler.post(() -> {
            if (listener != null && isSendingVideo()) {
                listener.onSendFirstLocalVideoFrame(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
        });
    }

    /** No network is measured here: the local quality is 0 (unknown), and no remote one is known. */
    private void reportNetworkQuality() {
        if (listener == null) return;
        TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        listener.onNetworkQuality(local, new ArrayList<>());
    }

    /**
     * The local big stream carries the encoder's size, frame rate and bitrate while video is sent,
     * and zeros while it is not. Remote users receive nothing, so their figures stay 0.
     */
    private void reportStatistics() {
        if (listener == null) return;
        TRTCStatistics statistics = new TRTCStatistics();
        TRTCStatistics.TRTCLocalStatistics local = new TRTCStatistics.TRTCLocalStatistics();
        if (isSendingVideo()) {
            int[] size = resolutionSize(encParam.videoResolution);
            local.width = size[0];
            local.height = size[1];
            local.frameRate = encParam.videoFps;
            local.videoBitrate = encParam.videoBitrate;
        }
        statistics.localArray.add(local);
        for (String userId : remoteStreams.keySet()) {
            TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
            remote.userId = userId;
            statistics.remoteArray.add(remote);
        }
        listener.onStatistics(statistics);
    }

    /**
     * The local user (userId null) only: the level (0-100) of what the microphone captured since the
     * last report, from the samples' root mean square, scaled by the capture volume.
     */
    private void reportVolume() {
        if (listener == null) return;
        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        int total = 0;
        if (localAudioStarted && !localAudioMuted && microphone != null) {
            short[] samples = new short[Math.max(1, SAMPLE_RATE * volumeEvaluationInterval / 1000)];
            int read = microphone.read(samples, 0, samples.length, AudioRecord.READ_NON_BLOCKING);
            double sum = 0;
            for (int i = 0; i < read; i++) {
                sum += (double) samples[i] * samples[i];
            }
            double rms = read > 0 ? Math.sqrt(sum / read) : 0;
            TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
            local.volume = (int) Math.min(100, Math.round(rms * 100 / Short.MAX_VALUE * audioCaptureVolume / 100));
            volumes.add(local);
            total = local.volume;
        }
        listener.onUserVoiceVolume(volumes, total);
    }

    /** Landscape width and height of a TRTC resolution id. */
    private static int[] resolutionSize(int resolution) {
        switch (resolution) {
            case 1: return new int[]{120, 120};
            case 3: return new int[]{160, 160};
            case 5: return new int[]{270, 270};
            case 50: return new int[]{160, 120};
            case 52: return new int[]{240, 180};
            case 56: return new int[]{320, 240};
            case 108: return new int[]{640, 360};
            default: return new int[]{320, 240};
        }
    }

    private void release() {
        exitRoom();
        stopLocalAudio();
        handler.removeCallbacksAndMessages(null);
        listener = null;
        localView = null;
    }
}
