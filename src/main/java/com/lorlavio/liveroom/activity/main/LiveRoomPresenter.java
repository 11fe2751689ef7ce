package com.lorlavio.liveroom.activity.main;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.Options;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.model.AppStats;
import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.activity.main.init.ProgressItem;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.AppraiseOption;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.Snapshot;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.dialog.ClassRatingDialog;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;
import com.lorlavio.liveroom.http.observers.HttpBaseObserver;
import com.lorlavio.liveroom.manager.SoundPoolPlayManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.rtm.RTMService;
import com.lorlavio.liveroom.rtm.TencentRTMMessageListener;
import com.lorlavio.liveroom.rtm.TencentRTMMessageManager;
import com.lorlavio.liveroom.rtm.TencentRTMService;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.socket.entity.PingPacket;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
import com.lorlavio.liveroom.socket.receive.CmdMessage10Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.socket.receive.Target;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;
import com.fenlarix.component.http.http.RetrofitClient;

import io.agora.rtm.MetadataItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Presenter of the live room: sets up the signal listeners, starts the init
 * flow, runs the ping timer and sends the room requests.
 */
public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {

    private static final int CODE_103 = 103;
    private static final int CODE_104 = 104;
    private static final String TAG = "LiveRoomPresenter";
    /**
     * Milliseconds between video list rotations.
     */
    private static final int VIDEO_LOOP_INTERVAL = 10000;
    private final LiveRoomContract.View mView;
    private final SocketService.Listener socketListener;
    private final RTMService.PPRtmManagerListener ppRtmManagerListener;
    private final TencentRTMMessageListener tencentRtmManagerListener;
    //全局实体
    public ConfigBean configBean;
    private final Map<Integer, View> remoteViews;
    private final Map<Long, VideoUser> allUserMap;
    private final Map<Integer, Long> uuidUserIdMap;
    final List<VideoViewContext> videoViews;
    final LiveRoomService liveRoomService;
    public InitProcessor initProcessor;
    private ThemeColorRes themeColorRes;
    private List<PPThemeResponse> mThemeList = new ArrayList<>();
    private List<ReportOptionBean.Options> mReportOptions = new ArrayList<>();
    //测评系统,选项配置
    private List<AppraiseOption> appraiseOptions;
    private ClassRatingDialog classRatingDialog;
    private CmdMessage9Content cmdMessage9Content;
    public String historyCmdContent10;
    public String unityQIds;
    public String unityRemark;
    int currPage = 1;
    public CmdMessage13Content mediaContent;
    public boolean isRefreshCourseList = true;

    public boolean dealUnityResultByHistory = false;
    public int littleBoard;

    public boolean videoWall;
    private View mLocalView;
    private RTMService rtmService;
    public volatile long coursewareLoadStartTime;
    private DemoteHelper demoteHelper;
    private VideoViewContext mVideoContext;
    private VideoViewContext teacherVideoViewContext;
    public ReserveVideoViewContext studentReserveView;
    public ReserveVideoViewContext teacherReserveView;
    LiveProviderDelegate liveProvider;
    private Integer agoraChannelProfile;
    private Integer muteAllChat;
    private long littleWhiteBoardCurrentId = -1;
    private final int littleBoardCurrentPage = 1;
    private UserStats userStats;
    private AppStats appStats;
    private long netInterval;
    private final Map<Integer, UserStats> userStatsMap = new HashMap<>();
    private float netLoss;
    public CoursewareInfo coursewareInfo;
    private boolean networkConnected = true;
    CountDownTimer mTimer = null;
    private boolean isInit = false;
    private List<VideoViewContext> tempUserList = new ArrayList<>();

    public LiveRoomPresenter(LiveRoomContract.View mView) {
        this.mView = mView;
        remoteViews = new HashMap<>();
        allUserMap = new HashMap<>();
        uuidUserIdMap = new HashMap<>();
        videoViews = new ArrayList<>();
        liveRoomService = RetrofitClient.getInstance().getService(LiveRoomService.class);
        socketListener = new SocketService.Listener() {
            @Override
            public void onReceive(BaseReceiveMessage serverMsg) {
                // signalHelper is read when the message arrives. It exists by then, because the
                // listeners are attached only in onInitFinish, after startInitProcess created it.
                signalHelper.handleSignalMsg(serverMsg);
            }

            @Override
            public void onEvent(int event, Object object) {
                // 1: connected, 2: connect failed, 3: closed, 4: reconnected, 7: network statistics
                if (event == 1) {
                    XLogger.d(TAG, "Socket连接成功");
                    socketAuth(false);
                } else if (event == 2) {
                    XLogger.e(TAG, "Socket连接失败");
                    // The error dialog appears only while the network is believed connected; a
                    // failure during an outage shows nothing.
                    if (networkConnected) {
                        showSocketErrorDialog();
                    }
                } else if (event == 3) {
                    XLogger.w(TAG, "Socket连接断开");
                    mView.setNetworkState(2000);
                    mView.setSocketNetworkInfo(getNetInfo(), socketService.isLoginSuccess());
                } else if (event == 4) {
                    XLogger.d(TAG, "Socket重连成功");
                    socketAuth(true);
                } else if (event == 7 && object instanceof JSONObject) {
                    statisticsNetworkState((JSONObject) object);
                }
            }
        };

        ppRtmManagerListener = new RTMService.PPRtmManagerListener() {
            @Override
            public void onMetadataReceived(List<? extends MetadataItem> message) {
                signalHelper.handleRtmMsg(message);
            }

            @Override
            public void onTokenPrivilegeWillExpire(String token) {
                LogUtils.i("RTM Token will expire");
            }
        };

        tencentRtmManagerListener = new TencentRTMMessageListener() {
            @Override
            public void onRecvTextMessage(String msgID, String senderId, String content, JSONObject extension) {
                signalHelper.handleTencentRtmMsg(msgID, senderId, content, extension);
            }
        };
        // This runs last, after all three listeners are built. They are attached to their services
        // later, in onInitFinish.
        startInitProcess(false);
    }

    ConditionBus conditionBus = new ConditionBus();

    SocketService socketService;
    private SoundPoolPlayManager soundPoolPlayManager;
    private SignalHelper signalHelper;
    private List<CmdMessage8Content> littleCmd8contentLis = new ArrayList<>();
    private List<CmdMessage10Content> cmdMessage10ContentArrayList = new ArrayList<>();
    private List<CmdMessage13Content> cmdMessage13ContentsList = new ArrayList<>();
    private TencentRTMService tencentRtmService;
    private final TencentRTMMessageManager tencentRTMMessageManager = new TencentRTMMessageManager();

    /**
     * Called from the constructor with reInit false. Each call builds fresh services and helpers,
     * registers with EventBus, resets the timers, then starts InitProcessor with the given flag.
     */
    public void startInitProcess(boolean reInit) {
        XLogger.d(TAG, "开始初始化流程，reInit: " + reInit);
        soundPoolPlayManager = new SoundPoolPlayManager(mView.getActivity());
        EventBus.getDefault().register(this);
        initTimer();

        // This is configured before InitProcessor starts. onInitFinish signals values 1 and 2 on
        // this same key.
        conditionBus.config("init_process", new Options.Builder()
                .setStrategy(Options.Strategy.Latest)
                .build(), 2);
        socketService = new SocketService();
        demoteHelper = new DemoteHelper(mView.getActivity(), this);
        signalHelper = new SignalHelper(this);
        signalHelper.syncCmd9ServerTimeOnRoomEntry();
        rtmService = new RTMService();
        tencentRtmService = new TencentRTMService();
        InitProcessor.Callback callback = new InitProcessor.Callback() {

            @Override
            public void onFinish(boolean hasFailed) {
                // Each callback returns early once the activity is destroyed or finishing, so late
                // init results never touch a dead view.
                if (mView.isDestroyedOrFinishing()) return;
                onInitFinish(hasFailed);
            }

            @Override
            public void onSocketConnected(boolean reconnect, String response) {
                if (mView.isDestroyedOrFinishing()) return;
                socketAuth(reconnect, response);
            }

            @Override
            public void onCourseware(CoursewareInfo coursewareInfo) {
                if (mView.isDestroyedOrFinishing()) return;
                onLoadCoursewareInfo(coursewareInfo, true);
            }

            @Override
            public void onStateUpdate(List<ProgressItem> itemList, int currentIndex) {
                if (mView.isDestroyedOrFinishing()) return;
                mView.updateInitProcessState(itemList, currentIndex);
            }

            @Override
            public void onInitStream(String response) {
                if (mView.isDestroyedOrFinishing()) return;
                initLiveProvider(response);
                if (liveProvider != null) {
                    // Stream output stays at volume 0 while init is still running. onInitFinish
                    // raises it to 100, so nothing is heard until init has completed.
                    liveProvider.invokeOptionMethod(OptionMethod.SetAudioVolume, 0);
                }
                joinChannel(response);
            }

            @Override
            public void onFailure(int workno, int errorCode) {
                if (mView.isDestroyedOrFinishing()) return;
                XLogger.e(TAG, "初始化失败，process: " + workno + ", errorCode: " + errorCode);
                mView.showInitErrorDialog(workno, errorCode);
                Map<String, Object> typeIntMap = new HashMap<>();
                // initProcessor is assigned before start() is called, so it is set by the time a
                // failure arrives. The duration is in elapsed-realtime milliseconds since the
                // processor's start time.
                typeIntMap.put("duration", SystemClock.elapsedRealtime() - initProcessor.getStartTime());
                typeIntMap.put("errorCode", errorCode);
                DataTracker.log("ROOM_ENTER_FAIL_ALERT", null, typeIntMap);
            }

            @Override
            public void onRoomInfo(RoomInfo data) {
                if (mView.isDestroyedOrFinishing()) return;
                setupRoomInfo(data);
            }
        };
        initProcessor = new InitProcessor(
                mView.getActivity().getApplicationContext(),
                liveRoomService,
                socketService,
                signalHelper,
                rtmService,
                tencentRtmService,
                callback);

        initProcessor.start(reInit);

    }

    private void onInitFinish(boolean hasFailed) {
        XLogger.d(TAG, "初始化完成，withError: " + hasFailed);
        // The view learns that init finished 2 s later, posted on its content view; the presenter
        // steps below run at once.
        mView.getContentView().postDelayed(() -> mView.onInitFinish(hasFailed), 2000);
        // The signal listeners are attached only here, after init, so socket, RTM and Tencent
        // messages reach signalHelper only once init has finished.
        socketService.setListener(socketListener);
        rtmService.setListener(ppRtmManagerListener);
        tencentRTMMessageManager.addAdvancedMsgListener(tencentRtmManagerListener);
        //拉取历史消息
        getMessageHistory();
        if (liveProvider != null) {
            liveProvider.invokeOptionMethod(OptionMethod.SetAudioVolume, 100);
        }
        conditionBus.signal("init_process", 1);
        conditionBus.signal("init_process", 2);
        VideoUser myVideoUser = getMyVideoUser();
        // A null demote status counts as not demoted and stops demotion.
        if (myVideoUser != null && myVideoUser.getDemoteStatus() == Boolean.TRUE) {
            demoteHelper.startDemote();
        } else {
            demoteHelper.stopDemote();
        }
        // Room type 0 gets no rotation. Any other type calls turnVideoList every 10 s, first after
        // 10 s. The task runs on the Timer thread, so it hops to the UI thread and skips once the
        // room is no longer alive. The room info must already be on LiveRoom, which setupRoomInfo
        // sets.
        if (LiveRoom.getInstance().getRoomInfo().getRoom().getType() != 0) {
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!liveRoomIsAlive()) return;
                    mView.getActivity().runOnUiThread(mView::turnVideoList);
                }
            }, VIDEO_LOOP_INTERVAL, VIDEO_LOOP_INTERVAL);
        }
    }

    /**
     * The room info is stored on LiveRoom here, and onInitFinish later reads the room type from
     * it. sendDeviceInfo runs first and sends nothing if the room id is still null.
     */
    private void setupRoomInfo(RoomInfo data) {
        sendDeviceInfo();
        littleBoard = data.getRoom().getLittleBoard();
        addUser(data.getRoom().getCoVideoUsers());
        LiveRoom.getInstance().setRoomInfo(data);
        setRoomInfo(data);
        getConfig();
        getAppraiseConfig();
        mView.initZegoView(data.getZego());
    }

    /**
     * Stops the room on the student's side, flagging the teacher as late.
     */
    public void studentStopLiveRoom() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("teacherLate", true);
        liveRoomService
                .studentStopRoom(LiveRoom.getInstance().getRoomId(), paramsMap)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                        // The presenter is torn down only when the server accepts the stop; a
                        // failure only logs.
                        onDestroy();
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    public void noticeTeacherLate(int stage) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("roomId", LiveRoom.getInstance().getRoomId());
        paramsMap.put("userId", LiveRoom.getInstance().getUserId());
        paramsMap.put("stage", stage);
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/notice/teacherLate";
        liveRoomService
                .noticeTeacherLate(url, paramsMap)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    Timer countDownTimer;

    /**
     * Both timers are cancelled and recreated so a re-init never leaves an earlier timer running
     * beside the new one. countDownTimer gets no task here; onInitFinish schedules the video
     * rotation on it.
     */
    private void initTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new Timer();

        if (networkStateTimer != null) {
            networkStateTimer.cancel();
        }
        networkStateTimer = new Timer();
        // The first tick comes after 5 s, then one every 5 s, on the Timer thread. A tick while
        // the room is gone or the socket is not logged in returns early, so neither the ping count
        // nor netLoss changes.
        networkStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!liveRoomIsAlive()) return;
                if (!socketService.isLoginSuccess()) return;
                // Every tick that passes both checks raises the ping count, whether or not ping()
                // succeeds below.
                LiveRoom.getInstance().setPingCount(LiveRoom.getInstance().getPingCount() + 1);
                // This random value is the map key for this ping. If two pings draw the same
                // value, the later timestamp replaces the earlier one.
                int content = RandomUtils.getRandom(8);
                PingPacket pingPacket = new PingPacket();
                pingPacket.target = new PingPacket.Target(LiveRoom.getInstance().getUserId());
                pingPacket.content = content;
                if (socketService.ping(pingPacket, result -> {
                })) {
                    // The first ping of the session is never timed, so it can never count as lost.
                    // Later pings are timed only when ping() returns true.
                    if (LiveRoom.getInstance().getPingCount() > 1) {
                        LiveRoom.getInstance().getPingTimeMap().put(String.valueOf(content), System.currentTimeMillis());
                    }
                }
                // pings older than 5s count as lost
                float lostPing = 0f;
                for (long pingTime : LiveRoom.getInstance().getPingTimeMap().values()) {
                    if (System.currentTimeMillis() - pingTime > 5000L) {
                        lostPing += 1;
                    }
                }
                // The loss ratio is the number of ping timestamps still in the map after 5 s,
                // divided by all pings counted, as a float. For example, 2 stale entries after 10
                // pings give 0.2. The count was raised earlier in this same tick, so the divisor
                // has grown by one since the last run.
                netLoss = lostPing / LiveRoom.getInstance().getPingCount();
            }
        }, 5000L, 5000L);
    }

    Timer networkStateTimer;

    // 举手
    public void putUpHand() {
        String roomId = LiveRoom.getInstance().getRoomId();
        // With no room id yet, no request is sent.
        if (roomId == null) return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type", 1);
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/stage/" + roomId + "/handup";
        liveRoomService
                .handUp(url, paramsMap)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    private void sendDeviceInfo() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) return;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("browser", "Android");
        paramsMap.put("browserVersion", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        paramsMap.put("deviceCamera", "Android 摄像头");
        paramsMap.put("deviceMic", "Android 麦克风");
        paramsMap.put("deviceSpeaker", "Android Speaker");
        paramsMap.put("userOs", "Android");
        paramsMap.put("userOsVersion", DeviceUtils.getSDKVersionName());
        paramsMap.put("sdkVersion", "1.8.64");
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/device/" + roomId + "/upload";
        liveRoomService
                .uploadDeviceInfo(url, paramsMap)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * The upload manager gets the current video views, and its remote user list is written back,
     * before the snapshot is serialized into "data". Nothing is sent when the room id is null.
     */
    private void sendSnapshotInfo(String ticketId) {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) return;
        UploadSnapshotManager.getInstance().setVideoViews(videoViews);
        CopyOnWriteArrayList<Snapshot.AvRemoteUsersStatus> remoteUsersStatuses = UploadSnapshotManager.getInstance().getRemoteUsersList();
        UploadSnapshotManager.getInstance().setAvRemoteUsersStatuses(remoteUsersStatuses);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("roomId", roomId);
        paramsMap.put("userId", LiveRoom.getInstance().getUserId());
        paramsMap.put("ticketId", ticketId);
        paramsMap.put("data", JSONUtils.toJson(UploadSnapshotManager.getInstance().getSnapShot()));
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/client/data/report";
        liveRoomService
                .uploadDeviceInfo(url, paramsMap)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Builds the network report under short keys. The averages cover every entry in userStatsMap,
     * and "sl" is the ping loss ratio from the ping timer.
     */
    private Map<String, Object> getNetInfo() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ad", LiveRoomUtils.avgNetworkTransportDelayValue(userStatsMap.values()));
        paramsMap.put("af", LiveRoomUtils.avgAudiofrozenRateValue(userStatsMap.values()));
        paramsMap.put("vd", LiveRoomUtils.avgJitterBufferDelayValue(userStatsMap.values()));
        // Long.valueOf throws NumberFormatException if the room id is null or not a numeric
        // string.
        paramsMap.put("rid", Long.valueOf(LiveRoom.getInstance().getRoomId()));
        paramsMap.put("sd", netInterval);
        paramsMap.put("sl", netLoss);
        paramsMap.put("uid", LiveRoom.getInstance().getUserId());
        paramsMap.put("vf", LiveRoomUtils.avgVideofrozenRateValue(userStatsMap.values()));
        // cpu and the per-user vl, vs, al and as fields are left out while no stats object has
        // been stored.
        if (appStats != null) {
            paramsMap.put("cpu", appStats.cpuAppUsage);
        }
        if (userStats != null) {
            paramsMap.put("vl", userStats.videoLossRate);
            paramsMap.put("vs", userStats.videoReceivedBitrate);
            paramsMap.put("al", userStats.audioLossRate);
            paramsMap.put("as", userStats.audioReceivedBitrate);
        }
        return paramsMap;
    }

    public void exitLiveRoom() {
        liveRoomService
                .exitRoom(LiveRoom.getInstance().getRoomId())
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }

                    @Override
                    public void onFaile(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

}
