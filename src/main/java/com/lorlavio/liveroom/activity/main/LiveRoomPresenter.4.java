package com.lorlavio.liveroom.activity.main;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage10;
import com.lorlavio.liveroom.socket.receive.CmdMessage10Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage11;
import com.lorlavio.liveroom.socket.receive.CmdMessage12;
import com.lorlavio.liveroom.socket.receive.CmdMessage12Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage13;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage14;
import com.lorlavio.liveroom.socket.receive.CmdMessage14Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage16;
import com.lorlavio.liveroom.socket.receive.CmdMessage16Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage17;
import com.lorlavio.liveroom.socket.receive.CmdMessage17Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage18;
import com.lorlavio.liveroom.socket.receive.CmdMessage18Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage20;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage24;
import com.lorlavio.liveroom.socket.receive.CmdMessage24Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage25;
import com.lorlavio.liveroom.socket.receive.CmdMessage29;
import com.lorlavio.liveroom.socket.receive.CmdMessage4;
import com.lorlavio.liveroom.socket.receive.CmdMessage8;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.MapUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.List;
import java.util.Map;

/**
 * Presenter that turns room signalling commands into view updates. Most handlers return quietly on
 * a null message or blank content, and the draw-related ones drop echoes of the local user's own
 * signals.
 */
public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    /**
     * Keys are integers and values are user ids. Membership is tested with containsValue, and the
     * key is found again through MapUtils when a view has to be removed.
     */
    private final Map<Integer, Long> uuidUserIdMap;
    private final Map<Integer, View> remoteViews;

    private View mLocalView;

    /**
     * 当前页，默认为第一页
     */
    int currPage = 1;

    /**
     * 音视频等的相关信息
     */
    public CmdMessage13Content mediaContent;
    public CoursewareInfo coursewareInfo;

    final List<VideoViewContext> videoViews;
    public int littleBoard;
    public boolean dealUnityResultByHistory = false;

    private CmdMessage9Content cmdMessage9Content;

    final ConditionBus conditionBus;

    /**
     * -1 means no small whiteboard page is selected. Incoming type 1 annotations are drawn only
     * when their course index equals this value.
     */
    private long littleWhiteBoardCurrentId = -1;
    private final LiveRoomContract.View mView;

    private SignalHelper signalHelper;

    /**
     * Applies the littleBoard state (0 to 3). When fromHistoryOrSelf is 1 the toasts are
     * suppressed, so replaying history or the user's own action does not show notices again.
     */
    private void dealLittleBoardCmd(int fromHistoryOrSelf) {
        switch (this.littleBoard) {
            case 0:
                littleWhiteBoardCurrentId = -1;
                mView.showLittleBoardTime(0, false);
                mView.setLittleWhiteBoardViewState(0);
                // The draw data is cleared only when the map exists and has entries.
                if (mView.getLittleDrawDataMaps() != null && mView.getLittleDrawDataMaps().size() != 0) {
                    mView.getLittleDrawDataMaps().clear();
                }
                break;
            case 1:
                littleWhiteBoardCurrentId = -1;
                break;
            case 2:
                // For role 3 the distribute state is skipped, so the board, its id and its view
                // state stay unchanged.
                if (LiveRoom.getInstance().getRole() != 3) {
                    getLittleWhiteBoard(2, null);
                    // In the distributed state the current id is the local user id, so only
                    // annotations addressed to this user are drawn.
                    littleWhiteBoardCurrentId = LiveRoom.getInstance().getUserId();
                    if (fromHistoryOrSelf != 1) {
                        ToastUtils.showShort(mView.getActivity().getString(R.string.whiteboard_distributed));
                    }
                    mView.setLittleWhiteBoardViewState(1);
                }
                break;
            case 3:
                getLittleWhiteBoard(3, null);
                mView.showLittleBoardTime(0, false);
                if (fromHistoryOrSelf != 1) {
                    ToastUtils.showShort(mView.getActivity().getString(R.string.whiteboard_retracted));
                }
                mView.setLittleWhiteBoardViewState(1);
                break;
            default:
        }
    }

    public void handleCmd(CmdMessage4 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        // The user list is parsed and applied only when the task runs on the "init_process" bus,
        // not when the signal arrives.
        conditionBus.submit("init_process", new ConditionalTask(2) {
            @Override
            public void call(Map<Integer, Object> deps) {
                List<VideoUser> videoUserList = JSON.parseArray(msg.getContent(), VideoUser.class);
                addUser(videoUserList);
                syncVideoState(videoUserList);
            }
        });
    }

    /**
     * 课件绘图对齐的信令
     *
     * @param msg 对齐的信令
     */
    public void handleCmd(CmdMessage8 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())
                || msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }
        CmdMessage8Content cmd8Content = JSONUtils.parseJson(msg.getContent(), CmdMessage8Content.class);
        // The draw event always reaches the view. The board filter below only decides what is
        // drawn as annotations.
        mView.handlerDrawEvent(cmd8Content, 0L);
        // With a small board active, only type 1 data for the current small board id is drawn.
        // Otherwise only type 0 data goes to the main courseware.
        if (littleBoard != 0) {
            if (cmd8Content.getType() == 1 && cmd8Content.getCourseIndex() == littleWhiteBoardCurrentId) {
                mView.drawReceiveData(cmd8Content.getAnnotations(), cmd8Content.getUserName(), true);
            }
        } else if (cmd8Content.getType() == 0) {
            mView.drawReceiveData(cmd8Content.getAnnotations(), cmd8Content.getUserName(), false);
        }
    }

    public boolean isCmd9CoursewareUnavailable(CmdMessage9Content content) {
        return CoursewareUtils.isCmd9CoursewareUnavailable(content, coursewareInfo);
    }

    /**
     * PPT 课件翻页：
     *
     * @param msg 课件翻页协议
     */
    public void handleCmd(CmdMessage9 msg) {
        if (StringUtils.isTrimEmpty(msg.getContent())) {
            XLogger.w("LiveRoomPresenter", "处理Cmd9失败，content为空");
            return;
        }
        XLogger.d("LiveRoomPresenter", "处理Cmd9信令，signalId: " + msg.getSignalId());
        LogUtils.e("----CmdMessage9 " + msg.toString());
        CmdMessage9Content content = JSON.parseObject(msg.getContent(), CmdMessage9Content.class);
        // A missing sender id is stored as 0.
        content.setFromId(msg.getFromId() == null ? 0 : msg.getFromId());
        content.setSignalSource(msg.getSignalSource());

        Courseware lastCourseware = CoursewareUtils.getCoursewre(coursewareInfo, content.getCourseIndex());
        Courseware currentCourseware = mView.getCurrentCourseWare();

        // Media is closed only when the target courseware is not audio or video and differs from
        // the one on screen. Switching to an audio or video courseware leaves the media alone.
        if (lastCourseware != null && !lastCourseware.getType().equals("audio") && !lastCourseware.getType().equals("video")) {
            if (currentCourseware != null && !lastCourseware.getCoursewareId().equals(currentCourseware.getCoursewareId())) {
                mView.closeMedia();
            }
        }

        refreshCourseware(content, msg.getSignalId(), false);
    }

    public void showSdkTurnPageCallback(String action, boolean isLocal, CmdMessage9Content cmd9Content, Map<String, Object> dependentResultMap) {
        signalHelper.showSdkTurnPageCallback(action, isLocal, cmd9Content, dependentResultMap);
    }

    /**
     * 历史课件同步：
     *
     * @param msg 课件信息,为空，表示退出所有课件
     */
    public void handleHistoryCmd9(CmdMessage9 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            XLogger.w("LiveRoomPresenter", "处理History Cmd9失败，content为空");
            return;
        }
        CmdMessage9Content content = JSON.parseObject(msg.getContent(), CmdMessage9Content.class);
        content.setFromId(msg.getFromId() == null ? 0 : msg.getFromId());
        content.setSignalSource(msg.getSignalSource());
        refreshCourseware(content, msg.getSignalId(), true);
    }

    /**
     * Page total and step are recorded for snapshot upload before the type check, so small
     * whiteboard switches update them too.
     */
    private void refreshCourseware(CmdMessage9Content content, String signalId, boolean fromHistory) {
        XLogger.d("LiveRoomPresenter", "刷新课件，courseIndex: " + (content != null ? content.getCourseIndex() : "null") + ", signalId: " + signalId + ", isHistory: " + fromHistory);
        LogUtils.e("----CmdMessage9 content: " + content);
        if (content != null && content.getTotalPage() != 0) {
            UploadSnapshotManager.getInstance().setCoursewareTotalPage(content.getTotalPage());
        }
        if (content != null && !StringUtils.isEmpty(content.getPptAction())) {
            // For "a|3" the step is 3. A single segment keeps step 1. A non-numeric second segment
            // makes parseInt throw.
            String[] pptActions = content.getPptAction().split("\\|");
            int step = 1;
            if (pptActions.length >= 2) {
                step = Integer.parseInt(pptActions[1]);
            }
            UploadSnapshotManager.getInstance().setCoursewareStep(step);
        }
        content.setSignalId(signalId);
        // Type "1" returns before mediaContent and the cached signal are touched.
        if (StringUtils.equals(content.getType(), "1")) {
            //切换到小白板课件
            if (littleBoard == 3) {
                littleWhiteBoardCurrentId = content.getCourseIndex();
                mView.switchLittleWhiteBoardByCmd(content.getCourseIndex());
            } else {
                littleWhiteBoardCurrentId = LiveRoom.getInstance().getUserId();
            }
            return;
        }
        // Any non small board page signal clears the current audio or video info.
        mediaContent = null;
        Courseware courseware = CoursewareUtils.getCoursewre(coursewareInfo, content.getCourseIndex());
        if (courseware != null && courseware.getType() != null) {
            // 判断cmd9收到的消息是否相同来控制是否加载课件
            if (cmdMessage9Content == null || !ObjectUtils.equals(cmdMessage9Content, content) || fromHistory) {
                // Sync data is merged only for a non-zero index with non-blank data. A total page
                // of 0 never overwrites the stored total.
                if (content.getCourseIndex() != 0 && !StringUtils.isTrimEmpty(content.getAgoraSyncData())) {
                    long courseIndex = content.getCourseIndex();
                    int totalPage = content.getTotalPage();
                    String data = content.getAgoraSyncData();
                    Courseware coureware1 = CoursewareUtils.getCoursewre(coursewareInfo, courseIndex);
                    if (coureware1 != null) {
                        if (totalPage != 0 && totalPage != coureware1.getTotalPage()) {
                            coureware1.setTotalPage(totalPage);
                        }
                        if (!StringUtils.equals(data, coureware1.getAgoraSyncData())) {
                            coureware1.setAgoraSyncData(data);
                        }
                    }
                }
                // The last argument is false for history replays.
                mView.loadCourseWare(coursewareInfo, content.getCourseIndex(), content, !fromHistory);
            }
            // The signal is cached only when the courseware is found with a type. An unknown index
            // keeps the earlier cache.
            cmdMessage9Content = content;
        }
    }

    /**
     * 涂鸦过程数据
     */
    public void handleCmd(CmdMessage10 msg) {
        // A live signal clears the history flag before it is processed.
        dealUnityResultByHistory = false;
        dealCmd10Message(msg);
    }

    private void dealCmd10Message(CmdMessage10 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }

        CmdMessage10Content cmd10 = JSON.parseObject(msg.getContent(), CmdMessage10Content.class);
        if (cmd10 == null) {
            return;
        }
        // This check must come before coursewareInfo is dereferenced below.
        if (coursewareInfo == null) {
            return;
        }
        if (coursewareInfo.getCurrentCourseIndex().longValue() != cmd10.getCourseIndex()) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }
        // Strokes are applied only for the current courseware, the current page and another
        // sender. Anything else is dropped without replay.
        if (currPage != cmd10.getPageIndex()) {
            return;
        }
        mView.execute(cmd10.getContent());
    }

    /**
     * 课件列表
     */
    public void handleCmd(CmdMessage11 msg) {
        //重新获取一次课件列表
        getCoursewareList(false);
    }

    /**
     * 举手信令
     */
    public void handleCmd(CmdMessage12 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        CmdMessage12Content cmd12Content = JSON.parseObject(msg.getContent(), CmdMessage12Content.class);
        long userId = cmd12Content.getUserId();
        // A hand raise from a user with no entry in the map is ignored.
        if (uuidUserIdMap == null) {
            return;
        }
        if (!uuidUserIdMap.containsValue(userId)) {
            return;
        }
        VideoViewContext viewContext = getVideoViewContextByUserId(userId);
        if (viewContext != null) {
            viewContext.playLottieAnimation("hand");
        }
    }

    /**
     * 老师展示视频/音频信令处理
     */
    public void handleCmd(CmdMessage13 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            XLogger.w("LiveRoomPresenter", "处理Cmd13失败，msg或content为空");
            return;
        }
        CmdMessage13Content cmdMessage13 = JSON.parseObject(msg.getContent(), CmdMessage13Content.class);
        // The stored media content is replaced even when parsing yields null.
        mediaContent = cmdMessage13;
        XLogger.d("LiveRoomPresenter", "处理Cmd13信令，id: " + (cmdMessage13 != null ? cmdMessage13.getId() : "null") + ", signalId: " + msg.getSignalId());
        mView.setMeida(cmdMessage13);
    }

    /**
     * 老师/学生退出房间，把音视频关闭
     */
    public void handleCmd(CmdMessage14 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        exitRoom(JSON.parseObject(msg.getContent(), CmdMessage14Content.class));
    }

    /**
     * 移除用户的视频窗口；是自己时截图上传并重新进房
     *
     * @param cmd16 cmd 16 data.
     */
    public void handleCmd(CmdMessage16 cmd16) {
        if (cmd16 == null || StringUtils.isTrimEmpty(cmd16.getContent())) {
            return;
        }
        CmdMessage16Content content16 = JSON.parseObject(cmd16.getContent(), CmdMessage16Content.class);
        // The screenshot upload is started before this user's views are removed and before the
        // delayed rejoin.
        if (content16 != null && content16.getUserid() == LiveRoom.getInstance().getUserId().longValue()) {
            ClassroomScreenshotUploadCoordinator.captureAndUpload(
                    mView.getActivity(),
                    ClassroomScreenshotUploadCoordinator.TriggerSource.CMD16,
                    cmd16.getSignalId(),
                    null);
        }
        //只处理老师学生列表中的视频窗口
        if (content16 != null && uuidUserIdMap != null && uuidUserIdMap.containsValue(content16.getUserid())) {
            Long userId = content16.getUserid();
            int intKey = MapUtils.getUUidUserIdKey(uuidUserIdMap, userId);
            boolean isLocalUser = (userId.longValue() == LiveRoom.getInstance().getUserId().longValue());
            // The local user has no entry in remoteViews, so mLocalView is removed instead.
            if (remoteViews.containsKey(intKey) || isLocalUser) {
                View removeView = isLocalUser ? mLocalView : remoteViews.get(intKey);
                VideoViewContext viewContext = getVideoViewContextByUserId(userId);
                if (viewContext != null) {
                    LViewUtils.setViewVisiblity(viewContext.getAgoraVideoView(), View.GONE);
                    LViewUtils.setViewVisiblity(viewContext.getView(), View.GONE);
                    viewContext.getAgoraVideoView().removeView(removeView);
                    mView.getWhiteBoardVideo().removeView(viewContext.getView());
                }
            }
        }
        //自己踢出
        if (content16.getUserid() == LiveRoom.getInstance().getUserId().longValue()) {
            //重新进房
            new Handler().postDelayed(() -> reJoinRoom(false), 1000);
        }
    }

    /**
     * 开启音视频
     *
     * @param msg 老师推流信令
     */
    public void handleCmd(CmdMessage17 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        CmdMessage17Content cmd17Content = JSON.parseObject(msg.getContent(), CmdMessage17Content.class);
        // Setup waits for the camera and microphone grant. If they are denied, only a toast is
        // shown and this command is not retried.
        if (!PermissionUtils.isGranted("CAMERA", "MICROPHONE")) {
            PermissionUtils.permission("CAMERA", "MICROPHONE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            setUpWhiteBoardVideoParamByCmd17(cmd17Content);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("请授予摄像头,麦克风权限");
                        }
                    })
                    .request();
        } else {
            setUpWhiteBoardVideoParamByCmd17(cmd17Content);
        }
    }

    /**
     * 实时同步，区域划定
     *
     * @param msg 实时绘制数据
     */
    public void handleCmd(CmdMessage18 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }

        CmdMessage18Content lastBoardData = JSONUtils.parseJson(msg.getContent(), CmdMessage18Content.class);
        LogUtils.e(lastBoardData.toString());
        // A non-null show field marks a pointer signal, which never reaches annotation drawing.
        if (lastBoardData.getShow() != null) {
            //实时教鞭信号
            realTimeLaserPointer(lastBoardData);
            return;
        }

        // Same small board filter as the courseware drawing signal, applied to temporary strokes.
        if (littleBoard != 0) {
            if (lastBoardData.getType() == 1 && lastBoardData.getCourseIndex() == littleWhiteBoardCurrentId) {
                mView.drawReceiveTempData(lastBoardData.getAnnotations(), lastBoardData.getUserName(), true);
            }
        } else if (lastBoardData.getType() == 0) {
            mView.drawReceiveTempData(lastBoardData.getAnnotations(), lastBoardData.getUserName(), false);
        }
    }

    /**
     * 课堂计时、动画等事件
     *
     * @param msg cmd 20 data.
     */
    public void handleCmd(CmdMessage20 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }

        CmdMessage20Content cmd20Content = JSON.parseObject(msg.getContent(), CmdMessage20Content.class);
        LogUtils.e(cmd20Content.toString());
        // Types 4 and 5 drive the timer. Type 7 shows the image on the UI thread and plays the
        // sound from its callback. Every other type becomes an animation.
        if (cmd20Content.getType() == 4 || cmd20Content.getType() == 5) {
            //课堂计时倒计时
            processTimer(cmd20Content);
        } else if (cmd20Content.getType() == 7) {
            //视频墙图片展示
            mView.getActivity().runOnUiThread(() -> mView.showVideoWallImage(cmd20Content.getData().getImage(), () -> playSound("takePhotoVoiceId")));
        } else {
            mView.setAnamation(cmd20Content);
        }
    }

    /**
     * 勋章点亮事件
     *
     * @param msg 勋章协议
     */
    public void handleCmd(CmdMessage25 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        MedalBean medalBean = JSON.parseObject(msg.getContent(), MedalBean.class);
        mView.dealWithMedal(medalBean);
        LogUtils.e(medalBean.toString());
    }

    /**
     * 奖励事件
     *
     * @param cmd24 cmd 24 data.
     */
    public void handleCmd(CmdMessage24 cmd24) {
        if (cmd24 == null || StringUtils.isTrimEmpty(cmd24.getContent())) {
            return;
        }
        CmdMessage24Content mediaContent24 = JSON.parseObject(cmd24.getContent(), CmdMessage24Content.class);
        // Each reward is checked against every video view, so every view holding that user id
        // animates and refreshes.
        for (CmdMessage24Content.RewardBean reward : mediaContent24.reward) {
            for (int j = 0; j < videoViews.size(); j++) {
                VideoViewContext viewContext = videoViews.get(j);
                if (viewContext != null && viewContext.getUserId() != null && viewContext.getUserId().longValue() == reward.userId) {
                    playAnimation(mediaContent24, viewContext, reward);
                    mView.updateVideoItem(viewContext);
                }
            }
        }
    }

    /**
     * 视频墙事件，状态变更
     *
     * @param cmd cmd 29 data.
     */
    public void handleCmd(CmdMessage29 cmd) {
        if (cmd == null || StringUtils.isTrimEmpty(cmd.content)) {
            return;
        }
        List<CmdMessage29.UserStageState> userStageStateList = JSON.parseArray(cmd.content, CmdMessage29.UserStageState.class);
        updateVideoWallStateList(userStageStateList);
    }
}
