/*
 * Runs one live-classroom session from first entry to exit. The constructor creates the socket and
 * RTM listeners without installing them and calls startInitProcess, whose InitProcessor callback
 * hands this class room info, courseware, socket connections and the media stream. onInitFinish
 * then attaches the listeners, replays message history and signals the "init_process" condition
 * bus, which releases the tasks queued behind it. Signals reach the handleCmd overloads through
 * SignalHelper and change shared state: coursewareInfo, currPage, littleBoard, the user maps and
 * videoViews. onDestroy releases what startInitProcess created, and reJoinRoom runs the two back
 * to back to rebuild the session in place.
 */
package com.lorlavio.liveroom.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.models.IMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.android.core.task.ConditionBus;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.core.task.Options;
import com.lorlavio.android.core.task.TaskScheduler;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.livestream.LiveProviderFactory;
import com.lorlavio.android.livestream.config.InitializeOptions;
import com.lorlavio.android.livestream.config.JoinOptions;
import com.lorlavio.android.livestream.config.OptionMethod;
import com.lorlavio.android.livestream.listener.ILiveProviderListener;
import com.lorlavio.android.livestream.model.AppStats;
import com.lorlavio.android.livestream.model.UserStats;
import com.lorlavio.android.livestream.model.UserVolume;
import com.lorlavio.android.livestream.provider.ILiveProvider;
import com.lorlavio.android.livestream.provider.ILiveProviderContext;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.activity.main.init.ProgressItem;
import com.lorlavio.liveroom.activity.main.init.SignalSource;
import com.lorlavio.liveroom.base.BasePresenter;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.AppraiseOption;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.HistoryMessage;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.RewardBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.Snapshot;
import com.lorlavio.liveroom.bean.TimerBean;
import com.lorlavio.liveroom.bean.User;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.chat.MyMessage;
import com.lorlavio.liveroom.chat.MyUser;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.dialog.ClassRatingDialog;
import com.lorlavio.liveroom.event.Event;
import com.lorlavio.liveroom.http.bean.PPAppraiseConfigResponse;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.http.bean.PPRoomInitInfo;
import com.lorlavio.liveroom.http.bean.PPStarAnimResponse;
import com.lorlavio.liveroom.http.bean.PPThemeResponse;
import com.lorlavio.liveroom.http.bean.ppCCRoomResponse;
import com.lorlavio.liveroom.http.observers.HttpBaseObserver;
import com.lorlavio.liveroom.http.observers.PPHttpObserver;
import com.lorlavio.liveroom.manager.SoundPoolPlayManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.rtm.RTMService;
import com.lorlavio.liveroom.rtm.TencentRTMMessageListener;
import com.lorlavio.liveroom.rtm.TencentRTMMessageManager;
import com.lorlavio.liveroom.rtm.TencentRTMService;
import com.lorlavio.liveroom.service.LiveRoomService;
import com.lorlavio.liveroom.socket.SocketService;
import com.lorlavio.liveroom.socket.entity.PingPacket;
import com.lorlavio.liveroom.socket.entity.PlatformPoint;
import com.lorlavio.liveroom.socket.entity.SocketEndpoint;
import com.lorlavio.liveroom.socket.receive.BaseAckMessage;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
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
import com.lorlavio.liveroom.socket.receive.CmdMessage1;
import com.lorlavio.liveroom.socket.receive.CmdMessage1Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage20;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage24;
import com.lorlavio.liveroom.socket.receive.CmdMessage24Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage25;
import com.lorlavio.liveroom.socket.receive.CmdMessage27;
import com.lorlavio.liveroom.socket.receive.CmdMessage27Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage29;
import com.lorlavio.liveroom.socket.receive.CmdMessage2;
import com.lorlavio.liveroom.socket.receive.CmdMessage2Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage32;
import com.lorlavio.liveroom.socket.receive.CmdMessage33;
import com.lorlavio.liveroom.socket.receive.CmdMessage34;
import com.lorlavio.liveroom.socket.receive.CmdMessage35;
import com.lorlavio.liveroom.socket.receive.CmdMessage3;
import com.lorlavio.liveroom.socket.receive.CmdMessage3Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage4;
import com.lorlavio.liveroom.socket.receive.CmdMessage8;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.socket.receive.Target;
import com.lorlavio.liveroom.socket.send.AuthMessage;
import com.lorlavio.liveroom.socket.send.ChannelMessage;
import com.lorlavio.liveroom.socket.send.SubscribeMessage;
import com.lorlavio.liveroom.socket.send.SubscribeRoom;
import com.lorlavio.liveroom.stream.LiveProviderDelegate;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.LocationUtils;
import com.lorlavio.liveroom.utils.MapUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.ReserveVideoViewContext;
import com.lorlavio.liveroom.view.VideoViewContext;

import im.zego.zegoexpress.ZegoExpressEngine;

import io.agora.rtm.MetadataItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.socket.client.Ack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Presenter of the live room: sets up the signal listeners, starts the init
 * flow, runs the ping timer and sends the room requests.
 *
 * Presenter for the live room. It drives the HTTP calls, socket and RTM messaging, and the video
 * provider, and onDestroy tears them all down.
 *
 * Presenter that turns room signalling commands into view updates. Most handlers return quietly on
 * a null message or blank content, and the draw-related ones drop echoes of the local user's own
 * signals.
 */
public class LiveRoomPresenter extends BasePresenter implements LiveRoomContract.Presenter, ILiveProviderContext {
    /**
     * Error type codes passed to mView.showError, so the view can tell a failed courseware-list
     * request from a failed message-history request.
     */
    private static final int ERROR_TYPE_COURSEWARE_LIST = 103;
    private static final int ERROR_TYPE_MESSAGE_HISTORY = 104;
    private static final String TAG = "LiveRoomPresenter";
    /**
     * Period in milliseconds of the video-list rotation that onInitFinish schedules on
     * countDownTimer for rooms whose type is not 0. With 10000, turnVideoList runs first after 10
     * seconds and then every 10 seconds until the timer is cancelled in onDestroy.
     */
    private static final int VIDEO_LOOP_INTERVAL = 10000;
    private final LiveRoomContract.View mView;
    /**
     * Installed on socketService only in onInitFinish. Until then socket traffic is handled by the
     * InitProcessor, so connection events during entry never open the error dialog or start
     * authentication from here.
     */
    private final SocketService.Listener socketListener;
    /**
     * Installed on rtmService in onInitFinish; metadata updates are forwarded to signalHelper, and
     * token expiry is only logged.
     */
    private final RTMService.PPRtmManagerListener ppRtmManagerListener;
    /**
     * Registered with tencentRTMMessageManager in onInitFinish and removed in onDestroy; incoming
     * text messages are handed to signalHelper with their id, sender and extension.
     */
    private final TencentRTMMessageListener tencentRtmManagerListener;
    //全局实体
    public ConfigBean configBean;
    /**
     * Render views that the provider created for remote users, keyed by provider uuid.
     * setupAgoraRemoteVideo adds entries, onUserExit detaches and removes them, and
     * handleCmd(CmdMessage16) reads them to pull a removed user's picture out of its tile.
     */
    private final Map<Integer, View> remoteViews;
    // 所有成员的信息 key：userId v：VideoUser
    private final Map<Long, VideoUser> allUserMap;
    // key：uuid v：userId
    //UUID所对应用户的UserID
    private final Map<Integer, Long> uuidUserIdMap;
    /**
     * Every VideoViewContext created so far. getVideoViewContextByUserId appends to it lazily. The
     * list is walked for theme changes, rewards, stream muting, board re-scaling and snapshot
     * reports, and syncVideoState compares its size with each incoming user list.
     */
    final List<VideoViewContext> videoViews;
    final LiveRoomService liveRoomService;
    /**
     * Replaced on every startInitProcess. Callers compare its current getInitId with the id
     * captured by a callback, so results from an earlier init pass never mark steps of the current
     * one.
     */
    public InitProcessor initProcessor;
    private ThemeColorRes themeColorRes;
    private List<PPThemeResponse> mThemeList = new ArrayList<>();
    private List<ReportOptionBean.Options> mReportOptions = new ArrayList<>();
    //测评系统,选项配置
    private List<AppraiseOption> appraiseOptions;
    /**
     * Kept in a field so its own submit and skip callbacks can dismiss it before finishing the
     * activity.
     */
    private ClassRatingDialog classRatingDialog;
    /**
     * Last page-turn content that found its courseware in refreshCourseware. A later live signal
     * equal to it is not reloaded.
     */
    private CmdMessage9Content cmdMessage9Content;
    /**
     * Script restored from message history with unity_onClassLiveMessage rewritten to unity_sync.
     * onDestroy resets it to an empty string, and addHistoryMessage leaves it unchanged when no
     * such script is found.
     */
    public String historyCmdContent10;
    public String unityQIds;
    public String unityRemark;
    /**
     * 当前页，默认为第一页
     */
    int currPage = 1; // 大白板, 当前页码(默认从第一页开始)
    /**
     * 音视频等的相关信息
     */
    public CmdMessage13Content mediaContent;
    /**
     * Set to true only around the loadCourseWare call in onLoadCoursewareInfo, so the view can
     * tell a list-driven load from a page-turn load made through refreshCourseware.
     */
    public boolean isRefreshCourseList = true;

    /**
     * Set to true after addHistoryMessage has executed a restored unity script. The next live
     * CmdMessage10 sets it back to false before that script is checked.
     */
    public boolean dealUnityResultByHistory = false;
    /**
     * Small-board mode from room info or CmdMessage3. Values 0 and 1 keep history strokes and
     * courseware on the main board; other values buffer history strokes and make
     * dealLittleBoardCmd fetch board info for modes 2 and 3.
     */
    public int littleBoard;

    /**
     * True when the latest stage list contains an entry with action 1 and type 4. updateVideoScale
     * then reserves the video-wall title height at the top of the board before sizing tiles.
     */
    public boolean videoWall;
    /**
     * Local camera preview created in setupAgoraLocalVideo. handleCmd(CmdMessage16) detaches it
     * from the local tile when the local user is removed.
     */
    private View mLocalView;
    private RTMService rtmService;
    public volatile long coursewareLoadStartTime;
    /**
     * Recreated in startInitProcess. Demotion is started or stopped from the local user's demote
     * status after init, from CmdMessage33, from config and from provider network quality.
     */
    private DemoteHelper demoteHelper;
    private VideoViewContext mVideoContext;
    /**
     * Tile of the teacher, recorded by syncVideoState. Course-state changes refresh its video, and
     * CmdMessage33 updates its device-check states.
     */
    private VideoViewContext teacherVideoViewContext;
    /**
     * Placeholder views that stand in the student and teacher areas. Each is created once by
     * addStudentReserveView or addTeacherReserveView and then only updated.
     */
    public ReserveVideoViewContext studentReserveView;
    public ReserveVideoViewContext teacherReserveView;
    /**
     * Wrapper around the provider chosen by lineType. It is null until initLiveProvider succeeds
     * and null again after onDestroy, so every caller checks it first.
     */
    LiveProviderDelegate liveProvider;
    /**
     * Channel profile from the config response. initLiveProvider passes it into InitializeOptions,
     * and getConfig applies it at once with SetChannelProfile when the provider already exists.
     */
    private Integer agoraChannelProfile;
    /**
     * Whole-class chat mute from CmdMessage3, stored inverted against the signal: "0" stores 1 and
     * "1" stores 0. syncVideoState hands it to setChatEnable once class is running and then clears
     * it to null, so each value is applied only once.
     */
    private Integer muteAllChat;
    // 1对1小白板ID(默认-1)
    /**
     * -1 means no small whiteboard page is selected. Incoming type 1 annotations are drawn only
     * when their course index equals this value.
     *
     * Stays -1 until a one-to-one board id is assigned; it is also sent as the fallback
     * courseIndex.
     */
    private long littleWhiteBoardCurrentId = -1;
    private final int littleBoardCurrentPage = 1;
    /**
     * Stats of whichever remote user the provider reported last. getNetInfo takes loss and bitrate
     * from it, while userStatsMap keeps one entry per uid for the delay and freeze averages.
     */
    private UserStats userStats;
    private AppStats appStats;
    /**
     * Last socket round trip in milliseconds, measured in statisticsNetworkState and reported both
     * to the view and to DataTracker.
     */
    private long netInterval;
    /**
     * One stats entry per uid, overwritten on each report; entries are not removed when a user
     * leaves.
     */
    private final Map<Integer, UserStats> userStatsMap = new HashMap<>();
    /**
     * Share of sent pings still unanswered after more than 5 seconds, recomputed on every ping
     * tick of networkStateTimer.
     */
    private float netLoss;
    public CoursewareInfo coursewareInfo;
    /**
     * Set by network event 10001. A failed socket connection shows the error dialog only while
     * this is true, and submitting a class rating is refused while it is false.
     */
    private boolean networkConnected = true;
    /**
     * Countdown behind the class-over dialog. It is cancelled before a new one starts and when the
     * dialog button is pressed.
     */
    CountDownTimer mTimer = null;
    private boolean isInit = false;
    /**
     * Tiles matched during the current syncVideoState pass; cleared at the start of each pass and
     * used afterwards to find members no longer in the list.
     */
    private List<VideoViewContext> tempUserList = new ArrayList<>();

    /**
     * Builds the three listeners and starts the first init pass. The listener lambdas read
     * signalHelper only when invoked, which is why they work although that field is assigned later
     * inside startInitProcess.
     */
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
                signalHelper.handleSignalMsg(serverMsg);
            }

            @Override
            public void onEvent(int event, Object object) {
                // 1: connected, 2: connect failed, 3: closed, 4: reconnected, 7: network statistics
                if (event == SocketService.CONNECTED) {
                    XLogger.d(TAG, "Socket连接成功");
                    // A fresh connection always re-authenticates. The single-argument socketAuth
                    // passes a null initId, so this path never marks the init socket step.
                    socketAuth(false);
                } else if (event == SocketService.CONNECT_FAILURE) {
                    XLogger.e(TAG, "Socket连接失败");
                    // Skipped while offline; the network event handler in onEvent already reports
                    // the lost connection and reconnects when the network returns.
                    if (networkConnected) {
                        showSocketErrorDialog();
                    }
                } else if (event == SocketService.DISCONNECTED) {
                    XLogger.w(TAG, "Socket连接断开");
                    // 2000 is passed as the displayed delay, the same value statisticsNetworkState
                    // uses whenever the socket is not logged in.
                    mView.setNetworkState(2000);
                    mView.setSocketNetworkInfo(getNetInfo(), socketService.isLoginSuccess());
                } else if (event == SocketService.RECONNECTED) {
                    XLogger.d(TAG, "Socket重连成功");
                    // Reconnect passes true, so socketSubscribe skips the medal request it makes
                    // on a first subscribe.
                    socketAuth(true);
                } else if (event == SocketService.PONG && object instanceof JSONObject) {
                    // The PONG payload carries the random ping key; any payload that is not a
                    // JSONObject is ignored.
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
        startInitProcess(false);
    }

    /**
     * Gates deferred work. Under "init_process", tasks keyed 1 (self push changes, signal polling)
     * and 2 (CmdMessage4 handling) are tied to conditions that onInitFinish signals. Under
     * "setup_remote_agora", each key is a provider uuid that addUser signals and onUserEnter
     * submits its setup task under.
     */
    ConditionBus conditionBus = new ConditionBus();

    /**
     * Recreated on every startInitProcess and closed in onDestroy; the field itself stays non-null
     * after closing.
     */
    SocketService socketService;
    /**
     * Nulled in onDestroy, which makes playSound and stopPlaySound do nothing until the next init
     * pass creates a new one.
     */
    private SoundPoolPlayManager soundPoolPlayManager;
    private SignalHelper signalHelper;
    /**
     * Scratch lists used only while addHistoryMessage runs; it clears all three at its start.
     */
    private List<CmdMessage8Content> littleCmd8ContentList = new ArrayList<>();
    private List<CmdMessage10Content> cmdMessage10ContentArrayList = new ArrayList<>();
    private List<CmdMessage13Content> cmdMessage13ContentsList = new ArrayList<>();
    private TencentRTMService tencentRtmService;
    private final TencentRTMMessageManager tencentRTMMessageManager = new TencentRTMMessageManager();

    /**
     * Creates every per-session object and starts the InitProcessor. It registers this presenter
     * with EventBus on each call, and EventBus throws when an already-registered subscriber
     * registers again, so a rerun has to come after onDestroy, which unregisters, as reJoinRoom
     * does. reInit is only forwarded to InitProcessor.start.
     */
    public void startInitProcess(boolean reInit) {
        XLogger.d(TAG, "开始初始化流程，reInit: " + reInit);
        soundPoolPlayManager = new SoundPoolPlayManager(mView.getActivity());
        EventBus.getDefault().register(this);
        initTimer();

        // The condition key is configured with the Latest strategy before any task is submitted to
        // it.
        conditionBus.config("init_process", new Options.Builder()
                .setStrategy(Options.Strategy.Latest)
                .build(), 2);
        // Each helper below is created new, so nothing from an earlier pass is reused after
        // reJoinRoom.
        socketService = new SocketService();
        demoteHelper = new DemoteHelper(mView.getActivity(), this);
        signalHelper = new SignalHelper(this);
        signalHelper.syncCmd9ServerTimeOnRoomEntry();
        rtmService = new RTMService();
        tencentRtmService = new TencentRTMService();
        // Every callback first drops its work when the activity is finishing or destroyed, because
        // InitProcessor reports asynchronously and may finish after the user has left.
        InitProcessor.Callback callback = new InitProcessor.Callback() {

            @Override
            public void onFinish(boolean hasFailed) {
                if (mView.isDestroyedOrFinishing()) return;
                onInitFinish(hasFailed);
            }

            @Override
            public void onSocketConnected(boolean reconnect, String response) {
                if (mView.isDestroyedOrFinishing()) return;
                // Socket connection during init authenticates with the init id, so only this pass
                // can mark the socket step done.
                socketAuth(reconnect, response);
            }

            @Override
            public void onCourseware(CoursewareInfo coursewareInfo) {
                if (mView.isDestroyedOrFinishing()) return;
                // Courseware found during init is loaded with reload forced to true.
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
                // The provider is initialised before the channel is joined. Playback volume is set
                // to 0 here and raised to 100 in onInitFinish, so remote audio stays silent while
                // the entry screens are still shown.
                initLiveProvider(response);
                if (liveProvider != null) {
                    liveProvider.invokeOptionMethod(OptionMethod.SetAudioVolume, 0);
                }
                joinChannel(response);
            }

            @Override
            public void onFailure(int workno, int errorCode) {
                if (mView.isDestroyedOrFinishing()) return;
                XLogger.e(TAG, "初始化失败，process: " + workno + ", errorCode: " + errorCode);
                mView.showInitErrorDialog(workno, errorCode);
                Map<String, Object> failInfo = new HashMap<>();
                // Duration is measured from the processor's start, so it covers every step that
                // ran before the failing one.
                failInfo.put("duration", SystemClock.elapsedRealtime() - initProcessor.getStartTime());
                failInfo.put("errorCode", errorCode);
                DataTracker.log("ROOM_ENTER_FAIL_ALERT", null, failInfo);
            }

            @Override
            public void onRoomInfo(RoomInfo data) {
                if (mView.isDestroyedOrFinishing()) return;
                // Room info drives device upload, user maps, room state and the config requests;
                // see setupRoomInfo.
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

    /**
     * Runs once init completes, with or without failures. Listeners are attached only here,
     * history is pulled, volume restored to 100, and both init_process conditions are signalled so
     * queued CmdMessage4 handling, push changes and signal polling can proceed.
     */
    private void onInitFinish(boolean hasFailed) {
        XLogger.d(TAG, "初始化完成，withError: " + hasFailed);
        // The view's own finish callback is delayed by 2 seconds, while everything below runs
        // immediately.
        mView.getContentView().postDelayed(() -> mView.onInitFinish(hasFailed), 2000);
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
        // Only a demote status equal to Boolean.TRUE starts demotion; false or null stop it.
        if (myVideoUser != null && myVideoUser.getDemoteStatus() == Boolean.TRUE) {
            demoteHelper.startDemote();
        } else {
            demoteHelper.stopDemote();
        }
        // Room type 0 gets no rotation; any other type rotates the video list on the UI thread
        // every VIDEO_LOOP_INTERVAL, and each tick checks the activity is still alive.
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
     * Applies a room-info response: uploads device data, records littleBoard, rebuilds the user
     * maps from the co-video users, stores the info in LiveRoom before setRoomInfo reads course
     * state through it, then fires the config and appraisal requests and hands the stream settings
     * to the view.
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
     * Reports that the teacher is late and stops the room for this student. Only a successful
     * response tears the presenter down; a failure is just logged and the session continues.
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
                        onDestroy();
                    }

                    @Override
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Sends the teacher-late notice with room, user and the given stage; the response is only
     * logged.
     */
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
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Created only in initTimer; onInitFinish schedules the rotation task on it, and onDestroy
     * cancels it.
     */
    Timer countDownTimer;

    /**
     * Replaces both timers, cancelling any earlier ones first. networkStateTimer sends a ping
     * every 5 seconds after a first 5-second delay; countDownTimer stays empty until onInitFinish
     * schedules on it.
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
        networkStateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Pings run only while the activity lives and after socket login, so pingCount
                // counts logged-in ticks only.
                if (!liveRoomIsAlive()) return;
                if (!socketService.isLoginSuccess()) return;
                LiveRoom.getInstance().setPingCount(LiveRoom.getInstance().getPingCount() + 1);
                // A random key identifies this ping; the PONG echoes it back and
                // statisticsNetworkState matches it to the send time.
                int content = RandomUtils.getRandom(8);
                PingPacket pingPacket = new PingPacket();
                pingPacket.target = new PingPacket.Target(LiveRoom.getInstance().getUserId());
                pingPacket.content = content;
                if (socketService.ping(pingPacket, result -> {
                })) {
                    // The first ping's key is never stored, so it is neither timed nor counted as
                    // lost.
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
                // Example: after 4 pings, with one key still unanswered after more than 5 seconds,
                // netLoss is 1 / 4 = 0.25. Answered keys are removed in statisticsNetworkState, so
                // only outstanding ones can count.
                netLoss = lostPing / LiveRoom.getInstance().getPingCount();
            }
        }, 5000L, 5000L);
    }

    /**
     * Ping timer; cancelled and nulled in onDestroy.
     */
    Timer networkStateTimer;

    // 举手
    public void putUpHand() {
        // Does nothing without a room id; type 1 is the only value this method sends, and the
        // response is only logged.
        String roomId = LiveRoom.getInstance().getRoomId();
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
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Uploads fixed platform labels plus manufacturer, model, OS version and SDK version for this
     * room; the response is only logged.
     */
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
        paramsMap.put("sdkVersion", AppConfig.SDK_VERSION);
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
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Refreshes the snapshot manager with the current video views and remote-user list before
     * serialising the snapshot, so the report filed for ticketId reflects state when the request
     * arrived. It shares the uploadDeviceInfo service call with a different URL.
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
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Builds the network summary shown by the view. Delay and freeze values are averaged over all
     * uids in userStatsMap, while loss and bitrate come from the single latest userStats; cpu and
     * those four fields are left out until the provider has reported.
     */
    private Map<String, Object> getNetInfo() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("ad", LiveRoomUtils.avgNetworkTransportDelayValue(userStatsMap.values()));
        paramsMap.put("af", LiveRoomUtils.avgAudioFrozenRateValue(userStatsMap.values()));
        paramsMap.put("vd", LiveRoomUtils.avgJitterBufferDelayValue(userStatsMap.values()));
        // The room id is parsed with Long.valueOf here, so a room id that is not numeric throws
        // from this method.
        paramsMap.put("rid", Long.valueOf(LiveRoom.getInstance().getRoomId()));
        paramsMap.put("sd", netInterval);
        paramsMap.put("sl", netLoss);
        paramsMap.put("uid", LiveRoom.getInstance().getUserId());
        paramsMap.put("vf", LiveRoomUtils.avgVideoFrozenRateValue(userStatsMap.values()));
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

    /**
     * Tells the server this user left. onDestroy calls it, so it also runs on every rejoin and on
     * a student stop; the response is only logged.
     */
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
                    public void onFailure(PPCommonBean s) {
                        LogUtils.i(s.toString());
                    }
                });
    }

    /**
     * Sends only the flags given non-null, each inverted: 0 becomes 1 and any other value becomes
     * 0. Example: passing enableSecrecy = 1 sends {"enableSecrecy": 0}. The tile's button passes
     * the current secrecy value, which turns the call into a toggle.
     */
    public void userPermissionControl(Integer coVideo, Integer enableChat, Integer grantBoard, Integer enableVideo,
                                      Integer grantMouse, Integer grantAudio, Integer grantHat, Integer enableAudio, Integer enableSecrecy) {
        // Nothing is sent until room info with a user is loaded and both room and user ids exist.
        if (LiveRoom.getInstance().getRoomInfo() == null || LiveRoom.getInstance().getRoomInfo().getUser() == null) {
            return;
        }
        String roomId = LiveRoom.getInstance().getRoomId();
        Long userId = LiveRoom.getInstance().getUserId();
        if (roomId == null || userId == null) {
            return;
        }
        Map<String, Object> privilegeMap = new HashMap<>();
        if (coVideo != null) {
            privilegeMap.put("coVideo", coVideo == 0 ? 1 : 0);
        }
        if (enableChat != null) {
            privilegeMap.put("enableChat", enableChat == 0 ? 1 : 0);
        }
        if (grantBoard != null) {
            privilegeMap.put("grantBoard", grantBoard == 0 ? 1:0);
        }
        if (enableVideo != null) {
            privilegeMap.put("enableVideo", enableVideo == 0 ? 1:0);
        }
        if (grantMouse != null) {
            privilegeMap.put("grantMouse", grantMouse == 0 ? 1:0);
        }
        if (grantAudio != null) {
            privilegeMap.put("grantAudio", grantAudio == 0 ? 1:0);
        }
        if (grantHat != null) {
            privilegeMap.put("grantHat", grantHat == 0 ? 1:0);
        }
        if (enableAudio != null) {
            privilegeMap.put("enableAudio", enableAudio == 0 ? 1:0);
        }
        if (enableSecrecy != null) {
            privilegeMap.put("enableSecrecy", enableSecrecy == 0 ? 1:0);
        }
        liveRoomService.userPermissionControl(true, AppConfig.GATEWAY_HOST + "/api/v1/non-core/privilege/" + roomId + "/user/" + userId, privilegeMap).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new HttpBaseObserver<PPCommonBean>() {

            @Override
            public void onSuccess(PPCommonBean bean) {
                LogUtils.i(bean.toString());
            }

            @Override
            public void onFailure(PPCommonBean bean) {
                LogUtils.i(bean.toString());
            }
        });
    }

    /**
     * Releases what startInitProcess created: the provider leaves and is destroyed, RTM and socket
     * are closed, the exit request is sent, timers and sound are stopped, and both condition-bus
     * keys are reset. Fields such as socketService and initProcessor are not nulled, so reJoinRoom
     * can call startInitProcess straight afterwards.
     */
    @Override
    public void onDestroy() {
        XLogger.d(TAG, "开始销毁LiveRoomPresenter");
        if (this.liveProvider != null) {
            this.liveProvider.leaveChannel();
            this.liveProvider.destroy();
            this.liveProvider = null;
            XLogger.d(TAG, "视频流Provider已销毁");
        }
        this.mediaContent = null;
        this.historyCmdContent10 = "";
        // RTM is logged out before being deinitialised, and the message listener is removed before
        // the messaging service is uninitialised.
        this.rtmService.logoutRtm();
        this.rtmService.deInit();
        this.tencentRTMMessageManager.removeAdvancedMsgListener();
        this.tencentRtmService.unInit();
        this.socketService.close();
        XLogger.d(TAG, "Socket连接已关闭");
        this.exitLiveRoom();
        EventBus.getDefault()
                .unregister(this);

        // Cancels what is queued on ThreadUtils' shared IO pool.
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
            this.soundPoolPlayManager.destroy();
            this.soundPoolPlayManager = null;
        }
        conditionBus.reset("init_process");
        conditionBus.reset("setup_remote_agora");
        initProcessor.destroy();
        signalHelper.destroy();
        // Resets the shared snapshot so the next session does not report this one's state.
        UploadSnapshotManager.getInstance().initSnapShot();
        XLogger.flush();
    }

    /**
     * Sends a cmd 9 page signal for the current course and page unless both action and animation
     * are empty. extra becomes the signal id; sendCmdMessage picks one when it is blank.
     */
    public void sendZegoFlip(String pptAction, String pptAnimation, String extra) {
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
        maps.put("content", JSON.toJSONString(map));
        sendCmdMessage(maps, extra);
    }

    @Override
    public void sendTextMessage(String value) {
        // Empty text is not sent.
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
        // Before class (course state 0) chat goes out as PrivateMessage; otherwise as
        // ChannelMessage, matching sendCmdMessage.
        if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 0) {
            type = "PrivateMessage";
        }
        socketService.sendMessage(type, channelMessage.toJson(), os -> LogUtils.i("call"));
    }

    /**
     * Updates the course state, then the view's timer while class is running (state 1). The timer
     * gets the milliseconds since start, e.g. a start at 10:00:00 and now 10:05:30 give 330000; a
     * start time later than the device clock shows 0.
     */
    private void setRoomInfo(RoomInfo roomInfo) {
        setRoomState(roomInfo.getRoom().getCourseState());
        mView.setRoomInfo(roomInfo);
        if (roomInfo.getRoom().getCourseState() == 1) {
            long startTime = roomInfo.getRoom().getStartTime();
            if (System.currentTimeMillis() - startTime < 0) {
                mView.setRoomTime(0);
                return;
            }
            mView.setRoomTime(System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Only timer types 1 and 2 are shown with their start, length and position; any other type is
     * ignored.
     */
    private void handleTimer(TimerBean bean) {
        switch (bean.getTimerType()) {
            case 1:
            case 2:
                mView.showTimer(bean.getTimerType(), bean.getTimerStart(), bean.getTimerLength(), bean.getPositionX(), bean.getPositionY());
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the courseware list; needReLoadCourseWare goes through to onLoadCoursewareInfo. A
     * failure clears the view's courseware and reports ERROR_TYPE_COURSEWARE_LIST, and both
     * outcomes are logged with their elapsed time.
     */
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
                mView.showError(bean.getMessage(), bean.getCode(), ERROR_TYPE_COURSEWARE_LIST);
                Map<String, Object> detail = new HashMap<>();
                detail.put("reason", bean);
                detail.put("duration", bean.elapsedTime);
                DataTracker.log("COURSEWARE_REQ_FAIL", null, detail);
            }
        });

    }

    /**
     * Always stores the list first, so signals arriving later see the new data. It reloads only
     * when asked or when the current course index is 0. Example: a CmdMessage11 refresh with
     * current index 5 only replaces the list; the same refresh with index 0 reloads.
     */
    private void onLoadCoursewareInfo(CoursewareInfo coursewareInfo, boolean needReLoadCourseWare) {

        boolean isHasNoCourseOnList = coursewareInfo.getCurrentCourseIndex() == 0;
        this.coursewareInfo = coursewareInfo;
        if (!needReLoadCourseWare && !isHasNoCourseOnList) {
            return;
        }
        // Boards 0 and 1 load the courseware. Other values switch to the small board without a
        // toast (argument 1) and mark the courseware step done here, since no courseware load
        // follows.
        if (littleBoard == 0 || littleBoard == 1) {
            isRefreshCourseList = true;
            mView.loadCourseWare(coursewareInfo, coursewareInfo.getCurrentCourseIndex(), null, false);
            isRefreshCourseList = false;
        } else {
            dealLittleBoardCmd(1);
            initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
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
                    // enterRoomTimeout arrives in seconds and is stored in milliseconds, e.g. 30
                    // becomes 30000.
                    SPUtils.getInstance().put("enter_classroom_timeout", configBean.enterRoomTimeout*1000L);
                    mView.configCallBack(bean.getData());
                    ConfigBean.AgoraConfig agora = bean.getData().agora;
                    if (agora != null && agora.channelProfile != null) {
                        agoraChannelProfile = agora.channelProfile;
                        if (liveProvider != null) {
                            liveProvider.invokeOptionMethod(OptionMethod.SetChannelProfile, agora.channelProfile);
                        }
                    }

                }
                // Signal polling is submitted under init_process key 1, released by onInitFinish.
                // pollingInterval is in seconds, e.g. 3 gives a 3000 ms loop.
                if (configBean != null && configBean.latestSignal) {
                    conditionBus.submit("init_process", new ConditionalTask(1) {
                        @Override
                        public void call(Map<Integer, Object> conditions) {
                            signalHelper.startSignalLoop(configBean.pollingInterval * 1000L);
                        }
                    });
                }
                if (configBean != null && configBean.demote != null) {
                    // Demote thresholds are updated only when the config carries a demote section.
                    demoteHelper.updateConfig(configBean.demote);
                }

            }
        });
    }

    /**
     * Same config endpoint as getConfig, but it only refreshes cmd 9 timing, the late-teacher
     * dialog and the help button. The help button shows only when studentTicketEnable is true and
     * the local role is 1.
     */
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
                    boolean isTeacherSide = LiveRoom.getInstance().getRole() == 1;
                    mView.setHelpVisibility(configBean.studentTicketEnable && isTeacherSide);
                }
            }
        });
    }

    /**
     * Keeps the earlier report options unless the response succeeds with data.
     */
    public void getReportOption() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        liveRoomService.getReportOption(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/" + roomId + "/options", 1).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new PPHttpObserver<ReportOptionBean>("/api/v1/non-core/ticket/{roomId}/options") {

            @Override
            public void onSuccess(PPCommonBean<ReportOptionBean> bean) {
                if (bean.isSuccess() && bean.getData() != null) {
                    mReportOptions = bean.getData().options;
                }
            }
        });
    }

    /**
     * Downloads the zip named by configBean's unity section, replacing any earlier copy. When
     * writing completes, its MD5 is checked case-insensitively against the expected value; an
     * empty expected value or a mismatch deletes the file and stops. On success the unity_bridge
     * folder is replaced by the unzip and the MD5 is stored under "unity_zip_name".
     */
    public void unityDownLoadFromUrl(ConfigBean configBean) {
        String url = configBean.getUnity().getFileUrl();
        // The URL must be non-blank and contain both a slash and a dot; otherwise nothing is
        // downloaded.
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
                            if (FileUtils.isFileExists(unityFilePath + "UnityClassIn.zip")) {
                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                            }
                            FileIOUtils.writeFileFromIS(unityFilePath + "UnityClassIn.zip", responseBody.byteStream(), true, progress -> {
                                        // The emission happens only when progress reaches exactly
                                        // 1.0; a write that stops earlier emits nothing, so the
                                        // verify and unzip step never runs.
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
                                        // mView is final and set in the constructor, so this guard
                                        // does not detect a finished activity.
                                        if (mView == null) return;

                                        LogUtils.e("=====当前课件解压中...");
                                        try {
                                            String expectedMd5 = configBean.getUnity().getMd5Value();
                                            String actualMd5 = FileUtils.getFileMD5ToString(unityFilePath + "UnityClassIn.zip");
                                            if (StringUtils.isEmpty(expectedMd5) || !expectedMd5.equalsIgnoreCase(actualMd5)) {
                                                LogUtils.e("课件校验失败");
                                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                                                return;
                                            }
                                            // The target lies in internal app storage; the old
                                            // folder is deleted first so no files from an earlier
                                            // version remain.
                                            String outPutPath = mView.getActivity().getFilesDir().getAbsolutePath()+ "/unity_bridge";
                                            if (FileUtils.isFileExists(outPutPath)) {
                                                FileUtils.delete(outPutPath);
                                            }
                                            ZipUtils.unzipFile(unityFilePath + "UnityClassIn.zip", outPutPath);
                                            if (FileUtils.isFileExists(unityFilePath + "UnityClassIn.zip")) {
                                                FileUtils.delete(unityFilePath + "UnityClassIn.zip");
                                            }
                                            // The stored value is the expected MD5, which later
                                            // config comparisons can use to tell whether this
                                            // bundle is current.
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

    /**
     * Writes the download to savePath on the ThreadUtils IO pool and checks its MD5 against
     * configBean's bridge section there. A mismatch deletes the file and throws, which lands in
     * the empty onFail. Only a verified file stores its MD5 under "bridge_name".
     */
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
                                // Any earlier file at savePath is deleted before writing so the
                                // MD5 covers only this download.
                                if (FileUtils.isFileExists(savePath)) {
                                    FileUtils.delete(savePath);
                                }
                                FileIOUtils.writeFileFromIS(savePath,responseBody.byteStream(),true,progress -> {

                                });
                                String expectedMd5 = configBean.getBridge().getMd5();
                                String actualMd5 = FileUtils.getFileMD5ToString(savePath);
                                if (StringUtils.isEmpty(expectedMd5) || !expectedMd5.equalsIgnoreCase(actualMd5)) {
                                    FileUtils.delete(savePath);
                                    throw new IOException("md5 mismatch: " + savePath);
                                }
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {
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

    /**
     * Called from onInitFinish on every init pass; the result is replayed only while the activity
     * is alive, and a failure reports ERROR_TYPE_MESSAGE_HISTORY.
     */
    private void getMessageHistory() {
        String roomId = LiveRoom.getInstance().getRoomId();
        if (roomId == null) {
            return;
        }
        liveRoomService.getMessageHistory(roomId).compose(RetrofitClient.getInstance().scheduleThread()).subscribe(new HttpBaseObserver<PPCommonBean<HistoryMessage>>() {

            @Override
            public void onSuccess(PPCommonBean<HistoryMessage> bean) {
                if (liveRoomIsAlive()) {
                    addHistoryMessage(bean.getData());
                }
            }

            @Override
            public void onFailure(PPCommonBean bean) {
                mView.showError(bean.getMessage(), bean.getCode(), ERROR_TYPE_MESSAGE_HISTORY);
            }
        });

    }

    /**
     * Rebuilds room state from the stored message list. The first pass collects cmd 1, 8, 9, 10
     * and 13 messages; later steps replay small-board strokes, page scripts, one unity sync, the
     * last media state and finally the last page turn. All lists and the view's draw map are
     * cleared first, so a null response leaves them empty.
     */
    private void addHistoryMessage(HistoryMessage historyMessage) {
        littleCmd8ContentList.clear();
        cmdMessage13ContentsList.clear();
        cmdMessage10ContentArrayList.clear();
        mView.getDrawDataMaps().clear();
        if (historyMessage == null || historyMessage.getMessages() == null) {
            return;
        }
        CmdMessage10Content lastFileContent = null;
        CmdMessage10Content firstFileContent = null;
        CmdMessage9 lastSignalCmd9 = null;
        // Messages are processed in list order, so "last" below means the final qualifying entry
        // in that order.
        for (String msg : historyMessage.getMessages()) {
            com.alibaba.fastjson.JSONObject message = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(msg);
            int cmd = message.getIntValue("cmd");
            String content = message.getString("content");
            // Messages with blank content are skipped whatever their cmd.
            if (StringUtils.isTrimEmpty(content)) {//排除空内容
                continue;
            }
            if (cmd == 1) {
                CmdMessage1Content cmdMessage1Content = JSON.parseObject(content, CmdMessage1Content.class);
                addMessage(cmdMessage1Content);
            } else if (cmd == 8) {
                // A timestamp on the envelope replaces the one inside the content; a missing or
                // zero value keeps the content's own.
                long timestamp = 0;
                try {
                    timestamp = message.getLongValue("timestamp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CmdMessage8Content cmdMessage8Content = JSONUtils.parseJson(content, CmdMessage8Content.class);
                if (timestamp != 0) {
                    cmdMessage8Content.setTimestamp(timestamp);
                }
                // In small-board modes strokes are buffered and replayed once getLittleWhiteBoard
                // has the board's timestamp. Otherwise they go to the view with timestamp -1, and
                // only type 0 strokes for the current course and page are drawn.
                if (littleBoard != 0 && littleBoard != 1) {
                    littleCmd8ContentList.add(cmdMessage8Content);
                } else {
                    mView.handleDrawEvent(cmdMessage8Content, -1);
                    if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() != null) {//防止报空，以及确保只显示当前有数据的课件
                        //判断是否是当前画的数据，是当前画的数据就显示上去
                        if (cmdMessage8Content.getType() == 0 &&
                                cmdMessage8Content.getCourseIndex() == coursewareInfo.getCurrentCourseIndex() &&
                                cmdMessage8Content.getPageIndex() == currPage) {

                            mView.drawReceiveData(cmdMessage8Content.getAnnotations(),
                                    cmdMessage8Content.getUserName(), false);
                        }
                    }
                }
            } else if (cmd == 9) {
                CmdMessage9Content cmdMessage9Content = JSON.parseObject(content, CmdMessage9Content.class);
                // Page turns of type "1" (small board) never become the replayed cmd 9; others
                // count only when their courseware exists in the list and has a type.
                if (cmdMessage9Content.getType() == null || (cmdMessage9Content.getType() != null && !StringUtils.equals(cmdMessage9Content.getType(), "1") )){
                    Courseware courseware = CoursewareUtils.getCourseware(coursewareInfo, cmdMessage9Content.getCourseIndex());
                    if (courseware != null && courseware.getType() != null)
                    {
                        lastSignalCmd9 = new CmdMessage9();
                        lastSignalCmd9.setCmd(cmd);
                        lastSignalCmd9.setContent(content);
                        lastSignalCmd9.setSignalId(message.getString("signalId"));
                        lastSignalCmd9.setFromId(message.getLong("fromId"));

                        // createTime is the fallback when the envelope has no timestamp.
                        Long timestamp = message.getLong("timestamp");
                        if (timestamp == null) {
                            timestamp = message.getLong("createTime");
                        }
                        lastSignalCmd9.setCreateTime(timestamp);

                        lastSignalCmd9.setSignalSource(SignalSource.HISTORY);
                        lastSignalCmd9.setContentLength(content.length());
                    }
                }
                // Clearing on every cmd 9 keeps only cmd 10 scripts sent after the latest page
                // turn; scripts for pages that were left are dropped.
                cmdMessage10ContentArrayList.clear();
            } else if (cmd == 10) {
                CmdMessage10Content cmdMessage10Content = JSON.parseObject(content, CmdMessage10Content.class);
                long fromId = message.getLongValue("fromId");
                cmdMessage10Content.setFromId(fromId);
                cmdMessage10ContentArrayList.add(cmdMessage10Content);
            } else if (cmd == 13) {
                CmdMessage13Content cmdMessage13Content = JSON.parseObject(content, CmdMessage13Content.class);
                cmdMessage13ContentsList.add(cmdMessage13Content);
                LogUtils.e("zzzzzz  addHistoryMessage " + cmdMessage13Content.toString());
            }
        }

        // The buffered list object itself is handed over; getLittleWhiteBoard iterates it when the
        // board-info response arrives.
        if (littleCmd8ContentList != null && littleCmd8ContentList.size() > 0) {
            getLittleWhiteBoard(littleBoard, littleCmd8ContentList);
        }
        // Non-unity scripts for the current course and page run in order. The first and last
        // onFileMessage among them are remembered for the delayed replays below.
        for (CmdMessage10Content cmdMessage10Content : cmdMessage10ContentArrayList) {
            if (cmdMessage10Content != null) {
                if (coursewareInfo != null) {
                    if (coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                            && currPage == cmdMessage10Content.getPageIndex()) {
                        com.alibaba.fastjson.JSONObject contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                        String method = contentObject.getString("method");
                        if (!method.contains("unity")) {
                            if (TextUtils.equals("onFileMessage", method)) {
                                if (firstFileContent == null) {
                                    firstFileContent = cmdMessage10Content;
                                }
                                lastFileContent = cmdMessage10Content;
                            }
                            mView.execute(cmdMessage10Content.getContent());
                        }
                    }
                }
            }
        }

        if (firstFileContent != null) {
            final CmdMessage10Content fileContent = firstFileContent;
            // The first file script runs again at 2 and 3 seconds: i = 1 gives 2000 ms and i = 2
            // gives 3000 ms. Each run checks the view is still on that course and page.
            for (int i = 1; i <= 2; i++) {
                mView.getContentView()
                        .postDelayed(() -> {
                            if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == fileContent.getCourseIndex() && currPage == fileContent.getPageIndex()) {
                                mView.execute(fileContent.getContent());
                            }
                        }, (i + 1) * 1000L);
            }
        }

        // The last file script runs again at 3 seconds; when it is also the first, it runs twice
        // at that moment.
        if (lastFileContent != null) {
            final CmdMessage10Content fileContent = lastFileContent;
            mView.getContentView()
                    .postDelayed(() -> {
                        if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == fileContent.getCourseIndex() && currPage == fileContent.getPageIndex()) {
                            mView.execute(fileContent.getContent());
                        }
                    }, 1000 * 3);
        }

        /**
         * 历史消息中如有 unity 消息，取当前页最新的 unity_onClassLiveMessage，转为 unity_sync
         */

        if (cmdMessage10ContentArrayList.size() > 0) {
            // Only the final collected script decides. When it is a unity call on the current
            // page, the nearest unity_onClassLiveMessage at or before it is rewritten to
            // unity_sync and stored in historyCmdContent10.
            CmdMessage10Content cmdMessage10Content = cmdMessage10ContentArrayList.get(cmdMessage10ContentArrayList.size() - 1);
            if (cmdMessage10Content != null) {
                if (coursewareInfo != null) {
                    if (coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                            && currPage == cmdMessage10Content.getPageIndex()) {
                        com.alibaba.fastjson.JSONObject contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                        String method = contentObject.getString("method");
                        if (method.contains("unity")) {
                            if (method.equals("unity_onClassLiveMessage")) {
                                historyCmdContent10 = cmdMessage10Content.getContent().replace("unity_onClassLiveMessage",
                                        "unity_sync");
                            } else {
                                //向前查找最近的 unity_onClassLiveMessage
                                if (cmdMessage10ContentArrayList.size() > 1) {
                                    // Walks backwards from the second-last entry; entries on other
                                    // pages are skipped and the first match ends the search.
                                    // Without a match, historyCmdContent10 keeps its earlier
                                    // value.
                                    for (int i = cmdMessage10ContentArrayList.size() - 2; i >= 0; i--) {
                                        cmdMessage10Content = cmdMessage10ContentArrayList.get(i);
                                        if (cmdMessage10Content != null) {
                                            if (coursewareInfo != null && coursewareInfo.getCurrentCourseIndex() == cmdMessage10Content.getCourseIndex()
                                                    && currPage == cmdMessage10Content.getPageIndex()) {
                                                contentObject = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(cmdMessage10Content.getContent());
                                                method = contentObject.getString("method");
                                                if (method.equals("unity_onClassLiveMessage")) {
                                                    historyCmdContent10 = cmdMessage10Content.getContent().replace("unity_onClassLiveMessage"
                                                            , "unity_sync");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The restored script runs only when the room reports a non-zero
                            // answerTime; either way it stays in historyCmdContent10 for later
                            // use.
                            if (LiveRoom.getInstance().getRoomInfo().getRoom().getAnswerTime() != 0) {
                                dealUnityResultByHistory = true;
                                LogUtils.e("=====ppt loadJs "
                                        + "historyCmdContent10=  "
                                        + historyCmdContent10);
                                mView.execute(historyCmdContent10);
                            }
                            LogUtils.e("=====ppt history "
                                    + "   "
                                    + "CmdContent10=  "
                                    + historyCmdContent10);
                        }
                    }
                }
            }
        }
        // Cleared so the next live page turn starts from an empty list.
        cmdMessage10ContentArrayList.clear();

        if (cmdMessage13ContentsList.size() > 0) {
            CmdMessage13Content cmdMessage13Content = cmdMessage13ContentsList.get(cmdMessage13ContentsList.size() - 1);
            // Only the last cmd 13 is restored, and an id of 0 applies nothing. fromHistory lets
            // the view tell a restored state from a live command.
            if (cmdMessage13Content != null && cmdMessage13Content.getId() != 0) {
                cmdMessage13Content.setFromHistory(true);
                mediaContent = cmdMessage13Content;
                mView.setMedia(cmdMessage13Content);
            }
        }

        // The page turn is applied last, after scripts and media have been queued.
        if (lastSignalCmd9 != null) {
            signalHelper.handleHistoryCmd9(lastSignalCmd9);
        }

    }

    /**
     * Handles a PONG. A known key gives the round trip, e.g. sent at 1000 and answered at 1085
     * means netInterval 85, and the key is removed so it never counts as lost. The view then gets
     * the network summary, and QoE data with socket delay, loss, endpoint and provider stream data
     * goes to DataTracker with event flag 4.
     */
    private void statisticsNetworkState(JSONObject response) {
        String pingKey = response.optString("content");
        if (!StringUtils.isEmpty(pingKey)) {
            if (LiveRoom.getInstance().getPingTimeMap() != null &&
                    LiveRoom.getInstance().getPingTimeMap().containsKey(pingKey)) {
                Long sendTime = LiveRoom.getInstance().getPingTimeMap().get(pingKey);
                netInterval = System.currentTimeMillis() - sendTime;
                mView.setNetworkState(netInterval);
                LiveRoom.getInstance().getPingTimeMap().remove(pingKey);
            }
        }
        mView.setSocketNetworkInfo(getNetInfo(), socketService.isLoginSuccess());

        // When not logged in, the displayed delay is overridden with 2000 even if a round trip was
        // just measured.
        if (!socketService.isLoginSuccess()) {
            mView.setNetworkState(2000);
        }

        Map<String, Object> streamData = new HashMap<>();
        // socket network delay in milliseconds
        streamData.put("sd", netInterval);

        // socket message lost/send
        streamData.put("sl", netLoss);

        // The endpoint address is added only when the socket has one.
        SocketEndpoint endpoint = socketService.getEndpoint();
        if (endpoint != null) {
            streamData.put("surl", endpoint.address);
        }

        if (this.liveProvider != null) {
            streamData.putAll(liveProvider.getStreamData());

            // Frozen-stream data is added only when the provider reports some.
            if (!liveProvider.getFrozenData().isEmpty()) {
                streamData.put("remoteFrozen", liveProvider.getFrozenData());
            }
        }

        DataTracker.offer("COLLECTING_QOE", Collections.singletonMap("eventFlag", 4), streamData);
    }

    /**
     * A message whose account equals the local user name is shown as sent under the display name
     * "我"; any other account is shown as received under that account. Messages missing account or
     * text are dropped.
     */
    private void addMessage(CmdMessage1Content cmdMessage1Content) {
        MyUser myUser = null;
        if (cmdMessage1Content.getAccount() != null && cmdMessage1Content.getText() != null) {
            if (cmdMessage1Content.getAccount() != null) {
                if (cmdMessage1Content.getAccount().equals(LiveRoom.getInstance().getUserName())) {
                    myUser = new MyUser("我", cmdMessage1Content.getAccount());
                    MyMessage message = new MyMessage(cmdMessage1Content.getText(), IMessage.MessageType.SEND_TEXT.ordinal(), myUser, IMessage.MessageStatus.SEND_SUCCEED);
                    mView.addMessage(message, true);
                } else {
                    myUser = new MyUser(cmdMessage1Content.getAccount(), cmdMessage1Content.getAccount());
                    MyMessage message = new MyMessage(cmdMessage1Content.getText(), IMessage.MessageType.RECEIVE_TEXT.ordinal(), myUser, IMessage.MessageStatus.SEND_SUCCEED);
                    mView.addMessage(message, true);
                }
            }
        }
    }

    /**
     * Roles 0 and 1 get a top toast and a system line such as "09:30 name (学生) 加入教室"; role 2 only
     * opens the chat view; any other role does nothing.
     */
    private void addJoinUserMessage(CmdMessage2Content cmdMessage2Content) {
        if (cmdMessage2Content != null) {
            //老师或学生加入教室 toast提示
            if (cmdMessage2Content.getRole() == 0 || cmdMessage2Content.getRole() == 1) {
                // The time is formatted with the device's current time, not the signal's.
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String time = sdf.format(date);
                String roleName = cmdMessage2Content.getRole() == 0 ? "老师" : "学生";
                String sysMsg = time + " " + cmdMessage2Content.getName() + " (" + roleName + ") 加入" + "教室";
                if (cmdMessage2Content.getRole() == 0 || cmdMessage2Content.getRole() == 1) {
                    ToastUtils.make().setGravity(Gravity.TOP, 0, 10).show(mView.getActivity().getString(R.string.join_classroom, cmdMessage2Content.getName()));
                }
                mView.sendSystemMessage(sysMsg);
            } else if (cmdMessage2Content.getRole() == 2) {//运维
                mView.showChatView();
            }
        }
    }

    /**
     * Acts only while the current courseware type is "cocos". It forwards the join or leave as an
     * onUserChange script: type 1 becomes "join", any other type "leave", with one user entry
     * holding id, nickname and the role mapped by getCocosRole.
     */
    private void cocosUserChange(CmdMessage2Content cmdMessage2Content) {

        if (cmdMessage2Content == null) return;

        if (mView.getCurrentCourseWare() != null && StringUtils.equals(mView.getCurrentCourseWare().getType(), "cocos")) {
            String cmd2ConType = "leave";
            if (cmdMessage2Content.getType() == 1) {
                cmd2ConType = "join";
            }

            List<Map> userList = new ArrayList<>();
            Map userListMap = new HashMap<>();
            userListMap.put("id", cmdMessage2Content.getUid());
            userListMap.put("nickname", cmdMessage2Content.getName());
            String role = LiveRoomUtils.getCocosRole(cmdMessage2Content.getRole());
            userListMap.put("role", role);
            userList.add(userListMap);

            Map dataMap = new HashMap();
            dataMap.put("type", cmd2ConType);
            dataMap.put("users", userList);

            Map relMap = new HashMap();
            relMap.put("method", "onUserChange");
            relMap.put("data", dataMap);
            mView.execute(JSON.toJSONString(relMap));

        }
    }

    /**
     * Chat message; besides adding it to the list, the unread marker is set only while the chat
     * panel is hidden.
     */
    public void handleCmd(CmdMessage1 cmdMessage1) {
        if (cmdMessage1 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage1.getContent())) {
                CmdMessage1Content cmdMessage1Content = JSON.parseObject(cmdMessage1.getContent(), CmdMessage1Content.class);
                addMessage(cmdMessage1Content);
                if (!mView.isChatViewShow()) {
                    mView.setUnReadViewVisible(true);
                }
            }
        }
    }

    public void handleCmd(CmdMessage2 cmdMessage2) {
        if (cmdMessage2 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage2.getContent())) {
                CmdMessage2Content cmdMessage2Content = JSON.parseObject(cmdMessage2.getContent(), CmdMessage2Content.class);
                // Type 0 skips the join message but still refreshes medals and notifies cocos
                // courseware.
                if (cmdMessage2Content.getType() != 0) {
                    addJoinUserMessage(cmdMessage2Content);
                }
                getMedal();
                cocosUserChange(cmdMessage2Content);
            }
        }
    }

    /**
     * Room state update; each field is applied only when present, and a course state of -1 means
     * no change.
     */
    public void handleCmd(CmdMessage3 cmdMessage3) {
        if (cmdMessage3 != null) {
            if (!StringUtils.isTrimEmpty(cmdMessage3.getContent())) {
                CmdMessage3Content cmdMessage3Content = JSON.parseObject(cmdMessage3.getContent(), CmdMessage3Content.class);
                if (cmdMessage3Content.getMuteAllChat() != null) {
                    if (cmdMessage3Content.getMuteAllChat().equals("1")) { //1 没有全体禁言
                        muteAllChat = 0;
                    } else if (cmdMessage3Content.getMuteAllChat().equals("0")) {
                        muteAllChat = 1;
                    }
                }
                if (cmdMessage3Content.getLittleBoard() != null) {
                    // Argument 0 lets dealLittleBoardCmd show the distribute and retract toasts,
                    // unlike the history and courseware paths.
                    littleBoard = cmdMessage3Content.getLittleBoard();
                    dealLittleBoardCmd(0);
                }
                if (cmdMessage3Content.getCourseState() != -1) {
                    // Time 0 is passed, so a switch from state 0 to 1 through this signal sets the
                    // view's room timer to 0.
                    updateCourseState(cmdMessage3Content.getCourseState(), 0);
                }
                if (cmdMessage3Content.getAvSubscribe() != null) {
                    // Students are hidden from each other only when avSubscribe is 1 and the local
                    // role is 1; pull streams and layout are then adjusted to match.
                    LiveRoom.getInstance().setStudentsInvisible(cmdMessage3Content.getAvSubscribe() == 1 && LiveRoom.getInstance().getRole() == 1);
                    setAllStudentMute();
                    updateLayoutByStudentsVisible();
                }
            }
        }
    }

    /**
     * Refreshes what depends on student visibility: the local tile's widgets, the video sizes and
     * the name on the student reserve view.
     */
    void updateLayoutByStudentsVisible() {
        VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (videoViewContext != null) {
            videoViewContext.updateWidgetsVisible();
        }
        mView.updateVideoSize();
        if (studentReserveView != null) {
            studentReserveView.updateStudentNameVisible();
        }
    }

    /**
     * Applies a course state. Entering state 1 from 0 sets the timer to courseStateTime and
     * refreshes the teacher tile without stream commands. A real change to 2 first asks the server
     * for a follow-up room: with none, the state is applied here; with one, the presenter moves
     * there and rejoins. Other real changes apply at once and push local audio and video only for
     * state 1.
     */
    void updateCourseState(int courseState, long courseStateTime) {
        XLogger.d(TAG, "更新课程状态，从 "
                + LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() + " 到 "
                + courseState + ", time: " + courseStateTime);
        if (courseState == 1) {
            // The comparison reads the old state, which is only replaced further down.
            if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 0) {
                mView.setRoomTime(courseStateTime);
            }
            setAgoraEnableVideoByCMD4(teacherVideoViewContext, false);//上课时禁画老师的流
        }

        if (courseState != LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState()) {
            if (courseState == 2) {//下课时，请求一次当前房间信息，有数据则更新房间信息并重新加入
                Map<String, Object> map = new HashMap<>();
                map.put("roomId", LiveRoom.getInstance().getRoomId());
                map.put("role", LiveRoom.getInstance().getRole());
                liveRoomService.getCurrentRoomInfo(map)
                        .compose(RetrofitClient.getInstance().scheduleThread())
                        .subscribe(new PPHttpObserver<ppCCRoomResponse>("/eduroom/manage/get/cc/room/account/info") {
                            @Override
                            public void onSuccess(PPCommonBean<ppCCRoomResponse> model) {
                                // No follow-up room: the state is applied here, and the local
                                // tile's streams stop since the new state is not 1.
                                if (model.getData() == null) {
                                    setRoomState(courseState);
                                    VideoViewContext selfContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                                    if (selfContext != null) {
                                        setAgoraEnableVideoByCMD4(selfContext, courseState == 1);
                                        setAgoraEnableAudioByCMD4(selfContext, courseState == 1);
                                    }
                                    return;
                                }
                                // A follow-up room replaces room id and password and rebuilds the
                                // session; the state is not applied here.
                                updateRoomInfoAndRejoin(model.getData());
                            }

                            @Override
                            public void onFailure(PPCommonBean<ppCCRoomResponse> response) {
                                XLogger.e(TAG, "获取当前房间信息失败: " + response.toString());
                                LogUtils.e("getCurrentRoomInfo failed: " + response.toString());
                            }
                        });
            } else {//更新课程状态
                setRoomState(courseState);
                VideoViewContext selfContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                if (selfContext != null) {
                    setAgoraEnableVideoByCMD4(selfContext, courseState == 1);
                    setAgoraEnableAudioByCMD4(selfContext, courseState == 1);
                }
            }
        }
        // Rooms whose type is not 0 refresh the video list whenever state 1 is reported, even when
        // it did not change.
        if (!LiveRoomUtils.isRoomTypeByPara(0) && courseState == 1) {
            mView.refreshVideoList(videoViews);
        }
    }

    /**
     * Applies littleBoard. An argument of 1 marks an initial or history call and suppresses the
     * toasts. 0 closes the board and clears its strokes; 1 only resets the board id; 2 fetches
     * board info and targets the local user's own board unless the role is 3; 3 fetches board
     * info, whose response sets the current board id.
     */
    private void dealLittleBoardCmd(int fromHistoryOrSelf) {
        switch (this.littleBoard) {
            case 0:
                littleWhiteBoardCurrentId = -1;
                mView.showLittleBoardTime(0, false);
                mView.setLittleWhiteBoardViewState(0);
                if (mView.getLittleDrawDataMaps() != null && mView.getLittleDrawDataMaps().size() != 0) {
                    mView.getLittleDrawDataMaps().clear();
                }
                break;
            case 1:
                littleWhiteBoardCurrentId = -1;
                break;
            case 2:
                // Role 3 gets nothing in mode 2: no fetch, no board id and no view change.
                if (LiveRoom.getInstance().getRole() != 3) {
                    getLittleWhiteBoard(2, null);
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

    /**
     * Full user-list update. The task is submitted under init_process key 2 so it runs after
     * onInitFinish; the content is parsed inside the task, and addUser rebuilds both maps before
     * syncVideoState applies per-user state.
     */
    public void handleCmd(CmdMessage4 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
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
        // Echoes of the local user's strokes are dropped, since sendCMD8Message already stored
        // them in the view's draw map.
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())
                || msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }
        CmdMessage8Content cmd8Content = JSONUtils.parseJson(msg.getContent(), CmdMessage8Content.class);
        mView.handleDrawEvent(cmd8Content, 0L);
        // Small-board mode draws only type 1 strokes for the board in littleWhiteBoardCurrentId;
        // the main board draws every type 0 stroke without checking course or page.
        if (littleBoard != 0) {
            if (cmd8Content.getType() == 1 && cmd8Content.getCourseIndex() == littleWhiteBoardCurrentId) {
                mView.drawReceiveData(cmd8Content.getAnnotations(), cmd8Content.getUserName(), true);
            }
        } else if (cmd8Content.getType() == 0) {
            mView.drawReceiveData(cmd8Content.getAnnotations(), cmd8Content.getUserName(), false);
        }
    }

    /**
     * Delegates to CoursewareUtils with the current list, so the result changes as soon as
     * coursewareInfo is replaced.
     */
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
            XLogger.w(TAG, "处理Cmd9失败，content为空");
            return;
        }
        XLogger.d(TAG, "处理Cmd9信令，signalId: " + msg.getSignalId());
        LogUtils.e("----CmdMessage9 " + msg.toString());
        CmdMessage9Content content = JSON.parseObject(msg.getContent(), CmdMessage9Content.class);
        // A missing sender becomes 0, which never matches a real user id in later echo checks.
        content.setFromId(msg.getFromId() == null ? 0 : msg.getFromId());
        content.setSignalSource(msg.getSignalSource());

        Courseware targetCourseware = CoursewareUtils.getCourseware(coursewareInfo, content.getCourseIndex());
        Courseware currentCourseware = mView.getCurrentCourseWare();

        // Media is closed only when the target is neither audio nor video courseware and differs
        // from the one on screen; turning to an audio or video courseware leaves current media
        // open.
        if (targetCourseware != null && !"audio".equals(targetCourseware.getType()) && !"video".equals(targetCourseware.getType())) {
            if (currentCourseware != null && !targetCourseware.getCoursewareId().equals(currentCourseware.getCoursewareId())) {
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
        // Same parse as the live handler, but refreshCourseware is told the signal comes from
        // history, which forces a reload and passes false as the live flag. Media is not closed
        // first.
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            XLogger.w(TAG, "处理History Cmd9失败，content为空");
            return;
        }
        CmdMessage9Content content = JSON.parseObject(msg.getContent(), CmdMessage9Content.class);
        content.setFromId(msg.getFromId() == null ? 0 : msg.getFromId());
        content.setSignalSource(msg.getSignalSource());
        refreshCourseware(content, msg.getSignalId(), true);
    }

    /**
     * Updates the snapshot's total page and step, then either switches the small board or loads
     * courseware. pptAction is split on "|" and its second part is the step, e.g. "next|3" gives
     * step 3; a single part keeps 1, and a non-numeric second part throws NumberFormatException.
     */
    private void refreshCourseware(CmdMessage9Content content, String signalId, boolean fromHistory) {
        XLogger.d(TAG, "刷新课件，courseIndex: " + (content != null ? content.getCourseIndex() : "null") + ", signalId: " + signalId + ", isHistory: " + fromHistory);
        LogUtils.e("----CmdMessage9 content: " + content);
        if (content != null && content.getTotalPage() != 0) {
            UploadSnapshotManager.getInstance().setCoursewareTotalPage(content.getTotalPage());
        }
        if (content != null && !StringUtils.isEmpty(content.getPptAction())) {
            String[] pptActions = content.getPptAction().split("\\|");
            int step = 1;
            if (pptActions.length >= 2) {
                step = Integer.parseInt(pptActions[1]);
            }
            UploadSnapshotManager.getInstance().setCoursewareStep(step);
        }
        content.setSignalId(signalId);
        // Type "1" targets a small board. In mode 3 the board id comes from courseIndex and the
        // view switches to it; in any other mode it becomes the local user's own board. No
        // courseware is loaded in either case.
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
        // Any page turn that reaches this point clears the stored media state.
        mediaContent = null;
        // A live signal equal to the last applied content is skipped, while history always
        // reloads; equality goes through CmdMessage9Content.equals. Nothing happens when the
        // course is missing from the list or has no type.
        Courseware courseware = CoursewareUtils.getCourseware(coursewareInfo, content.getCourseIndex());
        if (courseware != null && courseware.getType() != null) {
            // 判断cmd9收到的消息是否相同来控制是否加载课件
            if (cmdMessage9Content == null || !ObjectUtils.equals(cmdMessage9Content, content) || fromHistory) {
                // When the signal carries sync data for a non-zero course, the cached courseware
                // is updated first, so loadCourseWare sees the new total page and data.
                if (content.getCourseIndex() != 0 && !StringUtils.isTrimEmpty(content.getAgoraSyncData())) {
                    long courseIndex = content.getCourseIndex();
                    int totalPage = content.getTotalPage();
                    String data = content.getAgoraSyncData();
                    Courseware syncedCourseware = CoursewareUtils.getCourseware(coursewareInfo, courseIndex);
                    if (syncedCourseware != null) {
                        if (totalPage != 0 && totalPage != syncedCourseware.getTotalPage()) {
                            syncedCourseware.setTotalPage(totalPage);
                        }
                        if (!StringUtils.equals(data, syncedCourseware.getAgoraSyncData())) {
                            syncedCourseware.setAgoraSyncData(data);
                        }
                    }
                }
                // The last argument is true only for live signals.
                mView.loadCourseWare(coursewareInfo, content.getCourseIndex(), content, !fromHistory);
            }
            // Stored only when the courseware exists, so a signal for an unknown course never
            // blocks a later identical one.
            cmdMessage9Content = content;
        }
    }

    /**
     * 涂鸦过程数据
     */
    public void handleCmd(CmdMessage10 msg) {
        // A live script ends the restored unity state before the script itself is checked.
        dealUnityResultByHistory = false;
        dealCmd10Message(msg);
    }

    /**
     * Executes a page script only when courseware is loaded, the script is for the current course
     * and page, and it came from another user.
     */
    private void dealCmd10Message(CmdMessage10 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }

        CmdMessage10Content cmd10 = JSON.parseObject(msg.getContent(), CmdMessage10Content.class);
        if (cmd10 == null) {
            return;
        }
        if (coursewareInfo == null) {
            return;
        }
        if (coursewareInfo.getCurrentCourseIndex().longValue() != cmd10.getCourseIndex()) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }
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
        // The hand animation plays only for a user already mapped from a provider uuid; users
        // without one are ignored.
        long userId = cmd12Content.getUserId();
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
            XLogger.w(TAG, "处理Cmd13失败，msg或content为空");
            return;
        }
        CmdMessage13Content cmd13Content = JSON.parseObject(msg.getContent(), CmdMessage13Content.class);
        // mediaContent is replaced even when parsing yields null, and the view receives that same
        // value.
        mediaContent = cmd13Content;
        XLogger.d(TAG, "处理Cmd13信令，id: " + (cmd13Content != null ? cmd13Content.getId() : "null") + ", signalId: " + msg.getSignalId());
        mView.setMedia(cmd13Content);
    }

    /**
     * 老师/学生退出房间，把音视频关闭
     */
    public void handleCmd(CmdMessage14 msg) {
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        // Only a match on both user id and client id closes the room; see exitRoom.
        exitRoom(JSON.parseObject(msg.getContent(), CmdMessage14Content.class));
    }

    /**
     * 移除用户的视频窗口；是自己时截图上传并重新进房
     *
     * @param cmd16 cmd 16 data.
     */
    public void handleCmd(CmdMessage16 cmd16) {
        // For the local user: screenshot upload tagged with the signal id, tile removal, then a
        // full rejoin one second later. For another mapped user only the tile is removed.
        if (cmd16 == null || StringUtils.isTrimEmpty(cmd16.getContent())) {
            return;
        }
        CmdMessage16Content content16 = JSON.parseObject(cmd16.getContent(), CmdMessage16Content.class);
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
            // getUuidUserIdKey reverses uuidUserIdMap to find the uuid for this user. The local
            // user's picture is mLocalView rather than an entry of remoteViews.
            int intKey = MapUtils.getUuidUserIdKey(uuidUserIdMap, userId);
            boolean isLocalUser = (userId.longValue() == LiveRoom.getInstance().getUserId().longValue());
            // Only a user with a stored remote view, or the local user, has a picture to detach;
            // the tile itself is hidden and removed from the board.
            if (remoteViews.containsKey(intKey) || isLocalUser) {
                View removeView = isLocalUser ? mLocalView : remoteViews.get(intKey);
                VideoViewContext viewContext = getVideoViewContextByUserId(userId);
                if (viewContext != null) {
                    LViewUtils.setViewVisibility(viewContext.getAgoraVideoView(), View.GONE);
                    LViewUtils.setViewVisibility(viewContext.getView(), View.GONE);
                    viewContext.getAgoraVideoView().removeView(removeView);
                    mView.getWhiteBoardVideo().removeView(viewContext.getView());
                }
            }
        }
        //自己踢出
        if (content16 != null && content16.getUserid() == LiveRoom.getInstance().getUserId().longValue()) {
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
        // Camera and microphone must both be granted. Otherwise the request runs first and
        // placement is applied only after the user grants; a denial shows a toast and the signal
        // is dropped.
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        CmdMessage17Content cmd17Content = JSON.parseObject(msg.getContent(), CmdMessage17Content.class);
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
        // Own realtime strokes are dropped, like finished strokes in handleCmd(CmdMessage8).
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }

        CmdMessage18Content lastBoardData = JSONUtils.parseJson(msg.getContent(), CmdMessage18Content.class);
        LogUtils.e(lastBoardData.toString());
        // A non-null show field marks a laser-pointer update instead of a stroke.
        if (lastBoardData.getShow() != null) {
            //实时教鞭信号
            realTimeLaserPointer(lastBoardData);
            return;
        }

        // Same board routing as handleCmd(CmdMessage8), drawn as temporary strokes.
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
        // Own events are dropped. Types 4 and 5 drive the timer; 7 shows a video-wall image and
        // plays the shutter sound when it appears; any other type goes to setAnimation.
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }
        if (msg.getFromId().longValue() == LiveRoom.getInstance().getUserId().longValue()) {
            return;
        }

        CmdMessage20Content cmd20Content = JSON.parseObject(msg.getContent(), CmdMessage20Content.class);
        LogUtils.e(cmd20Content.toString());
        if (cmd20Content.getType() == 4 || cmd20Content.getType() == 5) {
            //课堂计时倒计时
            processTimer(cmd20Content);
        } else if (cmd20Content.getType() == 7) {
            //视频墙图片展示
            mView.getActivity().runOnUiThread(() -> mView.showVideoWallImage(cmd20Content.getData().getImage(), () -> playSound("takePhotoVoiceId")));
        } else {
            mView.setAnimation(cmd20Content);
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
        // The parsed medal goes straight to the view; no tile lookup is involved.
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
        // Each reward entry is matched against every tile by user id; matching tiles animate and
        // are refreshed in the list. Rewards for users without a tile are ignored.
        if (cmd24 == null || StringUtils.isTrimEmpty(cmd24.getContent())) {
            return;
        }
        CmdMessage24Content rewardContent = JSON.parseObject(cmd24.getContent(), CmdMessage24Content.class);
        for (CmdMessage24Content.RewardBean reward : rewardContent.reward) {
            for (int j = 0; j < videoViews.size(); j++) {
                VideoViewContext viewContext = videoViews.get(j);
                if (viewContext != null && viewContext.getUserId() != null && viewContext.getUserId().longValue() == reward.userId) {
                    playAnimation(rewardContent, viewContext, reward);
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
        // The content is a JSON array of per-user stage states.
        List<CmdMessage29.UserStageState> userStageStateList = JSON.parseArray(cmd.content, CmdMessage29.UserStageState.class);
        updateVideoWallStateList(userStageStateList);
    }

    /**
     * 上下台
     */
    private void updateVideoWallStateList(List<CmdMessage29.UserStageState> list) {
        // Applies a stage list. videoWall becomes true when any entry has action 1 and type 4, and
        // the view re-lays out for that first. Per-user work is deferred to an idle handler on the
        // calling thread's Looper and runs once, since it returns false; the list adapter is
        // refreshed at its end.
        if (list == null) {
            return;
        }

        videoWall = false;

        for (CmdMessage29.UserStageState state : list) {
            if (state.action == 1 && state.type == 4) {
                videoWall = true;
                break;
            }
        }

        mView.updateVideoWallState();

        Looper.myQueue().addIdleHandler(() -> {
            for (CmdMessage29.UserStageState state : list) {
                VideoViewContext videoViewContext = getVideoViewContextByUserId(state.userId);
                if (videoViewContext == null) {
                    continue;
                }
                // mVideoContext ends up holding the last matched tile of the list.
                mVideoContext = videoViewContext;

                Log.d("SnapshotDebug", "上下台: " + JSONUtils.toJson(list));
                Log.d("SnapshotDebug", "上下台: " + state.action + " uid: " + videoViewContext.getUuid() + " invisible: " + LiveRoom.getInstance().isStudentsInvisible());

                // All four stage fields are written before updateVideoWall, which reads them.
                videoViewContext.setPlatformState(state.action);
                videoViewContext.setPlatformCount(state.count);
                videoViewContext.setPlatformType(state.type);
                videoViewContext.setPlatformPoint(state.point);

                videoViewContext.updateVideoWall();

                // On stage the snapshot marks the user as playing audio and video; off stage the
                // status is cleared only when students are invisible to each other.
                if (videoViewContext.getPlatformState() == 1) {
                    UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), true, true);
                } else {
                    if (LiveRoom.getInstance().isStudentsInvisible()) {
                        UploadSnapshotManager.getInstance().updateRemotePlayStatus(videoViewContext.getUuid(), false, false);
                    }
                }

                // In type-0 rooms the student reserve view follows any non-teacher in allUserMap;
                // in other rooms it follows only the local user.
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

                // Type-0 rooms use the one-to-one placement; other rooms use the small-class
                // placement, which also starts and stops pull streams.
                if (LiveRoomUtils.isRoomTypeByPara(0)) {
                    setUp1v1WhiteBoardVideo(videoViewContext);
                } else {
                    setUpWhiteBoardVideoLittleClass(videoViewContext);
                }

                //主讲老师
                if (LiveRoomUtils.isTeacher(videoViewContext) && state.action == 1 && teacherReserveView != null) {
                    // The teacher reserve view switches to state 1 only when the teacher goes on
                    // stage.
                    teacherReserveView.setTeacherState(1);
                }

                // Entries with action 1 are positioned again from their point;
                // setUpWhiteBoardVideoParam ignores tiles that are not on the board.
                if (state.action == 1) {
                    setUpWhiteBoardVideoParam(videoViewContext, state.point);
                }
            }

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
        // Reloads courseware with reload forced when the refresh flag is set, the user id is
        // blank, or it equals the local id.
        if (msg == null || StringUtils.isTrimEmpty(msg.getContent())) {
            return;
        }

        CmdMessage27Content content = JSON.parseObject(msg.getContent(), CmdMessage27Content.class);
        LogUtils.e(content.toString());
        try {
            // A non-numeric user id throws inside the try and is only printed, so no reload
            // happens.
            if (content.isRefresh() || StringUtils.isTrimEmpty(content.getUserId()) || Long.parseLong(content.getUserId()) == LiveRoom.getInstance().getUserId()) {
                getCoursewareList(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Type 999 counts stars and type 1 medals: the animation and sound play only when the new
     * count exceeds the tile's, but the count is always written. Example: 3 stars shown and a
     * reward of 4 plays and sets 4; a reward of 3 just sets 3. The animation resource is taken
     * from the first reward entry. Type 2 always plays a heart.
     */
    private void playAnimation(CmdMessage24Content msg, VideoViewContext videoViewContext, CmdMessage24Content.RewardBean rewardBean) {
        switch (msg.type) {
            case 999:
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
        // state 1 shows the timer, 2 hides it and 3 moves it; other states are ignored.
        if (cmd == null || cmd.getData() == null) {
            return;
        }

        int type = cmd.getType();
        int state = cmd.getState();
        CmdMessage20Content.DataBean data = cmd.getData();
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
        // Type 1 shows the scene screenshot at sceneUrl; any other type hides it.
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }
        CmdMessage32.VideoShotBean videoShotBean = JSON.parseObject(msg.content, CmdMessage32.VideoShotBean.class);
        handleVideoShot(videoShotBean.type == 1, videoShotBean.sceneUrl);
    }

    /**
     * 降采样
     */
    public void handleCmd(CmdMessage33 msg) {
        // Type 1 toggles demotion only for the listed user ids, and only when the local id is
        // among them; types 2 to 4 move both teacher views through device-check states, with type
        // 2 ignored when its state is missing.
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }
        CmdMessage33.DemoteBean demoteBean = JSON.parseObject(msg.content, CmdMessage33.DemoteBean.class);

        if (demoteBean != null) {
            //降采样
            if (demoteBean.type == 1) {

                if (demoteBean.entity == null || !demoteBean.entity.userId.contains(LiveRoom.getInstance().getUserId())) {
                    return;
                }

                if (demoteBean.entity.demoteStatus) {
                    demoteHelper.showPromptDialog();
                    // Demotion starts after the prompt dialog is shown; turning it off shows a
                    // toast instead.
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
        // Passed to the view unchanged, without a null check.
        mView.onReceiveMessage(msg);
    }

    /**
     * 上报日志
     */
    public void handleCmd(CmdMessage34 msg) {
        // A ticket id triggers a snapshot report regardless of type. Type 1 also submits the SDK
        // log, zips the app's external files folder beside it, fetches a signed upload URL,
        // uploads the zip and deletes it in doFinally whether the upload succeeds or fails.
        if (msg == null || StringUtils.isTrimEmpty(msg.content)) {
            return;
        }

        CmdMessage34.UploadBean uploadBean = JSON.parseObject(msg.content, CmdMessage34.UploadBean.class);

        if (uploadBean == null) {
            return;
        }

        if (uploadBean.data != null && !TextUtils.isEmpty(uploadBean.data.ticketId)) {
            Log.e("SnapshotDebug", "ticketId: " + uploadBean.data.ticketId);
            sendSnapshotInfo(uploadBean.data.ticketId);
        }
        //上报即构日志
        if (uploadBean.type == 1) {
            ZegoExpressEngine.submitLog();

            // 打包日志目录并上传到签名地址，结束后删除压缩包
            List<File> list = new ArrayList<>();
            // Observable.zip pairs the zip path with the signed URL, so the upload starts only
            // once both exist; an error in either ends the chain.
            Observable.zip(Observable.<String>create(emitter -> {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                File externalFilesDir = mView.getActivity().getExternalFilesDir("");
                if (externalFilesDir == null) {
                    emitter.onError(new Throwable("getExternalFilesDir failed"));
                    return;
                }
                // The archive name is "log-" followed by the local time as yyyyMMddHHmmss.
                String zipFileName = "log-" + format.format(new Date()) + ".zip";
                File zipFile = new File(externalFilesDir.getParentFile(), zipFileName);
                LogUtils.d("handleCmd 34 >> zip file : srcFile=" + externalFilesDir.getAbsolutePath() + ", desFile=" + zipFile.getAbsolutePath());
                boolean zipped = ZipUtils.zipFile(externalFilesDir, zipFile);
                if (!zipped) {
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
                        // The empty subscribe handlers keep an upload error from reaching RxJava's
                        // global error handler; errors are logged in doOnError.
                        LogUtils.d("handleCmd 34 >> upload file finally");
                        list.forEach(File::delete);
                    }).subscribe(response -> { }, e -> { });
        }

    }

    /**
     * 实时激光笔
     */
    private void realTimeLaserPointer(CmdMessage18Content msg) {
        // Any show value other than "1" hides the pointer and resets its offset. Otherwise the
        // first point's fractional x and y are scaled to the board and moved back by half the
        // pointer size so the pointer is centred, e.g. x 0.5 on a 1000-pixel board with a 40-pixel
        // pointer gives 480.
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
            // Without a first point the pointer stays visible at its previous position.
            if (annotations.getData() == null || annotations.getData().size() == 0 || annotations.getData().get(0) == null) {
                return;
            }

            try {
                mView.getLaserPointer().setTranslationX(Float.parseFloat(annotations.getData().get(0).getX()) * width - (mView.getLaserPointer().getWidth() / 2));
                mView.getLaserPointer().setTranslationY(Float.parseFloat(annotations.getData().get(0).getY()) * height - (mView.getLaserPointer().getHeight() / 2));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Restarts the session in place: tear down, fetch themes, let the view refresh, then rerun
     * startInitProcess with the given flag.
     */
    public void reJoinRoom(boolean isReInit) {
        XLogger.d(TAG, "重新加入房间，isReInit: " + isReInit);
        DataTracker.log("REFLESH_CLASS");
        onDestroy();

        getThemeResList();

        mView.refreshActivity();

        startInitProcess(isReInit);
    }

    private void socketAuth(boolean reconnect) {
        socketAuth(reconnect, null);
    }

    /**
     * Sends Auth with the stored credentials and, on a successful ack, subscribes to the room.
     * initId is carried through so only the current init pass can mark the socket step; a failed
     * ack is only logged.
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
                // An empty ack neither subscribes nor logs a failure.
                if (args == null || args.length <= 0) {
                    return;
                }
                BaseAckMessage baseAckMessage = BaseAckMessage.parseToObject(args[0]);
                if (baseAckMessage.isSuccess()) {
                    XLogger.d(TAG, "Socket认证成功");
                    socketSubscribe(reconnect, initId);
                } else {
                    XLogger.e(TAG, "Socket认证失败: " + Arrays.toString(args));
                }
            }
        }, false);
    }

    /**
     * Subscribes to the single room and logs timing. Every ack triggers getRoomInitInfo, even an
     * empty or failed one, and any non-empty ack sets loginSuccess, which enables pings in
     * networkStateTimer.
     */
    private void socketSubscribe(boolean reconnect, String initId) {
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        if (roomInfo == null) {
            XLogger.w(TAG, "Socket订阅失败，roomInfo为空");
            return;
        }

        Long userId = LiveRoom.getInstance().getUserId();
        String roomId = LiveRoom.getInstance().getRoomId();
        XLogger.d(TAG, "Socket订阅，reconnect: " + reconnect + ", roomId: " + roomId);
        List<SubscribeRoom> list = new ArrayList<>();
        // The room id is parsed as a long here, so a non-numeric id throws.
        list.add(new SubscribeRoom(Long.parseLong(roomId), roomInfo.getRoom().getRoomName()));
        SubscribeMessage subscribeMessage = new SubscribeMessage(userId, list);

        Map<String, Object> params = new HashMap<>();
        params.put("signalSource", SignalSource.WEBSOCKET);
        DataTracker.log("SIGNAL_SUB", null, params);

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
                params.put("signalSource", SignalSource.WEBSOCKET);
                DataTracker.log("SIGNAL_SUB_OK", null, params);

                // 获取房间初始化信息
                getRoomInitInfo();

                if (args == null || args.length <= 0) {
                    return;
                }
                // An initId from an earlier pass, or null from a reconnect, does not match and
                // leaves the step untouched.
                if (TextUtils.equals(initId, initProcessor.getInitId())) {
                    // 标记订阅成功
                    initProcessor.markProcess(InitProcessor.STEP_SOCKET, ProgressItem.STATE_DONE);
                }

                BaseAckMessage baseAckMessage = BaseAckMessage.parseToObject(args[0]);
                socketService.setLoginSuccess(true);
                if (baseAckMessage != null && baseAckMessage.isSuccess()) {
                    // Medals are fetched only after a successful first subscribe; reconnects skip
                    // them.
                    if (!reconnect) {
                        XLogger.d(TAG, "Socket订阅成功，duration: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
                        // 获取徽章
                        getMedal();
                    }
                }
                if (baseAckMessage == null || !baseAckMessage.isSuccess()) {
                    XLogger.e(TAG, "Socket订阅失败: " + Arrays.toString(args));
                    params.put("reason", Arrays.toString(args));
                    params.put("signalSource", SignalSource.WEBSOCKET);
                    DataTracker.log("SIGNAL_SUB_FAIL", null, params);
                }
            }
        }, false);
    }

    /**
     * 获取房间初始化信息
     */
    private void getRoomInitInfo() {
        // Restores rewards, stage, visibility, timer and scene screenshot from the server;
        // socketSubscribe calls it on every ack.
        liveRoomService.getRoomInitInfo(
                AppConfig.GATEWAY_HOST + "/api/v1/non-core/room/" + LiveRoom.getInstance().getRoomId() + "/info"
        ).compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new PPHttpObserver<PPRoomInitInfo>(
                        "/api/v1/non-core/room/roomid/info") {
                    @Override
                    public void onSuccess(PPCommonBean<PPRoomInitInfo> data) {

                        // Rewards are applied before the stage list, so tiles already carry their
                        // counts when their placement runs.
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

    /**
     * Downloads cocos courseware to filePath plus ".zip", checks its entries, unzips into
     * filePath, deletes the zip and asks the view to load it. Every failure calls loadLocalCocos
     * with false and logs COURSEWARE_COCOS_PRELOAD_FAIL; loading UI and view calls happen only
     * while the activity is alive, while timing is logged either way.
     */
    public void downLoadFromUrl(Courseware cocosCourseware, CmdMessage9Content content, String filePath) {

        DataTracker.log("COURSEWARE_COCOS_PRELOAD");

        String url = cocosCourseware.getOriginUrl();
        Map<String, Object> map = new HashMap<>();
        map.put("url", url);

        long start = SystemClock.elapsedRealtime();
        liveRoomService.downLoadFromUrl(false, url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(true, "当前课件下载中...");
                    }
                }

                @Override
                public void onNext(ResponseBody body) {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(true, "下载完成...");
                    }

                    Observable.<String>create(emitter -> {
                        // The zip is written anew, replacing any left by an earlier attempt. The
                        // progress callback runs on the io thread, so the loading UI is posted to
                        // the main thread. The single "已完成" emission happens only when progress
                        // reaches 1 while the room is alive; otherwise no unzip follows. A failed
                        // write is an error.
                        if (!FileIOUtils.writeFileFromIS(filePath + ".zip", body.byteStream(), false, progress -> {
                            if (progress == 1 && liveRoomIsAlive()) {
                                mView.getActivity().runOnUiThread(() -> mView.showLoading(false, ""));
                                emitter.onNext("已完成");
                            }
                        })) {
                            // A failed write ends the chain in onError, which reports the failure
                            // to the view.
                            emitter.onError(new IOException("writing " + filePath + ".zip failed"));
                        }

                    }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>(){
                            @Override
                            public void onSubscribe(Disposable d) { }

                            @Override
                            public void onNext(String s) {
                                // If the activity is gone when the write finishes, nothing is
                                // unzipped and the zip stays on disk.
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(true, "当前课件解压中...");
                                    try {
                                        // Entries are checked before extraction, so a zip with an
                                        // entry outside filePath is rejected and reported as a
                                        // load failure.
                                        checkZipEntries(filePath + ".zip", filePath);
                                        ZipUtils.unzipFile(filePath + ".zip", filePath);
                                        if (FileUtils.isFileExists(filePath + ".zip")) {
                                            FileUtils.delete(filePath + ".zip");
                                        }
                                        if (liveRoomIsAlive()) {
                                            mView.showLoading(true, "文件解压成功");
                                            mView.loadLocalCocos(true, cocosCourseware, content, filePath);
                                            mView.showLoading(false, "");
                                        }

                                        // Duration runs from the download request to the end of
                                        // the unzip.
                                        map.put("duration", SystemClock.elapsedRealtime() - start);

                                        DataTracker.log("COURSEWARE_COCOS_PRELOAD_OK", null, map);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (liveRoomIsAlive()) {
                                            mView.showLoading(false, "");
                                            mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                                        }

                                        map.put("duration", SystemClock.elapsedRealtime() - start);
                                        map.put("reason", e.getLocalizedMessage());

                                        DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(false, "");
                                    mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                                }

                                map.put("duration", SystemClock.elapsedRealtime() - start);
                                map.put("reason", e.getLocalizedMessage());

                                DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                            }

                            @Override
                            public void onComplete() {
                                if (liveRoomIsAlive()) {
                                    mView.showLoading(false, "");
                                }
                            }
                        });
                }

                @Override
                public void onError(Throwable e) {
                    if (liveRoomIsAlive()) {
                        LogUtils.e("文件下载失败 url=" + url + "  " + "error=" + e);
                        ToastUtils.showShort("文件下载失败");
                        mView.showLoading(false, "");
                        mView.loadLocalCocos(false, cocosCourseware, content, filePath);
                    }

                    map.put("duration", SystemClock.elapsedRealtime() - start);
                    map.put("reason", e.getLocalizedMessage());

                    DataTracker.log("COURSEWARE_COCOS_PRELOAD_FAIL", null, map);
                }

                @Override
                public void onComplete() {
                    if (liveRoomIsAlive()) {
                        mView.showLoading(false, "");
                    }
                }
            });
    }

    /**
     * Throws before extraction when any entry would resolve outside destPath. Both paths are
     * canonicalised and end with a separator, so a sibling such as /a/bc is not accepted for base
     * /a/b. Example: entry "../c" under /a/b resolves to /a/c/ and throws; "x/y" resolves to
     * /a/b/x/y/ and passes.
     */
    private static void checkZipEntries(String zipPath, String destPath) throws IOException {
        String base = new File(destPath).getCanonicalPath() + File.separator;
        // try-with-resources closes the zip even when the check throws.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                String target = new File(destPath, name).getCanonicalPath() + File.separator;
                if (!target.startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        }
    }

    /**
     * Looks up LiveProviderFactory implementations with ServiceLoader on the factory's own class
     * loader and returns the first whose name equals providerId exactly, with case counting; null
     * when none matches.
     */
    private LiveProviderFactory getFactory(String providerId) {
        ServiceLoader<LiveProviderFactory> providers = ServiceLoader.load(LiveProviderFactory.class,
                LiveProviderFactory.class.getClassLoader());
        for (LiveProviderFactory provider : providers) {
            if (providerId.equals(provider.getName())) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Returns null when no factory matches, which initLiveProvider treats as a failed
     * initialisation.
     */
    private com.lorlavio.android.livestream.provider.ILiveProvider getProvider(String providerId) {
        LiveProviderFactory factory = getFactory(providerId);
        if (factory == null) {
            return null;
        }
        return factory.getProvider();
    }

    /**
     * 初始化直播Provider（根据lineType选择对应的Provider）
     * 只进行初始化，不加入频道
     */
    private void initLiveProvider(String initId) {
        // 已初始化则直接返回
        if (liveProvider != null) {
            // Already initialised: later init passes reuse nothing else, since onDestroy nulls the
            // field before a rejoin.
            XLogger.d(TAG, "视频流Provider已初始化，跳过");
            return;
        }
        // Options come from room info and the cached channel profile; agoraChannelProfile is still
        // null when config has not arrived yet.
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        if (roomInfo == null) {
            XLogger.w(TAG, "初始化视频流Provider失败，roomInfo为空");
            return;
        }

        try {
            // InitializeOptions gets two role flags: role 0 alone, and roles 0 or 1.
            boolean iAmTeacher = LiveRoom.getInstance().getRole() == 0;
            boolean iAmTeacherOrAssistant = LiveRoom.getInstance().getRole() == 0 ||
                LiveRoom.getInstance().getRole() == 1;

            // 1. 构建初始化参数
            InitializeOptions initOptions = new InitializeOptions(
                false,
                roomInfo.line.apiKey,
                roomInfo.getRoom().getVideoResolutionType(),
                roomInfo.getRoom().getVideoFrameType(),
                agoraChannelProfile,
                iAmTeacher,
                iAmTeacherOrAssistant
            );
            // 2. 创建对应的Provider
            com.lorlavio.android.livestream.provider.ILiveProvider liveProviderInstance = null;
            UploadSnapshotManager.getInstance().setAvType(roomInfo.line.lineType);
            // lineType selects the provider id; a value outside 0 to 4 leaves the instance null,
            // and the method returns without a provider.
            if (roomInfo.line.lineType == 1){ // 声网Provider
                liveProviderInstance = getProvider("agora");
            }else if(roomInfo.line.lineType == 2){ // zoom
                liveProviderInstance = getProvider("zoom");
            }else if(roomInfo.line.lineType == 0) { // zego
                liveProviderInstance = getProvider("zego");
            }else if(roomInfo.line.lineType == 3) { // trtc
                liveProviderInstance = getProvider("trtc");
            } else if (roomInfo.line.lineType == 4) { // talk
                liveProviderInstance = getProvider("Talk");
            }

            XLogger.d(TAG, "初始化视频流Provider，lineType: " + roomInfo.line.lineType +
                ", delegate: " + (liveProviderInstance != null ? liveProviderInstance.getClass().getSimpleName() : "null"));

            if (liveProviderInstance == null) {
                XLogger.e(TAG, "初始化视频流Provider失败，未找到对应的Provider");
                return;
            }

            // 创建委托类
            liveProvider = new LiveProviderDelegate(liveProviderInstance);

            // 注册Provider事件监听器
            liveProvider.setEventListener(new LiveRoomPresenter.LiveProviderListener(initId));

            // 设置Provider上下文
            liveProvider.setProviderContext(this);

            // 初始化Provider
            liveProvider.initialize(mView.getActivity(), initOptions);

            // 默认停止推流
            liveProvider.stopPushStream(ILiveProvider.StreamType.Audio);
            // Both publish streams start stopped; the self branches of setAgoraEnableVideoByCMD4
            // and setAgoraEnableAudioByCMD4 start them once class is in state 1.
            liveProvider.stopPushStream(ILiveProvider.StreamType.Video);

            // Any exception above is caught and only logged, so init continues without video.
            XLogger.d(TAG, "视频流Provider初始化成功");

        } catch (Exception e) {
            XLogger.e(TAG, "初始化视频流Provider异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup getShareViewParent() {
        return mView.getShareView();
    }

    /**
     * Provider pause and resume callbacks set the tile's enabled flag (paused gives 0) and refresh
     * its views on the UI thread without issuing stream commands. A uuid with no mapped user is
     * ignored.
     */
    private void updateStreamState(ILiveProvider.StreamType type, int uuid, boolean disabled) {

        mView.getActivity().runOnUiThread(() -> {
            Long userId = uuidUserIdMap.get(uuid);
            if (userId != null) {
                VideoViewContext vvc = getVideoViewContextByUserId(userId);
                if (vvc != null) {
                    if (type == ILiveProvider.StreamType.Audio) {

                        // After the audio flag changes the voice widgets on the video wall are
                        // refreshed as well.
                        vvc.audioEnabled = disabled ? 0 : 1;
                        setAgoraEnableAudioByCMD4(vvc, false);
                        //重新赋值后,音频模块有更新，需要更新UI上面的音频控件
                        vvc.updateVideoWall();
                    } else if (type == ILiveProvider.StreamType.Video) {
                        vvc.videoEnabled = disabled ? 0 : 1;
                        setAgoraEnableVideoByCMD4(vvc, false);
                    }
                }
            }
        });
    }

    /**
     * 加入视频频道
     */
    private void joinChannel(String initId) {
        // Joins with the line's uuid, channel and token. A non-zero result fails the stream step
        // with code 3300, but only for the init pass that started the join. Roles 2, 3 and 7 get
        // the reserve views, the student one only in type-0 rooms.
        if (liveProvider == null || LiveRoom.getInstance().getRoomInfo() == null) {
            XLogger.w(TAG, "加入频道失败，liveProvider或roomInfo为空");
            return;
        }

        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        XLogger.d(TAG, "加入视频频道，channelId: " + roomInfo.line.channelId + ", uuId: " + roomInfo.line.uuId);

        // 1. 构建加入参数
        JoinOptions joinOptions = new JoinOptions(
            roomInfo.line.uuId,
            roomInfo.line.channelId,
            roomInfo.line.token,
            roomInfo.getUser().getUserName()
        );

        // 2. 加入频道
        int joinResult = liveProvider.joinChannel(joinOptions);
        // Success only means the request was accepted; the stream step is marked done later in
        // onSetupLocalVideo.
        if (joinResult != 0) {
            XLogger.e(TAG, "加入视频频道失败，错误码: " + joinResult);
            if (TextUtils.equals(initId, initProcessor.getInitId())) {
                initProcessor.markProcess(InitProcessor.STEP_STREAM, ProgressItem.STATE_FAILED, 3300);
            }
        } else {
            XLogger.d(TAG, "加入视频频道成功");
        }

        if (LiveRoom.getInstance().getRole() == 3 || LiveRoom.getInstance().getRole()  == 2 || LiveRoom.getInstance().getRole()  == 7) {
            mView.getActivity().runOnUiThread(() -> {
                addTeacherReserveView();
                if (LiveRoomUtils.isRoomTypeByPara(0)) {
                    addStudentReserveView();
                }
            });
        }
    }

    /**
     * Runs on the UI thread when the provider asks for local video. The preview is created with
     * uid -1, mirrored from the saved preference (default false), and moved into the local tile,
     * whose state is refreshed without stream commands.
     */
    private void setupAgoraLocalVideo() {
        mView.getActivity()
            .runOnUiThread(() -> {
                if (liveProvider == null) return;
                VideoViewContext vvc = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
                mLocalView = liveProvider.createVideoView(mView.getActivity(),-1);
                // 配置本地视频渲染
                liveProvider.setupLocalVideo(mLocalView);
                // 设置镜像模式
                boolean mirrorValue = SPUtils.getInstance().getBoolean("classroom_mirror", false);
                // Mirror UI is updated from the same saved value that is passed to the provider.
                mView.updateMirrorUI(LiveRoomUtils.isShowMirror(), mirrorValue);
                liveProvider.invokeOptionMethod(OptionMethod.SetMirrorMode, mirrorValue);
                // 处理UI显示
                if (vvc != null) {
                    // The preview is detached from any earlier parent before being added, since a
                    // view can have only one parent.
                    LViewUtils.removeViewParentViewGroup(mLocalView);
                    vvc.getAgoraVideoView().addView(mLocalView);
                    LViewUtils.setViewVisibility(vvc.getAgoraVideoView(), View.VISIBLE);
                    LViewUtils.setViewVisibility(vvc.getView(), View.VISIBLE);
                    setAgoraEnableVideoByCMD4(vvc, false);
                    setAgoraEnableAudioByCMD4(vvc, false);
                    vvc.updateWidgetsVisible();
                    addStudentViewToStudentVideoLayout(vvc);
                    mView.updateVideoSize();
                }
                addTeacherReserveView();
            });
    }

    /**
     * Places a tile in type-0 rooms by platform state. 0 takes it off the board and back into the
     * teacher or student area by role, resetting its offsets; 1 moves it onto the board and scales
     * it. An offline user is removed from the board first.
     */
    private void setUp1v1WhiteBoardVideo(VideoViewContext videoContext) {
        if (videoContext == null) {
            return;
        }

        // 用户不在线且在白板中时，从白板中移除其视图
        if (!videoContext.isOnline) {
            // The view is removed only when its parent is the board container.
            if (isInWhiteBoard(videoContext)) {
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());
            }
        }

        /*
            将视图添加到各个容器中
         */
        switch (videoContext.getPlatformState()) {
            case 0: { // 下台
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());

                // A tile already in its role's area is left in place.
                if (!isInVideoGroup(videoContext)) {

                    LViewUtils.removeViewParentViewGroup(videoContext.getView());

                    if (allUserMap.containsKey(videoContext.getUserId())) {
                        if (videoContext.getRole() == 0) {// 教师
                            addTeacherViewToTeacherLayoutVideoLayout(videoContext);
                        } else if (videoContext.getRole() == 1) { // 学生
                            // 把这个人放到学生列表处
                            addStudentViewToStudentVideoLayout(videoContext);
                        }
                    }
                }

                // 重置视图的位移
                if (videoContext.getView().getTranslationX() != 0) {
                    videoContext.getView()
                        .setTranslationX(0);
                }
                if (videoContext.getView().getTranslationY() != 0) {
                    videoContext.getView()
                        .setTranslationY(0);
                }
            }
            break;

            case 1: { // 上台
                // Only the first move onto the board re-parents the view; later calls only rescale
                // it.
                if (!isInWhiteBoard(videoContext)) { // 如果还没在白板中，把视频添加到白板
                    LViewUtils.removeViewParentViewGroup(videoContext.getView());
                    mView.getWhiteBoardVideo()
                        .addView(videoContext.getView());

                    // When the user shows video, the container stays INVISIBLE until the main
                    // queue next goes idle, while its render view is already visible.
                    if(videoContext.getVideoUser() != null && videoContext.getVideoUser().getEnableSecrecy() != 1 && !LiveRoom.getInstance().isDemoteMode()){
                        videoContext.getAgoraVideoView().setVisibility(View.VISIBLE);
                        videoContext.getView().setVisibility(View.INVISIBLE);
                        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                            videoContext.getView().setVisibility(View.VISIBLE);
                            return false;
                        });
                    }

                    // The user id is stored as the view's tag.
                    if (videoContext.getVideoUser() != null) {
                        videoContext.getView()
                            .setTag(String.valueOf(videoContext.getVideoUser().getUserId()));
                    }
                }

                updateVideoScale(videoContext);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Small-class placement. Only a tile already on the board is moved back off it, to the teacher
     * area or, for the local user, the student area. When the local role is 1 and demotion or
     * invisibility is on, other non-teacher tiles stop pulling when they leave the stage and start
     * pulling when they go up.
     */
    private void setUpWhiteBoardVideoLittleClass(VideoViewContext videoContext) {
        if (videoContext == null) {
            return;
        }

        // 用户不在线且在白板中时，从白板中移除其视图
        if (!videoContext.isOnline) {
            if (isInWhiteBoard(videoContext)) {
                mView.getWhiteBoardVideo()
                    .removeView(videoContext.getView());
            }
        }

        /*
            将视图添加到各个容器中
         */
        switch (videoContext.getPlatformState()) {
            case 0: { // 下台
                if (isInWhiteBoard(videoContext)) {
                    mView.getWhiteBoardVideo()
                        .removeView(videoContext.getView());

                    if (allUserMap.containsKey(videoContext.getUserId())) {

                        if (LiveRoomUtils.isTeacher(videoContext)) {// 教师
                            addTeacherViewToTeacherLayoutVideoLayout(videoContext);
                        } else if (LiveRoomUtils.isMySelf(videoContext)) { // 学生
                            addStudentViewToStudentVideoLayout(videoContext);
                        }
                    }
                }

                // onDownStage runs for every off-stage tile, on the board or not.
                videoContext.onDownStage();

                // 重置视图的位移
                if (videoContext.getView().getTranslationX() != 0) {
                    videoContext.getView()
                        .setTranslationX(0);
                }
                if (videoContext.getView().getTranslationY() != 0) {
                    videoContext.getView()
                        .setTranslationY(0);
                }

                if ((LiveRoom.getInstance().isDemoteMode() || LiveRoom.getInstance().isStudentsInvisible()) && LiveRoom.getInstance().getRole() == 1 && videoContext.getRole()!=0 && !LiveRoomUtils.isMySelf(videoContext)) {
                    if (liveProvider != null) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoContext.getUuid());
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoContext.getUuid());

                        videoContext.cancelVoiceView();
                        LViewUtils.setViewVisibility(videoContext.getAgoraVideoView(), View.GONE);
                    }
                }
            }
            break;

            case 1: { // 上台
                if (!isInWhiteBoard(videoContext)) { // 如果还没在白板中，把视频添加到白板
                    LViewUtils.removeViewParentViewGroup(videoContext.getView());
                    mView.getWhiteBoardVideo()
                        .addView(videoContext.getView());

                    // Unlike the one-to-one version, the delayed reveal also needs the user's
                    // camera flag to be on.
                    if(videoContext.getVideoUser() != null && videoContext.getVideoUser().getEnableSecrecy() != 1 && videoContext.videoEnabled == 1 && !LiveRoom.getInstance().isDemoteMode()){
                        videoContext.getAgoraVideoView().setVisibility(View.VISIBLE);
                        videoContext.getView().setVisibility(View.INVISIBLE);
                        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                            videoContext.getView().setVisibility(View.VISIBLE);
                            return false;
                        });
                    }

                    if (videoContext.getVideoUser() != null) {
                        videoContext.getView()
                            .setTag(String.valueOf(videoContext.getVideoUser().getUserId()));
                    }
                }

                // onUpStage receives remoteViews so the tile can reach its stored render view.
                videoContext.onUpStage(remoteViews);
                updateVideoScale(videoContext);

                if ((LiveRoom.getInstance().isDemoteMode() || LiveRoom.getInstance().isStudentsInvisible()) && LiveRoom.getInstance().getRole() == 1 && videoContext.getRole()!=0 && !LiveRoomUtils.isMySelf(videoContext)) {
                    if (liveProvider != null) {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoContext.getUuid());
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoContext.getUuid());

                        if(videoContext.videoEnabled == 1 && videoContext.getVideoUser()!= null && videoContext.getVideoUser().getEnableSecrecy() != 1 && !LiveRoom.getInstance().isDemoteMode()){
                            LViewUtils.setViewVisibility(videoContext.getAgoraVideoView(), View.VISIBLE);
                        }
                    }
                }
            }
            break;

            default:
                break;
        }
        //如果是自己，则需要更新摄像头、麦克风等按钮的显示与隐藏、状态
        if (LiveRoomUtils.isMySelf(videoContext)) {
            videoContext.updateWidgetsVisible();
            mView.updateStudentMedal();
        }
    }

    /**
     * Repositions only users with a mapped uuid and an existing tile; action 0 is ignored.
     */
    private void setUpWhiteBoardVideoParamByCmd17(CmdMessage17Content cmd17Content) {
        if (cmd17Content == null) {
            return;
        }

        Long userId = cmd17Content.getUserId();
        if (uuidUserIdMap == null || !uuidUserIdMap.containsValue(userId)) {
            return;
        }

        VideoViewContext vc = getVideoViewContextByUserId(userId);
        if (vc == null) {
            return;
        }

        if (cmd17Content.getAction() != 0) {
            setUpWhiteBoardVideoParam(vc, cmd17Content.getPoint());
        }
    }

    /**
     * A tile not on the board is left as it is, and its point is not stored.
     */
    private void setUpWhiteBoardVideoParam(VideoViewContext videoContext, PlatformPoint platformPoint) {

        if (!isInWhiteBoard(videoContext)) {
            return;
        }

        videoContext.setPlatformPoint(platformPoint);

        updateVideoScale(videoContext);
    }

    /**
     * Sizes and positions a tile from its fractional point. With scaleX and scaleY both non-zero,
     * width and height scale separately; otherwise width is board width × scale and height is that
     * × 0.75. Example: a 1200×700 board, no title, scale 0.25, x 0.1, y 0.2 gives 300×225 at (120,
     * 140).
     */
    private void updateVideoScale(VideoViewContext videoViewContext) {
        int whiteBoardHeight;
        PlatformPoint platformPoint;
        platformPoint = videoViewContext.getPlatformPoint();
        if (platformPoint == null) {
            return;
        }
        int titleHeight = 0;
        // With a video wall the title height is taken from the usable height and added to the y
        // offset.
        if (videoWall) {
            titleHeight = (int) mView.getActivity().getResources().getDimension(R.dimen.video_wall_title_height);
        }
        int whiteBoardWidth = mView.getWhiteBoardVideo().getWidth();
        whiteBoardHeight = mView.getWhiteBoardVideo().getHeight() - titleHeight;

        if (platformPoint.scaleX != 0 && platformPoint.scaleY != 0) {
            LViewUtils.setViewParams(videoViewContext.getView(), (int) (whiteBoardWidth * platformPoint.scaleX), (int) (whiteBoardHeight * platformPoint.scaleY));
        } else {
            LViewUtils.setViewParams(videoViewContext.getView(), (int) (whiteBoardWidth * platformPoint.scale), (int) (whiteBoardWidth * platformPoint.scale * 0.75));
        }

        videoViewContext.getView().setTranslationX(platformPoint.x * whiteBoardWidth);
        videoViewContext.getView().setTranslationY(titleHeight + platformPoint.y * whiteBoardHeight);
    }

    /**
     * Created once; later calls do nothing, so its initial state comes from the course state at
     * creation: 0 when class is in state 1, else 2.
     */
    private void addTeacherReserveView() {
        if (teacherReserveView == null) {
            teacherReserveView = new ReserveVideoViewContext(mView.getActivity());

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
     * Only an off-stage tile is placed: every child except the reserve view is detached, then the
     * tile fills the area with zeroed offsets.
     */
    private void addTeacherViewToTeacherLayoutVideoLayout(VideoViewContext vvc) {
        addTeacherReserveView();

        if (vvc != null) {
            if (vvc.getView().getParent() == null || vvc.getView().getParent() != mView.getLayoutTeacherView()) {
                // A tile on stage stays on the board even if this is called.
                if (vvc.getPlatformState() == 0) {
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
     * Role-1 tiles only. The reserve view is ensured and filled with the tile's info, then the
     * same placement rules as the teacher area apply.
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
     * Created once and inserted at index 0, so tiles added later come after it among the area's
     * children.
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
     * Called on the main scheduler for a uid that addUser has mapped. It marks the tile online,
     * creates a render view and attaches it by room type and roles, then records the view in
     * remoteViews.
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
                    // Type-0 rooms: the teacher always gets video; a remote student gets video
                    // only when the local role is not 1, and its tile is shown only during class.
                    if (LiveRoomUtils.isRoomTypeByPara(0)) {
                        if (vvc.getRole() == 0) {//教师
                            vvc.getAgoraVideoView().removeAllViews();
                            vvc.getAgoraVideoView().addView(view);
                            LViewUtils.setViewVisibility(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addTeacherViewToTeacherLayoutVideoLayout(vvc);
                        } else if (LiveRoom.getInstance().getRole() != 1 && vvc.getRole() == 1) {//如果我不是学生，远端用户是学生
                            vvc.getAgoraVideoView().removeAllViews();
                            vvc.getAgoraVideoView().addView(view);
                            if (roomState == 1) {//教室上课中
                                LViewUtils.setViewVisibility(vvc.getView(), View.VISIBLE);
                            }
                            vvc.getAgoraVideoView().setVisibility(View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addStudentViewToStudentVideoLayout(vvc);
                        }
                    } else {
                        // Other rooms: the teacher's render view is moved in without clearing the
                        // container first.
                        if (vvc.getRole() == 0) {//教师
                            LViewUtils.removeViewParentViewGroup(view);
                            vvc.getAgoraVideoView().addView(view);
                            LViewUtils.setViewVisibility(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            addTeacherViewToTeacherLayoutVideoLayout(vvc);
                        } else if (vvc.getRole() == 1) {//学生
                            // A phone-sized student viewer gets no render view for another
                            // student, only audio; tablets and other local roles attach it.
                            vvc.getAgoraVideoView().removeAllViews();
                            //如果我是学生,远端用户是学生，就只播放语音
                            if (mView.getActivity().getResources().getBoolean(R.bool.isTablet) || LiveRoom.getInstance().getRole() != 1) {
                                vvc.getAgoraVideoView().addView(view);
                            }

                            LViewUtils.setViewVisibility(vvc.getView(), View.VISIBLE);
                            liveProvider.setupRemoteVideo(view, uid);
                            if (roomState == 1) {//教室上课中
                                mView.refreshVideoList(videoViews);
                            }
                        }
                        // Outside class state 1 the voice indicator and render container of remote
                        // users are hidden in these rooms.
                        if (roomState != 1) {
                            vvc.cancelVoiceView();
                            vvc.getAgoraVideoView().setVisibility(View.GONE);
                        }
                    }
                }
                // The view is stored even when no tile matched, so onUserExit can still detach it.
                if (remoteViews != null) {
                    remoteViews.put(uid, view);
                }
            }
        }
    }

    private void exitRoom(CmdMessage14Content message) {
        // Finishes the activity only when both user id and client id match the local ones, so
        // another client of the same user is unaffected.
        if (message.getUserid() == LiveRoom.getInstance().getUserId() && message.getClientId() == LiveRoom.getInstance().getClientId()) {
            ToastUtils.showShort("您已经被请出了教室!");
            mView.getActivity().finish();
        }
    }

    /**
     * Writes the state into the shared room info, the view and the snapshot; state 2 also starts
     * the end-of-class flow.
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
     * Only role 1 with loaded appraisal options gets the rating dialog; any other case gets the
     * exit countdown. Submitting needs the network, sends the score and finishes without waiting
     * for the response; skipping finishes too.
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
        // Options load asynchronously in getAppraiseConfig; if class ends before they arrive, the
        // countdown is shown instead.
        if (appraiseOptions == null || appraiseOptions.isEmpty()) {
            showExitCountdownDialog();
            return;
        }
        classRatingDialog = new ClassRatingDialog(mView.getActivity(), appraiseOptions,
                new ClassRatingDialog.OnRatingSubmitListener() {
                    @Override
                    public void onSubmit(int score) {
                        // While offline the dialog stays open and only a toast is shown, so the
                        // user can retry.
                        if (!networkConnected) {
                            ToastUtils.showShort(R.string.rating_submit_network_error);
                            return;
                        }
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
     * Role 1 only, and the room id must parse as a long. Options come from a JSON string and take
     * their image URL from files keyed by the option's fileId as a string; the list is kept only
     * when it is non-empty and files is present.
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
                                        // Options without an image entry keep their own imageUrl.
                                        String imageUrl = data.files.get(String.valueOf(opt.fileId));
                                        if (imageUrl != null) {
                                            opt.imageUrl = imageUrl;
                                        }
                                    }
                                    appraiseOptions = options;
                                }
                            } catch (Exception e) {
                                XLogger.e(TAG, "解析评价配置失败: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(PPCommonBean<PPAppraiseConfigResponse> result) {
                            XLogger.e(TAG, "获取评价配置失败: " + result.getMessage());
                        }
                    });
        } catch (NumberFormatException e) {
            XLogger.e(TAG, "roomId 解析失败: " + roomId);
        }
    }

    /**
     * Fire-and-forget score submission; the result is only logged, and a non-numeric room id is
     * logged without a request.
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
                            XLogger.d(TAG, "评价提交成功, score=" + score);
                        }

                        @Override
                        public void onFailure(PPCommonBean<Boolean> result) {
                            XLogger.e(TAG, "评价提交失败: " + result.getMessage());
                        }
                    });
        } catch (NumberFormatException e) {
            XLogger.e(TAG, "roomId 解析失败: " + roomId);
        }
    }

    /**
     * Non-cancelable dialog that finishes the activity when pressed or when the countdown ends.
     * The 4000 ms timer ticks every second and shows millisUntilFinished / 1000 with integer
     * division, e.g. 2999 shows 2.
     */
    private void showExitCountdownDialog() {
        if (!liveRoomIsAlive()) {
            return;
        }
        AlertDialog dialog = null;
        // The initial label ends in " 3s)"; the first tick replaces it with " (n)".
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getActivity())
                .setTitle(R.string.tips)
                .setMessage(R.string.Class_is_over)
                .setNegativeButton(mView.getActivity().getResources().getString(R.string.yes) + " 3s)", (dialog1, which) -> {
                    Map<String, Object> args = new HashMap<>();
                    args.put("action", 2);
                    DataTracker.log("EXIT_CLASS", null, args);
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mView.getActivity().finish();
                });

        dialog = builder.setCancelable(false).create();
        dialog.show();
        // A countdown left from an earlier dialog is cancelled first, so only one timer drives the
        // finish.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // If the dialog did not show or has no button, the activity finishes immediately instead
        // of counting down.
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
     * True only while the view has a live activity; asynchronous callbacks check it before
     * touching the UI.
     */
    private boolean liveRoomIsAlive() {
        return mView != null && mView.getActivity() != null && ActivityUtils.isActivityAlive(mView.getActivity());
    }

    /**
     * Rebuilds both maps from a complete user list, dropping earlier entries. Only roles 0 and 1
     * enter allUserMap; a numeric uuid is mapped and signalled under "setup_remote_agora" so a
     * waiting onUserEnter task can proceed, and a non-numeric one is skipped. Other roles only
     * update the snapshot lists.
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
                            // Integer.parseInt rejects a uuid beyond the int range or with
                            // non-digits; the exception is printed and that user gets no uuid
                            // mapping.
                            int uuid = Integer.parseInt(user.getUuid());
                            uuidUserIdMap.put(uuid, user.getUserId());

                            conditionBus.signal("setup_remote_agora" , uuid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The teacher's uuid is recorded even when it did not parse.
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

    /**
     * False when the local user has no tile or the tile is not on the board.
     */
    public boolean isMyselfInWhiteBoard() {
        return isInWhiteBoard(getVideoViewContextByUserId(LiveRoom.getInstance().getUserId()));
    }

    public VideoUser getMyVideoUser() {
        return allUserMap.get(LiveRoom.getInstance().getUserId());
    }

    /**
     * Finds or lazily creates the tile. A user absent from allUserMap yields null; users of role 2
     * or 3, or any user when the local role is 7, get no tile. A new tile starts hidden, receives
     * a random view id and is appended to videoViews, so this lookup has side effects.
     */
    public VideoViewContext getVideoViewContextByUserId(long userId) {
        for (VideoViewContext vvc : videoViews) {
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
            LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.VISIBLE);
            videoViewContext.getView().setId(id);
            videoViewContext.setVideoViewUserInfo(videoUser);
            LViewUtils.setViewVisibility(videoViewContext.getView(),View.GONE);
            videoViewContext.setOnItemClickListener(new VideoViewContext.OnVideoClickListener() {
                @Override
                public void onVideoOnlyTeacherBtnClick() {
                    VideoUser videoUser = videoViewContext.getVideoUser();
                    if (videoUser != null) {
                        // Secrecy toggle: userPermissionControl inverts the value passed here.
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
            // The user is not in the map, so this removal changes nothing.
            allUserMap.remove(userId);
        }
        return null;
    }

    /**
     * Applies a full user list to tiles. Each non-role-3 user with a tile gets its flags copied;
     * the local user also gets chat permission, snapshot flags and push changes; the teacher
     * updates the reserve views; others only refresh views. When counts differ, unseen non-local
     * tiles then lose map entries and are detached.
     */
    private void syncVideoState(List<VideoUser> remoteAllUser) {

        tempUserList.clear();
        // Course state is read once, so the whole pass uses the state at its start.
        int courseState = LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState();
        boolean isClassStart = (courseState == 1);
        for (VideoUser remoteVideoUser : remoteAllUser) {
            if (remoteVideoUser == null || remoteVideoUser.getRole() == 3)
                continue;

            VideoViewContext videoViewContext = getVideoViewContextByUserId(remoteVideoUser.getUserId());
            if (videoViewContext == null) {
                continue;
            }
            tempUserList.add(videoViewContext);

            VideoUser oldVideoUser = videoViewContext.getVideoUser();
            videoViewContext.setVideoViewUserInfo(remoteVideoUser);
            // Video and audio flags change only when the incoming value is present; otherwise the
            // tile keeps its previous value.
            if (remoteVideoUser.getEnableVideo() != null && remoteVideoUser.getEnableVideo() != videoViewContext.videoEnabled) {
                videoViewContext.videoEnabled = remoteVideoUser.getEnableVideo();
            }
            if (remoteVideoUser.getEnableAudio() != null && remoteVideoUser.getEnableAudio() != videoViewContext.audioEnabled) {
                videoViewContext.audioEnabled = remoteVideoUser.getEnableAudio();
                videoViewContext.updateVideoWall();
            }

            if (LiveRoomUtils.isMySelf(videoViewContext)) {
                // muteAllChat from CmdMessage3 is applied once here together with the chat flag,
                // and only while class is running.
                if (isClassStart) {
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

                UploadSnapshotManager.getInstance().setAvMicrophoneEnable(remoteVideoUser.getEnableAudio());
                UploadSnapshotManager.getInstance().setAvCameraEnable(remoteVideoUser.getEnableVideo());

                if (liveProvider != null) {
                    liveProvider.setReportFirstFrameState(videoViewContext.videoEnabled);
                }

                videoViewContext.setVideoViewUserInfo(remoteVideoUser);
                // Video is pushed when class is running or lineType is 2; audio only while class
                // is running.
                setAgoraEnableVideoByCMD4(videoViewContext, isClassStart || LiveRoom.getInstance().getRoomInfo().line.lineType == 2);
                setAgoraEnableAudioByCMD4(videoViewContext, isClassStart);

                mView.setWhiteboardToolState(remoteVideoUser, false);
                mView.updateVideoItem(videoViewContext);
            } else if (LiveRoomUtils.isTeacher(videoViewContext)) {
                // The teacher's tile is remembered for course-state changes and CmdMessage33.
                teacherVideoViewContext = videoViewContext;
                addTeacherReserveView();
                // isOnline is set by the provider callbacks; during class an online teacher's
                // views are refreshed without stream commands.
                if (isClassStart && videoViewContext.isOnline) {//关闭教师视频
                    setAgoraEnableVideoByCMD4(videoViewContext, false);
                    setAgoraEnableAudioByCMD4(videoViewContext, false);
                    if (videoViewContext.getPlatformState() == 1) {
                        if (teacherReserveView != null) {
                            teacherReserveView.setTeacherState(1);
                        }
                    }
                } else {
                    LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.GONE);
                    if (teacherReserveView != null) {
                        teacherReserveView.setTeacherState(2);
                    }
                }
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
                // The tile's teacher state is 2 during class and 0 otherwise.
                if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                    videoViewContext.setTeacherState(2);
                } else {
                    videoViewContext.setTeacherState(0);
                }
            } else {
                // Other users only refresh views, never stream commands, in every branch.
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


            if (!LiveRoomUtils.isRoomTypeByPara(0)) {
                // In non-type-0 rooms secrecy 1 stops another user's camera stream. On a tablet, a
                // changed secrecy value for a camera-on remote user outside demote mode restarts
                // it; every other case leaves the stream alone, as the empty branch notes.
                if (remoteVideoUser.getEnableSecrecy() == 1) {
                    if (!LiveRoomUtils.isMySelf(videoViewContext) && videoViewContext.videoEnabled == 1) {
                        if (liveProvider != null) {
                            liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                            LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.GONE);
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
                    liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.VISIBLE);
                }
            }

            videoViewContext.setVolumeState(remoteVideoUser.getEnableAudio());

            // Tiles are hidden outside class unless the local role is 1.
            if (courseState != 1 && LiveRoom.getInstance().getRole() != 1) {//非上课状态
                LViewUtils.setViewVisibility(videoViewContext.getView(), View.GONE);
            } else {
                LViewUtils.setViewVisibility(videoViewContext.getView(), View.VISIBLE);
            }
            // Reserve views copy the local and teacher tiles' info after the flags above are
            // applied.
            if (studentReserveView != null && LiveRoomUtils.isMySelf(videoViewContext)) {
                studentReserveView.setInfo(videoViewContext);
            }
            if (teacherReserveView != null && videoViewContext.getRole() == 0) {
                teacherReserveView.setInfo(videoViewContext);
            }
        }

        //校验当前权限列表成员和实际初始化结果是否一致，不一致则移除未同步到的成员。
        {
            if (videoViews.size() != remoteAllUser.size()) {
                for (VideoViewContext context : videoViews) {
                    // The tile stays in videoViews; only its map entries, its setup key and its
                    // place in the three containers are removed.
                    if (!tempUserList.contains(context) && !LiveRoomUtils.isMySelf(context)) {
                        // allUserMap is keyed by the user id, while uuidUserIdMap uses the int
                        // uuid.
                        allUserMap.remove(context.getUserId());
                        uuidUserIdMap.remove(context.getUuid());
                        conditionBus.recall("setup_remote_agora", context.getUuid());

                        mView.getWhiteBoardVideo().removeView(context.getView());
                        mView.getLayoutTeacherView().removeView(context.getView());
                        mView.getLayoutStudentView().removeView(context.getView());
                    }
                }
            }
        }
        if (!LiveRoomUtils.isRoomTypeByPara(0)) {
            if (courseState == 1) {
                mView.refreshVideoList(videoViews);
            }
        }
        isInit = true;
    }

    /**
     * Does nothing after onDestroy because the manager is nulled there.
     */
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

    /**
     * Page number is set by the view; drawing, page scripts and history replay compare against it.
     */
    public void setCurrPage(int page) {
        if (currPage != page) {
            currPage = page;
        }
    }

    /**
     * Pauses the provider for every role and flushes tracking data.
     */
    @Override
    public void onStop() {
        if (liveProvider != null) {
            liveProvider.pause();
        }
        DataTracker.upload();
    }

    /**
     * Role 1 only; reports that the student pressed home, by name, with type 0.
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
                        public void onFailure(PPCommonBean res) {
                            LogUtils.i(res.toString());
                        }
                    });
        }
    }

    /**
     * Fetches board info. Buffered history strokes are replayed with the board's timestamp; then
     * mode 2 (except role 3) shows the board timer and switches to the board, and mode 3 switches
     * and takes the current board id from the response.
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
                                mView.handleDrawEvent(cmdMessage8Content, bean.getTimestamp());
                            }
                        }

                        // The mode compared here is the argument captured at request time, not the
                        // current field.
                        if (littleBoard == 2) {
                            if (LiveRoom.getInstance().getRole() != 3) {
                                mView.showLittleBoardTime(bean.getTime(), true);
                                mView.switchLittleWhiteBoard(bean);
                            }
                        } else if (littleBoard == 3) {
                            mView.switchLittleWhiteBoard(bean);
                            littleWhiteBoardCurrentId = bean.getCurrentLittleBoard();
                        }
                    }

                    @Override
                    public void onFailure(PPCommonBean res) {
                        LogUtils.i(res.toString());
                    }
                });
    }

    /**
     * Retries once: a failed first attempt calls again with false, and a failed second attempt
     * stops.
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
                    public void onFailure(PPCommonBean res) {
                        if (isFirstRushAnswerClick) {
                            rushAnswerRequest(false);
                        }
                    }
                });
    }

    /**
     * Applies resourceId with the themeColorRes loaded by the last readColorJson to every tile and
     * both reserve views.
     */
    public void changeTheme(String resourceId) {
        if (videoViews != null) {
            for (VideoViewContext context : videoViews) {
                context.changeTheme(resourceId, themeColorRes);
            }
        }
        if (teacherReserveView != null) {
            teacherReserveView.changeTeacherTheme(resourceId, themeColorRes);
        }
        if (studentReserveView != null) {
            studentReserveView.changeStudentTheme(resourceId, themeColorRes);
        }
    }

    /**
     * Returns the last theme whose useStatus is 1, or "-1" when none is.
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
     * Marks exactly the matching resource as used and all others as unused.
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
     * Copies the list and prepends a "-1" default entry, selected only when no server entry is.
     * Example: [A(0), B(1)] becomes [-1(0), A, B]; [A(0)] becomes [-1(1), A]; null becomes just
     * [-1(1)].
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
     * Reads numerical.json of the theme folder into themeColorRes. A read error sets it to null; a
     * parse error keeps the previous value, and that value is returned.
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
                // The content is parsed from the builder again rather than from json, which holds
                // the same text.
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
     * Joins selected names and ids with commas, e.g. options {3, A} and {5, B} give problem "A,B"
     * and type "3,5". The local user is both committer and trouble user, and courseware id, type
     * and page come from the current snapshot.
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
        // The room id is converted with Integer.valueOf here, so a value outside the int range
        // throws.
        map.put("roomId", Integer.valueOf(roomId));
        map.put("platformId", 0);
        map.put("problem", problem);
        map.put("type", type);
        map.put("mark", desc);
        map.put("committer", userName);
        map.put("committerId", userId);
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
                    public void onFailure(PPCommonBean res) {
                        // Code 70007 opens the refresh-ticket dialog with the returned data as its
                        // key; code -1 shows the server message; other failures are silent.
                        if (res.getCode() == 70007) {
                            mView.showRefreshTicketDialog((String) res.getData());
                        } else if (res.getCode() == -1) {
                            ToastUtils.showLong(res.getMessage());
                        }
                    }
                });
    }

    /**
     * Fire-and-forget request; both outcomes are ignored.
     */
    public void refreshRoomTicket(String key) {
        liveRoomService.refreshRoomTicket(AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/refresh/room", key)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(new HttpBaseObserver<PPCommonBean>() {
                    @Override
                    public void onSuccess(PPCommonBean res) {
                    }

                    @Override
                    public void onFailure(PPCommonBean res) {
                    }
                });
    }

    /**
     * Uses the key saved under "ticket_key". A successful response with data clears the key and
     * shows the result dialog when the data is true; a failure callback that still reports success
     * with false data also shows it.
     */
    public void getRoomTicketStatus() {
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
                                SPUtils.getInstance().put("ticket_key", "");
                                if ((Boolean) res.getData()) {
                                    mView.showSubmitTicketResultDialog(key);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(PPCommonBean res) {
                        if (res.isSuccess() && res.getData() != null) {
                            if (!(Boolean) res.getData()) {
                                mView.showSubmitTicketResultDialog(key);
                            }
                        }
                    }
                });
    }

    /**
     * 刷新卡结果上传服务器
     * @param ticketId 刷新卡id
     * @param result 刷新结果; 2-未解决
     */
    public void submitTicketResult(String ticketId, int result) {
        // The unresolved toast for result 2 appears right away, without waiting for the request.
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/ticket/refresh/room/result/submit";
        HttpBaseObserver<PPCommonBean> observer = new HttpBaseObserver<PPCommonBean>() {
            @Override
            public void onSuccess(PPCommonBean bean) {
            }

            @Override
            public void onFailure(PPCommonBean bean) {
            }
        };

        liveRoomService.submitTicketResult(url, ticketId, result)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);

        if (result == 2) { // 未解决
            ToastUtils.showLong(R.string.refresh_complete_dialog_unresolved_tips);
        }
    }

    /**
     * 获取主题皮肤资源列表
     */
    public void getThemeResList() {
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/get/all";
        Map<String, Object> params = new HashMap<>();
        Long userId = LiveRoom.getInstance().getUserId();
        // Nothing is requested without a user id.
        if (null == userId) return;

        long uId = userId.longValue();
        params.put("userId", uId);
        params.put("resourceType", 1); // 获取主题皮肤

        HttpBaseObserver<PPCommonBean<List<PPThemeResponse>>> observer = new HttpBaseObserver<PPCommonBean<List<PPThemeResponse>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<PPThemeResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                LogUtils.i("主题皮肤获取资源列表成功");

                setThemeList(bean.getData());
                List<PPThemeResponse> themeList = bean.getData();
                if (null != themeList && themeList.size() > 0) { // 使用第一个主题皮肤
                    downloadThemeRes(themeList.get(0).path);
                }
                mView.onThemeGet();
            }

            @Override
            public void onFailure(PPCommonBean<List<PPThemeResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i("主题皮肤获取资源列表失败");
                setThemeList(null);
            }
        };

        liveRoomService.getThemeResList(url, uId, 1, params)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 下载主题皮肤资源
     */
    public void downloadThemeRes(String path) {
        // Skips the download when the stored path equals path and the zip exists. The default
        // value is two spaces, so a missing preference only matches that exact path.
        if (SPUtils.getInstance().getString("LingoThemeResUrl", "  ").equals(path)
                && new File(Constant.THEME_FILE_PATH).exists()) {
            LogUtils.i("主题皮肤已下载，无需更新");
            return;
        }

        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.e("主题皮肤下载中...");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                LogUtils.e("主题皮肤下载完成...");
                Observable.create((ObservableOnSubscribe<String>) emitter -> { // 创建被观察者
                            if (FileUtils.isFileExists(Constant.THEME_FILE_PATH)) { // 主题皮肤存在
                                FileUtils.delete(Constant.THEME_FILE_PATH); //删除本地文件
                            }
                            // The old zip is deleted first, and the single emission happens when
                            // progress reaches 1.0.
                            FileIOUtils.writeFileFromIS(Constant.THEME_FILE_PATH, responseBody.byteStream(), true, progress -> {
                                if (progress == 1.0) { // 当拷贝文件完成的是否通知被订阅者
                                    emitter.onNext("已完成");
                                }
                            });
                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {// onNext切换为主线程
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String result) {
                                if (null != mView) {
                                    LogUtils.e("当前主题皮肤解压中...");
                                    try {
                                        if (FileUtils.isFileExists(Constant.THEME_FILE_DEST)) { // 主题皮肤存在
                                            FileUtils.delete(Constant.THEME_FILE_DEST); //删除本地文件
                                        }
                                        // The old folder is removed before the entries are
                                        // checked, so a rejected zip leaves no theme folder.
                                        checkZipEntries(Constant.THEME_FILE_PATH, Constant.THEME_FILE_DEST);
                                        ZipUtils.unzipFile(Constant.THEME_FILE_PATH, Constant.THEME_FILE_DEST); // 解压zip
                                        // The path is stored only after a checked unzip succeeds,
                                        // so a failed unzip is retried on the next call.
                                        SPUtils.getInstance().put("LingoThemeResUrl", path); // 当前已下载资源的path
                                    } catch (IOException e) {
                                        LogUtils.e("当前主题皮肤解压出错..." + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("主题皮肤写文件失败： " + e.getMessage());
                            }
                        });
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.e("主题皮肤下载失败 url=" + path + "  error=" + tr);
            }

            @Override
            public void onComplete() {
                LogUtils.e("主题皮肤下载完成complete");
            }
        };

        liveRoomService.downLoadFromUrl(false, path).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 使用主题皮肤
     */
    public void useThemeRes(String resourceId) {
        // Sends the device language with the request; on success the view is told first, then the
        // local selection is updated.
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/use";
        Map<String, Object> params = new HashMap<>();
        long uId = LiveRoom.getInstance().getUserId();

        params.put("userId", uId);
        HttpBaseObserver<PPCommonBean> observer = new HttpBaseObserver<PPCommonBean>() {
            @Override
            public void onSuccess(PPCommonBean bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                if (bean.isSuccess()) {
                    LogUtils.i("主题皮肤设置成功");
                    mView.onUseThemeSuccess(resourceId);
                    setSelectedResourceId(resourceId);

                } else {
                    LogUtils.i("主题皮肤设置请求失败");
                }
            }

            @Override
            public void onFailure(PPCommonBean netResp) {
                LogUtils.i("主题皮肤设置出错");
                LogUtils.i(netResp.toString());
                ToastUtils.showLong(netResp.getMessage());
            }
        };
        String locale = Locale.getDefault().getLanguage();
        liveRoomService.useThemeRes(url, uId, resourceId, 1, locale, params) // type=1表示设置主题皮肤
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 获取点赞特效资源列表
     */
    public void getStarAnimList() {
        // Downloads only the first resource of the first returned group.
        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/resource/all";
        Map<String, Object> params = new HashMap<>();
        String roomId = LiveRoom.getInstance().getRoomId();
        params.put("roomId", roomId);
        params.put("resourceType", 3); // 获取点赞特效
        HttpBaseObserver<PPCommonBean<List<PPStarAnimResponse>>> observer = new HttpBaseObserver<PPCommonBean<List<PPStarAnimResponse>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<PPStarAnimResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i(JSONUtils.toJson(bean.getData()));
                LogUtils.i("点赞特效资源列表获取成功");

                List<PPStarAnimResponse> animBeans = bean.getData();
                if (null != animBeans && animBeans.size() > 0 && null != animBeans.get(0)) {
                    List<PPThemeResponse> resourceList = animBeans.get(0).resourceList;
                    if (null != resourceList && resourceList.size() > 0 ) {
                        downloadAnimRes(resourceList.get(0).path);
                    }
                }
            }

            @Override
            public void onFailure(PPCommonBean<List<PPStarAnimResponse>> bean) {
                LogUtils.i(bean.toString());
                LogUtils.i("点赞特效资源列表失败");
            }
        };

        liveRoomService.getStarAnimResList(url, roomId, 3)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * 下载点赞特效资源动画
     */
    public void downloadAnimRes(String path) {
        // Same skip, write and checked-unzip flow as downloadThemeRes, keyed by
        // "LingoStarAnimResUrl" and the animation paths.
        if (SPUtils.getInstance().getString("LingoStarAnimResUrl", "  ").equals(path)
                && new File(Constant.ANIM_FILE_PATH).exists()) {
            LogUtils.i("点赞特效资源已下载，无需更新");
            return;
        }
        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtils.e("点赞特效下载中...");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                LogUtils.e("点赞特效下载完成...");
                Observable.create((ObservableOnSubscribe<String>) emitter -> {   // 创建被观察者
                            if (FileUtils.isFileExists(Constant.ANIM_FILE_PATH)) { // 点赞特效存在
                                FileUtils.delete(Constant.ANIM_FILE_PATH); //删除本地文件
                            }
                            FileIOUtils.writeFileFromIS(Constant.ANIM_FILE_PATH, responseBody.byteStream(), true, progress -> {
                                if (progress == 1.0) { // 当拷贝文件完成的是否通知被订阅者
                                    emitter.onNext("已完成");
                                }
                            });

                        }).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // onNext切换为主线程
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(String result) {
                                if (null != mView) {
                                    LogUtils.e("点赞特效解压中...");
                                    try {
                                        if (FileUtils.isFileExists(Constant.ANIM_FILE_DEST)) { // 点赞特效存在
                                            FileUtils.delete(Constant.ANIM_FILE_DEST); //删除本地文件
                                        }
                                        checkZipEntries(Constant.ANIM_FILE_PATH, Constant.ANIM_FILE_DEST);
                                        ZipUtils.unzipFile(Constant.ANIM_FILE_PATH, Constant.ANIM_FILE_DEST); // 解压zip
                                        SPUtils.getInstance().put("LingoStarAnimResUrl", path); // 当前已下载资源的path
                                    } catch (IOException e) {
                                        LogUtils.e("点赞特效解压出错..." + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                LogUtils.e("点赞特效写文件失败： " + e.getMessage());
                            }
                        });
            }

            @Override
            public void onError(Throwable tr) {
                LogUtils.e("点赞特效下载失败 url=" + path + "  error=" + tr);
            }

            @Override
            public void onComplete() {
                LogUtils.e("点赞特效下载完成complete");
            }
        };

        liveRoomService.downLoadFromUrl(false, path).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void handleVideoState(int state) {
        // 视频状态为1且角色为1时, 学员隐身
        boolean isStuInvisible = state == 1 && LiveRoom.getInstance().getRole() == 1;
        // Same visibility update as CmdMessage3's avSubscribe branch, applied from room init info.
        LiveRoom.getInstance().setStudentsInvisible(isStuInvisible);
        setAllStudentMute();
        updateLayoutByStudentsVisible();
    }

    /**
     * The URL path carries room, user and role; each returned medal is applied only while the
     * activity is alive, and failures are ignored.
     */
    public void getMedal() {
        String roomId = LiveRoom.getInstance().getRoomId();
        Long uId = LiveRoom.getInstance().getUserId();
        int role = LiveRoom.getInstance().getRole();
        if (roomId == null || uId == null){
            return;
        }

        String url = AppConfig.GATEWAY_HOST + "/api/v1/non-core/medal" + "/" + roomId + "/" + uId + "/" + role;
        HttpBaseObserver<PPCommonBean<List<MedalBean>>> observer = new HttpBaseObserver<PPCommonBean<List<MedalBean>>>() {
            @Override
            public void onSuccess(PPCommonBean<List<MedalBean>> bean) {
                if (!liveRoomIsAlive()) return;

                List<MedalBean> list = bean.getData();
                if (list == null || list.size() <= 0) {
                    return;
                }

                for (MedalBean item : list) {
                    mView.dealWithMedal(item);
                }
            }

            @Override
            public void onFailure(PPCommonBean<List<MedalBean>> bean) {
            }
        };

        liveRoomService.getMedal(url)
                .compose(RetrofitClient.getInstance().scheduleThread())
                .subscribe(observer);
    }

    /**
     * Sets star and trophy counts on tiles without animation; playAnimation compares later rewards
     * against these counts.
     */
    private void handleReward(List<RewardBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        for (RewardBean reward : list) {
            VideoViewContext videoViewContext = getVideoViewContextByUserId(reward.userId);
            if (videoViewContext == null) {
                continue;
            }
            videoViewContext.setStarNum(reward.starCount);
            videoViewContext.setMedalNum(reward.trophyCount);
        }
    }

    /**
     * 发送画图指令
     *
     * @param cmd 指令, 8 白板, 18 实时同步
     */
    private void sendDrawCMDMessage(final Annotations data, final int cmd) {

        if (data == null) {
            return;
        }

        // 数据转换为百分比
        LocationUtils.convertToPercent(data, mView.getDrawViewWidth(), mView.getDrawViewHeight());

        // The check runs after the points are converted to fractions of the draw view size on the
        // same object; an empty point list sends nothing.
        if (data.getData() == null || data.getData().size() < 1) {
            return;
        }

        // Serialising and sending run on the ThreadUtils IO pool.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {

            @Override
            public Object doInBackground() throws Throwable {

                Map<String, Object> commonMap = new HashMap<>();
                commonMap.put("cmd", cmd);

                Map<String, Object> cmdMap = new HashMap<>();

                // littleBoard 0: 大白板, 非0: 小白板
                if (littleBoard != 0) { // 写给小白板的
                    // A drawDataKey "course,page" overrides the defaults, with both parts sent as
                    // strings, e.g. "12,3" gives courseIndex "12" and pageIndex "3"; the defaults
                    // are sent as numbers.
                    cmdMap.put("type", 1); // 白板页码类型(0-大白板,1-1对1白板)
                    if (!StringUtils.isTrimEmpty(data.getDrawDataKey())
                            && data.getDrawDataKey().contains(",")
                            && data.getDrawDataKey().split(",").length > 1){
                        String courseIndex = data.getDrawDataKey().split(",")[0];
                        String page = data.getDrawDataKey().split(",")[1];
                        cmdMap.put("courseIndex", courseIndex);
                        cmdMap.put("pageIndex", page);
                    }else {
                        cmdMap.put("courseIndex", String.valueOf(littleWhiteBoardCurrentId)); // 课件ID
                        cmdMap.put("pageIndex", 1); // 小白板页码固定传1
                    }
                } else { // 写给大白板的
                    cmdMap.put("type", 0); // 白板页码类型(0-大白板,1-1对1白板)
                    if (!StringUtils.isTrimEmpty(data.getDrawDataKey())
                            && data.getDrawDataKey().contains(",")
                            && data.getDrawDataKey().split(",").length > 1){
                        String courseIndex = data.getDrawDataKey().split(",")[0];
                        String page = data.getDrawDataKey().split(",")[1];
                        cmdMap.put("courseIndex", courseIndex);
                        cmdMap.put("pageIndex", page);
                    }else {
                        cmdMap.put("courseIndex", coursewareInfo.getCurrentCourseIndex()); // 课程序号
                        cmdMap.put("pageIndex", currPage); // 当前所在页码
                    }
                }
                // Sender id and name travel inside the content, and receivers use them to label
                // strokes.
                cmdMap.put("userId", LiveRoom.getInstance().getUserId());
                cmdMap.put("userName", LiveRoom.getInstance().getUserName());

                // 当 cmd == 18 时, 实时同步
                if (cmd == 18) {
                    // realtime is true only for cmd 18.
                    cmdMap.put("realtime", true);
                } else {
                    cmdMap.put("realtime", false);
                }

                cmdMap.put("annotations", data);

                commonMap.put("content", JSON.toJSONString(cmdMap));

                // Each cmd 8 send waits 5 ms on its worker thread before sending; cmd 18 does not.
                if (cmd == 8) {
                    Thread.sleep(5);
                }

                sendCmdMessage(commonMap, null);

                return null;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * Completes and sends an outgoing command map. The signal id comes from the argument, then a
     * non-blank top-level "signalId", then the id inside a cmd 9 content, then a new random id.
     * The same id goes into the envelope and the content before target, fromId and message type
     * are added.
     */
    public void sendCmdMessage(Map<String, Object> commonMap, String signalId) {
        if (commonMap == null) {
            return;
        }

        if (StringUtils.isTrimEmpty(signalId)) {
            // 从content的cmdMap中提取signalId

            signalId = signalHelper.getCmd9ContentSignalId(commonMap);

            // The top-level entry wins over the content's id even when both exist.
            Object mapSignalId = commonMap.get("signalId");

            if (mapSignalId != null && !StringUtils.isTrimEmpty(mapSignalId.toString())) {
                signalId = mapSignalId.toString();
            } else if (StringUtils.isTrimEmpty(signalId)) {
                signalId = RandomUtils.getSignalId();
            }
        }


        // The target is always the current room as a channel.
        Map<String, String> targetMap = new HashMap<>();
        targetMap.put("id", LiveRoom.getInstance().getRoomId());
        targetMap.put("type", "1"); // 目前默认频道
        commonMap.put("target", targetMap);
        commonMap.put("signalId", signalId); //外层信令id

        // 设置content内的signalId为当前信令id
        signalHelper.setCmd9ContentSignalId(commonMap, signalId);

        // SignalHelper prepares cmd 9 maps with the final id in place.
        signalHelper.prepareCmd9ForSend(commonMap, signalId);

        // fromId is the user id from room info, the same id receivers compare to drop their own
        // echoes.
        commonMap.put("fromId", LiveRoom.getInstance().getRoomInfo().getUser().getUserId());

        int courseState = LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState();
        // Before class (state 0) commands go out as PrivateMessage, like chat in sendTextMessage.
        String msgType = courseState == 0
                ? "PrivateMessage"
                : "ChannelMessage";

        Ack ack = args -> {
            LogUtils.i(args.toString());
        };

        socketService.sendMessage(msgType, JSON.toJSONString(commonMap), ack);
    }

    /**
     * Sends a ready JSON string after signalHelper prepares it, always as ChannelMessage
     * regardless of course state.
     */
    public void sendCmdMessage(String jsonStr) {
        String signalData = signalHelper.prepareCmd9JsonForSend(jsonStr);

        socketService.sendMessage("ChannelMessage", signalData, new Ack() {
            @Override
            public void call(Object... args) {
                LogUtils.e("sendLearnCmdMessage: " + signalData + " args " + JSONUtils.toJson(args));
            }
        });
    }

    @Override
    public void sendCMD8Message(final Annotations data) {
        String drawDataKey;
        if (littleBoard!=0) { // 小白板
            // Small-board default key: current board id with page 1, e.g. "7,1". The stroke is
            // stored under it locally before sending, and own echoes are dropped on receipt.
            drawDataKey = StringUtils.isTrimEmpty(data.getDrawDataKey()) ? littleWhiteBoardCurrentId + "," + 1 : data.getDrawDataKey();

            List list;
            if (mView.getLittleDrawDataMaps() != null) {
                if (mView.getLittleDrawDataMaps().containsKey(drawDataKey)) {
                    list = mView.getLittleDrawDataMaps().get(drawDataKey);
                } else {
                    list = new ArrayList<>();
                    mView.getLittleDrawDataMaps().put(drawDataKey, list);
                }
                list.add(data);
            }
        } else { // 大白板
            // Main-board default key: current course and page, e.g. "12,3".
            drawDataKey = StringUtils.isTrimEmpty(data.getDrawDataKey()) ? coursewareInfo.getCurrentCourseIndex() + "," + currPage : data.getDrawDataKey();

            List list;
            if (mView.getDrawDataMaps() != null) {
                if (mView.getDrawDataMaps().containsKey(drawDataKey)) {
                    list = mView.getDrawDataMaps().get(drawDataKey);
                } else {
                    list = new ArrayList<>();
                    mView.getDrawDataMaps().put(drawDataKey, list);
                }
                list.add(data);
            }
        }

        LogUtils.e("fixdrawview sendCMD8Message() drawkey="+drawDataKey);
        // The key is written back onto the stroke so sendDrawCMDMessage and the chunks can read
        // course and page from it.
        data.setDrawDataKey(drawDataKey);
        int size = data.getData().size();
        // Strokes with more than 150 points are split; 150 or fewer go as one cmd 8.
        if (size > 150) {
            sendLongCmd8Message(data);
        } else {
            sendDrawCMDMessage(data, 8); // 普通版本 8指令
        }
    }

    /**
     * Splits the points into chunks of at most 150; endIndex holds the chunk length, not an end
     * position. Example: 320 points give chunks [0,150), [150,300) and [300,320); only the last
     * keeps the original id, earlier ones get fresh lowercase UUIDs. A failing copy skips its
     * chunk and continues.
     */
    public void sendLongCmd8Message(Annotations annotations) {
        final int CMD8_MAX_COUNT_PER_MESSAGE = 150;
        int count = annotations.getData().size();
        int startIndex = 0;
        while (startIndex < count) {
            int endIndex = startIndex + CMD8_MAX_COUNT_PER_MESSAGE;
            endIndex = endIndex > count ? count - startIndex : CMD8_MAX_COUNT_PER_MESSAGE;

            try {
                Annotations copiedAnnotations = annotations.copy();
                copiedAnnotations.setData(annotations.getData().subList(startIndex, startIndex + endIndex));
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
        // Realtime strokes go out as cmd 18 without being stored in the local draw map.
        sendDrawCMDMessage(annotations, 18);
    }

    /**
     * Only roles 0 and 1 resume the provider, while onStop pauses it for every role.
     */
    @Override
    public void onResume() {
        if (liveProvider != null && (LiveRoom.getInstance().getRole() == 0 || LiveRoom.getInstance().getRole() == 1)) {
            liveProvider.resume();
        }
    }

    /**
     * Applies mirroring, saves it under "classroom_mirror" for setupAgoraLocalVideo, and shows a
     * toast on the local tile when one exists.
     */
    @Override
    public void updateMirrorMode(boolean mirror) {
        if (liveProvider != null) {
            liveProvider.invokeOptionMethod(OptionMethod.SetMirrorMode, mirror);
        }
        SPUtils.getInstance().put("classroom_mirror", mirror);
        mView.updateMirrorUI(LiveRoomUtils.isShowMirror(), mirror);

        final VideoViewContext videoViewContext = getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (videoViewContext == null) return;
        videoViewContext.showMirrorToast(mirror);
    }

    /**
     * Local role 1 only. With students invisible, other off-stage non-teacher tiles stop pulling
     * audio and video and are hidden, while on-stage ones keep streams. When visible, and outside
     * demote mode, each pulls audio, and video unless secrecy is 1.
     */
    public void setAllStudentMute() {
        if (liveProvider == null || LiveRoom.getInstance().getRole() != 1) {
            return;
        }
        Log.d("SnapshotDebug", "互相不可见: " + LiveRoom.getInstance().isStudentsInvisible());
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            for (VideoViewContext videoViewContext : videoViews) {
                if (videoViewContext.getRole() != 0 && !LiveRoomUtils.isMySelf(videoViewContext)) {
                    if (videoViewContext.getPlatformState() != 1) {
                        // 关闭拉流
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());

                        videoViewContext.cancelVoiceView();
                        LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.GONE);
                        UploadSnapshotManager.getInstance().updateRemotePlayStatus(videoViewContext.getUuid(), false, false);
                    } else {
                        UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), videoViewContext.audioEnabled == 1, videoViewContext.videoEnabled == 1);
                    }
                }
            }
        } else {
            for (VideoViewContext videoViewContext : videoViews) {
                if (videoViewContext.getRole() != 0 && !LiveRoomUtils.isMySelf(videoViewContext)) {
                    // In demote mode visible students are not resumed here.
                    if (LiveRoom.getInstance().isDemoteMode()) {
                        continue;
                    }

                    liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    if (videoViewContext.getVideoUser().getEnableSecrecy() != 1) {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                        LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), videoViewContext.videoEnabled == 1 ? View.VISIBLE : View.GONE);
                    }
                    UploadSnapshotManager.getInstance().updateRemoteStatus(videoViewContext.getUuid(), videoViewContext.audioEnabled == 1, videoViewContext.videoEnabled == 1);
                }
            }
        }
    }

    /**
     * Overload without a forced pull decision.
     */
    public void setAgoraEnableVideoByCMD4(VideoViewContext videoViewContext, boolean updateStreams) {
        setAgoraEnableVideoByCMD4(videoViewContext, updateStreams, null);
    }

    /**
     * Applies a tile's videoEnabled flag. Stream commands run only when updateStreams is true or
     * demote mode is on. For the local user, push changes are submitted under init_process key 1
     * and need class state 1. For others, forceControlPullVideo overrides the mute decision: true
     * stops pulling, false starts, null follows mute.
     */
    public void setAgoraEnableVideoByCMD4(VideoViewContext videoViewContext, boolean updateStreams, Boolean forceControlPullVideo) {
        boolean isLargeScreen = mView.getActivity().getResources().getBoolean(R.bool.isTablet);
        // 是否需要执行推拉流操作
        boolean shouldUpdateStreams = updateStreams || LiveRoom.getInstance().isDemoteMode();
        if (videoViewContext == null || liveProvider == null) return;
        if (videoViewContext.getVideoUser() == null) {
            return;
        }

        boolean currentMute = videoViewContext.videoEnabled != 1;
        // currentMute is captured now, so a queued push task uses the flag as it was at this call.
        LogUtils.dTag("Mute", videoViewContext.getUsername() + ", mute: " + currentMute + ", do: " + shouldUpdateStreams);

        if (LiveRoomUtils.isMySelf(videoViewContext)) {
            if (shouldUpdateStreams && LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                conditionBus.submit("init_process", new ConditionalTask(1) {
                    @Override
                    public void call(Map<Integer, Object> map) {
                        if (currentMute) {
                            liveProvider.stopPushStream(ILiveProvider.StreamType.Video);
                        } else {
                            liveProvider.startPushStream(ILiveProvider.StreamType.Video);
                        }
                    }
                });
            }

            LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), currentMute ? View.GONE : View.VISIBLE);
        } else {
            if (videoViewContext.getRole() == 1) {
                boolean mute = currentMute || LiveRoom.getInstance().isDemoteMode();

                // Invisible students seen by a role-1 user are stopped and hidden unless on stage,
                // before any other rule.
                if (LiveRoom.getInstance().isStudentsInvisible() && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) {
                    liveProvider.stopPullStream(ILiveProvider.StreamType.Video, videoViewContext.getUuid());
                    LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.GONE);
                    return;
                }

                if (shouldUpdateStreams) {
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

                // A student's render view is hidden for secrecy 1, mute or demote, or on a phone
                // for a role-1 viewer when that student is off stage.
                LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), (videoViewContext.getVideoUser() != null && videoViewContext.getVideoUser().getEnableSecrecy() == 1) || mute || (!isLargeScreen && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) ? View.GONE : View.VISIBLE);
                return;
            }
            // Non-student users count as muted in demote mode as well.
            boolean mute = currentMute || LiveRoom.getInstance().isDemoteMode();

            if (shouldUpdateStreams) {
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

            LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), mute ? View.GONE : View.VISIBLE);

            // This second visibility write decides the result: outside class the render view is
            // hidden whatever mute says.
            if (LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), mute ? View.GONE : View.VISIBLE);
            } else {
                LViewUtils.setViewVisibility(videoViewContext.getAgoraVideoView(), View.GONE);
            }
        }
    }

    /**
     * Overload without a forced pull decision.
     */
    public void setAgoraEnableAudioByCMD4(VideoViewContext videoViewContext, boolean updateStreams) {
        setAgoraEnableAudioByCMD4(videoViewContext, updateStreams, null);
    }

    /**
     * Audio counterpart of the video method. Nothing happens when the user's enableAudio is null.
     * For remote students demote mode mutes only off-stage users, and invisibility stops the pull
     * entirely; any muted user loses the voice indicator.
     */
    public void setAgoraEnableAudioByCMD4(VideoViewContext videoViewContext, boolean updateStreams, Boolean forceControlPullAudio) {
        // 是否需要执行推拉流操作
        boolean shouldUpdateStreams = updateStreams || LiveRoom.getInstance().isDemoteMode();
        if (videoViewContext == null) {
            return;
        }
        if (videoViewContext.getVideoUser() == null) {
            return;
        }
        if (videoViewContext.getVideoUser().getEnableAudio() == null) {
            return;
        }
        if (liveProvider == null) return;
        boolean currentMute = videoViewContext.audioEnabled != 1;

        if (LiveRoomUtils.isMySelf(videoViewContext)) {
            if (shouldUpdateStreams && LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1) {
                conditionBus.submit("init_process", new ConditionalTask(1) {
                    @Override
                    public void call(Map<Integer, Object> map) {
                        if (currentMute) {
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
                // Unlike video, demotion mutes a student's audio only while that student is off
                // stage.
                boolean isDemoteMode = LiveRoom.getInstance().isDemoteMode() && videoViewContext.getPlatformState() != 1;
                boolean finalAudioMute = currentMute || isDemoteMode;

                if (LiveRoom.getInstance().isStudentsInvisible() && LiveRoom.getInstance().getRole() == 1 && videoViewContext.getPlatformState() != 1) {
                    liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    videoViewContext.cancelVoiceView();
                    return;
                }

                if (shouldUpdateStreams) {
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
            if (shouldUpdateStreams) {
                if (forceControlPullAudio != null) {
                    if (forceControlPullAudio) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    }
                } else {
                    if (currentMute) {
                        liveProvider.stopPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    } else {
                        liveProvider.startPullStream(ILiveProvider.StreamType.Audio, videoViewContext.getUuid());
                    }
                }
            }
            if (currentMute) {
                videoViewContext.cancelVoiceView();
            }
        }
    }

    /**
     * True only when the tile's container is a direct child of the board container.
     */
    private boolean isInWhiteBoard(VideoViewContext videoViewContext) {
        if (videoViewContext == null) return false;
        View container = videoViewContext.getView();
        return container != null && container.getParent() != null && mView != null && mView.getWhiteBoardVideo() !=null && container.getParent() == mView.getWhiteBoardVideo();
    }

    /**
     * Roles 1 and 0 are checked against the student and teacher areas; any other role is never in
     * a group.
     */
    private boolean isInVideoGroup(VideoViewContext videoViewContext) {
        if (videoViewContext == null) return false;
        View container = videoViewContext.getView();
        if (container == null
                || container.getParent() == null
                || mView == null) {

            return false;
        }

        if (videoViewContext.getRole() == 1) {
            return container.getParent() == mView.getLayoutStudentView();
        } else if (videoViewContext.getRole() == 0) {
            return container.getParent() == mView.getLayoutTeacherView();
        }
        return false;
    }

    public void resetWhiteBoardVideoViewBybtnAll() {
        if(mView.getWhiteBoardVideo().getChildCount() > 0) {
            // 遍历 videoViews 集合中的每一个 VideoViewContext 对象
            for (int i = videoViews.size() - 1; i >= 0; i--) {
                // Re-applies scale and offset to every tile on the board so they follow its
                // current size; skipped when the board has no children, and tiles without a user
                // are skipped.
                VideoViewContext videoViewContext = videoViews.get(i);
                if (isInWhiteBoard(videoViewContext)) {
                    if (videoViewContext.getVideoUser() != null)
                        updateVideoScale(videoViewContext);
                }
            }
        }
    }

    /**
     * Delivered on the main thread. Event 10001 carries the connectivity flag: true reconnects the
     * socket, false shows a connection error; both tell the view. Other events are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public <T> void onEvent(Event<T> event) {
        switch (event.type) {
            // 网络状态改变
            case 10001:
                this.networkConnected = (Boolean) event.data;

                XLogger.d(TAG, "网络状态变更，connected: " + this.networkConnected);

                if (this.networkConnected) {
                    this.socketService.reconnect();
                } else {
                    XLogger.w(TAG, "网络断开");
                    this.mView.showError(R.string.zh_co_connection_error);
                }
                this.mView.netWorkChanged(this.networkConnected);
                break;
            default:
                LogUtils.d(event);
                break;
        }
    }

    /**
     * Retry reconnects the socket, and exit finishes the activity.
     */
    private void showSocketErrorDialog() {
        mView.showDialog(R.string.tips, R.string.socket_connect_error_message, R.string.socket_connect_error_retry, R.string.socket_connect_error_exit, false, (dialog, which) -> {
            // socket重连
            socketService.reconnect();
        }, (dialog, which) -> {
            // 退出
            mView.getActivity().finish();
        });
    }

    /**
     * Moves to the room returned after class ends: a non-empty id and password are written to
     * LiveRoom and its params map, norecord is only logged, and the session is rebuilt with
     * reJoinRoom.
     */
    private void updateRoomInfoAndRejoin(ppCCRoomResponse ccRoomResponse) {
        if (ccRoomResponse == null) {
            XLogger.w(TAG, "更新教室信息失败，ccRoomResponse为空");
            return;
        }

        XLogger.d(TAG, "更新教室信息，新roomId: " + ccRoomResponse.getCcRoomId());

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

        if (ccRoomResponse.getNorecord() >= 0) {
            XLogger.d(TAG, "更新norecord状态: " + ccRoomResponse.getNorecord());
            LogUtils.i("Updated norecord status: " + ccRoomResponse.getNorecord());
        }

        // 重新加入教室
        reJoinRoom(false);
    }

    /**
     * Provider callbacks bound to the init pass that created the provider; its initId lets updates
     * from an older pass leave the stream step alone.
     */
    private class LiveProviderListener implements ILiveProviderListener {

        private final String initId;

        public LiveProviderListener(String initId) {
            this.initId = initId;
        }

        @Override
        public void onJoinSuccess(Map<String, ?> info) {
            // View work is posted with runOnUiThread instead of running on the callback's own
            // thread.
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
                        // The tile is found through the uuid map; a uid without a mapping is
                        // ignored.
                        VideoViewContext videoViewContext = getVideoViewContextByUserId(uuidUserIdMap.get(volume.uid));
                        if (videoViewContext != null) {
                            videoViewContext.setVolume(volume.volume);
                        }
                    }

                    // uid 0 is treated as the local user.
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
            XLogger.e(TAG, "视频流错误，code: " + err);

            LogUtils.eTag("LiveStream", "error: " + err);
        }

        @Override
        public void onWarning(int warn) {
            XLogger.w(TAG, "视频流警告，code: " + warn);

            LogUtils.eTag("LiveStream", "warning: " + warn);
        }

        @Override
        public void onUserEnter(int uid) {
            // Setup is keyed to the uid under "setup_remote_agora" and uses the main scheduler;
            // addUser signals the same uuid once the user is known.
            conditionBus.submit("setup_remote_agora", new ConditionalTask(uid, TaskScheduler.Main) {
                @Override
                public void call(Map<Integer, Object> map) {
                    setupAgoraRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onUserExit(int uid, int reason) {
            // Marks the tile offline, then detaches and forgets the render view for that uid; in
            // the first branch the tile is also removed from the video content view.
            mView.getActivity().runOnUiThread(() -> {
                if (uuidUserIdMap.containsKey(uid)) {
                    VideoViewContext videoViewContext = getVideoViewContextByUserId(uuidUserIdMap.get(uid));
                    if (videoViewContext != null) {
                        videoViewContext.isOnline = false;
                        videoViewContext.updateOnline();
                    }
                }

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
            userStats = stats;
            // Both the latest stats and the per-uid entry are updated.
            userStatsMap.put(stats.uid, stats);
        }

        @Override
        public void onAppStats(AppStats stats) {
            appStats = stats;
            if (initProcessor != null && initProcessor.isFinish()) {
                // Network quality feeds demotion only after the init process has finished.
                demoteHelper.onNetwork(stats.downQuality);
            }
        }

        @Override
        public void onSetupLocalVideo() {
            // The stream step is marked done only for the init pass that created this listener.
            setupAgoraLocalVideo();

            if (TextUtils.equals(initId, initProcessor.getInitId())) {
                initProcessor.markProcess(InitProcessor.STEP_STREAM, ProgressItem.STATE_DONE);
            }
        }

        @Override
        public void onStartScreenShare() {
            // The share container is shown on start; stop empties and hides it.
            mView.getActivity().runOnUiThread(() -> LViewUtils.setViewVisibility(mView.getShareView(), View.VISIBLE));
        }

        @Override
        public void onStopScreenShare() {
            mView.getActivity().runOnUiThread(() -> {
                mView.getShareView().removeAllViews();
                LViewUtils.setViewVisibility(mView.getShareView(), View.GONE);
            });
        }
    }
}
