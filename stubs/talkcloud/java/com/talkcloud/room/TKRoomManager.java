// Stand-in for the TalkCloud classroom SDK (com.talkcloud): the room manager, holding the own user.
// TalkCloud is a cloud media service; this is a plain stand-in: no media is captured, sent or
// received and no other user ever joins. joinRoomEx joins at once, and the observers hear of it on
// the main thread, as the SDK delivers its events. Publishing, playing, the local audio and mirror
// switches are kept as state. While in the room, every 2 s the connection's quality (0: unknown) is
// reported, and while the camera runs (video published; with auto-close-camera off, also while the
// own video is shown) a captured frame's size goes to the media frame observer. The own first
// video frame is reported each time the own video is shown with the camera (re)started.
package com.talkcloud.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talkcloud.media.entity.RtcStats;
import com.talkcloud.media.view.TkSurfaceViewRenderer;
import com.talkcloud.room.entity.RoomParams;
import com.talkcloud.room.entity.RoomUser;
import com.talkcloud.room.entity.TKVideoMirrorMode;

import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.VideoFrame;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TKRoomManager {
    private static final TKRoomManager INSTANCE = new TKRoomManager();

    private static final long STATS_INTERVAL_MS = 2000;
    /** The size the stand-in's camera captures at. */
    private static final int CAPTURE_WIDTH = 320;
    private static final int CAPTURE_HEIGHT = 240;

    private final RoomUser mySelf = new RoomUser();

    private Handler handler;
    private Context context;
    private String appKey;
    private Builder builder = new Builder();
    private TKRoomManagerObserver roomObserver;
    private TKMediaFrameObserver mediaFrameObserver;

    private boolean joined;
    private String roomId;
    private RoomParams roomParams;
    private String nickName;
    /** The users in the room by peer id: only the own user. */
    private final Map<String, RoomUser> users = new LinkedHashMap<>();

    private final Map<String, View> playingVideo = new HashMap<>();
    private final Set<String> playingAudio = new HashSet<>();
    private final Map<String, View> playingScreen = new HashMap<>();
    private boolean firstOwnFrameReported;

    private boolean localAudioEnabled = true;
    private boolean loudSpeaker;
    private boolean muteAllStream;
    private TKVideoMirrorMode mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeDisabled;

    private final Runnable statsTask = new Runnable() {
        @Override
        public void run() {
            if (!joined) return;
            if (isCameraRunning() && mediaFrameObserver != null) {
                mediaFrameObserver.onCaptureVideoFrame(new VideoFrame(CAPTURE_WIDTH, CAPTURE_HEIGHT, 0), mySelf.getPeerId());
            }
            if (roomObserver != null) {
                roomObserver.onRtcStatsReport(new RtcStats());
            }
            handler().postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    public static TKRoomManager getInstance() {
        return INSTANCE;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public static class Builder {
        private String companyDomain;
        private int maxReconnectCount;
        private int tkUiUniformVersion;
        private boolean tkAutoCloseCamera;
        private boolean tkCheckroomInterrupt;

        public Builder setCompanyDomain(String companyDomain) {
            this.companyDomain = companyDomain;
            return this;
        }

        public Builder setMaxReconnectCount(int maxReconnectCount) {
            this.maxReconnectCount = maxReconnectCount;
            return this;
        }

        public Builder setTkUiUniformVersion(int tkUiUniformVersion) {
            this.tkUiUniformVersion = tkUiUniformVersion;
            return this;
        }

        /** On: the camera runs only while the own video is published. */
        public Builder setTkAutoCloseCamera(boolean tkAutoCloseCamera) {
            this.tkAutoCloseCamera = tkAutoCloseCamera;
            return this;
        }

        public Builder setTkCheckroomInterrupt(boolean tkCheckroomInterrupt) {
            this.tkCheckroomInterrupt = tkCheckroomInterrupt;
            return this;
        }
    }

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public int init(Context context, String appKey, Builder builder) {
        this.context = context;
        this.appKey = appKey;
        this.builder = builder;
        return 0;
    }

    public void registerRoomObserver(TKRoomManagerObserver observer) {
        roomObserver = observer;
    }

    public void registerMediaFrameObserver(TKMediaFrameObserver observer) {
        mediaFrameObserver = observer;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Joins at once as userId; onRoomJoined follows on the main thread.
     */
    public int joinRoomEx(String roomId, String nickName, String userId, RoomParams params) {
        this.roomId = roomId;
        this.nickName = nickName;
        this.roomParams = params;
        mySelf.setPeerId(userId);
        users.clear();
        users.put(userId, mySelf);
        joined = true;
        handler().post(() -> {
            if (!joined) return;
            if (roomObserver != null) {
                roomObserver.onRoomJoined();
            }
            reportFirstOwnFrameIfReady();
        });
        handler().removeCallbacks(statsTask);
        handler().postDelayed(statsTask, STATS_INTERVAL_MS);
        return 0;
    }

    public int leaveRoom() {
        if (!joined) return 0;
        joined = false;
        users.clear();
        playingVideo.clear();
        playingAudio.clear();
        playingScreen.clear();
        firstOwnFrameReported = false;
        handler().removeCallbacks(statsTask);
        handler().post(() -> {
            if (roomObserver != null) {
                roomObserver.onRoomLeaved();
            }
        });
        return 0;
    }

    /** Leaves the room without telling the observers and forgets them. */
    public void destroy() {
        joined = false;
        users.clear();
        playingVideo.clear();
        playingAudio.clear();
        playingScreen.clear();
        firstOwnFrameReported = false;
        handler().removeCallbacks(statsTask);
        roomObserver = null;
        mediaFrameObserver = null;
        context = null;
    }

    /** The user with this peer id in the room, or null. */
    public RoomUser getUser(String peerId) {
        return users.get(peerId);
    }

    public int publishVideo() {
        mySelf.setPublishState(mySelf.getPublishState() | 2);
        reportFirstOwnFrameIfReady();
        return 0;
    }

    public int unPublishVideo() {
        mySelf.setPublishState(mySelf.getPublishState() & ~2);
        if (!isCameraRunning()) {
            firstOwnFrameReported = false;
        }
        return 0;
    }

    public int publishAudio() {
        mySelf.setPublishState(mySelf.getPublishState() | 1);
        return 0;
    }

    public int unPublishAudio() {
        mySelf.setPublishState(mySelf.getPublishState() & ~1);
        return 0;
    }

    public int playVideo(String peerId, View view, RendererCommon.ScalingType scalingType) {
        if (view == null) return -1;
        playingVideo.put(peerId, view);
        reportFirstOwnFrameIfReady();
        return 0;
    }

    public int rePlayVideo(String peerId, TkSurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        return playVideo(peerId, renderer, scalingType);
    }

    public int unPlayVideo(String peerId) {
        playingVideo.remove(peerId);
        if (peerId != null && peerId.equals(mySelf.getPeerId())) {
            firstOwnFrameReported = false;
        }
        return 0;
    }

    public int playAudio(String peerId) {
        playingAudio.add(peerId);
        return 0;
    }

    public int unPlayAudio(String peerId) {
        playingAudio.remove(peerId);
        return 0;
    }

    public int playScreen(String peerId, TkSurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        playingScreen.put(peerId, renderer);
        return 0;
    }

    public int enableLocalAudio(boolean enable) {
        localAudioEnabled = enable;
        return 0;
    }

    public int useLoudSpeaker(boolean loudSpeaker) {
        this.loudSpeaker = loudSpeaker;
        return 0;
    }

    public int setMuteAllStream(boolean mute) {
        muteAllStream = mute;
        return 0;
    }

    public int setLocalVideoMirrorMode(TKVideoMirrorMode mode) {
        mirrorMode = mode;
        return 0;
    }

    private boolean isCameraRunning() {
        if (!joined) return false;
        boolean published = (mySelf.getPublishState() & 2) != 0;
        if (builder.tkAutoCloseCamera) {
            return published;
        }
        return published || playingVideo.containsKey(mySelf.getPeerId());
    }

    private void reportFirstOwnFrameIfReady() {
        if (firstOwnFrameReported || !isCameraRunning() || !playingVideo.containsKey(mySelf.getPeerId())) return;
        firstOwnFrameReported = true;
        handler().post(() -> {
            if (roomObserver != null && isCameraRunning()) {
                roomObserver.onFirstVideoFrame(mySelf.getPeerId(), 0, CAPTURE_WIDTH, CAPTURE_HEIGHT);
            }
        });
    }
}
