package com.lorlavio.liveroom.activity.main;

import android.text.TextUtils;
import android.view.View;
import com.alibaba.fastjson.JSONException;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.Snapshot;
import com.lorlavio.liveroom.bean.User;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;
import com.lorlavio.liveroom.http.observers.HttpBaseObserver;
import com.lorlavio.liveroom.manager.SoundPoolPlayManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    private final Map<Long, VideoUser> allUserMap;

    final List<VideoViewContext> videoViews;

    final ConditionBus conditionBus;

    private List<VideoViewContext> tempUserList;
    private boolean isInit;
    private SoundPoolPlayManager soundPoolPlayManager;
    private final Map<Integer, Long> uuidUserIdMap;
    private VideoViewContext teacherVideoViewContext;
    private List<PPThemeResponse> mThemeList = new ArrayList<>();
    private List<ReportOptionBean.Options> mReportOptions = new ArrayList<>();
    private ThemeColorRes themeColorRes;
    private Integer muteAllChat;
    public ReserveVideoViewContext teacherReserveView;
    public ReserveVideoViewContext studentReserveView;
    private final LiveRoomContract.View mView;


    LiveProviderDelegate liveProvider;
    final LiveRoomService liveRoomService;

    int currPage = 1;
    private long littleWhiteBoardCurrentId = -1;

    /**
     * Applies the server's user list to the video views. Users that are null, have role 3, or have
     * no view context are skipped. Contexts matched in this pass go into tempUserList, which the
     * cleanup step after the loop relies on.
     */
    private void syncVideoState(List<VideoUser> remoteAllUser) {

        tempUserList.clear();
        int courseState = LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState();
        // Course state 1 is treated as "class started" all through this pass. The value is read
        // once, so every user in the list is judged against the same state.
        boolean isClassStart = (courseState == 1);
        for (VideoUser remoteVideoUser : remoteAllUser) {
            if (remoteVideoUser == null || remoteVideoUser.getRole() == 3)
                continue;

            VideoViewContext videoViewContext = getVideoViewContextByUserId(remoteVideoUser.getUserId());
            if (videoViewContext == null) {
                continue;
            }
            tempUserList.add(videoViewContext);

            // Captured before setVideoViewUserInfo replaces the user. The secrecy check further
            // down compares the new enableSecrecy with this old value.
            VideoUser oldVideoUser = videoViewContext.getVideoUser();
            videoViewContext.setVideoViewUserInfo(remoteVideoUser);
            if (remoteVideoUser.getEnableVideo() != null && remoteVideoUser.getEnableVideo() != videoViewContext.videoEnabled) {
                videoViewContext.videoEnabled = remoteVideoUser.getEnableVideo();
            }
            if (remoteVideoUser.getEnableAudio() != null && remoteVideoUser.getEnableAudio() != videoViewContext.audioEnabled) {
                videoViewContext.audioEnabled = remoteVideoUser.getEnableAudio();
                // The video wall is only refreshed when the audio flag actually changes.
                videoViewContext.updateVideoWall();
            }

            if (LiveRoomUtils.isMySelf(videoViewContext)) {
                if (isClassStart) {
                    // Chat state is pushed only once class has started. muteAllChat is cleared
                    // right after, so a pending value is handed to the view only once.
                    mView.setChatEnable(remoteVideoUser.getEnableChat(), muteAllChat);
                    muteAllChat = null;
                }

                if (remoteVideoUser.getEnableVideo() != null) {
                    videoViewContext.videoEnabled = remoteVideoUser.getEnableVideo();
                }

                if (remoteVideoUser.getEnableAudio() != null) {
                    videoViewContext.audioEnabled = remoteVideoUser.getEnableAudio();
                    videoViewContext.updateVideoWall();
                }

                // Null flags are passed through as they are, unlike the guarded field updates
                // above.
                UploadSnapshotManager.getInstance().setAvMicrophoneEnable(remoteVideoUser.getEnableAudio());
                UploadSnapshotManager.getInstance().setAvCameraEnable(remoteVideoUser.getEnableVideo());

                if (liveProvider != null) {
                    liveProvider.setReportFirstFrameState(videoViewContext.videoEnabled);
                }

                videoViewContext.setVideoViewUserInfo(remoteVideoUser);
                // The own camera is enabled after class start, or at any time when the line type
                // is 2. The microphone depends on class start only.
                setAgoraEnableVideoByCMD4(videoViewContext, isClassStart || LiveRoom.getInstance().getRoomInfo().line.lineType == 2);
                setAgoraEnableAudioByCMD4(videoViewContext, isClassStart);

                mView.setWhiteboardToolState(remoteVideoUser, false);
                mView.updateVideoItem(videoViewContext);
            } else if (LiveRoomUtils.isTeacher(videoViewContext)) {
                // The teacher's context is cached and the teacher reserve view is created before
                // the reserve state is set below.
                teacherVideoViewContext = videoViewContext;
                addTeacherReserveView();
                if (isClassStart && videoViewContext.isOnline) {//关闭教师视频
                    setAgoraEnableVideoByCMD4(videoViewContext, false);
                    setAgoraEnableAudioByCMD4(videoViewContext, false);
                    if (videoViewContext.getPlatformState() == 1) {
                        if (teacherReserveView != null) {
                            teacherReserveView.setTeacherState(1);
                        }
                    }
                } else {
                    LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.GONE);
                    if (teacherReserveView != null) {
                        teacherReserveView.setTeacherState(2);
                    }
                }
                // An offline teacher overrides the state set just above: 0 during class and 2
                // before it.
                if (videoViewContext.getVideoUser() != null) {
                    //教师不在线
                    if (videoViewContext.isOnline == false) {
                        if (teacherReserveView != null) {
                            if (isClassStart) {
                                teacherReserveView.setTeacherState(0);
                            } else {
                                teacherReserveView.setTeacherState(2);
                            }
                        }
                    }
                }
                if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                    videoViewContext.setTeacherState(2);
                } else {
                    videoViewContext.setTeacherState(0);
                }
            } else {
                // Other users get both streams turned off when shown on the whiteboard, in room
                // type 0, or when online after class start. In any other case their stream state
                // is left as it is.
                if (isInWhiteBoard(videoViewContext)) {//在白板上
                    setAgoraEnableVideoByCMD4(videoViewContext, false);
                    setAgoraEnableAudioByCMD4(videoViewContext, false);
                } else if (LiveRoomUtils.isRoomTypeByPara(0)) {
                    setAgoraEnableVideoByCMD4(videoViewContext, false);
                    setAgoraEnableAudioByCMD4(videoViewContext, false);
                } else if (isClassStart && videoViewContext.isOnline) {
                    setAgoraEnableVideoByCMD4(videoViewContext, false);
                    setAgoraEnableAudioByCMD4(videoViewContext, false);
                }
            }


            // Stream pulling is only adjusted outside room type 0. With secrecy 1, remote video is
            // stopped for other users whose camera is on.
            if (!LiveRoomUtils.isRoomTypeByPara(0)) {
                if (remoteVideoUser.getEnableSecrecy() == 1) {
                    if (!LiveRoomUtils.isMySelf(videoViewContext) && videoViewContext.videoEnabled == 1) {
                        if (liveProvider != null) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                            LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.GONE);
                        }
                    }
                } else if (!mView.getActivity().getResources().getBoolean(R.bool.isTablet) || (
                        remoteVideoUser.getEnableSecrecy().equals(oldVideoUser.getEnableSecrecy())
                        || LiveRoomUtils.isMySelf(videoViewContext)
                        || videoViewContext.videoEnabled != 1
                        || LiveRoom.getInstance().isDemoteMode())
                ) {
                    // 非平板、隐私状态未变化、自己、远端摄像头关闭或降级模式时不修改远端流
                } else if (liveProvider != null) {
                    // Video is pulled again only on a tablet, for another user whose camera is on,
                    // when the secrecy value has changed and demote mode is off.
                    liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.VISIBLE);
                }
            }

            videoViewContext.setVolumeState(remoteVideoUser.getEnableAudio());

            // Before class starts, tiles are hidden unless the local role is 1.
            if (courseState != 1 && LiveRoom.getInstance().getRole() != 1) {//非上课状态
                LViewUtils.setViewVisiblity(videoViewContext.getView(), View.GONE);
            } else {
                LViewUtils.setViewVisiblity(videoViewContext.getView(), View.VISIBLE);
            }
            if (studentReserveView != null && LiveRoomUtils.isMySelf(videoViewContext)) {
                studentReserveView.setInfo(videoViewContext);
            }
            if (teacherReserveView != null && videoViewContext.getRole() == 0) {
                teacherReserveView.setInfo(videoViewContext);
            }
        }

        //校验当前权限列表成员和实际初始化结果是否一致，不一致则移除未同步到的成员。
        {
            // The cleanup runs only when the number of views differs from the number of remote
            // users. Views not matched in this pass (except the local user) lose their map
            // entries, their pending "setup_remote_agora" condition, and their place in all three
            // containers.
            if (videoViews.size() != remoteAllUser.size()) {
                for (VideoViewContext context : videoViews) {
                    if (!tempUserList.contains(context) && !LiveRoomUtils.isMySelf(context)) {
                        // allUserMap is keyed by the uuid widened to Long, while uuidUserIdMap
                        // uses the int uuid.
                        allUserMap.remove(Long.valueOf(context.getUuid()));
                        uuidUserIdMap.remove(context.getUuid());
                        conditionBus.recall("setup_remote_agora", context.getUuid());

                        mView.getWhiteBoardVideo().removeView(context.getView());
                        mView.getLayoutTeacherView().removeView(context.getView());
                        mView.getLayoutStudentView().removeView(context.getView());
                    }
                }
            }
        }
        // The list is re-laid out only after class start and only outside room type 0.
        if (!LiveRoomUtils.isRoomTypeByPara(0)) {
            if (courseState == 1) {
                mView.refreshVideoList(videoViews);
            }
        }
        // Set after the first full sync, whether or not anything changed.
        isInit = true;
    }

    public void playSound(String type) {
        if (soundPoolPlayManager != null) {
            soundPoolPlayManager.playSound(type);
        }
    }

    public void stopPlaySound() {
        if (soundPoolPlayManager != null) {
            soundPoolPlayManager.stopPlaySound();
        }
    }

    public void setCurrPage(int page) {
        if (currPage != page) {
            currPage = page;
        }
    }

    /**
     * Pauses the stream provider and flushes tracked events whenever the screen stops.
     */
    @Override
    public void onStop() {
        if (liveProvider != null) {
            liveProvider.pause();
        }
        DataTracker.upload();
    }

    /**
     * Only sent for a user with role 1, and only when room info, user and room id all exist. The
     * server's reply is only logged.
     */
    @Override
    public void sendPressHomeMessage() {
        if (LiveRoom.getInstance().getRoomInfo() == null || LiveRoom.getInstance().getRoomInfo().getUser() == null)
            return;

        User user = LiveRoom.getInstance().getRoomInfo().getUser();
        if (user.getRole() == 1) {
            String roomId = LiveRoom.getInstance().getRoomId();
            if (roomId == null)
                return;
            Map<String, Object> map = new HashMap<>();
            map.put("content", user.getUserName() + "同学按home键啦");
            map.put("type", 0);
            liveRoomService.pressHome(roomId, map)
                    .compose(RetrofitClient.getInstance().scheduleThread())
                    .subscribe(new HttpBaseObserver<PPCommonBean>() {
                        @Override
                        public void onSuccess(PPCommonBean res) {
                            LogUtils.i(res.toString());
                        }

                        @Override
                        public void onFaile(PPCommonBean res) {
                            LogUtils.i(res.toString());
                        }
                    });
        }
    }

    /**
     * Queued draw events are replayed first, stamped with the board's server timestamp. Then
     * littleBoard decides the rest. With 2, the timer is shown and the board switched, except for
     * role 3. With 3, the board is switched and its id remembered. Any other value only replays
     * the events.
     */
    public void getLittleWhiteBoard(int littleBoard, List<CmdMessage8Content> cmdMessage8ContentList) {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null)
            return;
        liveRoomService.getLittleWhiteBoard(AppConfig.GATEWAY_HOST + "/api/v1/non-core/board/" + roomId + "/info")
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean<LittleBoardBean>>() {
                    @Override
                    public void onSuccess(PPCommonBean<LittleBoardBean> res) {
                        LittleBoardBean bean = res.getData();

                        if (cmdMessage8ContentList != null && cmdMessage8ContentList.size() != 0) {
                            for (CmdMessage8Content cmdMessage8Content : cmdMessage8ContentList) {
                                mView.handlerDrawEvent(cmdMessage8Content, bean.getTimestamp());
                            }
                        }

                        if (littleBoard == 2) {
                            if (LiveRoom.getInstance().getRole() != 3) {
                                int time = bean.getTime();
                                mView.showLittleBoardTime(time, true);
                                mView.switchLittleWhiteBoard(bean);
                            }
                        } else if (littleBoard == 3) {
                            mView.switchLittleWhiteBoard(bean);
                            littleWhiteBoardCurrentId = bean.getCurrentLittleBoard();
                        }
                    }

                    @Override
                    public void onFaile(PPCommonBean res) {
                        LogUtils.i(res.toString());
                    }
                });
    }

    /**
     * A failed first click is retried once with false. This means at most two requests per click,
     * and later failures are not retried.
     */
    public void rushAnswerRequest(boolean isFirstRushAnswerClick) {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null)
            return;
        Map<String, Object> map = new HashMap<>();
        map.put("userId", LiveRoom.getInstance().getUserId());
        map.put("userName", LiveRoom.getInstance().getUserName());
        liveRoomService.rushAnswerRequest(AppConfig.GATEWAY_HOST + "/api/v1/non-core/vie/answer/" + roomId, map)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean res) {
                    }

                    @Override
                    public void onFaile(PPCommonBean res) {
                        if (isFirstRushAnswerClick) {
                            rushAnswerRequest(false);
                        }
                    }
                });
    }


    /**
     * Uses the current themeColorRes, so readColorJson must run first for new colors to apply.
     */
    public void changeTheme(String mResourceId) {
        if (videoViews != null) {
            for (VideoViewContext context : videoViews) {
                context.changeTheme(mResourceId, themeColorRes);
            }
        }
        if (teacherReserveView != null) {
            teacherReserveView.changeTeacherTheme(mResourceId, themeColorRes);
        }
        if (studentReserveView != null) {
            studentReserveView.changeStudentTheme(mResourceId, themeColorRes);
        }
    }

    /**
     * Returns the id of the last entry whose useStatus is 1, or "-1" when there is none or the
     * list is null. AtomicReference only serves as a holder the lambda can write to.
     */
    public String getSelectedResourceId() {
        AtomicReference<String> resourceId = new AtomicReference<>("-1"); //当前主题资源id
        if (mThemeList != null) {
            mThemeList.forEach(ppThemeResponse -> {
                if (ppThemeResponse.useStatus == 1) {
                    resourceId.set(ppThemeResponse.resourceId);
                }
            });
        }
        return resourceId.get();
    }


    /**
     * Marks exactly the entries whose id matches. An unknown id leaves every entry unselected.
     */
    private void setSelectedResourceId(String resourceId) {
        if (mThemeList != null) {
            mThemeList.forEach(ppThemeResponse -> {
                if (ppThemeResponse.resourceId.equals(resourceId)) {
                    ppThemeResponse.useStatus = 1;
                } else {
                    ppThemeResponse.useStatus = 0;
                }
            });
        }
    }

    /**
     * Always prepends a "-1" entry. It is selected only when no server entry is. For example,
     * server [A:0, B:1] gives [-1:0, A:0, B:1], and server [A:0] gives [-1:1, A:0]. A null input
     * gives just [-1:1].
     */
    private void setThemeList(List<PPThemeResponse> ppThemeResponses) {
        mThemeList = new ArrayList<>();
        if (ppThemeResponses != null) {
            AtomicBoolean hasSelected = new AtomicBoolean(false);
            mThemeList.addAll(ppThemeResponses);
            mThemeList.forEach(ppThemeResponse -> {
                if (ppThemeResponse.useStatus == 1) {
                    hasSelected.set(true);
                }
            });
            if (!hasSelected.get()) {
                mThemeList.add(0, new PPThemeResponse("-1", 1));
            } else {
                mThemeList.add(0, new PPThemeResponse("-1", 0));
            }
        } else {
            mThemeList.add(new PPThemeResponse("-1", 1));
        }
    }

    public ThemeColorRes getThemeColorRes() {
        return themeColorRes;
    }

    /**
     * Reads <THEME_FILE_DEST>/<folderName>/numerical.json line by line, joined with "\n". A read
     * failure sets themeColorRes to null. A parse failure keeps the previous value, and that value
     * is what gets returned.
     */
    public ThemeColorRes readColorJson(String folderName) {
        StringBuilder jsonContent = new StringBuilder();
        try {
            File file = new File(Constant.THEME_FILE_DEST + "/" + folderName + "/numerical.json");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonContent.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            jsonContent = null;
        }
        String json = jsonContent != null ? jsonContent.toString() : null;
        LogUtils.i("主题皮肤json: " + json);
        if (json != null) {
            try {
                themeColorRes = JSONUtils.parseJson(jsonContent.toString(), ThemeColorRes.class);
                LogUtils.i("主题皮肤bar 颜色: " + themeColorRes.k_1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            themeColorRes = null;
        }
        return themeColorRes;
    }

    public List<PPThemeResponse> getThemeRespList() {
        return mThemeList;
    }

    public List<ReportOptionBean.Options> getReportOptionsResp() {
        return mReportOptions;
    }

    /**
     * Option names and ids are joined with commas in the same order. For example, ids 3 and 5 give
     * type "3,5", and one option gives no comma. An empty list sends two empty strings.
     */
    public void submitReport(List<ReportOptionBean.Options> list, String desc) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder idBuilder = new StringBuilder();

        String roomId = LiveRoom.getInstance().getRoomId();
        for (int i = 0; i < list.size(); i++) {
            ReportOptionBean.Options item = list.get(i);
            stringBuilder.append(item.name);
            idBuilder.append(item.id);

            if (i < list.size() - 1) {
                stringBuilder.append(",");
                idBuilder.append(",");
            }
        }

        String problem = stringBuilder.toString();
        String type = idBuilder.toString();
        Map<String, Object> map = new HashMap<>();
        long userId = LiveRoom.getInstance().getUserId();
        String userName = LiveRoom.getInstance().getUserName();
        // roomId must be a numeric string. Integer.valueOf throws on null or on non-digits.
        map.put("roomId", Integer.valueOf(roomId));
        map.put("platformId", 0);
        map.put("problem", problem);
        map.put("type", type);
        map.put("mark", desc);
        map.put("committer", userName);
        map.put("committerId", userId);
        // The current user is sent as both committer and trouble user.
        map.put("troubleUserId", userId);
        map.put("troubleUser", userName);
        map.put("ticketSource", "STUDENT");

        Snapshot.CoursewareStatus courseware = UploadSnapshotManager.getInstance().getSnapShot().courseware;
        map.put("coursewareId", courseware.coursewareId);
        map.put("coursewareType", courseware.coursewareType);
        map.put("page", courseware.currentPage);

        liveRoomService.submitReport(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/create", map)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onNext(PPCommonBean ppCommonBean) {
                        super.onNext(ppCommonBean);
                    }

                    @Override
                    public void onSuccess(PPCommonBean res) {
                        ToastUtils.showLong(R.string.refresh_complete_dialog_unresolved_tips);
                    }

                    @Override
                    public void onFaile(PPCommonBean res) {
                        // Code 70007 carries a string in data that is handed to the refresh
                        // dialog. Code -1 shows the server message. Other failures are silent.
                        if (res.getCode() == 70007) {
                            mView.showRefreshTicketDialog((String) res.getData());
                        } else if (res.getCode() == -1) {
                            ToastUtils.showLong(res.getMessage());
                        }
                    }
                });
    }

    public void refreshRoomTicket(String key) {
        liveRoomService.refreshRoomTicket(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/refresh/room", key)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean res) {
                    }

                    @Override
                    public void onFaile(PPCommonBean res) {
                    }
                });
    }

    public void getRoomTicketStatus() {
        // The stored "ticket_key" marks a pending ticket, and an empty key means there is nothing
        // to check.
        String key = SPUtils.getInstance().getString("ticket_key");
        if (TextUtils.isEmpty(key))
            return;
        liveRoomService.getRoomTicketStatus(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/refresh/room/get/status", key)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean res) {
                        if (res.isSuccess()) {
                            if (res.getData() != null) {
                                // Any non-null result clears the key, so the status is fetched
                                // only once per ticket. The dialog is shown only when the data is
                                // true.
                                SPUtils.getInstance().put("ticket_key", "");
                                if ((Boolean) res.getData()) {
                                    mView.showSubmitTicketResultDialog(key);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFaile(PPCommonBean res) {
                        // On this path the dialog is shown when data is false, but the stored key
                        // is not cleared.
                        if (res.isSuccess() && res.getData() != null) {
                            if (!(Boolean) res.getData()) {
                                mView.showSubmitTicketResultDialog(key);
                            }
                        }
                    }
                });
    }

}
