package com.lorlavio.liveroom.activity.main;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.HistoryMessage;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.TimerBean;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.observers.HttpBaseObserver;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.manager.SoundPoolPlayManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.rtm.RTMService;
import com.lorlavio.liveroom.rtm.TencentRTMMessageManager;
import com.lorlavio.liveroom.rtm.TencentRTMService;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage1Content;
import com.lorlavio.liveroom.socket.receive.Target;
import com.lorlavio.liveroom.socket.send.ChannelMessage;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.XLogger;
import com.fenlarix.component.http.http.RetrofitClient;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for the live room. It drives the HTTP calls, socket and RTM messaging, and the video
 * provider, and onDestroy tears them all down.
 */
public class LiveRoomPresenter extends BasePresenter implements
        LiveRoomContract.Presenter, ILiveProviderContext {
    private final LiveRoomContract.View mView;
    final LiveRoomService liveRoomService;
    public ConfigBean configBean;
    public CmdMessage13Content mediaContent;
    private List<ReportOptionBean.Options> mReportOptions = new ArrayList<>();

    private final TencentRTMMessageManager tencentRTMMessageManager;

    public CoursewareInfo coursewareInfo;
    int currPage = 1;
    public boolean isRefreshCourseList = true;


    public String historyCmdContent10;
    public int littleBoard;
    Timer countDownTimer;
    Timer networkStateTimer;
    final ConditionBus conditionBus;
    LiveProviderDelegate liveProvider;
    public InitProcessor initProcessor;
    SocketService socketService;
    private RTMService rtmService;
    private TencentRTMService tencentRtmService;
    private Integer agoraChannelProfile;
    private SoundPoolPlayManager soundPoolPlayManager;
    private DemoteHelper demoteHelper;
    private SignalHelper signalHelper;

    public void userPermissionControl(Integer coVideo, Integer enableChat, Integer grantBoard, Integer enableVideo,
                                      Integer grantMouse, Integer grantAudio, Integer grantHat, Integer enableAudio, Integer enableSecrecy) {
        // No request is made unless room info, its user, the room id and the user id are all
        // present.
        if (LiveRoom.getInstance().getRoomInfo() == null || LiveRoom.getInstance().getRoomInfo().getUser() == null) {
            return;
        }
        String roomId = LiveRoom.getInstance().getRoomId();
        Long userId = LiveRoom.getInstance().getUserId();
        if (roomId == null || userId == null) {
            return;
        }
        // Only non-null arguments become keys, so passing null leaves that privilege out of the
        // request body entirely.
        Map<String, Object> timeMaps = new HashMap<>();
        if (coVideo != null) {
            // Each flag is sent inverted. A value of 0 goes out as 1, and any other value goes out
            // as 0. For example, grantAudio 0 is sent as 1, and grantAudio 1 or 2 is sent as 0.
            timeMaps.put("coVideo", coVideo == 0 ? 1 : 0);
        }
        if (enableChat != null) {
            timeMaps.put("enableChat", enableChat == 0 ? 1 : 0);
        }
        if (grantBoard != null) {
            timeMaps.put("grantBoard", grantBoard == 0 ? 1:0);
        }
        if (enableVideo != null) {
            timeMaps.put("enableVideo", enableVideo == 0 ? 1:0);
        }
        if (grantMouse != null) {
            timeMaps.put("grantMouse", grantMouse == 0 ? 1:0);
        }
        if (grantAudio != null) {
            timeMaps.put("grantAudio", grantAudio == 0 ? 1:0);
        }
        if (grantHat != null) {
            timeMaps.put("grantHat", grantHat == 0 ? 1:0);
        }
        if (enableAudio != null) {
            timeMaps.put("enableAudio", enableAudio == 0 ? 1:0);
        }
        if (enableSecrecy != null) {
            timeMaps.put("enableSecrecy", enableSecrecy == 0 ? 1:0);
        }
        liveRoomService.userPermissionControl(true, AppConfig.GATEWAY_HOST + "/api/v1/non-core/privilege/" + roomId + "/user/" + userId, timeMaps).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new HttpBaseObserver<PPCommonBean>() {

            @Override
            public void onSuccess(PPCommonBean bean) {
                LogUtils.i(bean.toString());
            }

            @Override
            public void onFaile(PPCommonBean bean) {
                LogUtils.i(bean.toString());
            }
        });
    }

    @Override
    public void onDestroy() {
        XLogger.d("LiveRoomPresenter", "开始销毁LiveRoomPresenter");
        if (this.liveProvider != null) {
            // The channel is left before the provider is destroyed. The field is then nulled so
            // later calls that check for null skip it.
            this.liveProvider.leaveChannel();
            this.liveProvider.destroy();
            this.liveProvider = null;
            XLogger.d("LiveRoomPresenter", "视频流Provider已销毁");
        }
        this.mediaContent = null;
        this.historyCmdContent10 = "";
        this.rtmService.logoutRtm();
        this.rtmService.deInit();
        this.tencentRTMMessageManager.removeAdvancedMsgListener();
        this.tencentRtmService.unInit();
        this.socketService.close();
        XLogger.d("LiveRoomPresenter", "Socket连接已关闭");
        this.exitLiveRoom();
        EventBus.getDefault()
                .unregister(this);

        // This cancels work on the shared IO pool, which includes a bridgeFileDownLoadFromUrl task
        // still writing or verifying its file.
        ThreadUtils.cancel(ThreadUtils.getIoPool());
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (networkStateTimer != null) {
            networkStateTimer.cancel();
            networkStateTimer = null;
        }

        if (this.soundPoolPlayManager != null) {
            this.soundPoolPlayManager.Destroy();
            this.soundPoolPlayManager = null;
        }
        // Both condition keys are cleared so tasks submitted under them do not carry into the next
        // presenter.
        conditionBus.reset("init_process");
        conditionBus.reset("setup_remote_agora");
        initProcessor.destroy();
        signalHelper.destroy();
        UploadSnapshotManager.getInstance().initSnapShot();
        XLogger.flush();
    }

    public void sendZegoFlip(String pptAction, String pptAnimation, String extra) {
        // Returns only when both are empty. Either an action or an animation alone is enough to
        // send.
        if (StringUtils.isEmpty(pptAction) && StringUtils.isEmpty(pptAnimation)) {
            return;
        }
        Map<String, Object> maps = new HashMap<>();
        maps.put("cmd", 9);
        Map map = new HashMap<>();
        map.put("courseIndex", coursewareInfo.getCurrentCourseIndex());
        map.put("pageIndex", currPage);
        map.put("pptAction", pptAction);
        map.put("pptAnimation", pptAnimation);
        // The inner map is serialized to a JSON string, so the cmd 9 message carries content as a
        // string, not a nested object. It reads coursewareInfo and currPage, so courseware must
        // have been loaded first.
        maps.put("content", JSON.toJSONString(map));
        sendCmdMessage(maps, extra);
    }

    @Override
    public void sendTextMessage(String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        ChannelMessage channelMessage = new ChannelMessage();
        channelMessage.setCmd(1);
        channelMessage.setFromId(LiveRoom.getInstance().getUserId());
        Target target = new Target();
        target.setId(LiveRoom.getInstance().getRoomId());
        target.setType("1");
        channelMessage.setTarget(target);
        CmdMessage1Content content = new CmdMessage1Content();
        content.setText(value);
        content.setAccount(LiveRoom.getInstance().getUserName());
        channelMessage.setContent(content);
        String type = "ChannelMessage";
        // While courseState is 0 the text goes out as a PrivateMessage. In any other state it goes
        // out as a ChannelMessage.
        if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 0) {
            type = "PrivateMessage";
        }
        socketService.sendMessage(type, channelMessage.toJson(), os -> LogUtils.i("call"));
    }

    private void setRoomInfo(RoomInfo roomInfo) {
        setRoomState(roomInfo.getRoom().getCourseState());
        mView.setRoomInfo(roomInfo);
        if (roomInfo.getRoom().getCourseState() == 1) {
            long startTime = roomInfo.getRoom().getStartTime();
            // If startTime is ahead of the device clock, elapsed time is clamped to 0 rather than
            // passed as a negative. For example, a start 2000 ms in the future shows 0.
            if (System.currentTimeMillis() - startTime < 0) {
                mView.setRoomTime(0);
                return;
            }
            // Elapsed time in milliseconds since the room's start time, e.g. now minus a start
            // 60000 ms earlier gives 60000.
            mView.setRoomTime(System.currentTimeMillis() - startTime);
        }
    }

    private void handleTimer(TimerBean bean) {
        // Only timer types 1 and 2 are shown. Any other type is ignored.
        switch (bean.getTimerType()) {
            case 1:
            case 2:
                mView.showTimer(bean.getTimerType(), bean.getTimerStart(), bean.getTimerLength(), bean.getPositionX(), bean.getPositionY());
                break;
            default:
                break;
        }

    }

    private void getCoursewareList(boolean needReLoadCourseWare) {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        DataTracker.log("COURSEWARE_REQ");
        liveRoomService.getCoursewareList(roomId).compose(RetrofitClient.getInstance()
                .scheduleThread()).subscribe(new PPHttpObserver<CoursewareInfo>("/eduroom/live/" + roomId + "/courseware/list") {

            @Override
            public void onSuccess(PPCommonBean<CoursewareInfo> bean) {
                onLoadCoursewareInfo(bean.getData(), needReLoadCourseWare);
                DataTracker.log("COURSEWARE_REQ_OK", null, Collections.singletonMap("duration", bean.elapsedTime));
            }

            @Override
            public void onFailure(PPCommonBean<CoursewareInfo> bean) {
                LogUtils.i(bean.toString());
                mView.loadCourseWare(null, null, null, false);
                mView.showError(bean.getMessage(), bean.getCode(), 103);
                Map<String, Object> detail = new HashMap<>();
                detail.put("reason", bean);
                detail.put("duration", bean.elapsedTime);
                DataTracker.log("COURSEWARE_REQ_FAIL", null, detail);
            }
        });

    }

    private void onLoadCoursewareInfo(CoursewareInfo coursewareInfo, boolean needReLoadCourseWare) {

        boolean isHasNoCourseOnList = coursewareInfo.getCurrentCourseIndex() == 0;
        // The new info is stored before the early return, so coursewareInfo is updated even when
        // nothing is reloaded.
        this.coursewareInfo = coursewareInfo;
        // Skips the view reload only when no reload was requested and currentCourseIndex is
        // nonzero. An index of 0 always forces the branch below.
        if (!needReLoadCourseWare && !isHasNoCourseOnList) {
            return;
        }
        if (littleBoard == 0 || littleBoard == 1) {
            // isRefreshCourseList is true only for the duration of this loadCourseWare call and
            // false afterwards.
            isRefreshCourseList = true;
            mView.loadCourseWare(coursewareInfo, coursewareInfo.getCurrentCourseIndex(), null, false);
            isRefreshCourseList = false;
        } else {
            dealLittleBoardCmd(1);
            initProcessor.markProcess(4, 1);
        }


    }

    //获取配置
    public void getConfig() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        Long userId = LiveRoom.getInstance().getUserId();
        String appVersion = DeviceUtils.getSDKVersionName();
        String model = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel();
        liveRoomService.getConfig(AppConfig.GATEWAY_HOST + "/api/v1/non-core/config/info", roomId, String.valueOf(userId), model, appVersion).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new PPHttpObserver<ConfigBean>("/api/v1/non-core/config/info") {
            @Override
            public void onSuccess(PPCommonBean<ConfigBean> bean) {
                configBean = bean.getData();
                if (bean.getData() != null) {
                    signalHelper.updateCmd9OperationTimeConfig(bean.getData());
                    // enterRoomTimeout is in seconds and is stored in milliseconds, so 30 becomes
                    // 30000. The 1000L keeps the product in long arithmetic.
                    SPUtils.getInstance().put("enter_classroom_timeout", configBean.enterRoomTimeout*1000L);
                    mView.configCallBack(bean.getData());
                    ConfigBean.AgoraConfig agora = bean.getData().agora;
                    if (agora != null && agora.channelProfile != null) {
                        // The profile is remembered here even when no provider exists yet. It is
                        // pushed to the provider at once only if one is already set.
                        agoraChannelProfile = agora.channelProfile;
                        if (liveProvider != null) {
                            liveProvider.invokeOptionMethod(OptionMethod.SetChannelProfile, agora.channelProfile);
                        }
                    }

                }
                if (configBean.latestSignal) {
                    // Starting the signal loop is handed to the condition bus under "init_process"
                    // instead of running immediately. onDestroy resets that key. pollingInterval
                    // is in seconds, so 5 becomes a 5000 ms loop period.
                    conditionBus.submit("init_process", new ConditionalTask(1) {
                        @Override
                        public void call(Map<Integer, Object> conditions) {
                            signalHelper.startSignalLoop(configBean.pollingInterval * 1000L);
                        }
                    });
                }
                // Demotion settings are forwarded only when the config carries them. Otherwise
                // demoteHelper keeps whatever it had.
                if (configBean.demote != null) {
                    demoteHelper.updateConfig(configBean.demote);
                }

            }
        });
    }

    public void getTeacherConfig() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        DataTracker.getConfigServerTime();
        Long userId = LiveRoom.getInstance().getUserId();
        String appVersion = DeviceUtils.getSDKVersionName();
        String model = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel();
        liveRoomService.getConfig(AppConfig.GATEWAY_HOST + "/api/v1/non-core/config/info", roomId, String.valueOf(userId), model, appVersion).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new PPHttpObserver<ConfigBean>("/api/v1/non-core/config/info") {
            @Override
            public void onSuccess(PPCommonBean<ConfigBean> bean) {
                configBean = bean.getData();
                signalHelper.updateCmd9OperationTimeConfig(configBean);
                if (configBean != null && configBean.teacherLate != null) {
                    LogUtils.i("teacherLateDebug: " + configBean.teacherLate);
                    mView.handleTeacherLateDialog(configBean.teacherLate);
                }
                if (configBean != null) {
                    // Role 1 counts as the teacher side. Help is visible only when that holds and
                    // studentTicketEnable is set.
                    boolean isTeacherSide = LiveRoom.getInstance().getRole() == 1;
                    mView.setHelpVisibility(configBean.studentTicketEnable && isTeacherSide);
                }
            }
        });
    }

    public void getReportOption() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        liveRoomService.getReportOption(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/" + roomId + "/options", 1).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new PPHttpObserver<ReportOptionBean>("/api/v1/non-core/ticket/{roomId}/options") {

            @Override
            public void onSuccess(PPCommonBean<ReportOptionBean> bean) {
                // The previous options list is kept unless the call succeeds with data.
                if (bean.isSuccess() && bean.getData() != null) {
                    mReportOptions = bean.getData().options;
                }
            }
        });
    }

    public void unityDownLoadFromUrl(ConfigBean configBean) {
        String url = configBean.getUnity().getFileUrl();
        // Blank URLs and URLs lacking a "/" or a "." are ignored without a request.
        if (StringUtils.isTrimEmpty(url) || !url.contains("/") || !url.contains(".")) {
            return;
        }
        String unityFilePath = PathUtils.getExternalAppFilesPath() + "/unity/download/";
        liveRoomService.downLoadFromUrl(false, url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.e("课件下载中...");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LogUtils.e("下载完成...");
                        Observable.<String>create(emitter -> {
                            // Any earlier zip is removed first so the write starts from an empty
                            // file.
                            if (FileUtils.isFileExists(unityFilePath + "UnityClassIn.zip")) {
                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                            }
                            FileIOUtils.writeFileFromIS(unityFilePath + "UnityClassIn.zip", responseBody.byteStream(), true, progress -> {
                                        // The inner observable emits once, when write progress
                                        // reaches 1.0. Unzipping is triggered by that emission.
                                        if (progress == 1.0) {
                                            emitter.onNext("已完成");
                                        }

                                    }
                            );

                        }).subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // The view may be gone by the time the download finishes,
                                        // and the unzip path depends on its activity.
                                        if (mView == null) return;

                                        LogUtils.e("=====当前课件解压中...");
                                        try {
                                            String expectedMd5 = configBean.getUnity().getMd5Value();
                                            String actualMd5 = FileUtils.getFileMD5ToString(unityFilePath + "UnityClassIn.zip");
                                            // An empty expected MD5 counts as a mismatch. The
                                            // comparison ignores case, and on failure the zip is
                                            // deleted and nothing is unzipped.
                                            if (StringUtils.isEmpty(expectedMd5) || !expectedMd5.equalsIgnoreCase(actualMd5)) {
                                                LogUtils.e("课件校验失败");
                                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                                                return;
                                            }
                                            String outPutPath = mView.getActivity().getFilesDir().getAbsolutePath()+ "/unity_bridge";
                                            // The output directory is wiped before unzipping so no
                                            // files from a previous package remain.
                                            if (FileUtils.isFileExists(outPutPath)) {
                                                FileUtils.delete(outPutPath);
                                            }
                                            ZipUtils.unzipFile(unityFilePath + "UnityClassIn.zip", outPutPath);
                                            if (FileUtils.isFileExists(unityFilePath + "UnityClassIn.zip")) {
                                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                                            }
                                            // The stored name is the MD5 value, and it is written
                                            // only after a verified unzip.
                                            SPUtils.getInstance().put("unity_zip_name", configBean.getUnity().getMd5Value());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("文件下载失败 " + "url=" + url + "  error=" + e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.e("文件下载完成");
                    }
                });
    }

    public void bridgeFileDownLoadFromUrl(String url,String savePath) {
        if (StringUtils.isTrimEmpty(url)) {
            return;
        }
        liveRoomService.downLoadFromUrl(false,url).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        ThreadUtils.executeByIo(new ThreadUtils.Task<Object>() {
                            @Override
                            public Object doInBackground() throws Throwable {
                                // An existing file at savePath is deleted before writing so the
                                // new download is not mixed with old content.
                                if (FileUtils.isFileExists(savePath)) {
                                    FileUtils.delete(savePath);
                                }
                                FileIOUtils.writeFileFromIS(savePath,responseBody.byteStream(),true,progress -> {

                                });
                                String expectedMd5 = configBean.getBridge().getMd5();
                                String actualMd5 = FileUtils.getFileMD5ToString(savePath);
                                // An empty expected MD5 counts as a mismatch. On mismatch the file
                                // is deleted and the thrown IOException routes to onFail, so
                                // "bridge_name" is not updated.
                                if (StringUtils.isEmpty(expectedMd5) || !expectedMd5.equalsIgnoreCase(actualMd5)) {
                                    FileUtils.delete(savePath);
                                    throw new IOException("md5 mismatch: " + savePath);
                                }
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // Records the MD5 of the bridge file that just passed
                                // verification.
                                SPUtils.getInstance().put("bridge_name", configBean.getBridge().getMd5());
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(Throwable t) {

                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getMessageHistory() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        liveRoomService.getMessageHistory(roomId).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new HttpBaseObserver<PPCommonBean<HistoryMessage>>() {

            @Override
            public void onSuccess(PPCommonBean<HistoryMessage> bean) {
                // History is added only while liveRoomIsAlive() holds, so a late response does not
                // touch a closed room.
                if (liveRoomIsAlive()) {
                    addHistoryMessage(bean.getData());
                }
            }

            @Override
            public void onFaile(PPCommonBean bean) {
                mView.showError(bean.getMessage(), bean.getCode(), 104);
            }
        });

    }
}
