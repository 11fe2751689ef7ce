package com.lorlavio.liveroom.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.XLogger;

/**
 * Plays the teacher's audio and video (cmd13) and the courseware's own media. The picture goes
 * to a SurfaceView inside the media view; the position is reported every second through
 * PlayerCallBack.mediaTimerTask, in seconds, while a media is open.
 *
 * cmd13 carries the teacher's position (currentTime, seconds) and pause flag: open prepares the
 * address and plays from that position, seek moves there, pause 1 pauses, anything else plays on
 * from the position, close ends it.
 */
public class PlayerManager {

    private static final String TAG = "PlayerManager";

    private static final long TICK_MS = 1000;

    public interface PlayerCallBack {
        void mediaTimerTask(int currentTime, int totalTime);

        void onVideoSizeChanged(VideoSize videoSize);
    }

    private final Activity activity;
    private final ViewGroup mediaView;
    private final View mediaToolsView;
    private final PlayerCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ExoPlayer player;
    private SurfaceView surfaceView;
    private String currentUrl;

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || currentUrl == null) {
                return;
            }
            long duration = player.getDuration();
            int total = duration == C.TIME_UNSET ? 0 : (int) (duration / 1000);
            callBack.mediaTimerTask((int) (player.getCurrentPosition() / 1000), total);
            handler.postDelayed(this, TICK_MS);
        }
    };

    public PlayerManager(Activity activity, ViewGroup mediaView, View mediaToolsView, PlayerCallBack callBack) {
        this.activity = activity;
        this.mediaView = mediaView;
        this.mediaToolsView = mediaToolsView;
        this.callBack = callBack;
    }

    /**
     * Makes the player, if there is none yet, and puts its picture surface into the media view.
     */
    public void initMediaView() {
        if (player == null) {
            player = new ExoPlayer.Builder(activity).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
                    callBack.onVideoSizeChanged(videoSize);
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    XLogger.e(TAG, "播放失败: " + error.getMessage() + ", url: " + currentUrl);
                }
            });
        }
        if (surfaceView == null) {
            surfaceView = new SurfaceView(activity);
            player.setVideoSurfaceView(surfaceView);
        }
        if (surfaceView.getParent() != mediaView) {
            LViewUtils.removeViewParentViewGroup(surfaceView);
            mediaView.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Loads the address into the player, paused at the start, unless it is already loaded.
     */
    public void prepareUrl(String url) {
        initMediaView();
        if (url.equals(currentUrl)) {
            return;
        }
        currentUrl = url;
        player.setMediaItem(MediaItem.fromUri(url));
        player.setPlayWhenReady(false);
        player.prepare();
        handler.removeCallbacks(timerTask);
        handler.post(timerTask);
    }

    /**
     * A cmd13 replayed from history: the teacher was at currentTime when it was sent.
     */
    public void dealWithHistoryMedia(CmdMessage13Content content) {
        seekTo(content.getCurrentTime());
    }

    /**
     * Starts the prepared media as the message says: from the teacher's position unless it is
     * history (dealWithHistoryMedia placed it), playing unless pause is 1.
     */
    public void loadMediaUrl(CmdMessage13Content content) {
        prepareUrl(content.getUrl());
        if (!content.isFromHistory()) {
            seekTo(content.getCurrentTime());
        }
        player.setPlayWhenReady(content.getPause() != 1);
    }

    /**
     * The courseware's own player: "clinetVideoPlayer" shows the picture, "clinetAudioPlayer"
     * only plays sound.
     */
    public void playCourseWareMedia(String url, String type) {
        boolean isVideo = "clinetVideoPlayer".equals(type);
        LViewUtils.setViewVisibility(mediaView, isVideo ? View.VISIBLE : View.GONE);
        prepareUrl(url);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    public void seek(CmdMessage13Content content) {
        if (player == null) {
            return;
        }
        seekTo(content.getCurrentTime());
        player.setPlayWhenReady(content.getPause() != 1);
    }

    public void pauseMedia() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void startPlay(CmdMessage13Content content) {
        if (player == null) {
            return;
        }
        seekTo(content.getCurrentTime());
        player.setPlayWhenReady(true);
    }

    /**
     * Stops the media and hides the media view and its tools.
     */
    public void closeMedia() {
        handler.removeCallbacks(timerTask);
        currentUrl = null;
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        LViewUtils.setViewVisibility(mediaView, View.GONE);
        LViewUtils.setViewVisibility(mediaToolsView, View.GONE);
    }

    public void onDestroy() {
        handler.removeCallbacks(timerTask);
        currentUrl = null;
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceView != null) {
            LViewUtils.removeViewParentViewGroup(surfaceView);
            surfaceView = null;
        }
    }

    private void seekTo(double seconds) {
        player.seekTo((long) (seconds * 1000));
    }
}
