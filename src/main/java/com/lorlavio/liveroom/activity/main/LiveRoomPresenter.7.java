package com.lorlavio.liveroom.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.AppraiseOption;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.dialog.ClassRatingDialog;
import com.lorlavio.liveroom.http.bean.PPAppraiseConfigResponse;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.entity.PlatformPoint;
import com.lorlavio.liveroom.socket.receive.CmdMessage14Content;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    final List<VideoViewContext> videoViews;
    private final LiveRoomContract.View mView;
    private final Map<Integer, View> remoteViews;
    //UUID所对应用户的UserID
    private final Map<Integer, Long> uuidUserIdMap;

    private final Map<Long, VideoUser> allUserMap;

    final LiveRoomService liveRoomService;

    LiveProviderDelegate liveProvider;

    public boolean videoWall;

    public ReserveVideoViewContext teacherReserveView;
    public ReserveVideoViewContext studentReserveView;


    final ConditionBus conditionBus;

    /**
     * Sizes and places a video view on the whiteboard. The platform point's x, y and scale values
     * are fractions of the whiteboard size. Without a platform point the view is left untouched.
     */
    private void updateVideoScale(VideoViewContext videoViewContext) {
        int whiteBoardHeight;
        PlatformPoint platformPoint;
        platformPoint = videoViewContext.getPlatformPoint();
        if (platformPoint == null) {
            return;
        }
        int titleHeight = 0;
        // In video-wall mode the title height is taken off the usable height and then added back
        // as a top offset, so videos sit below the title bar.
        if (videoWall) {
            titleHeight = (int) mView.getActivity().getResources().getDimension(R.dimen.video_wall_title_height);
        }
        int whiteBoardWidth = mView.getWhiteBoardVideo().getWidth();
        whiteBoardHeight = mView.getWhiteBoardVideo().getHeight() - titleHeight;

        // Separate scaleX and scaleY are used only when both are non-zero. Otherwise one scale
        // sets the width, and the height is fixed at 3/4 of that width. For example, width 1000
        // and scale 0.2 give 200 x 150.
        if (platformPoint.scaleX != 0 && platformPoint.scaleY != 0) {
            LViewUtils.setViewParamas(videoViewContext.getView(), (int) (whiteBoardWidth * platformPoint.scaleX), (int) (whiteBoardHeight * platformPoint.scaleY));
        } else {
            LViewUtils.setViewParamas(videoViewContext.getView(), (int) (whiteBoardWidth * platformPoint.scale), (int) (whiteBoardWidth * platformPoint.scale * 0.75));
        }

        // For example, width 1000, height 600 after the title, title 40, x 0.1 and y 0.5 give a
        // translation of 100, 340.
        videoViewContext.getView().setTranslationX(platformPoint.x * whiteBoardWidth);
        videoViewContext.getView().setTranslationY(titleHeight + platformPoint.y * whiteBoardHeight);
    }

    /**
     * Creates the teacher placeholder only once; later calls do nothing, so its teacher state is
     * set only at creation. Course state 1 (in class) gives teacher state 0, and any other state
     * gives 2.
     */
    private void addTeacherReserveView() {
        if (teacherReserveView == null) {
            teacherReserveView = new ReserveVideoViewContext(mView.getActivity());

            // The view is detached from any other parent first, because addView throws if the view
            // already has one.
            if (teacherReserveView.getView().getParent() == null || teacherReserveView.getView().getParent() != mView.getLayoutTeacherView()) {
                LViewUtils.removeViewParentViewGroup(teacherReserveView.getView());
                mView.getLayoutTeacherView().addView(teacherReserveView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                teacherReserveView.setTeacherState(0);
            } else {
                teacherReserveView.setTeacherState(2);
            }
        }
    }

    /**
     * The placeholder is ensured first so the cleanup loop can keep it. Only views with platform
     * state 0 are moved here; any other view stays where it is.
     */
    private void addTeacherViewToTeacherLayoutVideoLayout(VideoViewContext vvc) {
        addTeacherReserveView();

        if (vvc != null) {
            if (vvc.getView().getParent() == null || vvc.getView().getParent() != mView.getLayoutTeacherView()) {
                if (vvc.getPlatformState() == 0) {
                    // Children are collected into a list first. Removing them while indexing up to
                    // getChildCount would shift the indices and skip views.
                    List<View> viewRemoves = new ArrayList<>();
                    for (int i = 0; i < mView.getLayoutTeacherView().getChildCount(); i++) {
                        View view = mView.getLayoutTeacherView().getChildAt(i);
                        if (view != teacherReserveView.getView()) {
                            viewRemoves.add(view);
                        }
                    }

                    for (View item : viewRemoves) {
                        LViewUtils.removeViewParentViewGroup(item);
                    }

                    LViewUtils.removeViewParentViewGroup(vvc.getView());

                    mView.getLayoutTeacherView().addView(vvc.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // A view coming off the whiteboard may still carry the offsets set by
                    // updateVideoScale, which would shift it inside the fixed layout.
                    if (vvc.getView().getTranslationX() != 0) {
                        vvc.getView().setTranslationX(0);
                    }
                    if (vvc.getView().getTranslationY() != 0) {
                        vvc.getView().setTranslationY(0);
                    }
                }
            }
        }
    }

    /**
     * Acts only for role 1. The box is shown and the placeholder info refreshed even when the view
     * already sits in the layout.
     */
    private void addStudentViewToStudentVideoLayout(VideoViewContext vvc) {
        if (vvc != null && vvc.getRole() == 1) {
            mView.getLayoutStudentViewBox().setVisibility(View.VISIBLE);
            addStudentReserveView();
            if (studentReserveView != null) {
                studentReserveView.setInfo(vvc);
            }
            if (vvc.getView().getParent() == null || vvc.getView().getParent() != mView.getLayoutStudentView()) {
                if (vvc.getPlatformState() == 0) {
                    List<View> viewRemoves = new ArrayList<>();
                    for (int i = 0; i < mView.getLayoutStudentView().getChildCount(); i++) {
                        View view = mView.getLayoutStudentView().getChildAt(i);
                        if (view != studentReserveView.getView()) {
                            viewRemoves.add(view);
                        }
                    }
                    for (View item : viewRemoves) {
                        LViewUtils.removeViewParentViewGroup(item);
                    }
                    LViewUtils.removeViewParentViewGroup(vvc.getView());

                    mView.getLayoutStudentView().addView(vvc.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    if (vvc.getView().getTranslationX() != 0) {
                        vvc.getView().setTranslationX(0);
                    }
                    if (vvc.getView().getTranslationY() != 0) {
                        vvc.getView().setTranslationY(0);
                    }
                }
            }
        }
    }

    /**
     * The placeholder goes in at index 0 so video views added later draw above it. It is created
     * only once.
     */
    public void addStudentReserveView() {
        if (studentReserveView == null) {
            studentReserveView = new ReserveVideoViewContext(mView.getActivity());
            studentReserveView.setStudentDefaultInfo();

            if (studentReserveView.getView().getParent() == null || studentReserveView.getView().getParent() != mView.getLayoutStudentView()) {
                LViewUtils.removeViewParentViewGroup(studentReserveView.getView());
                mView.getLayoutStudentView().addView(studentReserveView.getView(), 0);
                mView.getLayoutStudentViewBox().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing until the uid has a user id in uuidUserIdMap, which addUser fills. The new view
     * is still recorded in remoteViews when no VideoViewContext exists for the user.
     */
    private void setupAgoraRemoteVideo(int uid) {
        if (liveProvider != null) {
            Long userId = uuidUserIdMap.get(uid);
            if (userId != null) {
                View view = liveProvider.createVideoView(mView.getActivity(), uid);
                Integer roomState = LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState();
                VideoViewContext vvc = getVideoViewContextByUserId(userId);
                if (vvc != null) {
                    vvc.isOnline = true;
                    vvc.updateOnline();
                    setAgoraEnableVideoByCMD4(vvc, false);
                    setAgoraEnableAudioByCMD4(vvc, false);
                    // In room type 0, a student's video is attached only when the local user is
                    // not a student, and its view is made visible only during class.
                    if (LiveRoomUtils.isRoomTypeByPara(0)) {
                        if (vvc.getRole() == 0) {//教师
                            vvc.getAgoraVideoView().removeAllViews();
                            vvc.getAgoraVideoView().addView(view);
                            LViewUtils.setViewVisiblity(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addTeacherViewToTeacherLayoutVideoLayout(vvc);
                        } else if (LiveRoom.getInstance().getRole() != 1 && vvc.getRole() == 1) {//如果我不是学生，远端用户是学生
                            vvc.getAgoraVideoView().removeAllViews();
                            vvc.getAgoraVideoView().addView(view);
                            if (roomState == 1) {//教室上课中
                                LViewUtils.setViewVisiblity(vvc.getView(), View.VISIBLE);
                            }
                            vvc.getAgoraVideoView().setVisibility(View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addStudentViewToStudentVideoLayout(vvc);
                        }
                    } else {
                        if (vvc.getRole() == 0) {//教师
                            LViewUtils.removeViewParentViewGroup(view);
                            vvc.getAgoraVideoView().addView(view);
                            LViewUtils.setViewVisiblity(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addTeacherViewToTeacherLayoutVideoLayout(vvc);
                        } else if (vvc.getRole() == 1) {//学生
                            vvc.getAgoraVideoView().removeAllViews();
                            //如果我是学生,远端用户是学生，就只播放语音
                            if (mView.getActivity().getResources().getBoolean(R.bool.isTablet) || LiveRoom.getInstance().getRole() != 1) {
                                vvc.getAgoraVideoView().addView(view);
                            }

                            LViewUtils.setViewVisiblity(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            if (roomState == 1) {//教室上课中
                                mView.refreshVideoList(videoViews);
                            }
                        }
                        // Outside class, the voice view and video surface are hidden for both
                        // roles in this room type.
                        if (roomState != 1) {
                            vvc.cancelVoiceView();
                            vvc.getAgoraVideoView().setVisibility(View.GONE);
                        }
                    }
                }
                if (remoteViews != null) {
                    remoteViews.put(uid, view);
                }
            }
        }
    }

    /**
     * Leaves only when both the user id and the client id match, so the same user on another
     * client stays in the room.
     */
    private void exitRoom(CmdMessage14Content message) {
        if (message.getUserid() == LiveRoom.getInstance().getUserId() && message.getClientId() == LiveRoom.getInstance().getClientId()) {
            ToastUtils.showShort("您已经被请出了教室!");
            mView.getActivity().finish();
        }
    }

    /**
     * The room info is updated only when present, but the view and the snapshot manager always get
     * the state. State 2 leads to the rating or exit prompt.
     */
    private void setRoomState(int state) {
        if (LiveRoom.getInstance().getRoomInfo() != null && LiveRoom.getInstance().getRoomInfo().getRoom() != null) {
            LiveRoom.getInstance().getRoomInfo().getRoom().setCourseState(state);
        }
        mView.setRoomState(state);
        UploadSnapshotManager.getInstance().setCourseState(state);
        switch (state) {
            case 2:
                // 课程已经结束，显示评价对话框
                showClassRatingDialog();
                break;
        }
    }

    /**
     * Non-students, and students whose options are missing or empty, get the exit countdown
     * instead. Submit and skip both log EXIT_CLASS with action 2 and then finish.
     */
    private void showClassRatingDialog() {
        if (!liveRoomIsAlive()) {
            return;
        }
        // 只有学生端且配置已加载才显示评分对话框
        if (LiveRoom.getInstance().getRole() != 1) {
            showExitCountdownDialog();
            return;
        }
        if (appraiseOptions == null || appraiseOptions.isEmpty()) {
            showExitCountdownDialog();
            return;
        }
        classRatingDialog = new ClassRatingDialog(mView.getActivity(), appraiseOptions,
                new ClassRatingDialog.OnRatingSubmitListener() {
                    @Override
                    public void onSubmit(int score) {
                        // When offline, the dialog stays open so the user can retry or skip.
                        if (!networkConnected) {
                            ToastUtils.showShort(R.string.rating_submit_network_error);
                            return;
                        }
                        // The submission is not awaited; the dialog closes and the activity
                        // finishes whatever the result.
                        submitAppraiseScore(score);
                        classRatingDialog.dismiss();
                        ToastUtils.showShort(R.string.rating_submit_thanks);
                        Map<String, Object> args = new HashMap<>();
                        args.put("action", 2);
                        DataTracker.log("EXIT_CLASS", null, args);
                        mView.getActivity().finish();
                    }

                    @Override
                    public void onSkip() {
                        classRatingDialog.dismiss();
                        Map<String, Object> args = new HashMap<>();
                        args.put("action", 2);
                        DataTracker.log("EXIT_CLASS", null, args);
                        mView.getActivity().finish();
                    }
                });
        classRatingDialog.show();
    }

    /**
     * Only students fetch the config, and roomId must parse as a long, or nothing is requested.
     * appraiseOptions is replaced only when the parsed list is non-empty and files is present;
     * otherwise the earlier value stays.
     */
    private void getAppraiseConfig() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null || LiveRoom.getInstance().getRole() != 1) {
            return;
        }
        try {
            long studioClassroomId = Long.parseLong(roomId);
            liveRoomService.getAppraiseConfig(
                    AppConfig.GATEWAY_HOST + "/api/v1/non-core/appraise/get/config",
                    studioClassroomId, 1)
                    .compose(RetrofitClient.getInstance().scheduleThread())
                    .subscribe(new PPHttpObserver<PPAppraiseConfigResponse>("/api/v1/non-core/appraise/get/config") {
                        @Override
                        public void onSuccess(PPCommonBean<PPAppraiseConfigResponse> result) {
                            PPAppraiseConfigResponse data = result.getData();
                            if (data == null || data.config == null || data.config.isEmpty()) {
                                return;
                            }
                            try {
                                List<AppraiseOption> options = JSON.parseArray(data.config, AppraiseOption.class);
                                if (options != null && !options.isEmpty() && data.files != null) {
                                    for (AppraiseOption opt : options) {
                                        // files is keyed by fileId as a string. An option without
                                        // a match keeps its imageUrl.
                                        String imageUrl = data.files.get(String.valueOf(opt.fileId));
                                        if (imageUrl != null) {
                                            opt.imageUrl = imageUrl;
                                        }
                                    }
                                    appraiseOptions = options;
                                }
                            } catch (Exception e) {
                                XLogger.e("LiveRoomPresenter", "解析评价配置失败: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(PPCommonBean<PPAppraiseConfigResponse> result) {
                            XLogger.e("LiveRoomPresenter", "获取评价配置失败: " + result.getMessage());
                        }
                    });
        } catch (NumberFormatException e) {
            XLogger.e("LiveRoomPresenter", "roomId 解析失败: " + roomId);
        }
    }

    /**
     * Returns silently when roomId or userId is null. A roomId that does not parse is only logged.
     */
    private void submitAppraiseScore(int score) {
        String roomId = LiveRoom.getInstance().getRoomId();
        Long userId = LiveRoom.getInstance().getUserId();
        if (roomId == null || userId == null) {
            return;
        }
        try {
            long studioClassroomId = Long.parseLong(roomId);
            liveRoomService.submitAppraiseScore(
                    AppConfig.GATEWAY_HOST + "/api/v1/non-core/appraise/submit/score",
                    userId, 1, studioClassroomId, score)
                    .compose(RetrofitClient.getInstance().scheduleThread())
                    .subscribe(new PPHttpObserver<Boolean>("/api/v1/non-core/appraise/submit/score") {
                        @Override
                        public void onSuccess(PPCommonBean<Boolean> result) {
                            XLogger.d("LiveRoomPresenter", "评价提交成功, score=" + score);
                        }

                        @Override
                        public void onFailure(PPCommonBean<Boolean> result) {
                            XLogger.e("LiveRoomPresenter", "评价提交失败: " + result.getMessage());
                        }
                    });
        } catch (NumberFormatException e) {
            XLogger.e("LiveRoomPresenter", "roomId 解析失败: " + roomId);
        }
    }

    CountDownTimer mTimer;

    /**
     * Any earlier timer is cancelled before a new one starts, so only one countdown can finish the
     * activity. If the dialog did not show with its negative button, the activity finishes at
     * once.
     */
    private void showExitCountdownDialog() {
        if (!liveRoomIsAlive()) {
            return;
        }
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity())
                .setTitle(R.string.tips)
                .setMessage(R.string.Class_is_over)
                .setNegativeButton(mView.getActivity().getResources().getString(R.string.yes) + " 3s)", (dialog1, which) -> {
                    Map<String, Object> args = new HashMap<>();
                    args.put("action", 2);
                    DataTracker.log("EXIT_CLASS", null, args);
                    // Cancelling here keeps onFinish from running after the activity has already
                    // been finished.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mView.getActivity().finish();
                });

        dialog = builder.setCancelable(false).create();
        dialog.show();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (dialog == null || !dialog.isShowing() || dialog.getButton(DialogInterface.BUTTON_NEGATIVE) == null) {
            if (liveRoomIsAlive()) {
                Map<String, Object> args = new HashMap<>();
                args.put("action", 2);
                DataTracker.log("EXIT_CLASS", null, args);
                mView.getActivity().finish();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        AlertDialog finalDialog = dialog;
        // 4000 ms with 1000 ms ticks. Each tick writes the remaining whole seconds into the
        // button. onFinish finishes only while the activity is still alive.
        mTimer = new CountDownTimer(1000 * 4, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (finalDialog != null && finalDialog.isShowing() && finalDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                    String buttonText = mView.getActivity().getResources().getString(R.string.yes) + " (" + millisUntilFinished / 1000 + ")";
                    finalDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(buttonText);
                }
            }

            @Override
            public void onFinish() {
                if (liveRoomIsAlive()) {
                    Map<String, Object> args = new HashMap<>();
                    args.put("action", 2);
                    DataTracker.log("EXIT_CLASS", null, args);
                    mView.getActivity().finish();
                    if (finalDialog != null && finalDialog.isShowing()) {
                        finalDialog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * Guards every dialog and finish call against a missing, finishing or destroyed activity.
     */
    private boolean liveRoomIsAlive() {
        return mView != null && mView.getActivity() != null && ActivityUtils.isActivityAlive(mView.getActivity());
    }

    private boolean networkConnected;

    private List<AppraiseOption> appraiseOptions;
    private ClassRatingDialog classRatingDialog;

    /**
     * Replaces both maps with the given list. Only roles 0 and 1 are mapped. Other roles go to the
     * snapshot manager, added and then removed in that order.
     */
    private void addUser(List<VideoUser> users) {
        if (allUserMap != null) {
            uuidUserIdMap.clear();
            allUserMap.clear();
            for (VideoUser user : users) {
                if (user.getRole() == 0 || user.getRole() == 1) {
                    allUserMap.put(user.getUserId(), user);
                    if (user.getUuid() != null) {
                        try {
                            int uui = Integer.parseInt(user.getUuid());
                            uuidUserIdMap.put(uui, user.getUserId());

                            // The map entry is written before the signal, so whatever waits on
                            // this uid can already resolve its user id. A uuid that fails to parse
                            // is skipped, but the user stays in allUserMap.
                            conditionBus.signal("setup_remote_agora" , uui);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (user.getRole() == 0) {
                        UploadSnapshotManager.getInstance().setTeacherUid(user.getUuid());
                    }
                } else {
                    UploadSnapshotManager.getInstance().addUid(user.getUuid());
                    UploadSnapshotManager.getInstance().removeUsers(user.getUuid());
                }
            }
        }
    }

    public boolean isMyselfInWhiteBoard() {
        return isInWhiteBoard(getVideoViewContextByUserId(LiveRoom.getInstance().getUserId()));
    }

    public VideoUser getMyVideoUser() {
        return allUserMap.get(LiveRoom.getInstance().getUserId());
    }

    /**
     * Returns an existing view or creates one, so this getter can grow videoViews. No view is made
     * for roles 2 or 3, or when the local role is 7. Unknown users get null.
     */
    public VideoViewContext getVideoViewContextByUserId(long userId) {
        for (VideoViewContext vvc : videoViews) {
            // Entries without a user id are skipped before unboxing.
            if (vvc != null && vvc.getUserId() != null && vvc.getUserId() == userId) {
                return vvc;
            }
        }
        VideoUser videoUser = allUserMap.get(userId);
        if (videoUser != null) {
            if (videoUser.getRole() == 3
                    || videoUser.getRole() == 2
                    || LiveRoom.getInstance().getRole() == 7) {
                return null;
            }

            int id = RandomUtils.getRandom(6);
            VideoViewContext videoViewContext = new VideoViewContext(mView.getActivity());
            LViewUtils.setViewVisiblity(videoViewContext.getAgoraVideoView(), View.VISIBLE);
            videoViewContext.getView().setId(id);
            videoViewContext.setVideoViewUserInfo(videoUser);
            // New views start hidden; they are shown only once their video is set up.
            LViewUtils.setViewVisiblity(videoViewContext.getView(),View.GONE);
            videoViewContext.setOnItemClickListener(new VideoViewContext.OnVideoClickListener() {
                @Override
                public void onVideoOlynTeacherBtnClick() {
                    VideoUser videoUser = videoViewContext.getVideoUser();
                    if (videoUser != null) {
                        userPermissionControl(null, null, null, null, null, null, null, null, videoUser.getEnableSecrecy());
                    }
                }

                @Override
                public void onHandUp() {
                    putUpHand();
                }
            });
            videoViews.add(videoViewContext);
            return videoViewContext;
        } else {
            allUserMap.remove(userId);
        }
        return null;
    }

}
