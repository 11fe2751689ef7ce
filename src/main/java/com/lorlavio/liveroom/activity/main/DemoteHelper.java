package com.lorlavio.liveroom.activity.main;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.VideoViewContext;

import java.util.ArrayList;

/**
 * Demote mode: on a weak network the student stops pulling the other users' video (and the
 * audio of students not on stage); the presenter's push/pull rules read LiveRoom.isDemoteMode.
 * The mode is switched by the teacher (cmd 33), by the user's demote status at entry, or here,
 * when the downlink quality stays poor as the room config's demote settings say. Every change of
 * the mode is reported to the server (POST /eduroom/live/demote/report), so the user list keeps
 * the user's demote status.
 */
public class DemoteHelper {
    private static final String TAG = "DemoteHelper";
    /**
     * Downlink quality from this value up is poor (4 bad, 5 very bad, 6 down on the providers'
     * 0-6 scale; 0 and -1 carry no quality).
     */
    private static final int POOR_QUALITY = 4;

    private final Activity activity;
    private final LiveRoomPresenter presenter;
    private ConfigBean.DemoteConfig config;
    private AlertDialog promptDialog;

    /** Poor samples counted since the network was last good. */
    private int poorCount;
    /** When the first of them was counted (elapsed realtime ms), and the last one. */
    private long firstPoorTime;
    private long lastPoorTime;

    public DemoteHelper(Activity activity, LiveRoomPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * The room config's demote settings: functionSwitch turns the automatic demote on;
     * intervalTime (s) is the least time between two counted poor samples; once reportTimes poor
     * samples are counted and the poor network has lasted continueTime (s), demote mode starts.
     */
    public synchronized void updateConfig(ConfigBean.DemoteConfig config) {
        this.config = config;
    }

    /**
     * Feeds one downlink quality sample. A good sample ends the poor run.
     */
    public void onNetwork(int downQuality) {
        boolean demote;
        synchronized (this) {
            if (config == null || !config.functionSwitch || LiveRoom.getInstance().isDemoteMode()) {
                return;
            }
            if (downQuality <= 0) {
                return;
            }
            if (downQuality < POOR_QUALITY) {
                poorCount = 0;
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (poorCount == 0) {
                firstPoorTime = now;
            } else if (now - lastPoorTime < config.intervalTime * 1000L) {
                return;
            }
            poorCount++;
            lastPoorTime = now;
            demote = poorCount >= config.reportTimes && now - firstPoorTime >= config.continueTime * 1000L;
            if (demote) {
                poorCount = 0;
            }
        }
        if (demote) {
            XLogger.w(TAG, "网络持续较差，开启降级，downQuality: " + downQuality);
            activity.runOnUiThread(() -> {
                showPromptDialog();
                startDemote();
            });
        }
    }

    public void startDemote() {
        setDemoteMode(true);
    }

    public void stopDemote() {
        setDemoteMode(false);
    }

    /**
     * Tells the user that the video was turned off because of the weak network.
     */
    public void showPromptDialog() {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (promptDialog != null && promptDialog.isShowing()) {
                return;
            }
            promptDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.demote_prompt_message)
                    .setPositiveButton(R.string.demote_prompt_ok, (dialog, which) -> dialog.dismiss())
                    .create();
            promptDialog.show();
        });
    }

    private void setDemoteMode(boolean demote) {
        if (LiveRoom.getInstance().isDemoteMode() == demote) {
            return;
        }
        XLogger.d(TAG, "降级状态变更: " + demote);
        LiveRoom.getInstance().setDemoteMode(demote);
        // The tiles' push/pull are worked out again under the new mode ("true": apply the stream
        // calls, not only the views).
        for (VideoViewContext videoViewContext : new ArrayList<>(presenter.videoViews)) {
            presenter.setAgoraEnableVideoByCMD4(videoViewContext, true);
            presenter.setAgoraEnableAudioByCMD4(videoViewContext, true);
        }
        reportDemoteState(demote);
    }

    private void reportDemoteState(boolean demote) {
        String roomId = LiveRoom.getInstance().getRoomId();
        Long userId = LiveRoom.getInstance().getUserId();
        if (roomId == null || userId == null) {
            return;
        }
        presenter.liveRoomService.reportDemoteState(roomId, userId, demote)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<Void>("/eduroom/live/demote/report") {
                    @Override
                    public void onSuccess(@NonNull PPCommonBean<Void> response) {
                        XLogger.d(TAG, "降级状态上报成功: " + demote);
                    }
                });
    }
}
