package com.lorlavio.liveroom.activity.main;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPRoomInitInfo;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.socket.entity.SocketEndpoint;
import com.lorlavio.liveroom.socket.receive.BaseAckMessage;
import com.lorlavio.liveroom.socket.receive.CmdMessage18Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage24Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage27;
import com.lorlavio.liveroom.socket.receive.CmdMessage27Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage29;
import com.lorlavio.liveroom.socket.receive.CmdMessage32;
import com.lorlavio.liveroom.socket.receive.CmdMessage33;
import com.lorlavio.liveroom.socket.receive.CmdMessage34;
import com.lorlavio.liveroom.socket.receive.CmdMessage35;
import com.lorlavio.liveroom.socket.send.AuthMessage;
import com.lorlavio.liveroom.socket.send.SubscribeMessage;
import com.lorlavio.liveroom.socket.send.SubscribeRoom;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;

import im.zego.zegoexpress.ZegoExpressEngine;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.socket.client.Ack;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {
    private DemoteHelper demoteHelper;
    public InitProcessor initProcessor;
    private VideoViewContext mVideoContext;
    SocketService socketService;
    public ReserveVideoViewContext studentReserveView;
    public ReserveVideoViewContext teacherReserveView;
    private VideoViewContext teacherVideoViewContext;
    private final LiveRoomContract.View mView;

    private final Map<Long, VideoUser> allUserMap;
    final LiveRoomService liveRoomService;
    public boolean videoWall = false;

    /**
     * 上下台
     */
    private void updateVideoWallStateList(List<CmdMessage29.UserStageState> list) {
        // A null list leaves videoWall and every view unchanged. An empty list still clears
        // videoWall and notifies the view.
        if (list == null) {
            return;
        }

        // videoWall is true only when some entry has action 1 with type 4. Otherwise it is reset
        // to false.
        videoWall = false;

        for (CmdMessage29.UserStageState state : list) {
            if (state.action == 1 && state.type == 4) {
                videoWall = true;
                break;
            }
        }

        mView.updateVideoWallState();

        // The per-user updates wait for an idle handler on this thread's looper, so they run after
        // the queue has drained. Returning false removes the handler after a single run. The
        // lambda reads list later, so callers must not change that list after this call.
        Looper.myQueue().addIdleHandler(() -> {
            for (CmdMessage29.UserStageState state : list) {
                VideoViewContext videoViewContext = getVideoViewContextByUserId(state.userId);
                if (videoViewContext == null) {
                    continue;
                }
                // After the loop this holds the last entry that matched a view.
                mVideoContext = videoViewContext;

                Log.d("SnapshotDebug", "上下台: " + JSONUtils.toJson(list));
                Log.d("SnapshotDebug", "上下台: " + state.action + " uid: " + videoViewContext.getUuid() + " invisible: " + LiveRoom.getInstance().isStudentsInvisible());

                videoViewContext.setPlatformState(state.action);
                videoViewContext.setPlatformCount(state.count);
                videoViewContext.setPlatformType(state.type);
                videoViewContext.setPlatformPoint(state.point);

                videoViewContext.updateVideoWall();

                // Read back after setPlatformState, so it reflects this entry's action.
                if (videoViewContext.getPlatformState() == 1) {
                    UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), true, true);
                } else {
                    if (LiveRoom.getInstance().isStudentsInvisible()) {
                        UploadSnapshotManager.getInstance().updateRemotePlayStatus(videoViewContext.getUuid(), false, false);
                    }
                }

                if (studentReserveView != null) {
                    if (allUserMap.containsKey(state.userId)) {
                        if (LiveRoomUtils.isRoomTypeByPara(0)) {
                            if (!LiveRoomUtils.isTeacher(videoViewContext)) {
                                studentReserveView.updateStudentState(state.action);
                            }
                        }

                        if (!LiveRoomUtils.isRoomTypeByPara(0) && LiveRoomUtils.isMySelf(videoViewContext)) {
                            studentReserveView.updateStudentState(state.action);
                        }
                    }
                }

                if (LiveRoomUtils.isRoomTypeByPara(0)) {
                    setUp1v1WhiteBoardVideo(videoViewContext);
                } else {
                    setUpWhiteBoardVideoLittleClass(videoViewContext);
                }

                //主讲老师
                if (LiveRoomUtils.isTeacher(videoViewContext) && state.action == 1) {
                    // Only the switch to action 1 sets the teacher state. Other actions leave it
                    // as it was.
                    teacherReserveView.setTeacherState(1);
                }

                if (state.action == 1) {
                    setUpWhiteBoardVideoParam(videoViewContext, state.point);
                }
            }

            // One full refresh after all entries, not one per user.
            RecyclerView.Adapter adapter = mView.getRecyclerView().getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            return false;
        });

    }

    /**
     * 指令消息
     */
    public void handleCmd(CmdMessage27 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }

        CmdMessage27Content content = JSON.parseObject(msg.getContent(), CmdMessage27Content.class);
        LogUtils.e(content.toString());
        try {
            // Refresh when the command says so, names no user, or names this user. isRefresh
            // short-circuits the parse. A non-numeric userId throws inside the try, and nothing is
            // refreshed.
            if (content.isRefresh() || StringUtils.isTrimEmpty(content.getUserId()) || Long.parseLong(content.getUserId()) == LiveRoom.getInstance().getUserId()) {
                getCoursewareList(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playAnimation(CmdMessage24Content msg, VideoViewContext videoViewContext, CmdMessage24Content.RewardBean rewardBean) {
        switch (msg.type) {
            case 999:
                // Animation and sound play only when the new count exceeds the shown one. The
                // count is stored either way, so a repeated or lower count updates silently. For
                // example, 3 shown and 5 received animates and stores 5, and a second 5 only
                // stores it.
                if (videoViewContext.getStarCount() < rewardBean.count) {
                    if (msg.reward != null && msg.reward.size() > 0) {
                        videoViewContext.playLottieAnimation("star", msg.reward.get(0).resourceId);
                    } else {
                        videoViewContext.playLottieAnimation("star");
                    }
                    playSound("starVoiceId");
                }
                videoViewContext.setStarNum(rewardBean.count);
                break;
            case 1:
                if (videoViewContext.getMedalNum() < rewardBean.count) {
                    if (msg.reward != null && msg.reward.size() > 0) {
                        videoViewContext.playLottieAnimation("prise", msg.reward.get(0).resourceId);
                    } else {
                        videoViewContext.playLottieAnimation("prise");
                    }
                    playSound("priseVoiceId");
                }
                videoViewContext.setMedalNum(rewardBean.count);
                break;

            // Type 2 always animates and never changes a count. Unlisted types do nothing.
            case 2:
                videoViewContext.playLottieAnimation("heart");
                playSound("priseVoiceId");
                break;
        }
    }

    /**
     * 计时器
     */
    private void processTimer(CmdMessage20Content cmd) {
        if (cmd == null || cmd.getData() == null) {
            return;
        }

        int type = cmd.getType();
        int state = cmd.getState();
        CmdMessage20Content.DataBean data = cmd.getData();
        // Only states 1, 2 and 3 act, and other values are ignored. data must be non-null even for
        // hide, which does not read it.
        switch (state) {
            case 2:
                mView.hideTimer(type);
                break;
            case 1:
                mView.showTimer(type, data.getTimerStart(), data.getTimerLength());
                break;
            case 3:
                mView.moveTimer(data.getPositionX(), data.getPositionY());
                break;
        }
    }

    /**
     * 场景同步
     */
    public void handleCmd(CmdMessage32 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }
        CmdMessage32.VideoShotBean barrageBean = JSON.parseObject(msg.content, CmdMessage32.VideoShotBean.class);
        // Type 1 turns the scene on, and any other type turns it off.
        handleVideoShot(barrageBean.type == 1, barrageBean.sceneUrl);
    }

    /**
     * 降采样
     */
    public void handleCmd(CmdMessage33 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }
        CmdMessage33.DemoteBean demoteBean = JSON.parseObject(msg.content, CmdMessage33.DemoteBean.class);

        if (demoteBean != null) {
            //降采样
            if (demoteBean.type == 1) {

                // Dropped unless this user's id is in the entity's userId collection.
                if (demoteBean.entity == null || !demoteBean.entity.userId.contains(LiveRoom.getInstance().getUserId())) {
                    return;
                }

                if (demoteBean.entity.demoteStatus) {
                    demoteHelper.showPromptDialog();
                    demoteHelper.startDemote();
                } else if (!demoteBean.entity.demoteStatus) {
                    demoteHelper.stopDemote();
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(R.string.demote_dialog_opened_teacher_video);
                }

                //老师进入开启麦、摄像头时，老师画面更新
            } else if (demoteBean.type == 2) {
                Log.e("onChannelMessage: ", "type = 2");
                if (demoteBean.state == null) {
                    return;
                }
                if (teacherReserveView != null) {
                    teacherReserveView.setDeviceDetecting();
                } else {
                    Log.e("onChannelMessage: ", "set teacherReserveView == null");
                }

                if (teacherVideoViewContext != null) {
                    teacherVideoViewContext.setDeviceDetecting();
                } else {
                    Log.e("onChannelMessage: ", "set teacherVideoViewContext == null");
                }
                //老师进入设备状态 3
            } else if (demoteBean.type == 3) {
                if (teacherReserveView != null) {
                    teacherReserveView.setTeacherEntering();
                } else {
                    Log.e("onChannelMessage: ", "set teacherReserveView == null");
                }

                if (teacherVideoViewContext != null) {
                    teacherVideoViewContext.setTeacherEntering();
                } else {
                    Log.e("onChannelMessage: ", "set teacherVideoViewContext == null");
                }
                //老师进入设备完成 4
            } else if (demoteBean.type == 4) {
                if (teacherReserveView != null) {
                    teacherReserveView.setTeacherEnteringFinish();
                } else {
                    Log.e("onChannelMessage: ", "set teacherReserveView == null");
                }

                if (teacherVideoViewContext != null) {
                    teacherVideoViewContext.setTeacherEnteringFinish();
                } else {
                    Log.e("onChannelMessage: ", "set teacherVideoViewContext == null");
                }
            }
        }

    }

    /**
     * 转交视图处理
     */
    public void handleCmd(CmdMessage35 msg) {
        // Passed to the view as is, including null.
        mView.onReceiveMessage(msg);
    }

    /**
     * 上报日志
     */
    public void handleCmd(CmdMessage34 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }

        CmdMessage34.UploadBean demoteBean = JSON.parseObject(msg.content, CmdMessage34.UploadBean.class);

        if (demoteBean == null) {
            return;
        }

        // Snapshot info is sent whenever a ticketId is present, whatever the type. Only type 1
        // also uploads logs.
        if (demoteBean.data != null && !TextUtils.isEmpty(demoteBean.data.ticketId)) {
            Log.e("SnapshotDebug", "ticketId: " + demoteBean.data.ticketId);
            sendSnapshotInfo(demoteBean.data.ticketId);
        }
        //上报即构日志
        if (demoteBean.type == 1) {
            ZegoExpressEngine.submitLog();

            // 打包日志目录并上传到签名地址，结束后删除压缩包
            List<File> list = new ArrayList<>();
            // zip pairs the zip file's path with the signed upload URL. The upload starts only
            // after both have emitted, and an error from either, such as a missing directory or a
            // failed zip, ends the chain without uploading.
            Observable.zip(Observable.<String>create(emitter -> {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                File externalFilesDir = mView.getActivity().getExternalFilesDir((""));
                if (externalFilesDir == null) {
                    emitter.onError(new Throwable("getExternalFilesDir failed"));
                    return;
                }
                // Names like log-yyyyMMddHHmmss.zip have second resolution, so two uploads in the
                // same second share one name.
                String zipFileName = "log-" + format.format(new Date()) + ".zip";
                // The zip goes into the parent of the external files directory, so the archive is
                // not written inside the directory being compressed.
                File zipFile = new File(externalFilesDir.getParentFile(), zipFileName);
                LogUtils.d("handleCmd 34 >> zip file : srcFile=" + externalFilesDir.getAbsolutePath() + ", desFile=" + zipFile.getAbsolutePath());
                Boolean aBoolean = ZipUtils.zipFile(externalFilesDir, zipFile);
                if (!aBoolean) {
                    emitter.onError(new Throwable("zip file failed"));
                } else {
                    list.add(zipFile);
                    emitter.onNext(zipFile.getAbsolutePath());
                }
            }), liveRoomService.getUploadUrl(
                    AppConfig.GATEWAY_HOST + "/api/v1/non-core/config/upload/signUrl",
                    LiveRoom.getInstance().getRoomId(),
                    LiveRoom.getInstance().getUserId(), "zip"), (filePath, response) -> new Pair<>(filePath, response.getData().signUrl)).flatMap(pair -> {
                LogUtils.d("handleCmd 34 >> upload file : zipFilePath=" + pair.first + ", signUrl=" + pair.second);
                return liveRoomService.upLoadToUrl(
                        RequestBody.create(new File(pair.first), MediaType.parse("application/octet-stream")),
                        pair.second);
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .doOnError(e -> LogUtils.e("handleCmd 34 >> upload file failed" + e))
                    .doOnComplete(() -> LogUtils.d("handleCmd 34 >> upload file success"))
                    .doFinally(() -> {
                        LogUtils.d("handleCmd 34 >> upload file finally");
                        // The archive is deleted in doFinally, so it is removed after success,
                        // error or disposal. list holds the file only when zipping succeeded.
                        list.forEach(File::delete);
                    }).subscribe();
        }

    }

    /**
     * 实时激光笔
     */
    private void realTimeLaserPointer(CmdMessage18Content msg) {
        // Any value other than "1" hides the pointer and resets its offset, so the next show
        // starts from the origin.
        if (!msg.getShow().equals("1")) {
            mView.getLaserPointer().setTranslationX(0);
            mView.getLaserPointer().setTranslationY(0);
            mView.getLaserPointer().setVisibility(View.GONE);
            return;
        }
        mView.getLaserPointer().setVisibility(View.VISIBLE);
        if (msg.getAnnotations() != null) {
            Annotations annotations = msg.getAnnotations();
            int height = mView.getWhiteBoardVideo().getHeight();
            int width = mView.getWhiteBoardVideo().getWidth();
            // With no annotation point, the pointer stays visible at its previous position.
            if (annotations.getData() == null || annotations.getData().size() == 0 || annotations.getData().get(0) == null) {
                return;
            }

            try {
                // X and Y are fractions of the whiteboard video size, and subtracting half the
                // pointer size centres it. For example, x "0.5", width 800 and pointer width 40
                // give 400 - 20 = 380. The half size uses integer division. A non-numeric
                // coordinate is caught and leaves the earlier translation in place.
                mView.getLaserPointer().setTranslationX(Float.parseFloat(annotations.getData().get(0).getX()) * width - (mView.getLaserPointer().getWidth() / 2));
                mView.getLaserPointer().setTranslationY(Float.parseFloat(annotations.getData().get(0).getY()) * height - (mView.getLaserPointer().getHeight() / 2));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void reJoinRoom(boolean isReInit) {
        XLogger.d("LiveRoomPresenter", "重新加入房间，isReInit: " + isReInit);
        DataTracker.log("REFLESH_CLASS");
        // Tear-down runs first, so theme resources, the view and the init process are rebuilt from
        // a cleared state.
        onDestroy();

        getThemeResList();

        mView.reFreshActivity();

        // isReInit is passed through unchanged to the new init process.
        startInitProcess(isReInit);
    }

    private void socketAuth(boolean reconnect) {
        socketAuth(reconnect, null);
    }

    /**
     * initId ties this auth, and the subscribe it triggers, to one init run. The single-argument
     * overload passes null.
     */
    private void socketAuth(boolean reconnect, String initId) {
        Long userId = LiveRoom.getInstance().getUserId();
        String userName = LiveRoom.getInstance().getUserName();
        String userToken = LiveRoom.getInstance().getUserToken();
        String roomId = LiveRoom.getInstance().getRoomId();
        socketService.sendMessage("Auth", new AuthMessage(userId, userName, userToken, roomId).toJson(), new Ack() {
            @Override
            public void call(Object... args) {
                LogUtils.i("socketAuth=" + args);
                if (args == null || args.length <= 0) {
                    return;
                }
                BaseAckMessage baseAckMessage = BaseAckMessage.parseToObject(args[0]);
                // On failure the result is only logged, and no subscribe or retry follows.
                if (baseAckMessage.isSuccess()) {
                    XLogger.d("LiveRoomPresenter", "Socket认证成功");
                    socketSubscribe(reconnect, initId);
                } else {
                    XLogger.e("LiveRoomPresenter", "Socket认证失败: " + Arrays.toString(args));
                }
            }
        }, false);
    }

    private void socketSubscribe(boolean reconnect, String initId) {
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        if (roomInfo == null) {
            XLogger.w("LiveRoomPresenter", "Socket订阅失败，roomInfo为空");
            return;
        }

        Long userId = LiveRoom.getInstance().getUserId();
        String roomId = LiveRoom.getInstance().getRoomId();
        XLogger.d("LiveRoomPresenter", "Socket订阅，reconnect: " + reconnect + ", roomId: " + roomId);
        List<SubscribeRoom> list = new ArrayList<>();
        // roomId must parse as a long, or this throws before anything is sent.
        list.add(new SubscribeRoom(Long.parseLong(roomId), roomInfo.getRoom().getRoomName()));
        SubscribeMessage subscribeMessage = new SubscribeMessage(userId, list);

        Map<String, Object> params = new HashMap<>();
        params.put("signalSource", 1);
        DataTracker.log("SIGNAL_SUB", null, params);

        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        socketService.sendMessage("Subscribe", subscribeMessage.toJson(), new Ack() {
            @Override
            public void call(Object... args) {
                Map<String, Object> params = new HashMap<>();
                SocketEndpoint endpoint = socketService.getEndpoint();
                if (endpoint != null) {
                    params.put("url", endpoint.address);
                }
                params.put("duration", SystemClock.elapsedRealtime() - startTime);
                params.put("signalSource", 1);
                DataTracker.log("SIGNAL_SUB_OK", null, params);

                // 获取房间初始化信息
                getRoomInitInfo();

                if (args == null || args.length <= 0) {
                    return;
                }
                // Only an ack belonging to the current init run marks step 2 done. A late ack from
                // an earlier run carries a different initId and is ignored here. A null initId
                // matches only when getInitId() is also null.
                if (TextUtils.equals(initId, initProcessor.getInitId())) {
                    // 标记订阅成功
                    initProcessor.markProcess(2, 1);
                }

                BaseAckMessage baseAckMessage = BaseAckMessage.parseToObject(args[0]);
                // Set as soon as the ack has arguments, before the success flag is examined.
                socketService.setLoginSuccess(true);
                if (baseAckMessage != null && baseAckMessage.isSuccess()) {
                    // Medals are fetched on the first subscribe only, not after a reconnect.
                    if (!reconnect) {
                        XLogger.d("LiveRoomPresenter", "Socket订阅成功，duration: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                        // 获取徽章
                        getMedal();
                    }
                }
                if (!baseAckMessage.isSuccess()) {
                    XLogger.e("LiveRoomPresenter", "Socket订阅失败: " + Arrays.toString(args));
                    params.put("reason", Arrays.toString(args));
                    params.put("signalSource", 1);
                    DataTracker.log("SIGNAL_SUB_FAIL", null, params);
                }
            }
        }, false);
    }

    /**
     * 获取房间初始化信息
     */
    private void getRoomInitInfo() {
        liveRoomService.getRoomInitInfo(
                AppConfig.GATEWAY_HOST + "/api/v1/non-core/room/" + LiveRoom.getInstance().getRoomId() + "/info"
        ).compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPRoomInitInfo>(
                        "/api/v1/non-core/room/roomid/info") {
                    @Override
                    public void onSuccess(PPCommonBean<PPRoomInitInfo> data) {

                        // Applied in this order: rewards, stage state, video state, timer, then
                        // scene. The scene is shown only for a non-empty sceneUrl.
                        handleReward(data.getData().reward);
                        updateVideoWallStateList(data.getData().stage);
                        handleVideoState(data.getData().room.avSubscribe);
                        handleTimer(data.getData().timer);
                        handleVideoShot(!TextUtils.isEmpty(data.getData().sceneUrl), data.getData().sceneUrl);
                    }
                });
    }

    private void handleVideoShot(boolean state, String url) {
        mView.updateVideoShot(state, url);
    }

}
