package com.lorlavio.liveroom.activity.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.core.task.TaskScheduler;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.listener.ILiveProviderListener;
import com.lorlavio.android.livestream.model.AppStats;
import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.android.livestream.model.UserVolume;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.event.Event;
import com.lorlavio.liveroom.http.bean.ppCCRoomResponse;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {
    private final LiveRoomContract.View mView;
    final ConditionBus conditionBus;
    public InitProcessor initProcessor;

    final List<VideoViewContext> videoViews;
    private final Map<Integer, View> remoteViews;
    private final Map<Integer, Long> uuidUserIdMap;

    private UserStats userStats;
    private final Map<Integer, UserStats> userStatsMap;
    private AppStats appStats;

    private DemoteHelper demoteHelper;
    LiveProviderDelegate liveProvider;
    private boolean networkConnected;
    SocketService socketService;

    /**
     * Splits one drawing into CMD 8 messages of at most 150 points each. If the data list is
     * empty, nothing is sent.
     */
    public void sendLongCmd8Message(Annotations annotations) {
        final int CMD8_MAX_COUNT_PER_MESSAGE = 150;
        int count = annotations.getData().size();
        int startIndex = 0;
        while (startIndex < count) {
            int endIndex = startIndex + CMD8_MAX_COUNT_PER_MESSAGE;
            // endIndex is reused here as the chunk length, not an end position. For 320 points the
            // chunks are 150, 150 and 20 long, starting at 0, 150 and 300. For exactly 300 points
            // there are two chunks of 150.
            endIndex = endIndex > count ? count - startIndex : CMD8_MAX_COUNT_PER_MESSAGE;

            try {
                Annotations copiedAnnotations = annotations.copy();
                copiedAnnotations.setData(annotations.getData().subList(startIndex, startIndex + endIndex));
                // Only the final chunk keeps the original annotation id. Every earlier chunk gets
                // a fresh lowercase UUID, so the original id is sent once, on the chunk that
                // completes the data.
                if (startIndex + endIndex == count) {
                    copiedAnnotations.setId(annotations.getId());
                } else {
                    copiedAnnotations.setId(LiveRoomUtils.genUUID().toLowerCase());
                }
                sendDrawCMDMessage(copiedAnnotations, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startIndex += endIndex;
        }
    }

    @Override
    public void sendCMD18Message(Annotations annotations) {
        sendDrawCMDMessage(annotations, 18);
    }

    @Override
    public void onResume() {
        // Only roles 0 and 1 resume the provider; other roles leave it paused.
        if (liveProvider != null && (LiveRoom.getInstance().getRole() == 0 || LiveRoom.getInstance().getRole() == 1)) {
            liveProvider.resume();
        }
    }

    @Override
    public void updateMirrorMode(boolean mirror) {
        if (liveProvider != null) {
            liveProvider.invokeOptionMethod(OptionMethod.SetMirrorMode, mirror);
        }
        // The preference and the mirror UI are updated even when there is no provider yet, so the
        // choice is kept for later.
        SPUtils.getInstance().put("classroom_mirror", mirror);
        mView.updateMirrorUI(LiveRoomUtils.isShowMirror(), mirror);

        final VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (videoViewContext == null) return;
        videoViewContext.showMirrorToast(mirror);
    }

    public void setAllStudentMute() {
        // Only acts when the local user has role 1 and a provider exists. Role 0 tiles and the
        // user's own tile are never touched.
        if (liveProvider == null || LiveRoom.getInstance().getRole() != 1) {
            return;
        }
        Log.d("SnapshotDebug", "互相不可见: " + LiveRoom.getInstance().isStudentsInvisible());
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            for (VideoViewContext videoViewContext : videoViews) {
                if (videoViewContext.getRole() != 0 && !LiveRoomUtils.isMySelf(videoViewContext)) {
                    // Tiles with platformState 1 stay pulled even while students are invisible;
                    // only their reported status is refreshed.
                    if (videoViewContext.getPlatformState() != 1) {
                        // 关闭拉流
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());

                        videoViewContext.cancelVoiceView();
                        LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.GONE);
                        UploadSnapshotManager.getInstance().updateRemotePlayStatus(videoViewContext.getUuid(), false, false);
                    } else {
                        UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), videoViewContext.audioEnabled == 1, videoViewContext.videoEnabled == 1);
                    }
                }
            }
        } else {
            for (VideoViewContext videoViewContext : videoViews) {
                if (videoViewContext.getRole() != 0 && !LiveRoomUtils.isMySelf(videoViewContext)) {
                    // In demote mode no student streams are restarted when invisibility is turned
                    // off.
                    if (LiveRoom.getInstance().isDemoteMode()) {
                        continue;
                    }

                    liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    // Audio is always pulled again, but video only for users without secrecy; the
                    // video view then follows videoEnabled.
                    if (videoViewContext.getVideoUser().getEnableSecrecy() != 1) {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), videoViewContext.videoEnabled == 1 ? View.VISIBLE : View.GONE);
                    }
                    UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), videoViewContext.audioEnabled == 1, videoViewContext.videoEnabled == 1);
                }
            }
        }
    }

    public void setAgoraEnableVideoByCMD4(VideoViewContext videoViewContext, boolean videoMuted) {
        setAgoraEnableVideoByCMD4(videoViewContext, videoMuted, null);
    }

    public void setAgoraEnableVideoByCMD4(VideoViewContext videoViewContext, boolean videoMuted, Boolean forceControlPullVideo) {
        boolean isLargeScreen = mView.getActivity().getResources().getBoolean(R.bool.isTablet);
        // 是否需要执行推拉流操作
        boolean isMute = videoMuted || LiveRoom.getInstance().isDemoteMode();
        if (videoViewContext == null || liveProvider == null) return;
        if (videoViewContext.getVideoUser() == null) {
            return;
        }

        boolean state = videoViewContext.videoEnabled != 1;
        int localHide = videoViewContext.audioEnabled;
        LogUtils.dTag("Mute", videoViewContext.getUsername() + ", mute: " + state + ", do: " + isMute);

        if (LiveRoomUtils.isMySelf(videoViewContext)) {
            if (isMute && LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                // The local push change is queued on the "init_process" bus under condition 1 and
                // only runs once that condition is met. It is queued only while courseState is 1;
                // otherwise only visibility changes.
                conditionBus.submit("init_process", new ConditionalTask(1) {
                    @Override
                    public void call(Map<Integer, Object> map) {
                        if (state) {
                            liveProvider.stopPushStream(ILiveProvider.StreamType.Video);
                        } else {
                            liveProvider.startPushStream(ILiveProvider.StreamType.Video);
                        }
                    }
                });
            }

            LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), state ? View.GONE : View.VISIBLE);
        } else {
            if (videoViewContext.getRole() == 1) {
                boolean isMute2 = state || LiveRoom.getInstance().isDemoteMode();

                // When a student sees other students with invisibility on, their video is always
                // stopped and hidden, except for tiles with platformState 1. This check comes
                // before any forced pull value.
                if (LiveRoom.getInstance().isStudentsInvisible() && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) {
                    liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.GONE);
                    return;
                }

                if (isMute) {
                    // A non-null forceControlPullVideo overrides the computed state: true stops
                    // the pull, false starts it.
                    if (forceControlPullVideo != null) {
                        if (forceControlPullVideo) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        } else {
                            liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        }
                    } else {
                        if (isMute2) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        } else {
                            liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        }
                    }
                }

                // A student tile is hidden if it has secrecy on, if it is muted or in demote mode,
                // or on a non-tablet screen when the local user is a student and the tile's
                // platformState is not 1.
                LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), (videoViewContext.getVideoUser() != null && videoViewContext.getVideoUser().getEnableSecrecy() == 1) || isMute2 || (!isLargeScreen && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) ? View.GONE : View.VISIBLE);
                return;
            }
            boolean mute = state || LiveRoom.getInstance().isDemoteMode();

            if (isMute) {
                if (forceControlPullVideo != null) {
                    if (forceControlPullVideo) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    }
                } else {
                    if (mute) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    }
                }
            }

            LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), mute ? View.GONE : View.VISIBLE);

            // This overrides the visibility set just above. Outside courseState 1, non-student
            // remote tiles are always hidden.
            if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), mute ? View.GONE : View.VISIBLE);
            } else {
                LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.GONE);
            }
        }
    }

    public void setAgoraEnableAudioByCMD4(VideoViewContext videoViewContext, boolean audioMuted) {
        setAgoraEnableAudioByCMD4(videoViewContext, audioMuted, null);
    }

    public void setAgoraEnableAudioByCMD4(VideoViewContext videoViewContext, boolean audioMuted, Boolean forceControlPullAudio) {
        // 是否需要执行推拉流操作
        boolean isMute = audioMuted || LiveRoom.getInstance().isDemoteMode();
        if (videoViewContext == null) {
            return;
        }
        if (videoViewContext.getVideoUser() == null) {
            return;
        }
        // A user whose enableAudio is still null is left untouched: no stream calls and no voice
        // view change.
        if (videoViewContext.getVideoUser().getEnableAudio() == null) {
            return;
        }
        if (liveProvider == null) return;
        boolean currentMute = videoViewContext.audioEnabled != 1;

        if (LiveRoomUtils.isMySelf(videoViewContext)) {
            boolean finalCurrentMute = currentMute;
            // Same deferral as for video: the local audio push waits for condition 1 on
            // "init_process" and is only queued during courseState 1.
            if (isMute && LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                conditionBus.submit("init_process", new ConditionalTask(1) {
                    @Override
                    public void call(Map<Integer, Object> map) {
                        if (finalCurrentMute) {
                            liveProvider.stopPushStream(ILiveProvider.StreamType.Audio);
                        } else {
                            liveProvider.startPushStream(ILiveProvider.StreamType.Audio);
                        }
                    }
                });
            }

            if (currentMute) {
                videoViewContext.cancelVoiceView();
            }
        } else {
            if (videoViewContext.getRole() == 1) {
                // Unlike video, demote mode only mutes a remote student's audio when that
                // student's platformState is not 1.
                boolean isDemoteMode = LiveRoom.getInstance().isDemoteMode() && videoViewContext.getPlatformState() != 1;
                boolean finalAudioMute = currentMute || isDemoteMode;

                if (LiveRoom.getInstance().isStudentsInvisible() && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) {
                    liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    videoViewContext.cancelVoiceView();
                    return;
                }

                if (isMute) {
                    if (forceControlPullAudio != null) {
                        if (forceControlPullAudio) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        } else {
                            liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        }
                    } else {
                        if (finalAudioMute) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        } else {
                            liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        }
                    }
                }

                if (finalAudioMute) {
                    videoViewContext.cancelVoiceView();
                }
                return;
            }
            boolean finalMute = currentMute;
            if (isMute) {
                if (forceControlPullAudio != null) {
                    if (forceControlPullAudio) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    }
                } else {
                    if (finalMute) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    }
                }
            }
            if (finalMute) {
                videoViewContext.cancelVoiceView();
            }
        }
    }

    private boolean isInWhiteBoard(VideoViewContext videoViewContext) {
        if (videoViewContext == null) return false;
        View container = videoViewContext.getView();
        // Only a direct child of the whiteboard video container counts; deeper nesting does not.
        return container != null && container.getParent() != null && mView != null && mView.getWhiteBoardVideo() !=null && container.getParent() == mView.getWhiteBoardVideo();
    }

    private boolean isInVideoGroup(VideoViewContext videoViewContext) {
        if (videoViewContext == null) return false;
        View container = videoViewContext.getView();
        if (container == null
                || container.getParent() == null
                || mView == null) {

            return false;
        }

        // Role 1 tiles belong to the student layout and role 0 tiles to the teacher layout; any
        // other role is never in a video group.
        if (videoViewContext.getRole() == 1) {
            return container.getParent() == mView.getLayoutStudentView();
        } else if (videoViewContext.getRole() == 0) {
            return container.getParent() == mView.getLayoutTeacherView();
        }
        return false;
    }

    public void resetWhiteBoardVideoViewBybtnAll() {
        // Nothing is done unless the whiteboard already holds at least one view. Tiles without a
        // video user are skipped.
        if(mView.getWhiteBoardVideo().getChildCount() > 0) {
            // 遍历 videoViews 集合中的每一个 VideoViewContext 对象
            for (int i = videoViews.size() - 1; i >= 0; i--) {
                VideoViewContext videoViewContext = videoViews.get(i);
                if (isInWhiteBoard(videoViewContext)) {
                    if (videoViewContext.getVideoUser() != null)
                        updateVideoScale(videoViewContext);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public <T> void onEvent(Event<T> event) {
        switch (event.type) {
            // 网络状态改变
            case 10001:
                // Unboxing the event data throws if a 10001 event carries null.
                this.networkConnected = (Boolean) event.data;

                XLogger.d("LiveRoomPresenter", "网络状态变更，connected: " + this.networkConnected);

                if (this.networkConnected) {
                    // On reconnect the socket reconnects itself. On disconnect only an error is
                    // shown. In both cases the view gets the new state.
                    this.socketService.reconnect();
                } else {
                    XLogger.w("LiveRoomPresenter", "网络断开");
                    this.mView.showError(R.string.zh_co_connection_error);
                }
                this.mView.netWorkChanged(this.networkConnected);
                break;
            default:
                LogUtils.d(event);
                break;
        }
    }

    private void showSocketErrorDialog() {
        // Retry reconnects the socket; exit finishes the activity.
        mView.showDialog(R.string.tips, R.string.socket_connect_error_message, R.string.socket_connect_error_retry, R.string.socket_connect_error_exit, false, (dialog, which) -> {
            // socket重连
            socketService.reconnect();
        }, (dialog1, which) -> {
            // 退出
            mView.getActivity().finish();
        });
    }

    private void updateRoomInfoAndRejoin(ppCCRoomResponse ccRoomResponse) {
        // A null response skips the rejoin entirely.
        if (ccRoomResponse == null) {
            XLogger.w("LiveRoomPresenter", "更新教室信息失败，ccRoomResponse为空");
            return;
        }

        XLogger.d("LiveRoomPresenter", "更新教室信息，新roomId: " + ccRoomResponse.getCcRoomId());

        // 更新roomId
        if (!TextUtils.isEmpty(ccRoomResponse.getCcRoomId())) {
            LiveRoom.getInstance().setRoomId(ccRoomResponse.getCcRoomId());
            Map<String, Object> params = LiveRoom.getInstance().params;
            if (params != null) {
                params.put("roomUuid", ccRoomResponse.getCcRoomId());
            }
        }

        // 如果有password，也更新
        String password = ccRoomResponse.getPassword();
        if (!TextUtils.isEmpty(password)) {
            LiveRoom.getInstance().setPassword(password);
            Map<String, Object> params = LiveRoom.getInstance().params;
            if (params != null) {
                params.put("password", password);
            }
        }

        // norecord is only logged here and is not stored.
        if (ccRoomResponse.getNorecord() >= 0) {
            XLogger.d("LiveRoomPresenter", "更新norecord状态: " + ccRoomResponse.getNorecord());
            LogUtils.i("Updated norecord status: " + ccRoomResponse.getNorecord());
        }

        // 重新加入教室
        reJoinRoom(false);
    }

    private class LiveProviderListener implements ILiveProviderListener {

        private final String initId;

        public LiveProviderListener(String initId) {
            this.initId = initId;
        }

        @Override
        public void onJoinSuccess(Map<String, ?> info) {
            // Provider callbacks touch views, so they are posted to the UI thread.
            mView.getActivity().runOnUiThread(() -> {
                VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                if (videoViewContext == null) return;
                videoViewContext.isOnline = true;
                videoViewContext.updateOnline();

            });
        }

        @Override
        public void onUserVolume(List<UserVolume> volumes) {
            mView.getActivity().runOnUiThread(() -> {
                for (UserVolume volume : volumes) {
                    if (uuidUserIdMap != null && uuidUserIdMap.containsKey(volume.uid)) {
                        VideoViewContext videoViewContext = getVideoViewContextByUserId(uuidUserIdMap.get(volume.uid));
                        if (videoViewContext != null) {
                            videoViewContext.setVolume(volume.volume);
                        }
                    }

                    // Volume reports with uid 0 are applied to the local user's tile. Other uids
                    // are mapped to a user id through uuidUserIdMap.
                    if (volume.uid == 0) {
                        VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                        if (videoViewContext != null) {
                            videoViewContext.setVolume(volume.volume);
                        }
                    }
                }
            });
        }

        @Override
        public void onResumeStream(int uid, ILiveProvider.StreamType streamType) {
            updateStreamState(streamType, uid, false);
        }

        @Override
        public void onPauseStream(int uid, ILiveProvider.StreamType streamType) {
            updateStreamState(streamType, uid, true);
        }

        @Override
        public void onError(int err) {
            XLogger.e("LiveRoomPresenter", "视频流错误，code: " + err);

            LogUtils.eTag("LiveStream", "error: " + err);
        }

        @Override
        public void onWarning(int warn) {
            XLogger.w("LiveRoomPresenter", "视频流警告，code: " + warn);

            LogUtils.eTag("LiveStream", "warning: " + warn);
        }

        @Override
        public void onUserEnter(int uid) {
            // Remote setup is queued on the "setup_remote_agora" bus under the user's uid and runs
            // on the main scheduler once that condition holds.
            conditionBus.submit("setup_remote_agora", new ConditionalTask(uid, TaskScheduler.Main) {
                @Override
                public void call(Map<Integer, Object> map) {
                    setupAgoraRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserExit(int uid, int reason) {
            mView.getActivity().runOnUiThread(() -> {
                if (uuidUserIdMap.containsKey(uid)) {
                    VideoViewContext videoViewContext = getVideoViewContextByUserId(uuidUserIdMap.get(uid));
                    if (videoViewContext != null) {
                        videoViewContext.isOnline = false;
                        videoViewContext.updateOnline();
                    }
                }

                // In rooms of type 0, the user's tile is also removed from the video content view
                // before the remote view is detached.
                if (LiveRoom.getInstance() != null
                        && LiveRoom.getInstance().getRoomInfo() != null
                        && LiveRoom.getInstance().getRoomInfo().getRoom().getType() == 0
                        && (LiveRoom.getInstance().getRole() != 1 || LiveRoom.getInstance().getRole() != 0)) {
                    if (uuidUserIdMap.containsKey(uid)) {
                        VideoViewContext videoViewContext = getVideoViewContextByUserId(uuidUserIdMap.get(uid));
                        if (videoViewContext != null) {
                            mView.getVideoContentView().removeView(videoViewContext.getView());
                        }
                    }

                    View view = remoteViews.get(uid);
                    if (view != null && view.getParent() != null) {

                        ViewParent viewParent = view.getParent();
                        if (viewParent instanceof ViewGroup) {
                            ((ViewGroup) viewParent).removeView(view);
                        }

                    }
                    // The remote view is always detached from its parent and dropped from
                    // remoteViews, so a later enter starts from a fresh view.
                    remoteViews.remove(uid);
                } else {
                    View view = remoteViews.get(uid);
                    if (view != null && view.getParent() != null) {

                        ViewParent viewParent = view.getParent();
                        if (viewParent instanceof ViewGroup) {
                            ((ViewGroup) viewParent).removeView(view);
                        }

                    }
                    remoteViews.remove(uid);
                }
            });
        }

        @Override
        public void onUserStats(UserStats stats) {
            // userStats holds the latest report from any user; userStatsMap keeps the latest
            // report per uid.
            userStats = stats;
            userStatsMap.put(stats.uid, stats);
        }

        @Override
        public void onAppStats(AppStats stats) {
            appStats = stats;
            // Downlink quality is fed to the demote logic only after init has finished; earlier
            // stats are stored but ignored.
            if (initProcessor != null && initProcessor.isFinish()) {
                demoteHelper.onNetwork(stats.downQuality);
            }
        }

        @Override
        public void onSetupLocalVideo() {
            setupAgoraLocalVideo();

            // The listener's initId is fixed when it is created. Only a listener from the current
            // init run may mark step 3. Local video is set up in either case.
            if (TextUtils.equals(initId, initProcessor.getInitId())) {
                initProcessor.markProcess(3, 1);
            }
        }

        @Override
        public void onStartScreenShare() {
            mView.getActivity().runOnUiThread(() -> LViewUtils.setViewVisiblity(mView.getShareView(), View.VISIBLE));
        }

        @Override
        public void onStopScreenShare() {
            mView.getActivity().runOnUiThread(() -> {
                // Shared content views are removed before the container is hidden, so a new share
                // starts from an empty container.
                mView.getShareView().removeAllViews();
                LViewUtils.setViewVisiblity(mView.getShareView(), View.GONE);
            });
        }
    }
}
