/*
 * Runs the live classroom screen: the presenter pushes state into it through the view contract,
 * and it turns courseware, media, drawing, chat and classroom-tool events into view changes, and
 * user actions back into presenter calls. Courseware enters through loadCourseWare, which records
 * the previous and current courseware, picks a loader by type and SDK string, and those loaders
 * pass a courseware id and page to switchWhiteboard, which shows the strokes cached under the
 * "coursewareId,page" key. Page turns sent to the TalkCloud view wait in pendingTalkCloudTurnPages
 * until its success callback takes them for telemetry. Callbacks share currentCourseWare,
 * lastCourseWare, lastPPtType, the skip countdown fields and the manual refresh gate, and delayed
 * UI work is posted to the main looper or to views.
 */
package com.lorlavio.liveroom.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NumberUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.video.VideoSize;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.courseware.listener.CoursewareListener;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.tkCourseWare.TkLoadChangeListener;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager;
import com.lorlavio.liveroom.activity.main.init.InitHelper;
import com.lorlavio.liveroom.activity.main.init.InitProcessor;
import com.lorlavio.liveroom.activity.main.init.ProgressAdapter;
import com.lorlavio.liveroom.activity.main.init.ProgressItem;
import com.lorlavio.liveroom.activity.main.signal.cmd9.CoursewareDispatchTelemetry;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.adapter.FeedbackAdapter;
import com.lorlavio.liveroom.adapter.VideoListAdapter;
import com.lorlavio.liveroom.base.FaceAdapter;
import com.lorlavio.liveroom.bean.AgoraPPtDataBean;
import com.lorlavio.liveroom.bean.AgoraPPtLoadBean;
import com.lorlavio.liveroom.bean.AgoraPptCmd30Bean;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.CocosMediaBean;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.CoursewareInfo;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.bean.Zego;
import com.lorlavio.liveroom.chat.MyMessage;
import com.lorlavio.liveroom.chat.MyUser;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.courseware.CoursewareHelper;
import com.lorlavio.liveroom.crash.CrashHandler;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.extension.DataEventClickListener;
import com.lorlavio.liveroom.extension.DeduplicateClickListener;
import com.lorlavio.liveroom.extension.GridSpacingItemDecoration;
import com.lorlavio.liveroom.extension.HorizontalSpacingItemDecoration;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.receiver.NetworkStateReceiver;
import com.lorlavio.liveroom.socket.receive.BaseReceiveMessage;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage8Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.ColorUtils;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LConstraintSetUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.utils.MapUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.SkipButtonUtils;
import com.lorlavio.liveroom.utils.TimeUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.DrawViewLayout;
import com.lorlavio.liveroom.view.RushAnswerView;
import com.lorlavio.liveroom.view.TimerView;
import com.lorlavio.liveroom.view.VideoViewContext;

import im.zego.zegodocs.IZegoDocsViewCurrentStepChangeListener;
import im.zego.zegodocs.ZegoDocsViewConfig;
import im.zego.zegodocs.ZegoDocsViewManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播课堂主页面。
 *
 * Screen for a live class. It implements the room view contract for LiveRoomPresenter, carries out
 * the presenter's view calls and forwards every user action to it, and receives key time points
 * from TimerView. It swaps the courseware surface between a plain image, Learnosity, zego, the
 * Agora-style web courseware and the tkCloud view, keeping the whiteboard in step, and keeps a
 * per-page cache of drawing data. The Zego document view, the media player with its skip
 * countdown, chat, the drawing layers, the video list, wheel, timer, rush answer, medals, video
 * wall, network state, init progress, refresh UI and dialogs all live here.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {
    private static final String TAG = "LiveRoomActivity";
    /**
     * Fallback for a screenshot refresh: if the capture callback has not run the refresh within
     * 500 ms of starting, the delayed post made at the end of refreshRoomWithScreenshot runs it
     * instead, through the same once-only check.
     */
    private static final long MANUAL_REFRESH_DELAY_MS = 500;
    /**
     * How long the refresh-complete dialog keeps its "unresolved" button disabled. With the 1000
     * ms tick below, the text counts down 15, 14, 13 and so on, and onFinish then enables the
     * button and shows the finished text.
     */
    private static final long REFRESH_COMPLETE_COUNTDOWN_MILLIS = 15_000L;
    /**
     * Tick of that countdown; onTick rounds the time left up to whole seconds, so the label
     * changes once per tick.
     */
    private static final long REFRESH_COMPLETE_COUNTDOWN_INTERVAL_MILLIS = 1_000L;
    /**
     * Provider names handed to TurnPageTelemetry and reportSdkTurnPageCallback so that TalkCloud
     * and zego page-turn results are logged apart.
     */
    private static final String SDK_PROVIDER_TALK_CLOUD = "talkCloud";
    private static final String SDK_PROVIDER_ZEGO = "zego";
    /**
     * Sidebar capacity for a student on a tablet; getVideoLoopThreshold returns it only in that
     * case, and the threshold decides both when mergeVideoList rotates and how many items
     * submitVideoList shows.
     */
    private static final int VIDEO_LOOP_THRESHOLD = 3;

    /**
     * The three teacher-late dialogs: the first is cancelled when the second appears, the third is
     * built from the second's buttons, and setRoomState cancels all three once the room leaves
     * state 0.
     */
    private Dialog teacherTipsOneDialog;
    private Dialog teacherTipsTwoDialog;
    private Dialog teacherTipsThreeDialog;
    /**
     * Delayed runnables from the two schedule methods; each schedule call overwrites its field
     * with a new runnable, and manual refresh and onDestroy remove the ones held here from
     * mainHandler.
     */
    Runnable teacherTwoRun;
    Runnable teacherOneRun;

    /**
     * Adapter of rvVideo with stable ids; its current list is the starting point of
     * updateVideoList, and it also receives theme changes and single-item updates.
     */
    VideoListAdapter videoListAdapter;

    /**
     * Two-column manager that updateLayoutManager puts on rvVideo when students are invisible and
     * the device is a tablet or the user is not a student; submitVideoList reads its last fully
     * visible position to decide on the swipe hint.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Linear manager that never scrolls vertically and scrolls horizontally only on phones; phone
     * students get it as a horizontal strip, other cases as a single column.
     */
    private LinearLayoutManager linearLayoutManager;

    /**
     * Connectivity receiver registered in initData and unregistered in onDestroy.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Courseware audio and video player, created in initListener with the media views and
     * callbacks, released and set to null in onDestroy.
     */
    private PlayerManager playerManager;

    /**
     * Set by setTouchMousePermission after a courseware load failure forces mouse-only tools;
     * while it is set, setWhiteboardToolState ignores calls that pass isCourseOver false, and
     * resetMyToolState clears it.
     */
    private boolean isSetMouseFlag; //是否设置了鼠标

    /**
     * Adapter of the last theme window opened; it is rebuilt each time showThemeWindow runs, and
     * onUseThemeSuccess marks the chosen theme and reloads the list in it.
     */
    private ThemeGridViewAdapter mThemeAdapter;

    /**
     * viewBinding
     */
    ActivityLiveroomBinding binding;

    /**
     * Chat list adapter built in initChatView; messages go in with addToStart, and showMessageList
     * scrolls to position 0 to show the newest.
     */
    private MsgListAdapter<IMessage> msgListAdapter;

    /**
     * 逻辑层，负责处理业务逻辑
     */
    private LiveRoomPresenter liveRoomPresenter;

    /**
     * Brand read once in onCreate before any view is inflated; applyBrandLogo uses it at start and
     * again when the default theme is restored.
     */
    private LiveRoomBrand brandSnapshot;

    /**
     * VideoUser.copy() of the local user with grantMouse 1 and grantBoard 0, built by
     * setTouchMousePermission and passed to setWhiteboardToolState in place of the presenter's own
     * user.
     */
    private VideoUser copyMyVideoUser;

    /**
     * Set in loadCourseWare just before the type-specific loader runs; setCurrentPage, reLoadPPt,
     * the tracking maps and isNeedSwitchNewCourse read it.
     */
    private Courseware currentCourseWare;//当前课件

    /**
     * The courseware that was current before the latest loadCourseWare; isNeedSwitchNewCourse
     * compares its id with currentCourseWare's, and a null value or null id counts as a course
     * switch.
     */
    private Courseware lastCourseWare;

    /**
     * Last media event from cocos courseware; a stop event closes the player only when this one
     * was a play, so a stop after a stop does nothing.
     */
    private CocosMediaBean lastCocosMediaBean;

    /**
     * Total page count last reported by cocos, as text; loadCocosWare writes it back to the page
     * tool on a course switch unless it is empty or "0".
     */
    private String totalLastCocosPage;

    /**
     * Error dialog from showInitErrorDialog; a new one is built only when none exists or the last
     * is no longer showing.
     */
    private AlertDialog initProcessDialog;

    /**
     * Timer position as fractions of the container size, written by showTimer and moveTimer and
     * replayed by locationTimer after the layout changes, for example when full-window mode
     * toggles.
     */
    private String lastTimerPositionX;
    private String lastTimerPositionY;

    /**
     * Set once the swipe hint has played, so submitVideoList does not queue it again;
     * refreshActivity clears it for the next init.
     */
    private boolean showedSwipeAnimation;

    /**
     * elapsedRealtime of the last updateVideoSize; turnVideoList does nothing for 3000 ms after
     * it, so a fresh layout is not rotated at once.
     */
    private long switchLayoutTime;

    /**
     * True when the local user has mouse control, as set by setWhiteboardToolState; only then do
     * the zego and tk animation listeners send the local user's animations to others. Declared
     * volatile because SDK callbacks read it.
     */
    private volatile boolean syncZegoAnimationData;

    /**
     * Sizes the video box; setRoomInfo and updateVideoSize call setupVideoBoxSize.
     */
    private VideoHelper videoHelper;

    /**
     * Chat state from the previous setChatEnable call; a system message is posted only when the
     * new state differs from it.
     */
    private boolean chatEnableFlag = true;

    /*接收教师端播放延时相关*/
    private ConfigBean.TeacherLate mTeacherLate;

    /**
     * False until the first zego ppt load; while false, setPPTCourseWare asks zegoLoadPPt to
     * replay all stored animations, and a refreshed course list sets it back to false.
     */
    private boolean initZegoFlag = false;
    /**
     * Makes initZegoView run the SDK init and listener setup once per activity.
     */
    private boolean initZegoSDKFlag = false;
    /**
     * Toggle states of eye-care mode and the network info icon, flipped by setCareEyeMode and
     * setNetInfoChange.
     */
    private boolean careEyeModeOn = false;
    private boolean netInfoOn = false;
    /**
     * True until the first onResume ends; only that resume sets whether contentView takes input by
     * role.
     */
    boolean initResume = true;
    /**
     * True between onStop and onResume; tk media progress that arrives meanwhile is recorded
     * instead of forwarded to the tk view.
     */
    boolean isActivityStop = false;
    /**
     * Room state from setRoomState: 0 not started, 1 in class, 2 over. The teacher-late tips are
     * shown only while it is 0.
     */
    private int mRoomState;
    /**
     * Key "coursewareId,page" of the page the whiteboard last switched to, set by
     * switchWhiteboard; strokes drawn locally on the little board are tagged with it before
     * sending.
     */
    String drawDataKey;

    /**
     * Full-window state, flipped by the btnAll button and passed to setContentViewSize.
     */
    private boolean fullWindowFlag = false;

    // Skip按钮倒计时相关变量
    private int skipCountdownRemainingSeconds = -1;
    /**
     * Media position, in whole seconds, last seen by updateSkipCountdownByPosition; the countdown
     * drops only when the position differs from this, so several player ticks within one second
     * count once. -1 means no position seen since the countdown started or was reset.
     */
    private int lastReportedMediaPositionSeconds = -1;

    /**
     * Set once the countdown reaches 0 and the skip button is enabled; from then on
     * updateSkipCountdownByPosition stops touching the countdown text.
     */
    private boolean hasSkipBecomeClickable = false;

    private boolean hasHuaWeiPermission = true;

    /**
     * Users from the last little-board message; switchLittleWhiteBoardByCmd passes them to the
     * draw view whenever the shown board changes.
     */
    private List<LittleBoardBean.LittleBoardUsersBean> littleBoardUsers;

    //白板绘制数据，按页缓存
    /**画布绘制的数据列表*/
    private Map<String, List> drawDataMaps;

    /**小白板绘制的数据列表*/
    private Map<String, List> drawLittleDataMaps;

    /**
     * Last system message shown; sendSystemMessage drops a message equal to it, so only
     * back-to-back duplicates are filtered.
     */
    private String lastSystemMsg;

    /**
     * Lists init steps in the loading layout; submitList(null) clears it when init finishes or the
     * room refreshes.
     */
    private final ProgressAdapter progressAdapter = new ProgressAdapter();

    /**
     * 是否显示loading图标
     */
    private boolean isShowLoadingLayout = false;

    /**
     * The flag is checked again when this runs, so a delayed post is cancelled by clearing
     * isShowLoadingLayout. Nothing is shown once the activity is gone.
     *
     * 延迟显示loading布局
     */
    private final Runnable loadingRunnable = () -> {
        if (ActivityUtils.isActivityAlive(this) && isShowLoadingLayout) {
            LViewUtils.setViewVisibility(binding.layoutLoading, View.VISIBLE);
        }
    };

    /**
     * 是否完成初始化的标志
     */
    private boolean mOnInitFinish = false;
    /**
     * Guards screenshot refreshes: refreshRoomWithScreenshot stops when begin() returns 0, and
     * performManualRefreshOnce runs the refresh only when finish(requestId) returns true, so the
     * capture callback, the delayed fallback and the error path all go through one check.
     */
    private final ManualRefreshGate manualRefreshGate = new ManualRefreshGate();
    /**
     * Runnable of the refresh in flight, kept so that performManualRefreshOnce and onDestroy can
     * remove its pending post from mainHandler.
     */
    private Runnable manualRefreshRunnable;
    /**
     * Countdown of the refresh-complete dialog; cancelRefreshCompleteCountdown cancels it and sets
     * it to null, and onFinish sets it to null itself.
     */
    private CountDownTimer refreshCompleteCountDownTimer;
    /**
     * The refresh-complete dialog on screen; its dismiss listener clears this only if it still
     * points at that same dialog.
     */
    private AlertDialog refreshCompleteDialog;

    /**
     * Whether the last init finished with an error, as passed to onInitFinish.
     */
    private boolean mOnInitWithError = false;

    /**
     * Room type from setRoomInfo; refreshVideoList ignores updates while it is 0, and the
     * teacher-late tips need it to be 0.
     */
    private int roomType;

    /**
     * SDK string of the previous ppt load, written at the end of setPPTCourseWare; a different
     * value makes the next ppt load take the reload path. It starts empty, so it matches no SDK
     * name before the first ppt.
     */
    private String lastPPtType = "";

    /**
     * Bound to the main looper, so posted and delayed runnables run on the UI thread and can touch
     * views.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    //Tk 视频白板状态
    private int isActivityStopTkWbVideoPlayState;//activity离开前，tk wb视频的播放状态

    /**
     * Routes messages from the web courseware view by key to the handlers below; unknown keys are
     * ignored. onCreate sets it on binding.courseware.
     */
    private final CoursewareListener coursewareListener = new CoursewareListener() {
        @Override
        public void onCallback(String key, JSONObject jsonObject) {
            switch (key) {
                case "unity_onClassLiveMessage":
                    //unity返回消息事件
                    onUnityLiveMessage(jsonObject);
                    break;
                case "pptSyncLog":
                    //PPT事件流
                    onPPtSyncLog(jsonObject);
                    break;
                case "pptSyncRecord":
                    //PPT事件流
                    onPPtSyncRecord(jsonObject);
                    break;
                case "pptSync":
                    //PPT事件同步
                    onPPtSync(jsonObject);
                    break;
                case "pptSyncData":
                    //PPT文件进度同步
                    onPPtSyncData(jsonObject);
                    break;
                case "unity_completeQuestion":
                    //提交题目答案
                    onCompleteQuestion(jsonObject);
                    break;
                case "clinetAudioPlayer":
                case "clinetVideoPlayer":
                    //视频和音频播放和暂停
                    onCoursewarePlayMedia(key, jsonObject);
                    break;
                case "onPagenum":
                    //页码监听 pageCount  currPage
                    onCoursewarePageNumber(jsonObject);
                    break;
                case "onFileMessage":
                    //画笔参数 type  data
                    onCoursewareSendMessage(jsonObject);
                    break;
                case "unity_RestartQuestion":
                    //移除已完成的题目
                    onRestartQuestion(jsonObject);
                    break;
                case "onExerciseMessage":
                    //learnosity
                    onLearnositySendMsg(jsonObject);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoadComplete(double progress) {
            // The reported value is used as a width-to-height ratio for sizing the courseware
            // view.
            onCoursewareLoadComplete(progress);
        }
    };

    /**
     * Callbacks from the TalkCloud view. setData must run before a load, because the other
     * callbacks read courseware and extras from it; setPPTCourseWare calls it on each tk ppt load.
     * isChangePage records that onLoadSuccess moved the view, so the next onChangePageSuccess
     * replays the stored animations.
     */
    TkLoadChangeListener tkLoadChangeListener = new TkLoadChangeListener() {
        private Courseware courseware;
        private Map<String, Object> extras;
        private boolean isChangePage;

        @Override
        public void setData(Map<String, Object> trackerExtras, Object o) {
            extras = trackerExtras;
            courseware = (Courseware) o;
        }

        @Override
        public void onLoadSuccess() {
            binding.cwImageView.setVisibility(View.GONE);
            binding.layoutLoading.setVisibility(View.GONE);
            // Load time is measured from coursewareLoadStartTime, which loadCourseWare sets before
            // any loader runs.
            extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
            DataTracker.log("COURSEWARE_LOAD_OK", null, extras);
            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
            // The tk view's own scale sizes both the view and the drawing layer, so strokes line
            // up with the page; webSize then updates the view to the new size.
            float ratio = binding.tkView.getTkScale();
            setCourseSizeByScale(binding.tkView, 0, 0, ratio);
            setCourseSizeByScale(binding.courseDrawView, 0, 0, ratio);
            //大小要重新更新一下
            binding.tkView.webSize();
            //这里要获取老师端发出的信令，还是自己服务器上次保留的信令，来决定课件哪里停留
            if (courseware.getPptAction() == null || !courseware.getPptAction().contains("|")) {
                // Without a "page|step" action there is nothing to move to; only the whiteboard is
                // switched to the presenter's current page.
                switchWhiteboard(courseware.getCoursewareId().intValue(), liveRoomPresenter.currPage, false);
            } else {
                //ppt信令模式
                String[] actionParts = courseware.getPptAction().split("\\|");
                // The action's second part is a one-based step: "4|3" gives 3 here and 2 after the
                // decrement, the zero-based step the tk view reports. A missing part means step 1,
                // so 0 after the decrement.
                int step = 1;
                if (actionParts.length >= 2) {
                    step = Integer.parseInt(actionParts[1]);
                }
                //减去一
                step -= 1;
                //业务，信令接收
                int reportedPage = courseware.getCurrentPage();
                // If the view is not at the stored page and step it is moved there, and the
                // animations are replayed later in onChangePageSuccess; if it already is, they are
                // replayed right here.
                if (reportedPage != binding.tkView.getCurrentPage() || step != binding.tkView.getPptStep()) {
                    //客户端恢复去要改到老师端所在的页面
                    changeTalkCloudPage(courseware.getCurrentPage(), step, null);
                    isChangePage = true;
                } else {
                    if (courseware.getPptAnimation() == null) {
                        //没有动画，不要存
                    } else {
                        //除了pptMediaPlayProgress这一项，其余的逐条下发
                        if (courseware.getPptAnimation() == null) {
                            return;
                        }
                        // Stored actions are re-sent in order, except media progress entries: only
                        // the last one seen is kept, then sent on its own through nativeToIframe
                        // after all the others.
                        String pptPlayProgress = "";
                        for (int i = 0; i < courseware.getPptAnimation().size(); i++) {
                            String item = courseware.getPptAnimation().get(i);
                            if (!StringUtils.isEmpty(item)) {
                                if (!item.contains("pptMediaPlayProgress")) {
                                    binding.tkView.setActionMsg(item);
                                } else {
                                    pptPlayProgress = item;
                                }
                            }
                        }
                        //业务，信令已接收，直接传播放进度
                        if (!TextUtils.isEmpty(pptPlayProgress)) {
                            binding.tkView.nativeToIframe(pptPlayProgress);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadFail(String desc) {
            // Queued page turns can no longer complete, so they and their telemetry are dropped
            // before the failure is logged and the courseware step marked failed.
            clearPendingTalkCloudTurnPageContexts();
            Map<String, String> reason = new HashMap<>();
            reason.put("code", "");
            reason.put("msg", desc);
            extras.put("reason", reason);
            DataTracker.log("COURSEWARE_LOAD_FAIL", null, extras);
            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
        }

        @Override
        public void onChangePageSuccess(int index) {
            long id = courseware.getCoursewareId().intValue();
            // Matches this success against the oldest queued turn with the same courseware, page
            // and current step. A page change the user clicked locally has no queued entry, so
            // content is null and it is logged as a plain page change.
            TalkCloudTurnPageContext pendingPageContext = consumeTalkCloudTurnPageContext(id, index, binding.tkView.getPptStep());
            CmdMessage9Content requestContent = pendingPageContext == null ? null : pendingPageContext.content;
            reportSdkTurnPageCallback(SDK_PROVIDER_TALK_CLOUD, true, id, "ppt", index, requestContent,
                    turnPageTelemetry.finishTalk(pendingPageContext == null ? null : pendingPageContext.turnAttempt));
            switchWhiteboard(courseware.getCoursewareId().intValue(), index, false);
            // Set by onLoadSuccess when it had to move the view; the stored animations are
            // replayed once here and the flag is cleared.
            if (isChangePage) {
                if (courseware.getPptAnimation() == null) {
                    //没有动画，不要存
                } else {
                    //除了pptMediaPlayProgress这一项，其余的逐条下发
                    String pptPlayProgress = "";
                    for (int i = 0; i < courseware.getPptAnimation().size(); i++) {
                        String item = courseware.getPptAnimation().get(i);
                        if (!StringUtils.isEmpty(item)) {
                            if (!item.contains("pptMediaPlayProgress")) {
                                binding.tkView.setActionMsg(item);
                            } else {
                                pptPlayProgress = item;
                            }
                        }
                    }
                    //业务，信令已接收，直接传播放进度
                    if (!TextUtils.isEmpty(pptPlayProgress)) {
                        binding.tkView.nativeToIframe(pptPlayProgress);
                    }
                }
                isChangePage = false;
            }
        }

        /**
         * 点击 ppt 课件内容，页面跳转或者增加步骤回调;（索引从 0 开始）
         */
        @Override
        public void onChangePageCallBack(int pageIndex, int step) {
            // One new signal id ties the tracking event to the flip sent to others. The view
            // reports a zero-based step and the action carries it one-based: page 2, step 0 gives
            // "2|1".
            String id = RandomUtils.getSignalId();
            Map<String, Object> extras = new HashMap<>();
            extras.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
            extras.put("type", "ppt");
            extras.put("page", pageIndex);
            extras.put("callback", "当前ppt课件本端自己点击ppt课件内容的回调，本页面内的翻页或者走一步 onStepChangeForClick() ");
            DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, extras);

            String action = pageIndex + "|" + (step + 1);
            // A new page updates the presenter's page and is logged as a local ("S") turn; a step
            // within the same page is only sent, not logged as a turn.
            if (liveRoomPresenter.currPage != pageIndex) {
                extras.put("previousPage", liveRoomPresenter.currPage);
                liveRoomPresenter.setCurrPage(pageIndex);
                extras.put("signalId", id);
                extras.put("signalType", "S");
                extras.put("action", action);
                extras.remove("callback");
                DataTracker.log("COURSEWARE_TRUN_PAGE", null, extras);
            }
            liveRoomPresenter.sendZegoFlip(action, null, id);
        }

        @Override
        public void onPPTAnimCallBack(String resultJson) {
            // While stopped, only media progress callbacks are looked at: they record state 1 when
            // the data has isPlay, and nothing is sent. A JSON parse error is rethrown unchecked.
            if (isActivityStop) {
                //页面停止时只记录媒体播放状态
                if (resultJson.contains("pptMediaPlayProgress")) {
                    try {
                        JSONObject object = new JSONObject(resultJson);
                        isActivityStopTkWbVideoPlayState = object.optJSONObject("data").has("isPlay") ? 1 : 0;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                // The first callback after resuming with state 1 replays the stored actions
                // through handleTkWbVideo instead of forwarding this one.
                if (isActivityStopTkWbVideoPlayState == 1) {
                    handleTkWbVideo(courseware);
                    isActivityStopTkWbVideoPlayState = 0;
                    return;
                }
                // Only a user with mouse control sends animations, with the action carrying the
                // one-based step as in onChangePageCallBack.
                if (syncZegoAnimationData) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
                    extras.put("type", "ppt");
                    String action = binding.tkView.getCurrentPage() + "|" + (binding.tkView.getPptStep() + 1);
                    extras.put("page", binding.tkView.getCurrentPage());
                    extras.put("callback", "当前ppt课件本端监听自己点击ppt课件动画的回调， setAnimationListener() ");
                    DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, extras);
                    liveRoomPresenter.sendZegoFlip(action, resultJson, RandomUtils.getSignalId());
                }
            }
        }

        @Override
        public void onLogMsg(String tag, String msg) {
            // Each log line goes to the default handler, the tk view's upload and the tracker.
            TkLoadChangeListener.super.onLogMsg(tag, msg);
            //用ali上传
            binding.tkView.onPutLogALi(msg, LiveRoom.getInstance().getRoomId(), LiveRoom.getInstance().getUserId());
            Map<String, Object> extras = new HashMap<>();
            extras.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
            extras.put("type", "ppt");
            extras.put("log", msg);
            DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, extras);
        }
    };

    /**
     * A page turn sent to the TalkCloud view that is waiting for its onChangePageSuccess, keyed by
     * courseware index, page and step. The courseware id comes from content.getCourseIndex(), so
     * content must not be null.
     */
    private static final class TalkCloudTurnPageContext {
        private final long coursewareId;
        private final int page;
        private final int step;
        private final CmdMessage9Content content;
        private final TurnPageTelemetry.Attempt turnAttempt;

        private TalkCloudTurnPageContext(int page, int step, CmdMessage9Content content,
                TurnPageTelemetry.Attempt turnAttempt) {
            this.coursewareId = content.getCourseIndex();
            this.page = page;
            this.step = step;
            this.content = content;
            this.turnAttempt = turnAttempt;
        }

        private boolean matches(long coursewareId, int page, int step) {
            return this.coursewareId == coursewareId && this.page == page && this.step == step;
        }
    }

    /**
     * Videos shown in the list, in display order; mergeVideoList rebuilds it and moves its head to
     * the end when rotating, and updateVideoSize clears it.
     */
    private final List<VideoViewContext> turnList = new ArrayList<>(); // 翻页渲染视频列表

    /**
     * Online students other than the local user, rebuilt by refreshVideoList.
     */
    private final ArrayDeque<VideoViewContext> onlineList = new ArrayDeque<>(); // 在线视频列表

    /**
     * Offline students other than the local user, rebuilt by refreshVideoList; mergeVideoList uses
     * them to fill free slots.
     */
    private final List<VideoViewContext> offlineList = new ArrayList<>(); // 离线视频列表

    /**
     * Times page turns per provider: start returns an attempt that finish or finishTalk closes
     * into a map for the tracking event. resetCourseware resets it and onDestroy closes it.
     */
    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();

    /**
     * Oldest first: changeTalkCloudPage appends and consumeTalkCloudTurnPageContext takes the
     * earliest match when a page success arrives. onLoadFail clears them, and so does loading any
     * courseware other than a tkCloud ppt.
     */
    private final ArrayDeque<TalkCloudTurnPageContext> pendingTalkCloudTurnPages = new ArrayDeque<>();

    /**
     * One listener for the title bar, chat and tool buttons registered in initListener; views are
     * told apart by identity, and DataEventClickListener calls onValidClick.
     */
    private final DataEventClickListener onClickListener = new DataEventClickListener() {
        @Override
        public void onValidClick(View view) {
            if (view == binding.includeLayoutTileBar.ivMirror) {
                //镜像开关，获取上次状态
                boolean isMirror = SPUtils.getInstance().getBoolean("classroom_mirror", false);
                liveRoomPresenter.updateMirrorMode(!isMirror);

            } else if (view == binding.includeLayoutTileBar.btnChat) {
                showMessageList();
                setUnReadViewVisible(false);

            } else if (view == binding.includeLayoutTileBar.btnEey) {
                setCareEyeMode();
                if (binding.animationView.getVisibility() == View.VISIBLE) {
                    binding.animationView.setVisibility(View.GONE);
                }
            } else if (view == binding.includeLayoutTileBar.imgBtnBack) {

                // Leaving asks for confirmation; the window is flagged not focusable before
                // show(), as the other dialogs here are.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage(R.string.confirming_exit)
                        .setNeutralButton(R.string.yes, (dialogInterface, i) -> {
                            exitClassRoom();
                        })
                        .setNegativeButton(R.string.No, (dialogInterface, i) -> {
                        }).create();
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();

            } else if (view == binding.includeChatView.chatView) {
                binding.includeChatView.chatView.setVisibility(View.GONE);
                showFaceView(false);
                KeyboardUtils.hideSoftInput(binding.includeChatView.eTtext);
            } else if (view == binding.includeChatView.btnSend) {
                // Only students (role 1) can send messages or use the face panel.
                if (LiveRoom.getInstance().getRole() == 1) {
                    sendMessage();
                }
            } else if (view == binding.includeChatView.btnFace) {
                if (LiveRoom.getInstance().getRole() == 1) {
                    showFaceView(binding.includeChatView.faceBg.getVisibility() != View.VISIBLE);
                }
            } else if (view == binding.includeChatView.faceBg) {
                if (LiveRoom.getInstance().getRole() == 1) {
                    showFaceView(false);
                }
            } else if (view == binding.includeLayoutTileBar.ivQuality) {
                // The net info panel toggles only when setSocketNetworkInfo has filled it; the
                // quality icon's selected state toggles alongside.
                if (!StringUtils.isTrimEmpty(binding.tvNetInfo.getText().toString())) {
                    if (binding.tvNetInfo.getVisibility() == View.GONE) {
                        binding.tvNetInfo.setVisibility(View.VISIBLE);
                    } else {
                        binding.tvNetInfo.setVisibility(View.GONE);
                    }
                    setNetInfoChange();
                }
            } else if (view == binding.includeItemPageTool.btnAll) {
                LViewUtils.setViewVisibility(binding.includeChatView.chatView, View.GONE);
                binding.courseDrawView.setViewVisible("colorPickView", View.GONE);
                // Closes chat and the color picker before switching full-window mode.
                fullWindowFlag = !fullWindowFlag;
                setContentViewSize(binding.includeItemPageTool.btnAll, fullWindowFlag);
            } else if (view == binding.includeLayoutTileBar.imgBtnRefresh) {
                refreshRoomWithScreenshot();
            } else if (view == binding.tvBtnRefreshZegoView) {
                reLoadPPt();
            } else if (view == binding.includeLayoutTileBar.btnTheme) {
                showThemeWindow();
                DataTracker.log("CLICK_THEME_SKINS");
            } else if (view == binding.includeLayoutTileBar.btnHelp) {
                showFeedbackPopup();
            } else if (view == binding.includeSkipContent.imgSkip) {
                // Skipping closes the media, and resetSkipCountdownState hides the skip container
                // and clears the countdown.
                if (playerManager != null) {
                    playerManager.closeMedia();
                    resetSkipCountdownState();
                }
            }
        }
    };

    /**
     * Kept as one instance so removeCallbacks can cancel an earlier auto-hide before a new one is
     * posted.
     */
    private final Runnable hideTitleBar = this::hideTitleBar;

    /**
     * How long a rush-answer result stays up, in ms; configCallBack replaces it with the
     * configured showTime in seconds, so 4 becomes 4000.
     */
    private int rushResultShowTime = 3000;//抢答结果默认显示时间
    /**
     * Last rush-answer state; the delayed hide of a result checks that it is still 3, so a round
     * started in between is not hidden.
     */
    private int rushState = 0;

    /**
     * Sends a Unity answer as a cmd 10 message tagged with the current course index and page, then
     * shows the result panel when the message carries handleData.
     */
    private void onCompleteQuestion(JSONObject jsonObject) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);

        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));

        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);

        String handleData = jsonObject.optString("handleData");
        if (TextUtils.isEmpty(handleData)) return;
        unityAnswerResultCallBack(handleData);
    }

    /**
     * Same cmd 10 envelope as onCompleteQuestion, without the result panel.
     */
    private void onRestartQuestion(JSONObject jsonObject) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onUnityLiveMessage(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步Unity操作到服务端，courseIndex: " + liveRoomPresenter.coursewareInfo.getCurrentCourseIndex() + ", pageIndex: " + liveRoomPresenter.currPage);

        // Unity state changes use the same cmd 10 envelope, with the whole message parsed into a
        // map as content.
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        contentObj.put("content", JSONUtils.parseJson(jsonObject.toString(), Map.class));
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onPPtSync(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步声网PPT课件");
        // Only the data object is sent, as cmd 9; a message without it is logged and dropped.
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) {
            XLogger.w("LiveRoomActivity", "同步声网PPT课件失败，data为空");
            return;
        }

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 9);
        messageMap.put("content", JSONUtils.parseJson(dataJson.toString(), Map.class));

        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onPPtSyncLog(JSONObject jsonObject) {
        AgoraPPtLoadBean ptLoadBean = JSONUtils.parseJson(jsonObject.toString(), AgoraPPtLoadBean.class);
        // Only a load result with a non-zero status and nested data reaches
        // agoraPPtResultCallBack, which treats 1 as failure and 2 as success.
        if (ptLoadBean == null || ptLoadBean.getData() == null) return;
        AgoraPPtLoadBean.DataBean dataBean = ptLoadBean.getData();
        if (dataBean.getStatus() == 0) return;
        if (dataBean.getData() == null) return;
        agoraPPtResultCallBack(dataBean);
    }

    private void onPPtSyncData(JSONObject jsonObject) {
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) return;

        AgoraPPtDataBean dataBean = JSONUtils.parseJson(dataJson.toString(), AgoraPPtDataBean.class);
        // Tracker events from the web courseware are logged under their own event name with the
        // module as a parameter; events without a name are dropped.
        if (dataBean == null || dataBean.event == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("module", dataBean.module);
        DataTracker.log(dataBean.event, params, dataBean.extra);
    }

    private void onPPtSyncRecord(JSONObject jsonObject) {
        Object dataObj = jsonObject.opt("data");
        if (dataObj == null) return;
        AgoraPptCmd30Bean cmd30Bean = JSONUtils.parseJson(jsonObject.toString(), AgoraPptCmd30Bean.class);
        if (cmd30Bean == null || cmd30Bean.getData() == null) return;
        if (cmd30Bean.getData().getData() == null) return;
        if (liveRoomPresenter.coursewareInfo == null) return;

        AgoraPptCmd30Bean.DataBean.DataBeans cmd30DataBeans = cmd30Bean.getData().getData();
        // isSync 0 means nothing to do and 2 relays the data to the whole class at once as cmd 30.
        // Any other value only updates local state below, and needs coursewareInfo and a matching
        // courseware.
        if (cmd30DataBeans.getIsSync() == 0) return;

        if (cmd30DataBeans.getIsSync() == 2) {//立即同步全班消息
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put("cmd", 30);
            messageMap.put("content", jsonObject.opt("data"));
            liveRoomPresenter.sendCmdMessage(messageMap, null);
            return;
        }

        int courseIndex = cmd30DataBeans.getCourseIndex();
        int totalPage = cmd30DataBeans.getTotalPage();
        int currentPage = cmd30DataBeans.getCurrentPage();
        String agoraSyncData = cmd30DataBeans.getAgoraSyncData();

        Courseware targetCourseware = CoursewareUtils.getCourseware(liveRoomPresenter.coursewareInfo, courseIndex);
        if (targetCourseware == null) return;

        // A total of 0 means unknown and leaves the stored total and page tool alone.
        if (totalPage != 0 && totalPage != targetCourseware.getTotalPage()) {
            targetCourseware.setTotalPage(totalPage);
            setTotalPage("ppt", totalPage);
        }
        // Page 0 likewise leaves the page unchanged; a different page updates the presenter and
        // the page tool.
        if ((currentPage != 0) && (liveRoomPresenter.currPage != currentPage)) {
            liveRoomPresenter.setCurrPage(currentPage);
            setCurrentPage(currentPage);
        }
        if (!TextUtils.isEmpty(agoraSyncData)) {
            // currentSlideIndex stays 0 when the sync data is not JSON or has no such field.
            int currentSlideIndex = 0;

            try {
                JSONObject syncDataObj = new JSONObject(agoraSyncData);
                currentSlideIndex = syncDataObj.optInt("currentSlideIndex");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // New sync data is stored only when it is for the presenter's current page or gives no
            // slide index: index 5 while on page 3 is ignored, index 0 is stored.
            if (!TextUtils.equals(agoraSyncData, targetCourseware.getAgoraSyncData())) {
                if (currentSlideIndex == liveRoomPresenter.currPage || currentSlideIndex == 0) {
                    targetCourseware.setAgoraSyncData(agoraSyncData);
                }
            }
        }
    }

    private void onCoursewarePlayMedia(String method, JSONObject jsonObject) {
        // The listener key (audio or video player) becomes the method, which handleCocosMedia
        // passes to the player as the media kind.
        CocosMediaBean bean = JSONUtils.parseJson(jsonObject.toString(), CocosMediaBean.class);
        if (bean == null) return;
        bean.setMethod(method);
        handleCocosMedia(bean);
    }

    private void onCoursewarePageNumber(JSONObject jsonObject) {
        // -1 marks a missing totalPages, so such messages leave the total alone.
        int totalPage = jsonObject.optInt("totalPages", -1);
        if (totalPage != -1) setTotalPage("cocos", totalPage);
    }

    private void onCoursewareSendMessage(JSONObject jsonObject) {
        XLogger.d("LiveRoomActivity", "同步cocos指令，" +
                "courseIndex: " + liveRoomPresenter.coursewareInfo.getCurrentCourseIndex()
                + ", pageIndex: " + liveRoomPresenter.currPage);

        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("cmd", 10);
        Map<String, Object> contentObj = new HashMap<>();
        contentObj.put("courseIndex", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
        contentObj.put("pageIndex", liveRoomPresenter.currPage);
        // Unlike the Unity handlers, the content here is the raw JSON string, not a parsed map.
        contentObj.put("content", jsonObject.toString());
        messageMap.put("content", contentObj);
        liveRoomPresenter.sendCmdMessage(messageMap, null);
    }

    private void onLearnositySendMsg(JSONObject jsonObject) {
        LogUtils.e("sendLearnCmdMessage: " + jsonObject.toString());
        XLogger.d("LiveRoomActivity", "发送Learnosity指令");
        try {
            // Only the data string is sent; a message without it is logged and rethrown unchecked.
            String data = jsonObject.getString("data");
            LogUtils.e("sendLearnCmdMessage: " + data);
            liveRoomPresenter.sendCmdMessage(data);
        } catch (JSONException e) {
            XLogger.e("LiveRoomActivity", "发送Learnosity指令失败: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void onCoursewareLoadComplete(double result) {
        // NaN skips resizing. A courseware not on page 1 is sent straight to its page with an
        // onJumpPage command before the load is logged and the courseware step marked done.
        if (!Double.isNaN(result))
            setCourseSizeByScale(binding.courseware, 0, 0, (float) result);
        Map<String, Object> dataEventParams = new HashMap<>();
        dataEventParams.put("type", "cocos");
        if (liveRoomPresenter.coursewareInfo != null) {
            dataEventParams.put("id", liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
            Courseware targetCourseware = CoursewareUtils.getCourseware(
                    liveRoomPresenter.coursewareInfo,
                    liveRoomPresenter.coursewareInfo.getCurrentCourseIndex());
            if (targetCourseware != null && targetCourseware.getCurrentPage() != 1) {//当前课件已经不是第一页
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("method", "onJumpPage");
                paramMap.put("toPage", targetCourseware.getCurrentPage());
                String params = JSON.toJSONString(paramMap);
                binding.courseware.executeImmediately(params);
                dataEventParams.put("url", targetCourseware.getIndexUrl());
            }
        }
        dataEventParams.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
        DataTracker.log("COURSEWARE_LOAD_OK", null, dataEventParams);
        liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The brand is read before inflation so applyBrandLogo can set the logo as soon as the
        // layout exists.
        brandSnapshot = LiveRoom.getInstance().getBrand();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LogUtils.i("!!!onCreate");

        XLogger.d("LiveRoomActivity", "onCreate 开始初始化");

        binding = ActivityLiveroomBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        applyBrandLogo();

        // Presenter and VideoHelper are created before initView and the listeners, which call into
        // them.
        liveRoomPresenter = new LiveRoomPresenter(this);
        liveRoomPresenter.getThemeResList();
        liveRoomPresenter.getStarAnimList();
        videoHelper = new VideoHelper(this);

        initView();//初始化布局
        initThirdPartyDependence();
        binding.courseware.setListener(coursewareListener);
        initListener();
        initChatView();
        initData();
        // Tracking gathering starts here and stops in finish().
        DataTracker.startGather();

        XLogger.d("LiveRoomActivity", "onCreate 初始化完成");
    }

    /**
     * Turns LogUtils output off, so the LogUtils calls in this class print nothing; XLogger calls
     * are not affected.
     */
    private void initThirdPartyDependence() {
        //Java Logcat日志控制
        LogUtils.getConfig()
                .setSingleTagSwitch(false)
                .setLogSwitch(false);
    }

    @Override
    protected void onResume() {

        LogUtils.i("!!!onResume");
        XLogger.d("LiveRoomActivity", "onResume");

        super.onResume();
        // Cleared before the presenter resumes, so tk callbacks forward messages again.
        isActivityStop = false;
        if (liveRoomPresenter != null) liveRoomPresenter.onResume();
        // Only on the first resume: students get an interactive content area, while other roles
        // get it disabled and draw view type 6.
        if (initResume) {
            if (LiveRoom.getInstance().getRole() == 1) {
                binding.contentView.setEnabled(true);
                binding.contentView.setClickable(true);
            } else {
                binding.contentView.setEnabled(false);
                binding.contentView.setClickable(false);
                binding.courseDrawView.setDrawViewType(6);
            }
        }

        initResume = false;
        // A media progress deferred while stopped (state 2) is replayed once the tk view has run
        // its queued posts, and the state goes back to 0.
        if (isActivityStopTkWbVideoPlayState == 2) {//继续播放TkWb视频
            binding.tkView.post(() -> {
                handleTkWbVideo(currentCourseWare);
                isActivityStopTkWbVideoPlayState = 0;
            });
        }
    }

    @Override
    protected void onStop() {

        LogUtils.i("!!!onStop");
        XLogger.d("LiveRoomActivity", "onStop");

        super.onStop();
        // Marked stopped before the presenter hears of it, so tk media progress that arrives from
        // now on is deferred; the log buffer is then flushed.
        isActivityStop = true;
        liveRoomPresenter.onStop();
        liveRoomPresenter.sendPressHomeMessage();
        XLogger.flush();
    }

    private void initView() {
        initRecyclerView();
        //隐藏底部导航栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        // Pads the init layout by the navigation bar height after hiding the bar.
        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(this);
        binding.initLayout.setPadding(0, 0, 0, navigationBarHeight);
        GlideApp.with(this).asGif()
                .load(R.drawable.ic_init_process_loading)
                .into(binding.initProgressIcon);

        binding.processList.setAdapter(progressAdapter);
        // Six init steps; updateInitProcessState turns a step count into a percent of this max.
        binding.initProgress.setMax(6);

        binding.initBackText.setText(getString(R.string.init_process_back,
                LiveRoom.getInstance().getRoomId()));
        binding.initBackIcon.setOnClickListener(new DeduplicateClickListener() {
            @Override
            public void onValidClick(View v) {
                exitClassRoom();
            }
        });

        // The seek bar only shows progress; mediaTimerTask moves it and sets its max.
        binding.mediaSeekBar.setEnabled(false);
        binding.mediaSeekBar.setProgress(50);

        binding.timerView.setKeyTimePointCallback(this);
        // The whiteboard video and timer containers take the courseware ratio, 4:3 by default;
        // setCourseSizeByScale does nothing if contentView has no size yet.
        setCourseSizeByScale(binding.whiteBoardVideo, 0, 0, null);
        setCourseSizeByScale(binding.timerContainer, 0, 0, null);

        // The toggle cancels any pending auto-hide before switching, so the bar does not close
        // right after being opened; a tap on the mask hides it.
        View.OnClickListener listener = new DataEventClickListener(0) {
            @Override
            public void onValidClick(View v) {
                if (v == binding.titleBarToggle) {
                    View titleBarLayout = binding.includeLayoutTileBar.titleBarLayout;
                    titleBarLayout.removeCallbacks(hideTitleBar);
                    if (titleBarLayout.getVisibility() == View.VISIBLE) {
                        hideTitleBar();
                    } else {
                        showTitleBar();
                    }
                    return;
                }
                if (v == binding.titleBarMask) {
                    hideTitleBar();
                }
            }
        };
        binding.titleBarToggle.setOnClickListener(listener);
        binding.titleBarMask.setOnClickListener(listener);
    }

    private void initRecyclerView() {
        // On phones a student sees a horizontal strip of videos with 10 dp gaps; on tablets and
        // for other roles the list height is set to 0 here, and updateLayoutManager sets it up
        // later.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean sidebarVideo = !isTablet;
        linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollHorizontally() {
                return sidebarVideo;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        if (!isTablet && LiveRoom.getInstance().getRole() == 1) {
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            binding.rvVideo.addItemDecoration(new HorizontalSpacingItemDecoration(SizeUtils.dp2px(10)));
        } else {
            ViewGroup.LayoutParams layoutParams = binding.rvVideo.getLayoutParams();
            layoutParams.height = 0;
            binding.rvVideo.setLayoutParams(layoutParams);
        }

        gridLayoutManager = new GridLayoutManager(this, 2);
        videoListAdapter = new VideoListAdapter();
        binding.rvVideo.setLayoutManager(linearLayoutManager);
        binding.rvVideo.setHasFixedSize(true);
        // Stable ids need the adapter to supply a stable id per item; the list itself is attached
        // with the linear manager.
        videoListAdapter.setHasStableIds(true);
        binding.rvVideo.setAdapter(videoListAdapter);
    }

    /**
     * Only tablets and non-students are reconfigured. Decorations are removed first so repeated
     * calls do not stack spacing; invisible-students mode gets the two-column grid, otherwise a
     * single column without the swipe hint.
     */
    private void updateLayoutManager() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet || LiveRoom.getInstance().getRole() != 1) {
            while (binding.rvVideo.getItemDecorationCount() != 0) {
                binding.rvVideo.removeItemDecorationAt(0);
            }
            if (LiveRoom.getInstance().isStudentsInvisible()) {
                binding.rvVideo.setLayoutManager(gridLayoutManager);
                binding.rvVideo.addItemDecoration(new GridSpacingItemDecoration(2, SizeUtils.dp2px(10), false));
            } else {
                binding.swipeAnimationView.setVisibility(View.GONE);
                binding.rvVideo.setLayoutManager(linearLayoutManager);
                binding.rvVideo.addItemDecoration(new GridSpacingItemDecoration(1, SizeUtils.dp2px(10), false));
            }
        }
    }

    @Override
    public void turnVideoList() {
        // Rotates the sidebar by one when more videos exist than fit, but not for phone students,
        // not when students are invisible, and not within 3000 ms of a layout change.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean sidebarVideo = isTablet || (LiveRoom.getInstance().getRole() != 1);
        if (!LiveRoom.getInstance().isStudentsInvisible()
                && sidebarVideo
                && (SystemClock.elapsedRealtime() - switchLayoutTime) >= 3000) {
            mergeVideoList(true);
        }
    }

    /**
     * Capacity of the video list: 4 for non-students, 3 for students on tablets, and
     * Integer.MAX_VALUE for phone students or invisible students, so mergeVideoList never rotates
     * for them.
     */
    private int getVideoLoopThreshold() {
        if (LiveRoom.getInstance().getRole() != 1) return 4;
        if (LiveRoom.getInstance().isStudentsInvisible()) return Integer.MAX_VALUE;
        return getResources().getBoolean(R.bool.isTablet) ? VIDEO_LOOP_THRESHOLD : Integer.MAX_VALUE;
    }

    /**
     * Keeps turnList's order and appends online students not yet in it. If they fit, offline
     * students fill free slots up to the threshold; otherwise, with swipe, the head moves to the
     * end, or is dropped if offline. Example: threshold 3, [A,B,C] and D comes online gives
     * [A,B,C,D], then [B,C,D,A], and submitVideoList shows B, C, D.
     */
    private void mergeVideoList(boolean swipe) {
        int checkSize = getVideoLoopThreshold();
        Set<VideoViewContext> set = new LinkedHashSet<>(turnList);
        set.addAll(onlineList);
        if (set.size() <= checkSize) {//在线学生数小于列表可容纳的数量
            for (VideoViewContext viewContext : offlineList) {
                if (set.size() >= checkSize) break;
                set.add(viewContext);
            }
            turnList.clear();
            turnList.addAll(set);
        } else {
            turnList.clear();
            turnList.addAll(set);
            if (swipe) {
                VideoViewContext viewContext = turnList.remove(0);
                if (viewContext.isOnline) turnList.add(viewContext);
            }
        }
        submitVideoList(new ArrayList<>(turnList));
    }

    @Override
    public void refreshVideoList(List<VideoViewContext> videoViewContexts) {
        // Ignored while roomType is 0. Other students (role 1, not the local user) are split into
        // online and offline; invisible-students mode merges everything, otherwise mergeVideoList
        // runs without rotating.
        if (roomType == 0) return;
        onlineList.clear();
        offlineList.clear();
        for (VideoViewContext viewContext : videoViewContexts) {
            if (viewContext.getRole() != 1) continue;
            if (LiveRoomUtils.isMySelf(viewContext)) continue;
            if (viewContext.isOnline) onlineList.add(viewContext);
            else offlineList.add(viewContext);
        }
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            updateVideoList();
            return;
        }
        mergeVideoList(false);
    }

    private void initData() {
        // Page caches start empty; the connectivity receiver registered here is unregistered in
        // onDestroy.
        drawDataMaps = new HashMap<>();
        drawLittleDataMaps = new HashMap<>();

        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
        CrashHandler.init(getApplicationContext());
    }

    @Override
    public void initZegoView(Zego zego) {
        // Runs once per activity and only with zego config. The log, data and cache folders go
        // under the app's external files directory.
        if (zego == null || initZegoSDKFlag) {
            return;
        }

        ZegoDocsViewConfig zegoDocsViewConfig = new ZegoDocsViewConfig();
        // The app id must be a numeric string; Long.parseLong throws otherwise.
        zegoDocsViewConfig.setAppID(Long.parseLong(zego.getZegoAppId()));

        zegoDocsViewConfig.setAppSign(zego.getZegoAppSign());
        zegoDocsViewConfig.setLogFolder("");
        zegoDocsViewConfig.setTestEnv(zego.getIsTest() == 1);
        zegoDocsViewConfig.setLogFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegologs");
        zegoDocsViewConfig.setDataFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegodocs" + File.separator + "data");
        zegoDocsViewConfig.setCacheFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegodocs" + File.separator + "cache");

        final Map<String, Object> data = new HashMap<>();
        data.put("provider", 1);
        DataTracker.log("COURSEWARE_SDK_INIT", null, data);

        ZegoDocsViewManager.getInstance().init(getApplication(), zegoDocsViewConfig, code -> {
            // 初始化结果
            if (code == 0) {
                DataTracker.log("COURSEWARE_SDK_INIT_OK", null, data);
            } else {
                DataTracker.log("COURSEWARE_SDK_INIT_FAIL", null, data);
            }
        });

        binding.zegoDocsView.setClickable(true);
        binding.zegoView.setClickable(true);

        // Animations clicked locally are sent only when syncZegoAnimationData is set; the action
        // uses zego's current page and step as reported.
        binding.zegoDocsView.setAnimationListener(i -> {
            if (!syncZegoAnimationData) {
                return;
            }

            final Map<String, Object> animation = new HashMap<>();
            animation.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
            animation.put("type", "ppt");
            final String action = binding.zegoDocsView.getCurrentPage() + "|" + binding.zegoDocsView.getCurrentStep();
            animation.put("page", binding.zegoDocsView.getCurrentPage());
            animation.put("callback", "当前ppt课件本端监听自己点击ppt课件动画的回调， setAnimationListener() ");
            DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, animation);

            liveRoomPresenter.sendZegoFlip(action, i, null);
        });


        binding.zegoDocsView.setStepChangeListener(new IZegoDocsViewCurrentStepChangeListener() {

            @Override
            public void onChanged() {
                // Any Throwable from the telemetry observation is caught and ignored here.
                try {
                    turnPageTelemetry.observeZego(CoursewareUtils.getCourseWareId(currentCourseWare), binding.zegoDocsView.getCurrentPage(), binding.zegoDocsView.getCurrentStep());
                } catch (Throwable e) {
                }
            }

            @Override
            public void onStepChangeForClick() {
                // Same flow as the tk onChangePageCallBack, except that zego's step is sent as
                // reported, without adding 1.
                final String signalId = RandomUtils.getSignalId();
                final Map<String, Object> data = new HashMap<>();
                data.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
                data.put("type", "ppt");
                final int currpage = binding.zegoDocsView.getCurrentPage();
                data.put("page", currpage);
                data.put("callback", "当前ppt课件本端自己点击ppt课件内容的回调，本页面内的翻页或者走一步 onStepChangeForClick() ");
                DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, data);

                final String action = currpage + "|" + binding.zegoDocsView.getCurrentStep();
                if (liveRoomPresenter.currPage != currpage) {
                    data.put("previousPage", liveRoomPresenter.currPage);
                    liveRoomPresenter.setCurrPage(currpage);
                    data.put("signalId", signalId);
                    data.put("signalType", "S");
                    data.put("action", action);
                    data.remove("callback");
                    DataTracker.log("COURSEWARE_TRUN_PAGE", null, data);
                }
                liveRoomPresenter.sendZegoFlip(action, null, signalId);
            }
        });
        initZegoSDKFlag = true;
    }

    /**
     * 设置课件防守根据比例自适应
     */
    @Override
    public void setCourseSizeByScale(View view, int contentWidth, int contentHeight, Float scale) {
        // Sizes a child of contentView, which must carry ConstraintLayout.LayoutParams, to an
        // aspect ratio taken from contentWidth/contentHeight if both are non-zero, else from
        // scale, else 4:3. Example: contentView 1600x900 at 4:3 gives 1600/1.333 = 1200, which is
        // at least 900, so the child fills the height with ratio "1.3333334:1". Nothing happens
        // before contentView is laid out.
        int width = binding.contentView.getWidth();
        int height = binding.contentView.getHeight();
        if (width == 0 ||  height == 0) {
            return;
        }
        float widthToHeightRatio = 4.0f / 3.0f;
        if (contentWidth != 0 && contentHeight != 0) {
            widthToHeightRatio = contentWidth / (float) contentHeight;
        } else if (scale != null && scale != 0.0f) {
            widthToHeightRatio = scale;
        }
        float tempWidth = width / widthToHeightRatio;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (tempWidth >= height) {
            //宽
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimensionRatio = widthToHeightRatio + ":1";
        } else {
            //窄
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams.dimensionRatio = "1:" + 1 / widthToHeightRatio;
        }
        view.setLayoutParams(layoutParams);
    }

    // ===== Skip按钮倒计时相关方法 =====

    /**
     * 初始化skip按钮倒计时
     */
    private void initSkipCountdown() {
        int countdownTime = 5; // 默认5秒

        // 从配置获取倒计时时间
        if (liveRoomPresenter != null && liveRoomPresenter.configBean != null) {
            if (liveRoomPresenter.configBean.skipCountdownSeconds > 0) {
                countdownTime = liveRoomPresenter.configBean.skipCountdownSeconds;
            }
        }

        // Starts at the configured skipCountdownSeconds, or 5 when it is not positive, with the
        // button disabled. The position goes back to -1 so the first progress tick counts.
        skipCountdownRemainingSeconds = countdownTime;
        lastReportedMediaPositionSeconds = -1;
        hasSkipBecomeClickable = false;
        if (binding != null) {
            binding.includeSkipContent.tvCountdown.setText(countdownTime + "s");
        }
        if (binding != null) {
            SkipButtonUtils.setSkipButtonDisabled(binding.includeSkipContent.imgSkip);
        }
    }

    /**
     * Back to the idle state (-1): countdown cleared, its text left visible for the next video,
     * skip container hidden and button disabled. Called wherever media closes or the courseware
     * view changes.
     */
    private void resetSkipCountdownState() {
        skipCountdownRemainingSeconds = -1;
        lastReportedMediaPositionSeconds = -1;
        hasSkipBecomeClickable = false;
        binding.includeSkipContent.tvCountdown.setText("");
        LViewUtils.setViewVisibility(binding.skipButtonContainer, View.GONE);
        LViewUtils.setViewVisibility(binding.includeSkipContent.tvCountdown, View.VISIBLE);
        SkipButtonUtils.setSkipButtonDisabled(binding.includeSkipContent.imgSkip);
    }

    /**
     * 根据媒体播放进度（只处理秒级变化）更新skip倒计时
     */
    private void updateSkipCountdownByPosition(int currentSeconds, int totalSeconds) {
        // Runs on each player tick and only while the skip container is visible. The countdown
        // drops once per distinct second seen: from 5, positions 0, 1, 2, 3 and 4 show 4s, 3s, 2s,
        // 1s and 0s, and at 0 the text hides and the button is enabled.
        if (binding == null) return;
        if (binding.skipButtonContainer.getVisibility() != View.VISIBLE) return;

        // Within the last second, for example 59 of 60, the container is hidden and the media
        // closed 1000 ms later if the activity is still alive; an exception there is ignored.
        if (totalSeconds - currentSeconds <= 1) {
            binding.skipButtonContainer.postDelayed(() -> {
                if (ActivityUtils.isActivityAlive(this)) {
                    try {
                        LViewUtils.setViewVisibility(binding.skipButtonContainer, View.GONE);
                        playerManager.closeMedia();
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        }

        boolean shouldUpdate = skipCountdownRemainingSeconds > 0
                || !hasSkipBecomeClickable; // 倒计时未结束或未完成最后一次刷新
        if (!shouldUpdate) return;

        if (currentSeconds == lastReportedMediaPositionSeconds) return;
        lastReportedMediaPositionSeconds = currentSeconds;

        if (skipCountdownRemainingSeconds > 0) {
            skipCountdownRemainingSeconds = Math.max(0, skipCountdownRemainingSeconds - 1);
            binding.includeSkipContent.tvCountdown.setVisibility(View.VISIBLE);
            binding.includeSkipContent.tvCountdown.setText(String.format("%ds", skipCountdownRemainingSeconds));
        }

        if (skipCountdownRemainingSeconds == 0 && !hasSkipBecomeClickable) {
            hasSkipBecomeClickable = true;
            binding.includeSkipContent.tvCountdown.setVisibility(View.GONE);
            // 更新按钮为可用状态
            SkipButtonUtils.setSkipButtonEnabled(binding.includeSkipContent.imgSkip);
        }
    }

    @Override
    public void refreshActivity() {
        // Returns the screen to its pre-init state for a rejoin: chat cleared, swipe hint
        // re-armed, init progress shown from 0, both draw layers reset and media closed.
        XLogger.d("LiveRoomActivity", "刷新Activity，重新初始化");
        msgListAdapter.clear();
        showedSwipeAnimation = false;
        progressAdapter.submitList(null);
        binding.initProgress.setProgress(0);
        binding.initLayout.setVisibility(View.VISIBLE);
        binding.courseDrawView.initData();
        binding.tkView.initData();
        closeMedia();
    }

    @Override
    public void showLoading(boolean isShow, String msg) {
        if (isShow) {
            WaitDialog.show(msg);
        } else {
            WaitDialog.dismiss();
        }
    }

    @Override
    public void onThemeGet() {
        // Applies the presenter's selected theme once the theme list has arrived.
        setTheme(liveRoomPresenter.getSelectedResourceId());
        LogUtils.i("主题皮肤初始化： " + liveRoomPresenter.getSelectedResourceId());
    }

    @Override
    public void onUseThemeSuccess(String resourceId) {
        // The theme window's adapter is updated before the theme is applied.
        mThemeAdapter.setSelectedResourceId(resourceId);
        mThemeAdapter.setThemeList(liveRoomPresenter.getThemeRespList());
        setTheme(resourceId);
    }

    @Override
    public ViewGroup getRootView() {
        return binding.rootView;
    }

    @Override
    public ViewGroup getContentView() {
        return binding.contentView;
    }

    @Override
    public ViewGroup getLayoutTeacherView() {
        return binding.layoutTeacher;
    }

    @Override
    public ViewGroup getLayoutStudentView() {
        return binding.layoutStudent;
    }

    @Override
    public ViewGroup getLayoutStudentViewBox() {
        return binding.layoutStudentBox;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return binding.rvVideo;
    }

    @Override
    public ViewGroup getVideoContentView() {
        return binding.videoContentView;
    }

    @Override
    public ViewGroup getWhiteBoardVideo() {
        return binding.whiteBoardVideo;
    }

    @Override
    public ImageView getLaserPointer() {
        return binding.imgLaserPointer;
    }

    @Override
    public ViewGroup getShareView() {
        return binding.shareView;
    }

    // 课件列表需刷新或课件id变化时，需要切换到新课件
    private boolean isNeedSwitchNewCourse() {
        // True when the presenter asked for a course list refresh, when there is no previous
        // courseware or id, or when the int values of the two ids differ; otherwise the load
        // counts as a page turn within the same courseware. currentCourseWare must be set when the
        // previous id exists.
        if (liveRoomPresenter.isRefreshCourseList) {
            return true;
        }
        if (lastCourseWare == null || lastCourseWare.getCoursewareId() == null) {
            return true;
        }
        return lastCourseWare.getCoursewareId().intValue() != currentCourseWare.getCoursewareId().intValue();
    }

    private void reportSdkTurnPageCallback(String provider, boolean isSdkTurnPageSuccess, long id, String type, int page, CmdMessage9Content content, Map<String, Object> zegoData) {
        // Merges the telemetry map with page, id and type. Without a triggering message it logs a
        // plain page change; with one it adds the result, provider and the message's signal id
        // ("null" if empty), logs it, and passes it to the presenter.
        final Map<String, Object> data = new HashMap<>();
        data.putAll(zegoData);
        data.put("page", page);
        data.put("id", id);
        data.put("type", type);

        if (content == null) {
            data.put("callback", "当前ppt课件翻页成功");
        } else {
            data.put("operation", "sdkTurnPage");
            data.put("status", isSdkTurnPageSuccess ? "success" : "fail");
            data.put("callback", isSdkTurnPageSuccess ? "PPT SDK翻页回调成功" : "PPT SDK翻页回调失败");
            data.put("provider", provider);
            data.put("signalId", StringUtils.isEmpty(content.getSignalId()) ? "null" : content.getSignalId());
            data.put("signalType", "R");
            data.put("signalSource", content.getSignalSource());
        }
        DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, data);

        if (content != null) {
            liveRoomPresenter.showSdkTurnPageCallback(provider, isSdkTurnPageSuccess, content, data);
        }
    }

    private void initListener() {

        // These views share onClickListener, which tells them apart by identity.
        HashSet<View> hashSet = new HashSet<>(Arrays.asList(
                binding.includeLayoutTileBar.imgBtnBack,
                binding.includeLayoutTileBar.btnEey,
                binding.includeLayoutTileBar.btnTheme,
                binding.includeLayoutTileBar.btnHelp,
                binding.includeLayoutTileBar.ivMirror,
                binding.includeLayoutTileBar.btnChat,
                binding.includeChatView.chatView,
                binding.includeChatView.btnSend,
                binding.includeChatView.btnFace,
                binding.includeChatView.faceBg,
                binding.includeChatView.msgList,
                binding.includeLayoutTileBar.ivQuality,
                binding.includeLayoutTileBar.roomStateView,
                binding.includeItemPageTool.btnAll,
                binding.includeLayoutTileBar.imgBtnRefresh,
                binding.tvBtnRefreshZegoView,
                binding.includeSkipContent.imgSkip));
        for (View view : hashSet) {
            view.setOnClickListener(onClickListener);
        }

        binding.includeChatView.eTtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the typed length out of 200 after each change.
                binding.includeChatView.tvInputNum.setText(binding.includeChatView.eTtext.getText().length() + "/200 ");
            }
        });

        if (LiveRoom.getInstance().getRole() == 1) {
            // Only students can send with the keyboard's send action.
            binding.includeChatView.eTtext.setOnEditorActionListener((v, actionId, event) -> {
                // 点击发送键
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            });
        }

        // 动画视图监听
        binding.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The star animation view hides itself when its animation ends or pauses, and
                // shows itself when one starts.
                if (binding.animationView.getVisibility() == View.VISIBLE) {
                    binding.animationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LViewUtils.setViewVisibility(binding.animationView, View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
                if (binding.animationView.getVisibility() == View.VISIBLE) {
                    binding.animationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });

        // 抢答视图监听
        binding.rushAnswerView.setRushAnswerViewListener(new RushAnswerView.RushAnswerViewListener() {
            @Override
            public void rushBtnClicked(boolean isRetry) {
                // Only a retry tap reaches the presenter here; other taps and the voice callback
                // are ignored.
                if (isRetry) {
                    liveRoomPresenter.rushAnswerRequest(true);
                }
            }

            @Override
            public void playRushAnswerVoice(long currentSeconds) {
            }
        });

        // 播放器视图监听
        playerManager = new PlayerManager(this,
                binding.mediaView,
                binding.mediaToolsView,
                new PlayerManager.PlayerCallBack() {
                    @Override
                    public void mediaTimerTask(int currentTime, int totalTime) {
                        if (!ActivityUtils.isActivityAlive(LiveRoomActivity.this)) {
                            return;
                        }
                        // Each UI write is skipped when the value has not changed; the skip
                        // countdown is updated on every tick after the activity check.
                        if (binding.mediaSeekBar.getProgress() != currentTime) {
                            binding.mediaSeekBar.setProgress(currentTime);
                            binding.tvCurrTime.setText(TimeUtils.getFormat(currentTime));
                        }

                        if (binding.mediaSeekBar.getMax() != totalTime) {
                            binding.mediaSeekBar.setMax(totalTime);
                            binding.tvEndTime.setText(TimeUtils.getFormat(totalTime));
                        }

                        updateSkipCountdownByPosition(currentTime, totalTime);
                    }

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {
                        if (!ActivityUtils.isActivityAlive(LiveRoomActivity.this)) {
                            return;
                        }
                        // The video's frame size sets the media view's aspect ratio.
                        setCourseSizeByScale(binding.mediaView, videoSize.width, videoSize.height, null);
                    }
                });

        // Keyboard height goes to both draw views; onDestroy unregisters this listener.
        KeyboardUtils.registerSoftInputChangedListener(this, height -> {
            if (!ActivityUtils.isActivityAlive(LiveRoomActivity.this)) {
                return;
            }
            LogUtils.eTag("EditDrawTextDialog", "键盘=" + height);
            binding.courseDrawView.setKeyBoardListener(height);
            binding.littleWhiteBoardDrawView.setKeyBoardListener(height);
        });

        // Both draw layers send their strokes through the presenter.
        setDrawViewListener(binding.courseDrawView);
        setDrawViewListener(binding.littleWhiteBoardDrawView);
    }

    private void setDrawViewListener(DrawViewLayout drawViewLayout) {
        drawViewLayout.setDrawViewLayoutListener(new DrawViewLayout.DrawViewLayoutInterface() {
            @Override
            public void sendCMD8Message(Annotations annotations) {
                liveRoomPresenter.sendCMD8Message(annotations);
            }

            @Override
            public void sendCMD18Message(Annotations annotations) {
                liveRoomPresenter.sendCMD18Message(annotations);
            }

            @Override
            public void onDrawViewTouchUp(Annotations annotations, boolean isLittleWhiteBoard) {
                // A stroke finished on the little board is tagged with drawDataKey before cmd 8 is
                // sent, so it carries the page key the board last switched to.
                LogUtils.e("fixdrawview onTouchUp()  key=" + drawDataKey + "  isswitchpageorcourse=" + isLittleWhiteBoard);
                if (isLittleWhiteBoard && !StringUtils.isTrimEmpty(drawDataKey)) {
                    annotations.setDrawDataKey(drawDataKey);
                }
                liveRoomPresenter.sendCMD8Message(annotations);
            }
        });
    }

    @Override
    public Courseware getCurrentCourseWare() {
        return currentCourseWare;
    }

    @Override
    public void setLittleWhiteBoardViewState(int visibility) {
        // 0 hides the little board, closes its edit dialog and brings back the page tool unless
        // the video wall is on; 1 shows it, hides the page tool and closes the main board's edit
        // dialog. Other values only reach the draw view.
        binding.littleWhiteBoardDrawView.setLittleWhiteBoardViewState(visibility);

        LogUtils.eTag("EditDrawTextDialog", "hindsoftinput  setLittleWhiteBoardViewState=" + visibility);

        if (visibility == 0) {
            if (!liveRoomPresenter.videoWall)
                LViewUtils.setViewVisibility(binding.includeItemPageTool.pageToolView, View.VISIBLE);
            LViewUtils.setViewVisibility(binding.littleWhiteBoardDrawView, View.GONE);
            binding.littleWhiteBoardDrawView.dismissEditDialog();
        } else if (visibility == 1) {
            LViewUtils.setViewVisibility(binding.littleWhiteBoardDrawView, View.VISIBLE);
            LViewUtils.setViewVisibility(binding.includeItemPageTool.pageToolView, View.GONE);
            binding.courseDrawView.dismissEditDialog();
        }
    }

    @Override
    public void loadCourseWare(CoursewareInfo coursewareInfo, Long courseWareId, CmdMessage9Content content, boolean animation) {
        // Start time for every load-duration metric the loaders below log.
        liveRoomPresenter.coursewareLoadStartTime = SystemClock.elapsedRealtime();
        
        // 记录课件加载开始

        XLogger.d("LiveRoomActivity", "加载课件，courseIndex: " + courseWareId + ", signalId: " + (content != null ? content.getSignalId() : "null"));

        // Missing or empty data shows the default image on a 4:3 surface, switches the whiteboard
        // to page 1 of courseware 0, and still marks the courseware step done.
        if (coursewareInfo == null || coursewareInfo.getCourseWareList() == null
                || null == courseWareId || courseWareId == 0 || coursewareInfo.getCourseWareList().size() == 0) {
            XLogger.w("LiveRoomActivity", "加载课件失败，课件信息为空或无效");
            
            resetCourseware();
            binding.cwImageView.setVisibility(View.VISIBLE);
            binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            binding.cwImageView.setImageResource(R.mipmap.imgcoursedefault);
            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
            switchWhiteboard(0, 1, false);
            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
            return;
        }

        // Looks the courseware up by id; if none is found, the step is marked done at the end and
        // nothing else changes.
        Courseware courseware = CoursewareUtils.getCourseware(coursewareInfo, courseWareId);

        if (courseware != null) {
            LogUtils.d("课件调试", "courseware: " + courseware.toString());
            
            XLogger.d("LiveRoomActivity", "获取到课件，coursewareId: " + courseware.getCoursewareId() + 
                      ", type: " + courseware.getType() + 
                      ", currentPage: " + courseware.getCurrentPage());

            // The snapshot manager gets the courseware's id, name, type, SDK and page for later
            // uploads.
            UploadSnapshotManager.getInstance().setCoursewareId(courseware.getCoursewareId());
            UploadSnapshotManager.getInstance().setCoursewareName(courseware.getCoursewareName());
            UploadSnapshotManager.getInstance().setCoursewareType(courseware.getType());
            if (coursewareInfo != null) {
                UploadSnapshotManager.getInstance().setCoursewareSdk(coursewareInfo.getCurrentSDK());
            }
            if ( courseware.getCurrentPage() > 0)
                UploadSnapshotManager.getInstance().setCoursewareCurrentPage(  courseware.getCurrentPage());
            // lastCourseWare now holds the outgoing courseware, while currentCourseWare still
            // points at it until it is replaced below.
            lastCourseWare = currentCourseWare;
            String type = courseware.getType();

            // Queued tk turns only make sense for a tkCloud ppt, so any other load drops them.
            if (!(("ppt".equals(type)) && StringUtils.equals( coursewareInfo.getCurrentSDK(),"tkCloud"))) {
                clearPendingTalkCloudTurnPageContexts();
            }

            /**
             * 有信令时上传切换课件或翻页埋点
             */
            if (Objects.nonNull(content)) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", courseware.getCoursewareId());
                map.put("type", type);
                map.put("signalId", content.getSignalId());
                map.put("signalType", "R");
                if (isNeedSwitchNewCourse()) {
                    DataTracker.log("COURSEWARE_SWITCH", null, map);
                } else {
                    map.put("previousPage", liveRoomPresenter.currPage);
                    map.put("page", content.getPageIndex());
                    if (StringUtils.isTrimEmpty(content.getPptAction())){
                        map.put("action", "pptAction 为空");
                    }else {
                        map.put("action", content.getPptAction());
                    }
                    map.put("signalSource", content.getSignalSource());
                    DataTracker.log("COURSEWARE_TRUN_PAGE", null, map);
                }
            }
            // A page message wins: it sets the course index and the page of the presenter, the
            // courseware and the page tool, and overwrites the stored total even with 0, while the
            // total label keeps its text then.
            if (Objects.nonNull(content)) {
                coursewareInfo.setCurrentCourseIndex(courseWareId);
                //当前正在打开的课件的页码，按信令中的页码更新
                liveRoomPresenter.setCurrPage(content.getPageIndex());
                // 课件本身的当前页码也一起更新
                courseware.setCurrentPage(content.getPageIndex());

                binding.includeItemPageTool.tvPage.setText(String.valueOf(content.getPageIndex()));
                if (content.getTotalPage() != 0) {
                    binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(content.getTotalPage()));
                    UploadSnapshotManager.getInstance().setCoursewareTotalPage(content.getTotalPage());
                }
                courseware.setTotalPage(content.getTotalPage());
                LogUtils.e("qqqqq  loadcourse " + content.toString() + " courseware = " + courseware.toString());
            } else {
                // Without a message the courseware's own stored page is used.
                liveRoomPresenter.setCurrPage(courseware.getCurrentPage());
                binding.includeItemPageTool.tvPage.setText(String.valueOf(courseware.getCurrentPage()));
                if (courseware.getTotalPage() != 0){
                    binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
                    UploadSnapshotManager.getInstance().setCoursewareTotalPage(courseware.getTotalPage());
                }
            }

            // Telemetry and currentCourseWare switch to the new courseware before the loader runs,
            // so from here isNeedSwitchNewCourse compares the outgoing and incoming ids.
            turnPageTelemetry.selectCourse(courseware.getCoursewareId());
            currentCourseWare = courseware;

            if (null != type) {
                binding.courseDrawView.setVisibility(View.VISIBLE);

                // 非ppt课件重置快照的step和第三方id
                if (!type.equals("ppt")) {
                    UploadSnapshotManager.getInstance().setCoursewareStep(1);
                    UploadSnapshotManager.getInstance().setCoursewareThirdId(null);
                }
                // Hides the surfaces of other types first; each branch below then shows its own.
                resetCourseWareVisible(type);
                // Unity state is cleared on every load; ppt loaders set it again when the page has
                // a Unity remark.
                liveRoomPresenter.unityRemark = "";
                liveRoomPresenter.unityQIds = "";
                if (type.equals("cocos")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    LogUtils.eTag("LiveRoomActivity", "cocos " + courseware.toString());
                    setCocosCourseWare(coursewareInfo, courseware, content);
                } else if (type.equals("ppt")) {
                    setPPTCourseWare(coursewareInfo, courseware, content, animation);
                } else if (type.equals("exercises")) {
                    loadLearnosity(coursewareInfo, courseware, content);
                } else if (type.equals("pdf")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    setCourseSizeByScale(binding.cwImageView, 0, 0, null);
                    setCourseSizeByScale(binding.layoutLoading, 0, 0, null);
                    setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
                    setPDFCourseWare(courseware, content);
                } else if (type.equals("whiteboard")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", "other");
                    DataTracker.log("COURSEWARE_LOAD", null, map);
                    setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
                    setWhiteBoardCourseWare(courseware);

                    map.put("id", CoursewareUtils.getCourseWareId(courseware));
                    map.put("url", courseware.getIndexUrl());
                    map.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                    DataTracker.log("COURSEWARE_LOAD_OK", null, map);
                    liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
                    UploadSnapshotManager.getInstance().setCoursewareName("白板");
                } else if (type.equals("image")) {
                    if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
                        binding.tkView.setTkVisibility(View.GONE);
                    }
                    setImageCourseWare(courseware, content);
                }

                if (!type.equals("cocos") && null != lastCourseWare && null != lastCourseWare.getType() && lastCourseWare.getType().equals("cocos")) {
                    //从cocos课件切换到其他课件时，cocos切回第一页
                    LogUtils.e("======ppt 正常cocos课件 切换到其他课件" + lastCourseWare.getCurrentPage());
                    cocosSwitchPage(1);
                }
                // On a signalled course switch, the local tool permissions are restored when the
                // previous courseware was a ppt or the SDK differs from lastPPtType.
                if (Objects.nonNull(content) && isNeedSwitchNewCourse()) {
                    if ((null != lastCourseWare && "ppt".equals(lastCourseWare.getType())) || !StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                        resetMyToolState();
                    }
                }
            }
        } else {
            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
        }

    }

    @Override
    public void loadLocalCocos(boolean useLocalCopy, Courseware courseware, CmdMessage9Content content, String path) {
        // Uses the local copy only if both the folder and its index.html exist; otherwise
        // loadCocosWare falls back to the courseware's index URL.
        if (useLocalCopy) {
            if (FileUtils.isFileExists(path) && FileUtils.isFileExists(path + "/index.html")) {
                loadCocosWare(courseware, content, "file://" + path + "/index.html");
            } else {
                loadCocosWare(courseware, content, null);
            }
        } else {
            loadCocosWare(courseware, content, null);
        }

    }

    private void switchWhiteboard(long coursewareId, int page, boolean isSmallWhiteBoard) {
        // The little board sets drawDataKey and shows, in a new list, the entries under "0,1"
        // followed by those under the current key.
        if (isSmallWhiteBoard) {
            binding.littleWhiteBoardDrawView.switchDrawViewData();
            drawDataKey = coursewareId + "," + page;
            if (null != drawLittleDataMaps) {
                List alreadyData = new ArrayList<>();
                // Entries under "0,1" come first on every little-board page.
                List other = drawLittleDataMaps.get("0,1");
                if (null != other) {
                    for (Annotations annotations : (List<Annotations>) other) {

                        alreadyData.add(annotations);
                    }
                }

                if (drawLittleDataMaps.containsKey(drawDataKey)) {
                    List courseData = drawLittleDataMaps.get(drawDataKey);
                    if (null != courseData) {
                        alreadyData.addAll(courseData);
                    }
                }
                binding.littleWhiteBoardDrawView.setAnnotations(alreadyData);
            }
        } else {
            binding.courseDrawView.switchDrawViewData();
            drawDataKey = coursewareId + "," + page;
            // The main board shows the cached list for the key, or an empty list when there is
            // none. Example: courseware 12, page 3 gives key "12,3".
            if (drawDataMaps.containsKey(drawDataKey)) {
                List data = drawDataMaps.get(drawDataKey);
                if (null != data) {
                    binding.courseDrawView.setAnnotations(data);
                } else {
                    binding.courseDrawView.setAnnotations(new ArrayList<>());
                }
            } else {
                binding.courseDrawView.setAnnotations(new ArrayList<>());
            }
        }
    }

    public void handleCocosMedia(CocosMediaBean cocosMediaBean) {
        // Events without a URL are ignored and do not replace lastCocosMediaBean.
        if (cocosMediaBean == null || cocosMediaBean.getData() == null || StringUtils.isTrimEmpty(cocosMediaBean.getData().getUrl())) {
            return;
        }
        String url = cocosMediaBean.getData().getUrl();
        boolean isPlay = cocosMediaBean.getData().isPlay();
        String courseType = cocosMediaBean.getMethod();
        if (isPlay) {
            playerManager.playCourseWareMedia(url, courseType);
        } else {
            // A stop closes the player only when the previous event was a play.
            if (lastCocosMediaBean != null && lastCocosMediaBean.getData() != null && lastCocosMediaBean.getData().isPlay()) {
                playerManager.closeMedia();
            }
        }
        lastCocosMediaBean = cocosMediaBean;
    }

    private void loadMediaUrl(CmdMessage13Content mediaChange) {
        // A null URL is logged and nothing is shown.
        String url = mediaChange.getUrl();
        if (url == null) {
            XLogger.w("LiveRoomActivity", "加载媒体URL失败，URL为空");
            return;
        }
        
        boolean isFromHistory = mediaChange.isFromHistory();
        
        XLogger.d("LiveRoomActivity", "加载媒体URL，type: " + mediaChange.getType() + 
                  ", url: " + url + ", isFromHistory: " + isFromHistory);
        

        // Media views are shown first; an .mp3 then hides the picture and the skip button.
        LViewUtils.setViewVisibility(binding.mediaView, View.VISIBLE);
        LViewUtils.setViewVisibility(binding.mediaToolsView, View.VISIBLE);

        //mp3音频不显示视频画面和跳过按钮
        if (url.endsWith(".mp3")) {
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.skipButtonContainer, View.GONE);
        }


        try {
            playerManager.prepareUrl(url);

            // A history entry that is no longer the presenter's current media returns after
            // prepareUrl but before loading. One that is stays hidden while the little board is
            // open (states 2 and 3).
            if (mediaChange.isFromHistory()) {
                if (!ObjectUtils.equals(mediaChange, liveRoomPresenter.mediaContent)) {
                    //不是当前媒体，不需要处理
                    return;
                }
                playerManager.dealWithHistoryMedia(mediaChange);
                if (liveRoomPresenter.littleBoard == 2
                        || liveRoomPresenter.littleBoard == 3) {
                    LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
                    LViewUtils.setViewVisibility(binding.mediaToolsView, View.GONE);
                }
            }
            playerManager.loadMediaUrl(mediaChange);


        } catch (Exception e) {
            XLogger.e("LiveRoomActivity", "加载媒体URL异常: " + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * 播放彩带动画
     */
    private void playRibbonAnimation() {
        // Cancels any running ribbon, shows both views, loads the asset and plays the sound. Old
        // listeners are removed first, and the new one hides the views and removes itself on end
        // or cancel, so repeated plays do not pile up listeners.
        LogUtils.i("playRinbonAnimation: 开始播放彩带动画");

        // 停止当前可能正在播放的动画
        binding.ribbonAnimationView.cancelAnimation();
        
        // 显示动画容器和动画视图
        LViewUtils.setViewVisibility(binding.ribbonAnimationContainer, View.VISIBLE);
        LViewUtils.setViewVisibility(binding.ribbonAnimationView, View.VISIBLE);

        
        // 确保View更新
        binding.ribbonAnimationContainer.invalidate();
        binding.ribbonAnimationView.invalidate();
        
        // 设置动画资源
        binding.ribbonAnimationView.setAnimation("ribbon-and-confetti.json");
        
        // 在播放动画前先播放音效
        liveRoomPresenter.playSound("ribbonVoiceId");


        // 移除之前可能添加的监听器
        binding.ribbonAnimationView.removeAllAnimatorListeners();

        // 添加结束监听器以确保正确隐藏动画
        binding.ribbonAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.i("playRinbonAnimation: 动画开始播放");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.i("playRinbonAnimation: 动画播放完毕");
                LViewUtils.setViewVisibility(binding.ribbonAnimationView, View.GONE);
                LViewUtils.setViewVisibility(binding.ribbonAnimationContainer, View.GONE);
                // 移除监听器
                binding.ribbonAnimationView.removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils.i("playRinbonAnimation: 动画被取消");
                LViewUtils.setViewVisibility(binding.ribbonAnimationView, View.GONE);
                LViewUtils.setViewVisibility(binding.ribbonAnimationContainer, View.GONE);
                // 移除监听器
                binding.ribbonAnimationView.removeAnimatorListener(this);
            }
        });

        // 播放动画


        binding.ribbonAnimationView.playAnimation();

        LogUtils.i("playRinbonAnimation: 调用playAnimation完成，容器可见性="+binding.ribbonAnimationContainer.getVisibility()
                + ", 动画视图可见性=" + binding.ribbonAnimationView.getVisibility());
    }

    private void changeTalkCloudPage(int page, int step, CmdMessage9Content content) {
        // Only a real move with a triggering message is tracked; a request for the page and step
        // the view is already at is sent without tracking.
        boolean turnPage = true;
        int currentPage = binding.tkView.getCurrentPage();
        int currentStep = binding.tkView.getPptStep();
        if (page == currentPage && step == currentStep)
            turnPage = false;
        // 翻页或者动画才需要埋点
        if (Objects.nonNull(content) && turnPage) {
            TurnPageTelemetry.Attempt turnAttempt = turnPageTelemetry.start(
                    SDK_PROVIDER_TALK_CLOUD, content.getCourseIndex(), page, step, content, true
            );
            // Any queued turn for the same course, page and step is marked ambiguous against the
            // new attempt, since one success could match either.
            for (TalkCloudTurnPageContext context : pendingTalkCloudTurnPages) {
                if (context.matches(content.getCourseIndex(), page, step)) {
                    turnPageTelemetry.markTalkAmbiguous(context.turnAttempt, turnAttempt);
                }
            }
            // The new turn goes at the back of the queue; the view is told to change in every
            // case.
            pendingTalkCloudTurnPages.offerLast(new TalkCloudTurnPageContext(page, step, content, turnAttempt));
        }
        binding.tkView.onChangePage(page, step);
    }

    private TalkCloudTurnPageContext consumeTalkCloudTurnPageContext(long courseIndex, int page, int step) {
        // Takes the first, oldest, queued turn that matches course, page and step; later
        // duplicates stay queued. Returns null when none match.
        TalkCloudTurnPageContext matchedContext = null;
        for (TalkCloudTurnPageContext pendingTurnPage : pendingTalkCloudTurnPages) {
            if (pendingTurnPage.matches(courseIndex, page, step)) {
                matchedContext = pendingTurnPage;
                break;
            }
        }
        if (Objects.nonNull(matchedContext)) {
            pendingTalkCloudTurnPages.remove(matchedContext);
        }
        return matchedContext;
    }

    private void clearPendingTalkCloudTurnPageContexts() {
        // Queued turns and the telemetry tracking them are dropped together.
        pendingTalkCloudTurnPages.clear();
        turnPageTelemetry.clearTalk();
    }

    private void setImageCourseWare(Courseware courseware, CmdMessage9Content cmdMessage9Content) {
        // Shows the image view before the URL check, so an empty URL returns before loading
        // anything or switching the whiteboard.
        binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        binding.cwImageView.setVisibility(View.VISIBLE);


        String url = courseware.getOriginUrl();
        if (StringUtils.isTrimEmpty(url)) {
            return;
        }

        // A total of 0 is shown as 1, since an image courseware is one page.
        if (courseware.getTotalPage() != 0) {
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
        } else {
            binding.includeItemPageTool.tvTotalPage.setText("1");
        }

        final Map<String, Object> data = new HashMap<>();
        data.put("type", "other");
        DataTracker.log("COURSEWARE_LOAD", null, data);
        data.put("id", courseware.getCoursewareId());
        data.put("url", url);

        // GIFs load as animated drawables, others as bitmaps. Both listeners return false, so
        // Glide still puts the result into the view.
        if (url.endsWith(".gif")) {
            GlideApp.with(this)
                    .asGif()
                    .load(url)
                    .addListener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            data.put("reason", "glide加载图片失败");
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_FAIL", null, data);
                            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            binding.cwImageView.setImageDrawable(resource);
                            // Only the GIF path resizes the view to the default ratio after
                            // loading.
                            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_OK", null, data);
                            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
                            return false;
                        }
                    })
                    .into(binding.cwImageView);
        } else {
            GlideApp.with(this)
                    .asBitmap()
                    .load(url)
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            data.put("reason", "glide加载图片失败");
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_FAIL", null, data);
                            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            binding.cwImageView.setImageBitmap(resource);
                            data.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                            DataTracker.log("COURSEWARE_LOAD_OK", null, data);
                            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
                            return false;
                        }
                    })
                    .into(binding.cwImageView);
        }
        // Image courseware has one page, so the whiteboard uses page 1.
        switchWhiteboard(courseware.getCoursewareId(), 1, false);
    }

    /**
     * 交互式课件（LearnosityUrl）
     */
    private void loadLearnosity(CoursewareInfo coursewareInfo, Courseware courseware, CmdMessage9Content cmd9Content) {
        // The courseware step is marked done as soon as the URL is handed to the view, and drawing
        // is made INVISIBLE for exercises.
        binding.zegoView.setVisibility(View.GONE);
        binding.tkView.setTkVisibility(View.GONE);
        binding.layoutRefreshZegoView.setVisibility(View.GONE);
        binding.courseware.changeTo(CoursewareType.Learnosity);
        String learnosityUrl = getLearnosityUrl(courseware.getIndexUrl());
        LogUtils.e("learnosityUrl: " + learnosityUrl);
        binding.courseware.loadUrl(learnosityUrl);
        liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);

        binding.courseDrawView.setVisibility(View.INVISIBLE);
    }

    /**
     * 给定一个 IndexUrl 返回Learnosity 需要的 Learnosity Url
     */
    private String getLearnosityUrl(String indexUrl){
        // Appends user, room, language, token, role, preview flag, URI-encoded name and room type.
        // "?" is added only when missing, and the first pair still starts with "&": "x/index"
        // becomes "x/index?&userId=...". isPreview is 0 for students (role 1) and 1 otherwise.
        String language = Locale.getDefault().getLanguage();
        Long userId = LiveRoom.getInstance().getUserId();
        int role = LiveRoom.getInstance().getRole();
        String userName = LiveRoom.getInstance().getUserName();
        String bizId = LiveRoom.getInstance().getRoomId();
        String token = LiveRoom.getInstance().getUserToken();
        String learnosityUrl = indexUrl;
        if (!indexUrl.contains("?")) {
            learnosityUrl += "?";
        }
        int isPreview = 1 == role ? 0 : 1;

        learnosityUrl += "&userId=" + userId + "&bizId=" + bizId + "&from=app_classroom&bizType=2&xlng="
                + language + "&token=" + token + "&role=" + role + "&isPreview=" + isPreview+
                "&userName=" + Uri.encode(userName) + "&roomType=" + LiveRoom.getInstance().getRoomInfo().getRoom().getType();
        return learnosityUrl;
    }

    private void setPPTCourseWare(CoursewareInfo coursewareInfo, Courseware courseware, CmdMessage9Content cmd9Content, boolean baseInit) {
        // cmdMessage9Content is the copy passed to page-turn telemetry; it is nulled when baseInit
        // is false or the courseware changes, while cmd9Content keeps the message for the page
        // data.
        CmdMessage9Content cmdMessage9Content = cmd9Content;
        LogUtils.eTag("课件调试","setPPTCourseWare " +courseware.toString()+ "   cmd9content "+(cmd9Content!=null
                ? cmd9Content.toString()
                : "null"));
        // baseFlag, the inverse of baseInit, and the SDK string go to every dispatch telemetry
        // call.
        boolean baseFlag = !baseInit ;
        String modules = coursewareInfo.getCurrentSDK();
        if(!baseInit || isNeedSwitchNewCourse())
            cmdMessage9Content = null;

        // zego: with the same courseware and SDK as last time the message is applied in place;
        // anything else reloads the file.
        if (StringUtils.equals(coursewareInfo.getCurrentSDK(), "zego")) {

            binding.zegoView.setVisibility(View.VISIBLE);
            binding.tkView.setTkVisibility(View.GONE);

            LogUtils.eTag("课件调试","setPPTCourseWare initZegoPPtFlag");
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getIndexUrl());
            if (!isNeedSwitchNewCourse() && StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                if (cmd9Content!=null) {
                    // A move to another page drops the stored animations and action of the old
                    // page.
                    if(courseware.getLastPage() != courseware.getCurrentPage()){
                        if(courseware.getPptAnimation() != null)
                            courseware.getPptAnimation().clear();
                        courseware.setPptAction("");
                    }
                    //PPT翻页
                    if (!StringUtils.isEmpty(cmd9Content.getPptAction())) {
                        // "page|step" gives zego's one-based step as is; "7" alone means step 1.
                        String[] actionParts = cmd9Content.getPptAction().split("\\|");
                        int step = 1;
                        if (actionParts.length >= 2) {
                            step = Integer.parseInt(actionParts[1]);
                        }
                        courseware.setCurrentPage(cmd9Content.getPageIndex());
                        courseware.setPptAction(cmd9Content.getPptAction());

                        LogUtils.eTag("LiveRoomActivity", "PPT翻页 " + courseware);
                        zegoDocsViewFlipPage(cmd9Content.getPageIndex(), step, courseware.getCoursewareId(),
                                cmd9Content.getRemark(),cmdMessage9Content);
                        UploadSnapshotManager.getInstance().setCoursewareStep(step);

                    }

                    //动画
                    if( !StringUtils.isEmpty(cmd9Content.getPptAnimation())){
                        // The animation is stored for replay after a reload, then played.
                        courseware.getPptAnimation().add(cmd9Content.getPptAnimation());
                        CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"zego.playAnimation",() -> binding.zegoDocsView.playAnimation(cmd9Content.getPptAnimation()));
                    }


                }
            } else {
                // 切换课件
                Map<String, String> remarkMap = preloadUnityCourseware(courseware.getRemark());
                // On load, a Unity remark for the current page switches to the Unity view before
                // the zego file loads.
                Integer currPage = courseware.getCurrentPage();
                if(remarkMap != null && currPage != null){
                    String remarkUrl = remarkMap.get(currPage.toString());
                    handleZegoUnity(remarkUrl);
                }
                // A refreshed course list makes this load replay all stored animations.
                if(liveRoomPresenter.isRefreshCourseList)
                    initZegoFlag = false;
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"zego.playAnimation",
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                // Only the first zego load, or one after a refresh, replays all stored animations.
                zegoLoadPPt(courseware,!initZegoFlag);
            }
            if (!initZegoFlag) {
                initZegoFlag = true;
            }

        } else if(!StringUtils.equals(coursewareInfo.getCurrentSDK(), "tkCloud")){
            // Any SDK other than zego and tkCloud takes the web courseware path, sized to the
            // default ratio.
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getAgoraId());
            setCourseSizeByScale(binding.cwImageView, 0, 0, null);
            setCourseSizeByScale(binding.layoutLoading, 0, 0, null);
            setCourseSizeByScale(binding.courseDrawView, 0, 0, null);
            LogUtils.eTag("课件调试","setPPTCourseWare initAgoraPPtFlag"+courseware.toString());
            String cdn = "";
            // The CDN prefix comes from cdnList under the SDK's key; with none the method returns
            // before the whiteboard switch.
            for (CoursewareInfo.CdnListBean cdnBean: coursewareInfo.getCdnList()) {
                if (cdnBean.getKey().equals(coursewareInfo.getCurrentSDK())) {
                    cdn = cdnBean.getValue();
                    break;
                }
            }
            if (StringUtils.isTrimEmpty(cdn)) {
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"agora.execute","MISSING_CDN");
                return;
            }

            if (courseware.getTotalPage() != 0) {
                binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
            }

            LogUtils.eTag("课件调试","isNeedSwitchNewCourse "+ isNeedSwitchNewCourse());
            // Same courseware and SDK: the raw message is executed in the web view, a new non-zero
            // total is shown, and the page's Unity remark handled.
            if (!isNeedSwitchNewCourse() && StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK())) {
                if (cmd9Content!=null) {
                    if(cmd9Content.getTotalPage() != 0 && !ObjectUtils.equals(binding.includeItemPageTool.tvTotalPage.getText().toString(), String.valueOf(cmd9Content.getTotalPage()))){
                        binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(cmd9Content.getTotalPage()));
                    }
                   CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"agora.execute",() -> binding.courseware.execute(JSONUtils.toJson(cmd9Content), binding.courseware.getType(), msg -> {
                       LogUtils.eTag("课件调试","翻页： "+msg);
                   }));
                   handleAgoraUnity(cmd9Content.getRemark());
                }
            } else {
                LogUtils.eTag("课件调试","lastPPtType "+lastPPtType);
                // Load: other surfaces are hidden and the web courseware receives a "ppt" payload
                // naming the agora SDK, file id, agora id and CDN prefix.
                binding.zegoView.setVisibility(View.GONE);
                binding.tkView.setTkVisibility(View.GONE);
                binding.layoutRefreshZegoView.setVisibility(View.GONE);
                binding.courseware.changeTo(CoursewareType.Agora);

                Map dataMap = new HashMap<String, Object>();
                dataMap.put("type", "agoraPpt");
                DataTracker.log("COURSEWARE_LOAD", null, dataMap);
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put("data", courseware);
                jsonMap.put("fileId", courseware.getCoursewareId());
                jsonMap.put("type", "ppt");
                jsonMap.put("agoraId", courseware.getAgoraId());
                jsonMap.put("agoraPrefixUrl", cdn);
                jsonMap.put("sdk", "agora");
                Map<String, Object> sendMap = new HashMap<>();
                sendMap.put("type", "ppt");
                sendMap.put("payload", JSONUtils.toJson(jsonMap));
                String json = JSONUtils.toJson(sendMap);
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"agora.execute",
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                binding.courseware.load(json);

                // 切换课件
                Map<String, String> remarkMap = preloadUnityCourseware(courseware.getRemark());
                Integer currPage = courseware.getCurrentPage();
                if(remarkMap != null && currPage != null){
                    String remarkUrl = remarkMap.get(currPage.toString());
                    handleAgoraUnity(remarkUrl);
                }

            }
        }else {
            // tkCloud: the tk view is shown and the snapshot gets its file id.
            binding.zegoView.setVisibility(View.GONE);
            binding.tkView.setTkVisibility(View.VISIBLE);
            UploadSnapshotManager.getInstance().setCoursewareThirdId(courseware.getTkCourseWareId());
            Map<String, Object> data = new HashMap<>();
            data.put("type", "ppt");
            data.put("id", courseware.getCoursewareId());
            data.put("tkFileId", courseware.getTkCourseWareId());
            data.put("url", courseware.getIndexUrl());
            // The listener is attached once, but setData runs on every load so its callbacks see
            // this courseware and tracking map.
            if(binding.tkView.getTkLoadChangeListener() == null)
                binding.tkView.setTkLoadChangeListener(tkLoadChangeListener);
            tkLoadChangeListener.setData(data,courseware);

            // isSameFile: the SDK has just changed back to tkCloud while the view still holds this
            // file, so a page turn replaces a reload.
            boolean isSameFile = false;
            if(!StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK()) && StringUtils.equals(binding.tkView.getLoadSuccessFileId(), courseware.getTkCourseWareId())){
                isSameFile = true;
            }
            // A new courseware or SDK reloads: queued turns are dropped, the placeholder and
            // loading views shown, and the message's page adopted.
            if(!isSameFile &&(isNeedSwitchNewCourse() || !StringUtils.equals(lastPPtType, coursewareInfo.getCurrentSDK()))){
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,
                        !isNeedSwitchNewCourse()
                                ? "PROVIDER_SWITCH_BRANCH"
                                : "LOAD_BRANCH");
                clearPendingTalkCloudTurnPageContexts();
                binding.cwImageView.setVisibility(View.VISIBLE);
                binding.layoutLoading.setVisibility(View.VISIBLE);

                if(cmd9Content != null)
                    courseware.setCurrentPage(cmd9Content.getPageIndex());

                // Stored animations are cleared when the tk file differs from the previous
                // courseware's.
                if(lastCourseWare != null && (lastCourseWare.getTkCourseWareId() == null || !lastCourseWare.getTkCourseWareId().equals(courseware.getTkCourseWareId())))
                    courseware.getPptAnimation().clear();
                binding.tkView.setDomain(coursewareInfo.getTkCloudHost());
                binding.tkView.setUserId(String.valueOf(LiveRoom.getInstance().getUserId()));
                // Mouse control for the view comes from the local user's grantMouse.
                binding.tkView.onGetCourseInfo(courseware.getTkCourseWareId(),liveRoomPresenter.getMyVideoUser()!=null && liveRoomPresenter.getMyVideoUser().getGrantMouse() == 1);
            }else if(isSameFile){
                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,"PROVIDER_SWITCH_BRANCH");
                // 翻页
                String[] actionParts = courseware.getPptAction().split("\\|");
                int step = 1;
                if (actionParts.length >= 2) {
                    step = Integer.parseInt(actionParts[1]);
                }
                // The tk view takes a zero-based step: "3|2" becomes step 1. A step of 0, as in
                // "5|0", does not turn the page, as for a page message below.
                if (step > 0) {
                    UploadSnapshotManager.getInstance().setCoursewareStep(step);
                    step -= 1;
                    changeTalkCloudPage(courseware.getCurrentPage(),step,cmdMessage9Content);
                }
            }else {
                // Same file: a new page resets the stored action to "page|0" and clears the old
                // animations.
                if(courseware.getLastPage() != courseware.getCurrentPage()){
                    if(courseware.getPptAnimation() != null)
                        courseware.getPptAnimation().clear();
                    courseware.setPptAction(courseware.getCurrentPage()+"|0" );
                }
                // cmd9IsMine: the message came from the local user (non-zero fromId equal to
                // userId), so it echoes a local action and is not replayed, though its animation
                // is still stored.
                Long userId = LiveRoom.getInstance().getUserId();
                boolean cmd9IsMine = cmd9Content != null && userId != null &&
                        cmd9Content.getFromId() != 0 && cmd9Content.getFromId() == userId;
                //PPT翻页
                if (cmd9Content!= null && !StringUtils.isEmpty(cmd9Content.getPptAction()) && !cmd9IsMine) {
                    String[] actionParts = cmd9Content.getPptAction().split("\\|");
                    int step = 1;
                    if (actionParts.length >= 2) {
                        step = Integer.parseInt(actionParts[1]);
                    }
                    courseware.setCurrentPage(cmd9Content.getPageIndex());
                    courseware.setPptAction(cmd9Content.getPptAction());

                    // The snapshot keeps the one-based step and the view gets it zero-based.
                    if (step > 0) {
                        UploadSnapshotManager.getInstance().setCoursewareStep(step);
                        step -= 1;
                        changeTalkCloudPage(cmd9Content.getPageIndex(),step,cmdMessage9Content);
                    }
                }

                if(cmd9Content != null && !StringUtils.isEmpty(cmd9Content.getPptAnimation() )){
                    courseware.getPptAnimation().add(cmd9Content.getPptAnimation());
                    //动画
                    if (!cmd9IsMine) {
                        // Media progress is forwarded only while the activity is visible; in the
                        // background it is deferred with state 2 for onResume.
                        if (cmd9Content.getPptAnimation().contains("pptMediaPlayProgress")) {
                            if (!isActivityStop) {
                                CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"tk.nativeToIframe",() -> binding.tkView.nativeToIframe(cmd9Content.getPptAnimation()));
                            } else {
                                //标记进入TK_WB_VIDEO不播放状态
                                isActivityStopTkWbVideoPlayState = 2;
                                CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,"tk.nativeToIframe","BACKGROUND_MEDIA_DEFERRED");
                            }
                        } else {
                            CoursewareDispatchTelemetry.invoke(cmd9Content,baseFlag,modules,"tk.setActionMsg",() -> binding.tkView.setActionMsg(cmd9Content.getPptAnimation()));
                        }
                    } else {
                        CoursewareDispatchTelemetry.skipped(cmd9Content,baseFlag,modules,null,"SELF_ECHO");
                    }
                }
            }
        }
        // Every branch that reaches this line points the whiteboard at the presenter's page and
        // records the SDK for the next call.
        switchWhiteboard(courseware.getCoursewareId(), liveRoomPresenter.currPage, false);
        lastPPtType = coursewareInfo.getCurrentSDK();
    }

    private void handleTkWbVideo(Courseware courseware) {
        // Only for tkCloud. Walks stored actions from newest back, re-sending each until the
        // latest media progress entry, which is sent last. Example: [a, media1, b, c] sends c, b,
        // then media1; a is not re-sent.
        if (!StringUtils.equals(liveRoomPresenter.coursewareInfo.getCurrentSDK(), "tkCloud")) {
            return;
        }
        // 从最新的动作往回重放，遇到媒体进度消息时停止并交给 iframe 处理
        String msg = "";
        if (courseware.getPptAnimation() != null && courseware.getPptAnimation().size() > 0) {
            for (int i = courseware.getPptAnimation().size() - 1; i >= 0; i--) {
                String action = courseware.getPptAnimation().get(i);
                if (!StringUtils.isEmpty(action)) {
                    if (action.contains("pptMediaPlayProgress")) {
                        msg = action;
                        break;
                    }
                    binding.tkView.setActionMsg(action);
                }
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            binding.tkView.nativeToIframe(msg);
        }
    }

    private void handleAgoraUnity(String remark) {
        // A remark switches to the Unity view, preloading it only when switching from another
        // type, and moves it to the current page; no remark returns to the agora web view.
        if (!TextUtils.isEmpty(remark)) {
            if (binding.courseware.getType() != CoursewareType.Unity) {
                binding.courseware.changeTo(CoursewareType.Unity);

                CoursewareHelper.preloadUnity(binding.courseware, remark);
            }
            liveRoomPresenter.unityRemark = remark;
            CoursewareHelper.updateUnityPage(binding.courseware, remark, liveRoomPresenter.currPage);

        } else {
            binding.courseware.changeTo(CoursewareType.Agora);
        }
    }

    private Map<String,String> preloadUnityCourseware(Object remark) {
        // The remark must be a map keyed by page number as text; the string MapUtils builds from
        // it is preloaded, and the map is returned for per-page lookup. Returns null when it is
        // not a map or the string is empty.
        if (!(remark instanceof Map)) {
            return null;
        }
        Map<String,String> remarkMap = (Map<String, String>) remark;
        String remarkUrl = MapUtils.getStringByMapWithDot(remarkMap);
        if (TextUtils.isEmpty(remarkUrl)) {
            return null;
        }

        CoursewareHelper.preloadUnity(binding.courseware,remarkUrl);
        return remarkMap;
    }

    private void handleZegoUnity(String remark) {
        // With a remark the Unity view covers the zego view, which is made INVISIBLE and keeps its
        // layout; without one the web courseware is cleared and zego shown again.
        if (!TextUtils.isEmpty(remark)) {
            liveRoomPresenter.unityRemark = remark;
            if (binding.courseware.getType() != CoursewareType.Unity) {

                binding.courseware.changeTo(CoursewareType.Unity);

                CoursewareHelper.preloadUnity(binding.courseware, remark);
            }
            CoursewareHelper.updateUnityPage(binding.courseware, remark, liveRoomPresenter.currPage);
            binding.zegoView.setVisibility(View.INVISIBLE);
        } else {
            binding.courseware.changeTo(CoursewareType.None);
            binding.zegoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void unityAnswerResultCallBack(String result) {
        // Shows the answer panel only with config loaded, a Unity page active, a role other than
        // 3, and no replay of history.
        if (liveRoomPresenter.configBean == null
            || StringUtils.isTrimEmpty(liveRoomPresenter.unityRemark)
            || LiveRoom.getInstance().getRole() == 3
            || liveRoomPresenter.dealUnityResultByHistory) {
            return;
        }
        ConfigBean.AnswerBean answerBean = liveRoomPresenter.configBean.getAnswer();
        if (answerBean == null) {
            return;
        }
        // result must be JSON with a TemplateData object; qStatus selects the panel below.
        com.alibaba.fastjson.JSONObject resultJson = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSONObject.parse(result);
        com.alibaba.fastjson.JSONObject templateData = resultJson.getJSONObject("TemplateData");
        int qId = templateData.getIntValue("qId");
        String qName = templateData.getString("qName");
        //答题状态（0-未答题；1-已答题 ；2- 错误）
        int qStatus = templateData.getIntValue("qStatus");

        binding.layoutUnityAnser.setVisibility(View.GONE);
        LViewUtils.setViewVisibility(binding.tvUnityUnanserd, View.GONE);
        binding.layoutUnityAnsered.setVisibility(View.GONE);

        // 0 uses the no-answer texts and needs at least two of them; 1 and 2 both read the
        // right-answer texts and star count, and differ only in background.
        switch (qStatus) {
            case 0:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                LViewUtils.setViewVisibility(binding.tvUnityUnanserd, View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_unanserbg);
                ConfigBean.AnswerBean.DetailAnswerBean noAnswer = answerBean.getNoAnswer();
                List<String> noAnswerList = liveRoomPresenter.configBean.getListByLanguage(noAnswer);
                if (noAnswerList != null && noAnswerList.size() > 1) {
                    binding.tvUnityAnserResult.setText(noAnswerList.get(0));
                    binding.tvUnityUnanserd.setText(noAnswerList.get(1));
                }
                break;
            case 1:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                binding.layoutUnityAnsered.setVisibility(View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_anserrightbg);
                ConfigBean.AnswerBean.DetailAnswerBean right = answerBean.getRight();
                List<String> rightList = liveRoomPresenter.configBean.getListByLanguage(right);
                if (rightList != null && rightList.size() > 0) {
                    binding.tvUnityAnserResult.setText(rightList.get(0));
                    binding.tvStarUnityAnserNum.setText(String.valueOf(right.getStarCount()));
                }
                break;
            case 2:
                binding.layoutUnityAnser.setVisibility(View.VISIBLE);
                binding.layoutUnityAnsered.setVisibility(View.VISIBLE);
                binding.imgUnityAnserBg.setImageResource(R.mipmap.imgunity_ansererrorbg);
                ConfigBean.AnswerBean.DetailAnswerBean rightHas = answerBean.getRight();
                List<String> errorList = liveRoomPresenter.configBean.getListByLanguage(rightHas);
                if (errorList != null && errorList.size() > 0) {
                    binding.tvUnityAnserResult.setText(errorList.get(0));
                    binding.tvStarUnityAnserNum.setText(String.valueOf(rightHas.getStarCount()));
                }
                break;
        }
        // The result hides itself 3000 ms after being shown, whatever its status. A newer result
        // gets its own 3000 ms.
        binding.layoutUnityAnser.removeCallbacks(hideUnityAnswer);
        binding.layoutUnityAnser.postDelayed(hideUnityAnswer, 3000L);
    }

    /**
     * Hides the answer panel; unityAnswerResultCallBack reposts it so each new result gets a fresh
     * 3000 ms.
     */
    private final Runnable hideUnityAnswer = () -> {
        if (binding.layoutUnityAnser != null) {
            binding.layoutUnityAnser.setVisibility(View.GONE);
        }
    };

    private void reLoadPPt() {
        // The refresh button reloads the current ppt through zego with all stored animations; for
        // other types it only hides the refresh layout and restores the tools.
        if(currentCourseWare != null && currentCourseWare.getType() != null && currentCourseWare.getType().equals("ppt")) {
            Map<String, Object> props = new HashMap<>();
            props.put("type", "ppt");
            if (currentCourseWare.getIndexUrl() != null) {
                props.put("url", currentCourseWare.getIndexUrl());
            }
            DataTracker.log("COURSEWARE_RELOAD_MANUAL", null, props);

            zegoLoadPPt(currentCourseWare, true);
        } else {
            binding.layoutRefreshZegoView.setVisibility(View.GONE);
            resetMyToolState();
        }
    }

    private void resetMyToolState() {
        // Reapplies the presenter's user permissions past isSetMouseFlag, then clears the flag, on
        // the UI thread.
        VideoUser videoUser = liveRoomPresenter.getMyVideoUser();
        if (videoUser != null) {
            runOnUiThread(() -> {
                setWhiteboardToolState(videoUser, true);
                isSetMouseFlag = false;
            });
        }
    }

    private void setTouchMousePermission() {
        // After a load failure the user gets mouse control without the pen; the flag then holds
        // off normal permission updates until resetMyToolState.
        isSetMouseFlag = true;
        VideoUser videoUser = liveRoomPresenter.getMyVideoUser();
        if (videoUser != null) {
            copyMyVideoUser = videoUser.copy();
            if (copyMyVideoUser != null) {
                copyMyVideoUser.setGrantMouse(1);
                //画笔拿掉
                copyMyVideoUser.setGrantBoard(0);
                runOnUiThread(() -> setWhiteboardToolState(copyMyVideoUser, true));
            }
        }
    }

    @Override
    public void agoraPPtResultCallBack(AgoraPPtLoadBean.DataBean data) {
        // data.getData() must be non-null, which onPPtSyncLog checks before calling.
        Map<String, Object> props = new HashMap<>();
        props.put("type", "agoraPpt");
        props.put("id", data.getData().getCourseIndex());
        props.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);

        // Status 1 is failure: mouse-only tools, the failure logged and stored as the last error,
        // and the step failed. Status 2 is success: tools restored and the step done.
        if (data.getStatus() == 1) {
            LogUtils.e("agoraPPtResultCallBack");
            String reason;
            if (StringUtils.isTrimEmpty(data.getData().getErrorMsg())) {
                reason = "agoraPpt 加载失败";
            } else {
                reason = "agoraPpt 加载失败  错误信息：" + data.getData().getErrorMsg();
            }
            XLogger.e("LiveRoomActivity", "声网PPT加载失败，courseIndex: " + data.getData().getCourseIndex()
                                + ", errorType: " + data.getData().getErrorType()
                                + ", errorMsg: " + reason);
            setTouchMousePermission();
            Map<String, Object> subMap = new HashMap<>();
            subMap.put("code", data.getData().getErrorType());
            subMap.put("msg", reason);
            props.put("reason", subMap);
            DataTracker.log("COURSEWARE_LOAD_FAIL", null, props);

            UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(subMap));

            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
        } else if (data.getStatus() == 2) {
            resetMyToolState();
            XLogger.d("LiveRoomActivity", "声网PPT加载成功，courseIndex: " + data.getData().getCourseIndex()
                    + ", duration: " + (SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime) + "ms");

            DataTracker.log("COURSEWARE_LOAD_OK", null, props);

            liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE, 3401);
        }
    }

    private void zegoLoadPPt(Courseware courseware, boolean isLoadAllAnimation) {
        // Called from the zego load branch and the refresh button; isLoadAllAnimation decides
        // whether stored animations are replayed after loading.
        XLogger.d("LiveRoomActivity", "Zego加载PPT课件，coursewareId: " + courseware.getCoursewareId()
                         + ", url: " + courseware.getIndexUrl()
                          + ", isLoadAllAnimation: " + isLoadAllAnimation);
       // A pending refresh prompt is hidden and the tools restored before reloading.
       if(binding.layoutRefreshZegoView.getVisibility() == View.VISIBLE) {
           binding.layoutRefreshZegoView.setVisibility(View.GONE);
           resetMyToolState();
       }

        LViewUtils.setViewVisibility(binding.zegoView, View.VISIBLE);


        // Loading waits for the next layout pass and stops if the activity is gone by then or when
        // the result arrives.
        binding.zegoView.post(() -> {
            if (!ActivityUtils.isActivityAlive(this))
                return;
            Map<String, Object> props = new HashMap<>();
            props.put("type", "ppt");
            DataTracker.log("COURSEWARE_LOAD", null, props);
            String zegoAppId = LiveRoom.getInstance().getRoomInfo().getZego().getZegoAppId();
            binding.zegoDocsView.loadFile(courseware.getIndexUrl(), zegoAppId, error -> {
                if (!ActivityUtils.isActivityAlive(this))
                    return;

                LogUtils.dTag("课件调试", "width*height: " + binding.zegoDocsView.getVisibleSize().toString());
                // The visible size's width-to-height ratio sizes both the docs view and the
                // drawing layer.
                float zegoScale = (float) binding.zegoDocsView.getVisibleSize().getWidth() / binding.zegoDocsView.getVisibleSize().getHeight();
                LogUtils.dTag("课件调试", "zegoScale: " + zegoScale);
                setCourseSizeByScale(binding.zegoDocsView, 0, 0, zegoScale);
                setCourseSizeByScale(binding.courseDrawView, 0, 0, zegoScale);

                props.put("id", courseware.getCoursewareId());
                props.put("url", courseware.getIndexUrl());
                props.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);

                if (error != 0) {
                    XLogger.e("LiveRoomActivity", "Zego PPT加载失败，coursewareId: " + courseware.getCoursewareId() + ", errorCode: " + error);

                    Map<String, Object> subMap = new HashMap<>();
                    subMap.put("code", error);
                    subMap.put("msg", "ppt 加载失败");
                    props.put("reason", subMap);
                    DataTracker.log("COURSEWARE_LOAD_FAIL", null, props);

                    UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(subMap));

                    // These codes also show the refresh prompt, unload the file, clear the cache
                    // and force mouse-only tools.
                    if (error == 2000003 || error == 2000004) {
                        binding.layoutRefreshZegoView.setVisibility(View.VISIBLE);
                        binding.zegoDocsView.unloadFile();
                        binding.zegoDocsView.clearCache();
                        setTouchMousePermission();
                    }

                    liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
                } else {
                    XLogger.d("LiveRoomActivity", "Zego PPT加载成功，coursewareId: " + courseware.getCoursewareId()
                            + ", duration: " + (SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime) + "ms");

                    DataTracker.log("COURSEWARE_LOAD_OK", null, props);

                    liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
                    zegoLoadSuccess(courseware);

                    // Stored animations are replayed 3000 ms after a successful load when asked.
                    if (isLoadAllAnimation) {
                        binding.zegoView.postDelayed(() -> {
                            if (courseware.getPptAnimation() != null && courseware.getPptAnimation().size() > 0) {
                                for (String pptAnimation : courseware.getPptAnimation()) {
                                    if (!StringUtils.isEmpty(pptAnimation)) {
                                        LogUtils.e("binding.zegoView--- pptAnamation" + pptAnimation);
                                        binding.zegoDocsView.playAnimation(pptAnimation);
                                    }
                                }
                            }
                        }, 3000);
                    }
                }
            });
        });


    }

    private void zegoLoadSuccess(Courseware courseware) {
        LogUtils.d("zegoLoadSuccess courseware: " + courseware);
        // zego's own page count replaces the total when it is non-zero.
        if (binding.zegoDocsView.getPageCount() != 0) {
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(binding.zegoDocsView.getPageCount()));
        }

        // The stored "page|step" gives the step, 1 when missing; "3|2" flips to page 3, step 2.
        String[] actionParts = {};
        if (courseware.getPptAction() != null && courseware.getPptAction().contains("|")) {
            actionParts = courseware.getPptAction().split("\\|");
        }
        int stepSize = 1;
        if (actionParts.length >= 2) {
            stepSize = Integer.parseInt(actionParts[1]);
        }
        zegoDocsViewFlipPage(courseware.getCurrentPage(), stepSize, courseware.getCoursewareId(), LiveRoomUtils.getPPtCocosRemark(courseware), null);
        // Once before the next draw, zegoView is resized to its own measured size.
        binding.zegoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs once.
                binding.zegoView.getViewTreeObserver().removeOnPreDrawListener(this);
                int zegoViewHeight = binding.zegoView.getMeasuredHeight();
                int zegoViewWidth = binding.zegoView.getMeasuredWidth();
                setCourseSizeByScale(binding.zegoView, zegoViewWidth, zegoViewHeight, null);
                return true;
            }
        });
    }

    /**
     * zego ppt 翻页
     */
    private void zegoDocsViewFlipPage(int page, int stepSize, int coursewareId, String pptCocosRemark, CmdMessage9Content cmdMessage9Content) {
        // Does nothing once the activity is gone. The page's Unity remark is handled before the
        // flip, and the result is reported through reportSdkTurnPageCallback with the telemetry
        // attempt.
        if (!ActivityUtils.isActivityAlive(this))
            return;

        LogUtils.e("=========ppt onScrollComplete 翻页 page=" + page + " 翻页step=" + stepSize + " remark=" + (pptCocosRemark == null ? "" : pptCocosRemark));
        XLogger.d("LiveRoomActivity", "Zego PPT翻页，page: " + page
                        + ", step: " + stepSize
                       + ", courseIndex: " + coursewareId);

        //处理ppt unity
        handleZegoUnity(pptCocosRemark);
        TurnPageTelemetry.Attempt attempt = turnPageTelemetry.start(
            SDK_PROVIDER_ZEGO,
            coursewareId,
            page,
            stepSize,
            cmdMessage9Content,
            false
        );
        binding.zegoDocsView.flipPage(page, stepSize, b -> {
            LogUtils.e("zegodoceview flipPage " + b);
            XLogger.d("LiveRoomActivity", "Zego PPT翻页完成，page: " + page + ", success: " + b);
            reportSdkTurnPageCallback(
                SDK_PROVIDER_ZEGO,
                b,
                coursewareId,
                "ppt",
                page,
                cmdMessage9Content,
                turnPageTelemetry.finish(attempt)
            );
        });
          // The whiteboard switches right away, not when the flip callback arrives.
          switchWhiteboard(coursewareId, page, false);
    }

    private void loadCocosWare(Courseware courseware, CmdMessage9Content cmdMessage9Content, String path) {
        //需要换个view
        binding.courseware.changeTo(CoursewareType.Cocos);

        // The web courseware loads only on a course switch; otherwise only the page and whiteboard
        // change below.
        if (isNeedSwitchNewCourse()) {
            //如果之前设置了cocos总页数需要改过来
            if (!StringUtils.isTrimEmpty(totalLastCocosPage) && !StringUtils.equals(totalLastCocosPage, "0")) {
                if (binding.includeItemPageTool.tvTotalPage.getText() != null && !totalLastCocosPage.equals(binding.includeItemPageTool.tvTotalPage.getText().toString())) {
                    binding.includeItemPageTool.tvTotalPage.setText(totalLastCocosPage);
                }
            }


            // The local path wins over the index URL; user name, cocos role, room and user are
            // appended with "?" or "&": "a.html" becomes "a.html?name=...", "a.html?x=1" gets
            // "&name=...".
            String url = StringUtils.isTrimEmpty(path) ? courseware.getIndexUrl() : path;

            //拼接参数
            url = url + (url.contains("?") ? "&" : "?") + "name=" + Uri.encode(LiveRoom.getInstance().getUserName()) + "&role=" + LiveRoomUtils.getCocosRole(LiveRoom.getInstance().getRole()) + "&serial=" +
                    LiveRoom.getInstance().getRoomId() + "&userid=" + LiveRoom.getInstance().getUserId();
            Map<String, Object> props = new HashMap<>();
            props.put("type", "cocos");
            DataTracker.log("COURSEWARE_LOAD", null, props);
            Map<String, Object> map = new HashMap<>();
            map.put("type", "cocos");
            map.put("payload", url);
            String loadJson = JSON.toJSONString(map);

            binding.courseware.load(loadJson);
        }

        if (cmdMessage9Content != null) {
            LogUtils.e("======ppt 正常cocos课件 cmd9 切页 cmd9" + cmdMessage9Content.toString());
            // The courseware takes the presenter's page, which loadCourseWare has just set from
            // the message.
            courseware.setCurrentPage(liveRoomPresenter.currPage);
            cocosSwitchPage(cmdMessage9Content.getPageIndex());
            //翻页会画笔切page
            switchWhiteboard(courseware.getCoursewareId(), liveRoomPresenter.currPage, false);


        } else {
            LogUtils.e("======ppt 正常cocos课件第一次加载这个cocos课件后翻页 不通过cmd9 切页");

            if (courseware != null) {
                //翻页 更新状态
                switchWhiteboard(courseware.getCoursewareId(), courseware.getCurrentPage(), false);
            }

        }
    }

    private void setCocosCourseWare(CoursewareInfo coursewareInfo, Courseware courseware, CmdMessage9Content cmdMessage9Content) {
        //课件地址为空不加载
        if (StringUtils.isTrimEmpty(courseware.getIndexUrl())) {
            return;
        }

        // Without a page message a local unpacked copy is tried: an originUrl ending in "/abc.zip"
        // gives the folder "cocos/abc" under the app's external files path. The last dot must
        // follow the last slash.
        if (cmdMessage9Content == null && !StringUtils.isTrimEmpty(courseware.getOriginUrl()) && (courseware.getOriginUrl().contains("/")) && (courseware.getOriginUrl().contains("."))
                && courseware.getOriginUrl().lastIndexOf(".") > courseware.getOriginUrl().lastIndexOf("/"))
        {
            String cocosName = courseware.getOriginUrl().substring(courseware.getOriginUrl().lastIndexOf("/"), courseware.getOriginUrl().lastIndexOf("."));
            String cocosPath = PathUtils.getExternalAppFilesPath() + "/cocos" + cocosName;

            if (FileUtils.isFileExists(cocosPath) && FileUtils.isFileExists(cocosPath + "/index.html")) {

                String filePath = "file://" + cocosPath + "/index.html";
                loadCocosWare(courseware, cmdMessage9Content, filePath);
            } else {
                loadCocosWare(courseware, cmdMessage9Content, null);
            }
        } else {
            loadCocosWare(courseware, cmdMessage9Content, null);
        }
    }

    /**
     * 设置PDF类型课件（ 文档课件 或 静态图片 ）
     *
     * @param courseware 课件信息
     * @param content        翻页消息
     */
    private void setPDFCourseWare(Courseware courseware, CmdMessage9Content content) {
        // Each page is an image named by page number: indexUrl ".../doc/" and page 3 give
        // ".../doc/3.jpg".
        binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        binding.cwImageView.setVisibility(View.VISIBLE);
        String url;
        if (content == null) {
            url = courseware.getIndexUrl() + courseware.getCurrentPage() + ".jpg";
        } else {
            url = courseware.getIndexUrl() + content.getPageIndex() + ".jpg";
        }
        LogUtils.d("课件调试","pdf:url " + url);
        Map<String, Object> extras = new HashMap<>();
        extras.put("type", "pdf");
        DataTracker.log("COURSEWARE_LOAD", null, extras);
        extras.put("id", courseware.getCoursewareId());
        extras.put("url", courseware.getIndexUrl());
        // The loading view appears only if loading takes over 500 ms; both listeners clear the
        // flag and cancel the post.
        isShowLoadingLayout = true;
        binding.layoutLoading.postDelayed(loadingRunnable, 500);
        GlideApp.with(this).load(url).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                isShowLoadingLayout = false;
                binding.layoutLoading.removeCallbacks(loadingRunnable);
                LViewUtils.setViewVisibility(binding.layoutLoading, View.GONE);

                extras.put("reason", "glide加载图片失败");
                extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                DataTracker.log("COURSEWARE_LOAD_FAIL", null, extras);

                UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(extras));

                liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_FAILED, 3401);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                isShowLoadingLayout = false;
                binding.layoutLoading.removeCallbacks(loadingRunnable);
                LViewUtils.setViewVisibility(binding.layoutLoading, View.GONE);
                extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                DataTracker.log("COURSEWARE_LOAD_OK", null, extras);

                liveRoomPresenter.initProcessor.markProcess(InitProcessor.STEP_COURSEWARE, ProgressItem.STATE_DONE);
                return false;
            }
        }).into(binding.cwImageView);
        // Without a page message the whiteboard follows the courseware's current page, as the image
        // URL does (0 when it has none).
        Integer currentPage = courseware.getCurrentPage();
        int pageIndex = (content != null) ? content.getPageIndex() : (currentPage != null ? currentPage : 0);
        if (courseware.getTotalPage() != 0)
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(courseware.getTotalPage()));
        switchWhiteboard(courseware.getCoursewareId().intValue(), pageIndex, false);
    }

    /**
     * 设置白板类型课件
     *
     * @param courseware 课件信息
     */
    private void setWhiteBoardCourseWare(Courseware courseware) {
        LViewUtils.setViewVisibility(binding.courseDrawView, View.VISIBLE);
        String backGroundUrl = courseware.getIndexUrl();
        // indexUrl, if set, is the board background, sized to the image's own ratio once loaded;
        // without it the board is plain white.
        if (!StringUtils.isTrimEmpty(backGroundUrl)) {
            binding.courseDrawView.getDrawViewBackGroundImg().setVisibility(View.VISIBLE);
            GlideApp.with(this).asBitmap().load(backGroundUrl).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    setCourseSizeByScale(binding.courseDrawView.getDrawViewBackGroundImg(), resource.getWidth(), resource.getHeight(), null);
                    // 设置背景图
                    binding.courseDrawView.getDrawViewBackGroundImg().setImageBitmap(resource);
                    return false;
                }
            }).into(binding.courseDrawView.getDrawViewBackGroundImg());
            binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.courseDrawView.getDrawViewBackGroundImg().setVisibility(View.GONE);
            binding.courseDrawView.setBackgroundColor(Color.WHITE);
        }
        // A total of 0 shows as 1, and a missing page means page 1.
        binding.includeItemPageTool.tvTotalPage.setText(courseware.getTotalPage() != 0 ? String.valueOf(courseware.getTotalPage()) : "1");
        int pageIndex = courseware.getCurrentPage() != null ? courseware.getCurrentPage() : 1;
        switchWhiteboard(CoursewareUtils.getCourseWareId(courseware), pageIndex, false);
    }

    /***************************************** 连线相关方法 **************************************/
    @Override
    public void switchLittleWhiteBoard(LittleBoardBean littleBoardBean) {
        // Users are kept for later switches by command.
        littleBoardUsers = littleBoardBean.getLittleBoardUsers();
        binding.littleWhiteBoardDrawView.switchLittleWhiteBoard(littleBoardBean);
        long userId = littleBoardBean.getCurrentLittleBoard();
        int littleBoard = littleBoardBean.getLittleBoard();
        // 2 shows the local user's board, 3 the board of currentLittleBoard; other values hide it.
        if (littleBoard == 2) {
            LViewUtils.setViewVisibility(binding.littleWhiteBoardDrawView, View.VISIBLE);
            userId = LiveRoom.getInstance().getUserId();
            switchLittleWhiteBoardByCmd(userId);
        } else if (littleBoard == 3) {
            LViewUtils.setViewVisibility(binding.littleWhiteBoardDrawView, View.VISIBLE);
            switchLittleWhiteBoardByCmd(userId);
        } else {
            // 其他状态直接隐藏小白板
            LViewUtils.setViewVisibility(binding.littleWhiteBoardDrawView, View.GONE);
        }
    }

    @Override
    public void switchLittleWhiteBoardByCmd(long userId) {
        // The user id takes the courseware id's place in the cache key and the page is 1: user 77
        // gives "77,1".
        binding.littleWhiteBoardDrawView.switchLittleWhiteBoardByCmd(userId, littleBoardUsers);
        // 根据 当前显示的小白板 调整 画板的合法性
        switchWhiteboard(userId, 1, true);
    }

    @Override
    public void cocosSwitchPage(int toPage) {
        XLogger.d("LiveRoomActivity","Cocos课件翻页，toPage: " + toPage);
        // The same onJumpPage command sent after a cocos load.
        Map<String, Object> map = new HashMap<>();
        map.put("method", "onJumpPage");
        map.put("toPage", toPage);
        String json = JSON.toJSONString(map);
        binding.courseware.execute(json);
    }

    /**
     * 设置当前页码
     *
     * @param currentPage 当前页码
     */
    @Override
    public void setCurrentPage(int currentPage) {
        // currentCourseWare must be set before the presenter reports a page.
        currentCourseWare.setCurrentPage(currentPage);
        binding.includeItemPageTool.tvPage.setText(String.valueOf(currentPage));
        switchWhiteboard(currentCourseWare.getCoursewareId().intValue(), currentPage, false);
    }

    /**
     * 关闭多媒体
     */
    @Override
    public void closeMedia() {
        // Closes media and resets the skip countdown.
        if (playerManager != null)
            playerManager.closeMedia();
        resetSkipCountdownState();
    }

    /**
     * @param content 媒体信息
     *                设置多媒体PPT(audio/video)
     */
    @Override
    public void setMedia(CmdMessage13Content content) {
        // 空值检查：如果媒体内容为 null，直接返回
        if (content == null) {
            XLogger.w("LiveRoomActivity", "设置媒体失败，content为空");
            return;
        }
        XLogger.d("LiveRoomActivity", "设置媒体，type: " + content.getType()
                + ", url: " + content.getUrl()
                + ", isFromHistory: " + content.isFromHistory());
        // A history seek or pause re-initializes the view and loads the media with its saved
        // state. Live commands: open loads it and arms the skip button, seek and pause act on the
        // open player, close stops it, and a null type hides the view.
        if (content.isFromHistory() && content.getType() != null && (content.getType().equals(CmdMessage13Content.TYPE_SEEK) || content.getType().equals(CmdMessage13Content.TYPE_PAUSE))) {
            playerManager.initMediaView();
            setMediaViewVisible(content);
            LogUtils.e("!!!onAudioMixingStateChanged setMedia() isFromHistory  ");
            loadMediaUrl(content);
        } else {
            if (content.getType() != null) {
                if (content.getType().equals(CmdMessage13Content.TYPE_OPEN)) {
                    setMediaViewVisible(content);
                    playerManager.initMediaView();
                    loadMediaUrl(content);
                    setSkipButton(content);
                } else if (content.getType().equals(CmdMessage13Content.TYPE_SEEK)) {
                    setMediaViewVisible(content);
                    playerManager.seek(content);
                } else if (content.getType().equals(CmdMessage13Content.TYPE_CLOSE)) {
                    playerManager.closeMedia();
                    resetSkipCountdownState();
                } else if (content.getType().equals(CmdMessage13Content.TYPE_PAUSE)) {
                    setMediaViewVisible(content);
                    if (content.getPause() == 1) {
                        playerManager.pauseMedia();
                    } else {
                        playerManager.startPlay(content);
                    }
                }
            } else {
                // type 为空时直接隐藏 mediaView
                binding.mediaView.setVisibility(View.GONE);
                resetSkipCountdownState();
            }
        }
    }

    private void setSkipButton(CmdMessage13Content content) {
        // Skip applies only to video with mediaFlag 1; getMIME must not be null.
        if (content.getMediaFlag() == 1 && content.getMIME().equals("video")) {
            LViewUtils.setViewVisibility(binding.skipButtonContainer, View.VISIBLE);
            initSkipCountdown();
        } else {
            binding.skipButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置多媒体类型课件可见
     *
     * @param content 媒体信息
     */
    private void setMediaViewVisible(CmdMessage13Content content) {
        // Video shows the picture and makes the tools clickable; audio hides the picture and
        // resets skip. While the little board is open (2 or 3) all media views stay hidden.
        if (content.getMIME().equals("video")) {
            binding.mediaView.setVisibility(View.VISIBLE);
            binding.mediaToolsView.setClickable(true);
        } else if (content.getMIME().equals("audio")) {
            binding.mediaView.setVisibility(View.GONE);
            binding.mediaToolsView.setClickable(false);
            resetSkipCountdownState();
        }
        if (liveRoomPresenter.littleBoard == 2 ||
                liveRoomPresenter.littleBoard == 3) {
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaToolsView, View.GONE);
            resetSkipCountdownState();
        }
    }

    /**
     * 清除课件
     */
    @Override
    public void resetCourseware() {
        // Clears telemetry and queued turns, empties the web courseware and hides every courseware
        // surface.
        turnPageTelemetry.reset();
        clearPendingTalkCloudTurnPageContexts();
        // 重置drawVIew 背景成透明
        binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        binding.courseware.changeTo(CoursewareType.None);
        LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
        LViewUtils.setViewVisibility(binding.tkView, View.GONE);
        LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
        LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
        LViewUtils.setViewVisibility(binding.layoutLoading, View.GONE);
    }

    /************************************************************/
    public void resetCourseWareVisible(String coursewareType) {
        // 课件可见性 type: ppt, pdf, whiteboard, image, video
        if (coursewareType.equals("ppt")) {
            // ppt keeps the web, zego and tk surfaces for setPPTCourseWare to reuse; every other
            // type hides them too. Each branch resets the image, media, answer panel and skip
            // state.
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("pdf")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
            LViewUtils.setViewVisibility(binding.tkView, View.GONE);
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("whiteboard")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
            LViewUtils.setViewVisibility(binding.tkView, View.GONE);
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("image")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
            LViewUtils.setViewVisibility(binding.tkView, View.GONE);
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("video")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
            LViewUtils.setViewVisibility(binding.tkView, View.GONE);
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisibility(binding.zegoView, View.GONE);
            LViewUtils.setViewVisibility(binding.tkView, View.GONE);
            LViewUtils.setViewVisibility(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
            LViewUtils.setViewVisibility(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        }

        // 重置画板背景色为透明色
        binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        binding.courseDrawView.setViewVisible("drawViewBackGroundImg", View.GONE);
        // The flag is cleared along with the view, so a pending loadingRunnable will not show the
        // layout again.
        isShowLoadingLayout = false;
        LViewUtils.setViewVisibility(binding.layoutLoading, View.GONE);
    }

    /***********************Activity 生命周期相关************************/
    @Override
    protected void onDestroy() {
        // Pending refresh, teacher-late runnables and the refresh dialog go first, then receiver,
        // presenter and player, then the SDK and draw views, before super.
        turnPageTelemetry.close();
        XLogger.d("LiveRoomActivity", "开始销毁LiveRoomActivity");
        if (manualRefreshRunnable != null) {
            mainHandler.removeCallbacks(manualRefreshRunnable);
        }
        manualRefreshGate.cancel();
        mainHandler.removeCallbacks(teacherOneRun);
        mainHandler.removeCallbacks(teacherTwoRun);
        dismissRefreshCompleteDialog();
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        if (liveRoomPresenter != null)
            liveRoomPresenter.onDestroy();
        if (playerManager != null) {
            playerManager.onDestroy();
            playerManager = null;
        }
        XLogger.flush();
        // The soft-input listener is unregistered while the window is still there.
        if (getWindow() != null) {
            KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
        }
        binding.courseware.destroy();
        binding.zegoDocsView.clearCache();
        binding.zegoDocsView.unloadFile();
        binding.tkView.destroy();
        binding.courseDrawView.onDestroy();
        binding.littleWhiteBoardDrawView.onDestroy();
        super.onDestroy();
        LogUtils.i("!!!onDestroy");
    }

    private void destroyWebView(WebView webView) {
        // Blanks the page and detaches the view before clearing and destroying it; its parent must
        // be a ViewGroup.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void setRoomInfo(RoomInfo roomInfo) {
        // A null room info is ignored.
        if (roomInfo == null) {
            return;
        }
        roomType = roomInfo.getRoom().getType();
        binding.includeLayoutTileBar.tvRoomId.setText(roomInfo.getRoom().getRoomId());
        // muteAllChat 1 disables chat with a null reason; otherwise chat is enabled with a null
        // reason.
        if (roomInfo.getRoom().getMuteAllChat() == 1) {
            setChatEnable(0, null);
        } else {
            setChatEnable(1, null);
        }
        videoHelper.setupVideoBoxSize();
    }

    @Override
    public void handleTeacherLateDialog(ConfigBean.TeacherLate teacherLate) {
        LogUtils.i("teacherLateDebug: mOnInitFinish " + mOnInitFinish + " teacherLate: " + teacherLate);
        // A null config is ignored; the config is stored, and the tips are scheduled only when
        // enabled, after init, for room type 0, state 0 and a student.
        if (teacherLate == null) {
            return;
        }
        mTeacherLate = teacherLate;

        LogUtils.i("teacherLateDebug: mOnInitFinish " + mOnInitFinish + " teacherLate: " + teacherLate.enable);
        // enable && 初始化完成 && roomType 为 0 && 房间状态为 0 && 角色为 1
        if (!teacherLate.enable
                || !mOnInitFinish
                || roomType != 0
                || mRoomState != 0
                || 1 != LiveRoom.getInstance().getRole()) {
            return;
        }
        Long servTime = DataTracker.getConfig().getServTime();
        RoomInfo roomInfo = LiveRoom.getInstance().getRoomInfo();
        LogUtils.i("teacherLateDebug: " + mRoomState + " serverTime: " + servTime + " roomInfo: " + roomInfo + " roomType: " + roomType);
        if (servTime == null || roomInfo == null) {
            return;
        }

        // Times are relative to the room's scheduled start, using server time. With firstMinutes
        // 5, secondMinutes 10 and 7 minutes gone: delayOne is -2 min and delayTwo 3 min, so the
        // first tip shows after 3000 ms and the second 3 minutes later.
        long startTime = roomInfo.getRoom().getCreateStartTime();
        long serverTime = servTime;
        long diff = serverTime - startTime;
        long delayOne = teacherLate.firstMinutes * 60 * 1000 - diff;
        long delayTwo = teacherLate.secondMinutes * 60 * 1000 - diff;

        LogUtils.i("teacherLateDebug: " + mRoomState + " diff: " + diff + " startTime: " + startTime + " serverTime: " + serverTime + " delayOne: " + delayOne + " delayTwo: " + delayTwo);
        // If both times have passed, only the second tip shows, after 3000 ms.
        if (delayTwo < 0) {
            scheduleShowTeacherLateTwoDialog(3000, teacherLate);
        } else if (delayTwo > 0 && delayOne < 0) {
            scheduleShowTeacherLateOneDialog(3000, teacherLate);
            scheduleShowTeacherLateTwoDialog(delayTwo, teacherLate);
        } else {
            scheduleShowTeacherLateOneDialog(delayOne, teacherLate);
            scheduleShowTeacherLateTwoDialog(delayTwo, teacherLate);
        }
    }

    private void scheduleShowTeacherLateOneDialog(long delay, ConfigBean.TeacherLate teacherLate) {
        // Checks room state and init again when it fires, then shows the first tip, not
        // cancelable, on the next post of contentView and tells the presenter (1).
        teacherOneRun = new Runnable() {
            @Override
            public void run() {
                if (mRoomState == 0 && mOnInitFinish) {
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            teacherTipsOneDialog = InitHelper.createTeacherLateDialog(getActivity(), 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        dialog.cancel();
                                    }
                                }
                            }, teacherLate);
                            teacherTipsOneDialog.setCancelable(false);
                            teacherTipsOneDialog.show();
                            liveRoomPresenter.noticeTeacherLate(1);
                        }
                    });
                }
            }
        };
        mainHandler.postDelayed(teacherOneRun, delay);
    }

    /**
     * 延时显示老师迟到的第二个提示弹框（仅在未开课且初始化完成时）
     */
    private void scheduleShowTeacherLateTwoDialog(long delayMillis, ConfigBean.TeacherLate teacherLate) {
        // Cancels the first tip and shows the second, not cancelable, and tells the presenter (2).
        teacherTwoRun = new Runnable() {
            @Override
            public void run() {
                if (mRoomState == 0 && mOnInitFinish) {
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (teacherTipsOneDialog != null) {
                                teacherTipsOneDialog.cancel();
                            }
                            teacherTipsTwoDialog = InitHelper.createTeacherLateDialog(getActivity(), 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button opens dialog type 2, whose confirm makes
                                    // the student leave; any other button opens type 3, whose
                                    // confirm closes the second tip.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        if (teacherTipsThreeDialog != null) {
                                            teacherTipsThreeDialog.cancel();
                                        }
                                        teacherTipsThreeDialog = InitHelper.createTeacherLateDialog(getActivity(), 2, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface innerDialog, int innerWhich) {
                                                innerDialog.cancel();
                                                // 确认后学生退出课堂
                                                if (innerWhich == DialogInterface.BUTTON_POSITIVE) {
                                                    liveRoomPresenter.studentStopLiveRoom();
                                                }
                                            }
                                        }, teacherLate);
                                        teacherTipsThreeDialog.show();
                                        return;
                                    }
                                    teacherTipsThreeDialog = InitHelper.createTeacherLateDialog(getActivity(), 3, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface innerDialog, int innerWhich) {
                                            innerDialog.cancel();
                                            if (innerWhich == DialogInterface.BUTTON_POSITIVE && teacherTipsTwoDialog != null) {
                                                teacherTipsTwoDialog.cancel();
                                            }
                                        }
                                    }, teacherLate);
                                    teacherTipsThreeDialog.show();
                                }
                            }, teacherLate);
                            teacherTipsTwoDialog.setCancelable(false);
                            teacherTipsTwoDialog.show();
                            liveRoomPresenter.noticeTeacherLate(2);
                        }
                    });
                }
            }
        };
        mainHandler.postDelayed(teacherTwoRun, delayMillis);
    }

    /**
     * 更新课堂状态 0未开始，1上课中，2已下课
     */
    @Override
    public void setRoomState(int state) {
        XLogger.d("LiveRoomActivity", "更新房间状态，从 " + this.mRoomState + " 到 " + state);
        // Leaving state 0 cancels any teacher-late tips.
        this.mRoomState = state;
        if (state != 0) {
            if (teacherTipsOneDialog != null) {
                teacherTipsOneDialog.cancel();
            }
            if (teacherTipsTwoDialog != null) {
                teacherTipsTwoDialog.cancel();
            }
            if (teacherTipsThreeDialog != null) {
                teacherTipsThreeDialog.cancel();
            }
        }

        switch (state) {
            case 0:
                binding.includeChatView.btnSend.setEnabled(false);
                binding.includeLayoutTileBar.tvState.setText(R.string.Not_Started);
                break;
            case 1:
                binding.includeChatView.btnSend.setEnabled(true);
                binding.includeLayoutTileBar.tvState.setText(R.string.InClass);
                //上课时隐藏媒体播放器
                LViewUtils.setViewVisibility(binding.mediaView, View.GONE);
                //隐藏视频工具栏
                LViewUtils.setViewVisibility(binding.mediaToolsView, View.GONE);
                // Starting class (1) hides the media views, closes any media and resets skip.
                playerManager.closeMedia();
                resetSkipCountdownState();
                break;
            case 2:
                binding.includeChatView.btnSend.setEnabled(false);
                binding.includeLayoutTileBar.tvState.setText(R.string.Class_is_over);
                break;
        }
    }

    /**
     * 设置已上课时长
     */
    @Override
    public void setRoomTime(long timeStamp) {
        binding.includeLayoutTileBar.chronometer.stop();
        // timeStamp is class time already elapsed in ms; base = now - timeStamp makes the
        // chronometer show it, so 90000 shows 01:30.
        binding.includeLayoutTileBar.chronometer.setBase(SystemClock.elapsedRealtime() - timeStamp);
        binding.includeLayoutTileBar.chronometer.setFormat("%s");
        binding.includeLayoutTileBar.chronometer.start();
    }

    /**
     * 小白板倒计时
     */
    @Override
    public void showLittleBoardTime(int seconds, boolean isStart) {
        binding.littleWhiteBoardDrawView.showLittleBoardTime(seconds, isStart);
    }

    /**
     * 更新镜像按钮的显示与选中状态
     */
    @Override
    public void updateMirrorUI(boolean visible, boolean isMirrored) {
        // The data_event_click tag is set to match the mirror state.
        LViewUtils.setViewVisibility(binding.includeLayoutTileBar.ivMirror, visible ? View.VISIBLE : View.GONE);
        if (isMirrored) {
            binding.includeLayoutTileBar.ivMirror.setTag(R.integer.data_event_click, "click_mirror");
        } else {
            binding.includeLayoutTileBar.ivMirror.setTag(R.integer.data_event_click, "click_nonMirrored");
        }
        binding.includeLayoutTileBar.ivMirror.setSelected(isMirrored);
    }

    /**
     * 刷新当前页面
     */
    private void refreshRoomWithScreenshot() {
        // Manual refresh: nothing runs before, and a rejoin runs after the screenshot.
        refreshRoomWithScreenshot(
                ClassroomScreenshotUploadCoordinator.TriggerSource.MANUAL_REFRESH,
                () -> {
                },
                this::performManualRefresh
        );
    }

    private void refreshRoomWithScreenshot(
            ClassroomScreenshotUploadCoordinator.TriggerSource source,
            Runnable beforeRefresh,
            Runnable afterScreenshot
    ) {
        // A running refresh makes begin() return 0 and this call stops.
        long requestId = manualRefreshGate.begin();
        if (requestId == 0L) {
            return;
        }
        beforeRefresh.run();

        // The runnable is held in an array so the listener can remove and repost it.
        Runnable[] refreshRunnable = new Runnable[1];
        refreshRunnable[0] = () -> performManualRefreshOnce(requestId, afterScreenshot);
        manualRefreshRunnable = refreshRunnable[0];
        try {
            ClassroomScreenshotUploadCoordinator.captureAndUpload(this, source, null, new ClassroomScreenshotUploadCoordinator.Listener() {
                @Override
                public void onCaptureFinished() {
                    // On capture the fallback post is removed and the refresh posted to the main
                    // thread, or run directly if posting fails.
                    if (LiveRoomActivity.this.manualRefreshGate.isPending(requestId)) {
                        LiveRoomActivity.this.mainHandler.removeCallbacks(refreshRunnable[0]);
                        if (!LiveRoomActivity.this.mainHandler.post(refreshRunnable[0])) {
                            LiveRoomActivity.this.performManualRefreshOnce(requestId, afterScreenshot);
                        }

                    }
                }

                @Override
                public void onCompleted(ClassroomScreenshotUploadCoordinator.Result result) {
                }
            });
        } catch (Throwable e) {
            Log.w("LiveRoomActivity", "刷新截图启动失败，继续刷新", e);
            this.performManualRefreshOnce(requestId, afterScreenshot);
            return;
        }

        // 截图未及时完成时，延时兜底刷新
        if (manualRefreshGate.isPending(requestId) && !mainHandler.postDelayed(refreshRunnable[0], MANUAL_REFRESH_DELAY_MS)) {
            // If posting the fallback fails, the refresh runs at once.
            performManualRefreshOnce(requestId, afterScreenshot);
        }
    }

    private void performManualRefreshOnce(long requestId, Runnable afterScreenshot) {
        // On success the pending post is removed; the refresh runs only if the activity is not
        // finishing or destroyed.
        if (this.manualRefreshGate.finish(requestId)) {
            this.mainHandler.removeCallbacks(this.manualRefreshRunnable);
            this.manualRefreshRunnable = null;
            if (!this.isFinishing() && !this.isDestroyed()) {
                afterScreenshot.run();
            }

        }
    }

    private void performManualRefresh() {
        // Phones hide the title bar; pending tips are cancelled and init marked unfinished, so
        // they can be scheduled again after rejoining.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            hideTitleBar();
        }
        mainHandler.removeCallbacks(teacherOneRun);
        mainHandler.removeCallbacks(teacherTwoRun);
        mOnInitFinish = false;
        liveRoomPresenter.reJoinRoom(false);
    }

    /**
     * 设置用户选择的主题
     */
    private void setTheme(String theme) {
        // "-1" is the built-in theme: fixed resources and colors.
        if ("-1".equals(theme)) {
            binding.includeLayoutTileBar.imgBtnBack.setImageResource(R.mipmap.back);
            applyBrandLogo();
            binding.includeLayoutTileBar.roomStateView.setBackgroundResource(R.drawable.bg_title_bar_state);
            binding.includeLayoutTileBar.btnTheme.setImageResource(R.drawable.ic_title_bar_theme);
            binding.includeLayoutTileBar.btnHelp.clearColorFilter();
            binding.includeLayoutTileBar.btnHelp.setImageResource(R.drawable.ic_title_bar_help);
            binding.includeLayoutTileBar.ivMirror.setImageResource(R.drawable.ic_title_bar_mirror);
            binding.includeLayoutTileBar.btnChat.setImageResource(R.drawable.ic_title_bar_chat);
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net);
            binding.includeLayoutTileBar.imgBtnRefresh.setImageResource(R.drawable.ic_title_bar_refresh);
            binding.includeLayoutTileBar.btnEey.setImageResource(R.drawable.ic_title_bar_eye);
            getRootView().setBackgroundResource(R.drawable.bg_classroom);
            liveRoomPresenter.changeTheme(theme);

            binding.includeLayoutTileBar.titleBarLayout.setBackgroundColor(Color.parseColor("#2B2960"));
            getLayoutStudentViewBox().setBackground(getDrawable(R.drawable.bg_video));

            ((GradientDrawable) binding.layoutStarBottom.getBackground()).setColor(Color.parseColor("#413B7A"));
            ((GradientDrawable) binding.layoutPraiseBottom.getBackground()).setColor(Color.parseColor("#413B7A"));
            ((GradientDrawable) getLayoutStudentViewBox().getBackground()).setColor(Color.parseColor("#2D2861"));
        } else {
            //读取主题的颜色配置，如果为空，那么这次主题选择无效
            if (liveRoomPresenter.readColorJson(theme) == null) {
                // Other themes read colors through readColorJson; if they are missing a toast
                // shows and nothing changes. Their backgrounds must be GradientDrawables for the
                // casts.
                Toast.makeText(getActivity(), "选择出现点问题，请稍后再试～", Toast.LENGTH_LONG).show();
                return;
            }
            binding.includeLayoutTileBar.titleBarLayout.setBackgroundColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_1));
            ((GradientDrawable) getLayoutStudentViewBox().getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_23));
            ((GradientDrawable) binding.layoutStarBottom.getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_24));
            ((GradientDrawable) binding.layoutPraiseBottom.getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_25));

            // Theme images are files under THEME_FILE_DEST/<theme>.
            String backgroundPath = Constant.THEME_FILE_DEST + "/" + theme + "/k_35_3.png";
            getRootView().setBackground(new BitmapDrawable(getResources(), backgroundPath));
            String backIconPath = Constant.THEME_FILE_DEST + "/" + theme + "/k_2.png";
            binding.includeLayoutTileBar.imgBtnBack.setImageDrawable(new BitmapDrawable(getResources(), backIconPath));
            String logoPath = Constant.THEME_FILE_DEST + "/" + theme + "/k_3.png";
            binding.includeLayoutTileBar.ivLogo.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
            String titleStatePath = Constant.THEME_FILE_DEST + "/" + theme + "/k_4.png";
            binding.includeLayoutTileBar.roomStateView.setBackground(new BitmapDrawable(getResources(), titleStatePath));

            binding.includeLayoutTileBar.btnTheme.setImageDrawable(getIcon(theme, "k_7.png", "k_8.png"));
            binding.includeLayoutTileBar.ivMirror.setImageDrawable(getIcon(theme, "k_9.png", "k_10.png"));
            binding.includeLayoutTileBar.btnChat.setImageDrawable(getIcon(theme, "k_11.png", "k_12.png"));
            binding.includeLayoutTileBar.ivQuality.setImageDrawable(getIcon(theme, "k_13.png", "k_14.png"));
            binding.includeLayoutTileBar.imgBtnRefresh.setImageDrawable(getIcon(theme, "k_17.png", "k_18.png"));
            binding.includeLayoutTileBar.btnEey.setImageDrawable(getIcon(theme, "k_15.png", "k_16.png"));

            //根据主色调整帮助按钮的着色
            String tint = ColorUtils.adjustRGBFactor(liveRoomPresenter.getThemeColorRes().k_1, 1.5f, 1.4f, 1.5f);
            binding.includeLayoutTileBar.btnHelp.setColorFilter(Color.parseColor(tint));
            liveRoomPresenter.changeTheme(theme);
        }
        // The video list follows either theme.
        videoListAdapter.changeTheme(theme, liveRoomPresenter.getThemeColorRes());
    }

    private void applyBrandLogo() {
        // Sets the logo from the brand read in onCreate.
        if (binding.includeLayoutTileBar.ivLogo != null) {
            binding.includeLayoutTileBar.ivLogo.setImageResource(
                    DeviceDetectThemeManager.getBrandLogoRes(brandSnapshot)
            );
        }
    }

    /**
     * @param theme    选择的主题,与文件夹同名
     * @param pic1     默认情况下显示
     * @param pic2     选中时显示
     */
    private StateListDrawable getIcon(String theme, String pic1, String pic2) {
        //拼接图片路径
        String pic1path = Constant.THEME_FILE_DEST + "/" + theme + "/" + pic1;
        String pic2path = Constant.THEME_FILE_DEST + "/" + theme + "/" + pic2;
        //选中状态，图标
        BitmapDrawable bitmapPressed = new BitmapDrawable(getResources(), pic2path);
        //正常状态，图标
        BitmapDrawable bitmapNormal = new BitmapDrawable(getResources(), pic1path);
        //按选中状态切换图标
        StateListDrawable selector = new StateListDrawable();
        // Order matters: StateListDrawable uses the first matching state, so the selected icon
        // must precede the empty catch-all.
        selector.addState(new int[]{android.R.attr.state_selected}, bitmapPressed);
        selector.addState(new int[]{}, bitmapNormal);
        return selector;
    }

    /**
     * 显示主题选择的窗口
     */
    private void showThemeWindow() {
        //加载主题布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new adapter is built each time.
        View view = inflater.inflate(R.layout.layout_theme_select, null);
        GridView gridView = view.findViewById(R.id.gridView);
        mThemeAdapter = new ThemeGridViewAdapter(this);
        mThemeAdapter.setThemeList(liveRoomPresenter.getThemeRespList());
        mThemeAdapter.setItemClickListener(new ThemeGridViewAdapter.OnThemeItemClickListener() {
            @Override
            public void onClickTheme(String theme) {
                //主题资源不存在时提示，否则使用该主题
                File file = new File(Constant.THEME_FILE_DEST + "/" + theme + "/k_35.png");
                // A theme without its k_35.png, other than -1, gets a toast; others go to the
                // presenter.
                if (!file.exists() && !"-1".equals(theme)) {
                    Toast.makeText(getActivity(), getString(R.string.theme_select_problem), Toast.LENGTH_LONG).show();
                } else {
                    liveRoomPresenter.useThemeRes(theme);
                }

                Map<String, Object> metaData = new HashMap<>();
                // Each pick is tracked, with -1 logged as state "1".
                if ("-1".equals(theme)) {
                    metaData.put("state", "1");
                } else {
                    metaData.put("state", theme);
                }
                DataTracker.log("CLICK_THEME_SKINS_STYLE", null, metaData);
            }
        });
        gridView.setAdapter(mThemeAdapter);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //创建弹窗
        PopupWindow popupWindow = new PopupWindow(view);
        //点击窗口外部时关闭
        popupWindow.setOutsideTouchable(true);
        //设置窗口背景
        popupWindow.setBackgroundDrawable(getDrawable(R.drawable.bg_theme_dialog));
        // Fewer than 3 themes fit in 230 px; otherwise 450 px, at a fixed width of 582 px.
        if (liveRoomPresenter.getThemeRespList().size() < 3) {
            popupWindow.setHeight(230);
        } else {
            popupWindow.setHeight(450);
        }
        popupWindow.setWidth(582);
        //获取焦点，返回键可关闭弹窗
        popupWindow.setFocusable(true);
        //以主题按钮为锚点下拉显示
        popupWindow.showAsDropDown(binding.includeLayoutTileBar.btnTheme, 0, 0, 0);
    }

    /**
     * 显示反馈弹框。
     */
    private void showFeedbackPopup() {
        // 加载布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_feedback, null);

        // 创建 PopupWindow，宽度不超过 750dp
        int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        int marginPx = SizeUtils.dp2px(60);              // 左右各 30dp
        int maxContentWidthPx = SizeUtils.dp2px(750);    // 期望内容宽度上限
        // Width is the screen minus 60 dp, capped at 750 dp: 1000 dp gives 750, 700 dp gives 640.
        int popupWidth = Math.min(screenWidthPx - marginPx, maxContentWidthPx);
        PopupWindow popupWindow = new PopupWindow(popupView,
                popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // 设置 RecyclerView，每行3个选项
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        int spacing = SizeUtils.dp2px(12); // 间距 12dp
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        FeedbackAdapter adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);

        // Options come from the presenter's report options.
        adapter.setItems(liveRoomPresenter.getReportOptionsResp());

        // 设置 EditText 输入字数统计
        EditText etFeedback = popupView.findViewById(R.id.etFeedback);
        TextView tvWordCount = popupView.findViewById(R.id.tvWordCount);
        TextView btnSubmit = popupView.findViewById(R.id.btnSubmit);
        View closeView = popupView.findViewById(R.id.iv_close);

        // 根据选择情况更新提交按钮状态
        Runnable updateSubmitState = () -> {
            boolean hasSelection = adapter.hasSelection();
            boolean hasText = !TextUtils.isEmpty(etFeedback.getText());
            // 仅在有选项被选中时启用提交按钮
            btnSubmit.setEnabled(hasSelection);
        };

        // 监听选择变化
        adapter.setOnSelectionChangeListener(selected -> updateSubmitState.run());

        // 输入监听
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvWordCount.setText(s.length() + "/100");
            }
        });

        // 提交按钮事件
        btnSubmit.setOnClickListener(v -> {
            // Acts only while the button is enabled.
            if (!btnSubmit.isEnabled()) {
                return;
            }
            List<ReportOptionBean.Options> selectedOptions = adapter.getSelectedItems();
            String feedback = etFeedback.getText().toString();
            liveRoomPresenter.submitReport(selectedOptions, feedback);
            popupWindow.dismiss();
        });

        // 关闭按钮
        closeView.setOnClickListener(v -> popupWindow.dismiss());

        // 显示在屏幕中央
        popupWindow.showAtLocation(binding.getRoot(), Gravity.CENTER, 0, 0);
    }

    private void hideTitleBar() {
        // Also hides the mask, the guide and the net info panel.
        binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.GONE);
        binding.titleBarToggle.setImageResource(R.mipmap.ic_title_bar_expand);
        binding.titleBarMask.setVisibility(View.GONE);
        binding.titleBarGuide.setVisibility(View.GONE);
        binding.tvNetInfo.setVisibility(View.GONE);
    }

    private void showTitleBar() {
        View title = binding.includeLayoutTileBar.titleBarLayout;
        title.setVisibility(View.VISIBLE);
        // The toggle shows the collapse icon while the bar is open.
        binding.titleBarToggle.setImageResource(R.mipmap.ic_title_bar_collapse);
        binding.titleBarMask.setVisibility(View.VISIBLE);
        // 5 秒后自动收起标题栏
        title.removeCallbacks(hideTitleBar);
        title.postDelayed(hideTitleBar, 5000);

    }

    public void setContentViewSize(ImageView ivAll, boolean isAll) {
        // Full window hides the title bar and videos and stretches the content; the timer is
        // repositioned and the whiteboard videos reset on the next post.
        if (isAll) { //全屏
            binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.GONE);
            ivAll.setImageResource(R.mipmap.all_close);
            binding.videoContentView.setVisibility(View.GONE);
            LConstraintSetUtils.setContentViewSizeAllWindows(binding.contentView, binding.rootView);
        } else {
            binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.VISIBLE);
            ivAll.setImageResource(R.mipmap.all);
            binding.videoContentView.setVisibility(View.VISIBLE);
            LConstraintSetUtils.setContentViewSizeNormal(binding.contentView);
        }
        locationTimer();
        //重置白板视频视图
        getWhiteBoardVideo().post(() -> {
            if (!LiveRoomActivity.this.isDestroyedOrFinishing()) {
                liveRoomPresenter.resetWhiteBoardVideoViewBybtnAll();

            }
        });
    }

    private void exitClassRoom()
    {
        // Releases the presenter, logs the exit and finishes; finish() also stops tracking.
        XLogger.d("LiveRoomActivity", "退出教室");

        if (liveRoomPresenter != null) {
            //资源回收
            liveRoomPresenter.onDestroy();
        }

        Map<String, Object> contentMap = new HashMap<>();
        contentMap.put("action", 1);
        DataTracker.log("EXIT_CLASS", null, contentMap);
        finish();
    }

    private void showFaceView(boolean isShow) {
        // The face button icon follows the panel.
        if (isShow) {
            binding.includeChatView.faceBg.setVisibility(View.VISIBLE);
            binding.includeChatView.btnFace.setImageResource(R.mipmap.face_s);
        } else {
            binding.includeChatView.faceBg.setVisibility(View.GONE);
            binding.includeChatView.btnFace.setImageResource(R.mipmap.face);
        }
    }

    private void sendMessage()
    {
        // Leading and trailing spaces are trimmed before sending.
        String msg = binding.includeChatView.eTtext.getText().toString();
        // Blank text is not sent. The input is cleared only when a message is sent.
        if (!StringUtils.isTrimEmpty(msg)) {
            liveRoomPresenter.sendTextMessage(msg.trim());
            binding.includeChatView.eTtext.setText("");
        }
    }

    private void setTitleBarButtonBgView(View view, boolean isSelected)
    {
        if (isSelected) {
            view.setBackgroundResource(R.drawable.sp_ff7580e5_solid_15);
        } else {
            view.setBackgroundResource(R.drawable.sp_ffe4e6fa_stroke_15);
        }
    }

    //切换网络信息是否显示
    private void setNetInfoChange()
    {
        netInfoOn = !netInfoOn;
        binding.includeLayoutTileBar.ivQuality.setSelected(netInfoOn);
    }

    //切换护眼模式是否显示
    private void setCareEyeMode()
    {
        careEyeModeOn = !careEyeModeOn;
        if (careEyeModeOn) {
            binding.careEye.setVisibility(View.VISIBLE);
        } else {
            binding.careEye.setVisibility(View.GONE);
        }
        binding.includeLayoutTileBar.btnEey.setSelected(careEyeModeOn);
    }

    private void showMessageList()
    {
        // Slides the chat in or out over 500 ms; opening scrolls to position 0, the newest
        // message.
        if (binding.includeChatView.chatView.getVisibility() == View.GONE) {
            //聊天列表入场动画
            LViewUtils.setVisibleAnimation(binding.includeChatView.chatView, View.VISIBLE, 1.0f, 0.0f,
                    0.0f, 0.0f, 500);
            if (msgListAdapter != null && msgListAdapter.getItemCount() > 0) {
                binding.includeChatView.msgList.scrollToPosition(0);
            }
        } else {
            LViewUtils.setVisibleAnimation(binding.includeChatView.chatView, View.GONE, 0.0f, 1.0f,
                    0.0f, 0.0f, 500);
        }
    }

    // 初始化聊天列表和表情面板
    private void initChatView()
    {
        // Empty URLs leave avatar or image unchanged; video covers are not loaded.
        ImageLoader imageLoader = new ImageLoader()
        {
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                if (!StringUtils.isEmpty(string)) {
                    GlideApp.with(LiveRoomActivity.this)
                            .load(string)
                            .into(avatarImageView);
                }
            }

            @Override
            public void loadImage(ImageView imageView, String string) {
                if (!StringUtils.isEmpty(string)) {
                    GlideApp.with(LiveRoomActivity.this)
                            .load(string)
                            .into(imageView);
                }
            }

            @Override
            public void loadVideo(ImageView imageCover, String uri) {
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        holdersConfig.setSenderLayout(R.layout.item_msg_send_text);
        holdersConfig.setReceiverLayout(R.layout.item_msg_receive_txt);
        // Both bubble layouts are set before the adapter is built.
        msgListAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        binding.includeChatView.msgList.setAdapter(msgListAdapter);
        binding.includeChatView.msgList.setDisplayNameEmsNumber(10);
        sendSystemMessage("现在可以开始聊天了");

        //初始化笑脸
        FaceAdapter faceAdapter = new FaceAdapter(this);
        String faceStrings = "😀 😆 😅 😂 🙂 😊 🤣 😉 😌 😍 😘 😗 😜 😋 😚 😎 😏 ☹️ 🙁 😔 😖 😭 😳 😠 😥 😓 🤗 😐 😶 😬 🙄 😯 😧 😲 🤠 ❤️ ✌️ 👏 👍 💪";

        // The faces are split on spaces, so each grid item is one emoji.
        final String[] faceArr = faceStrings.split(" ");
        faceAdapter.setDatas(faceArr);
        binding.includeChatView.faceGridView.setAdapter(faceAdapter);
        binding.includeChatView.faceGridView.setOnItemClickListener((parent, view, position, id) -> {
            //把选中的表情追加到输入框末尾
            binding.includeChatView.eTtext.setText(binding.includeChatView.eTtext.getText().toString()+faceArr[position]);
            // The emoji goes to the end of the input and the cursor follows.
            binding.includeChatView.eTtext.setSelection(binding.includeChatView.eTtext.getText().length());
            showFaceView(false);
        });

    }

    @Override
    public void sendSystemMessage(String content)
    {
        // Empty or repeat-of-last messages are dropped; others go in at the start as EVENT items
        // from a "system" user.
        if (!StringUtils.isEmpty(content)) {

            if (TextUtils.equals(lastSystemMsg, content)) {
                //过滤重复消息 ，简单解决方案
                return;
            }
            lastSystemMsg = content;

            MyUser systemUser = new MyUser("system", "system");
            MyMessage message = new MyMessage(content, IMessage.MessageType.EVENT.ordinal(), systemUser,
                    IMessage.MessageStatus.SEND_SUCCEED);
            msgListAdapter.addToStart(message, true);
        }
    }

    @Override
    public void addMessage(IMessage message, boolean scroll)
    {
        if (msgListAdapter != null) {
            msgListAdapter.addToStart(message, scroll);
        }
    }

    //未读消息提醒
    @Override
    public void setUnReadViewVisible(boolean isVisible)
    {
        // The unread dot hides when the chat opens.
        binding.includeLayoutTileBar.viewUnread.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChatViewShow()
    {
        return binding.includeChatView.chatView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showChatView()
    {
        // Only for students, and only if the chat is hidden.
        if (LiveRoom.getInstance().getRole() == 1) {
            if (!isChatViewShow()) {
                binding.includeChatView.btnSend.setEnabled(true);
                showMessageList();
            }
        }
    }

    @Override
    public void onReceiveMessage(BaseReceiveMessage message)
    {
        // Each socket message is passed to the web courseware as JSON.
        binding.courseware.sendMessageToWeb(JSONUtils.toJson(message));
    }

    @Override
    public void setHelpVisibility(boolean visibility)
    {
        binding.includeLayoutTileBar.btnHelp.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showRefreshTicketDialog(String ticketKey)
    {
        // Posts to the UI thread before building the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRefreshDialog(ticketKey);
            }
        });

    }

    @Override
    public void showSubmitTicketResultDialog(String ticketKey)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRefreshCompleteDialog(ticketKey);
            }
        });
    }

    @Override
    public void setNetworkState(long pingNet)
    {
        // Only the default theme (-1) swaps icons: under 100 ms good, under 300 normal, otherwise
        // poor, so 250 gives normal.
        if (!"-1".equals(liveRoomPresenter.getSelectedResourceId())) {
            return;
        }
        if (pingNet < 100) {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net);
        }
        else if (pingNet < 300) {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net_normal);
        }
        else {
            binding.includeLayoutTileBar.ivQuality.setImageResource(R.drawable.ic_title_bar_net_poor);
        }
    }

    @Override
    public void setAnimation(CmdMessage20Content cmdMessage20Content)
    {
        // Type 2 plays the ribbon, 3 drives the wheel, 6 the rush answer for students only; others
        // are ignored.
        if (cmdMessage20Content.getType() == 2) { //2-彩带

            playRibbonAnimation();

        } else if (cmdMessage20Content.getType() == 3) { //3-转盘

            rotateTable(cmdMessage20Content);

        } else if (cmdMessage20Content.getType() == 6) { //6-抢答
            if (LiveRoom.getInstance().getRole() != 1) {
                return;
            }

            dealWithRushAnswer(cmdMessage20Content);
        }
    }

    private void rotateTable(CmdMessage20Content cmdMessage20Content) {
        // mark 0 or missing data is ignored.
        if (cmdMessage20Content.getData() == null || cmdMessage20Content.getData().getMark() == 0) {
            //保护代码
            return;
        }

        int mark = cmdMessage20Content.getData().getMark();
        int value = cmdMessage20Content.getData().getValue();
        // State 0 hides the wheel and resets rotation; 1 and 2 show it, and 2 also spins.
        int state = cmdMessage20Content.getState();

        if (state == 0) {
            //隐藏转盘 恢复图片
            if (binding.flTruntable.getVisibility() != View.GONE) {
                binding.flTruntable.setVisibility(View.GONE);
                binding.imgturntable.setRotation(0);
            }
        } else if (state == 1 || state == 2) {
            if (binding.flTruntable.getVisibility() != View.VISIBLE) {
                binding.flTruntable.setVisibility(View.VISIBLE);
            }
        }
        //转盘图片（2-6盘）
        if (mark == 2) {
            // The tag keeps an image from reloading when mark is unchanged.
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_double2")) {
                binding.imgturntable.setImageResource(R.mipmap.img_double2);
                binding.imgturntable.setTag("img_double2");
            }
        } else if (mark == 3) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_double3")) {
                binding.imgturntable.setImageResource(R.mipmap.img_double3);
                binding.imgturntable.setTag("img_double3");
            }
        } else if (mark == 4) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single4")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single4);
                binding.imgturntable.setTag("img_single4");
            }
        } else if (mark == 5) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single5")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single5);
                binding.imgturntable.setTag("img_single5");
            }
        } else if (mark == 6) {
            if (binding.imgturntable.getTag() == null || !binding.imgturntable.getTag().equals("img_single6")) {
                binding.imgturntable.setImageResource(R.mipmap.img_single6);
                binding.imgturntable.setTag("img_single6");
            }
        }

        //转动
        if (state == 2) {
            // Segment angle: marks 2 and 3 use twice as many segments, 4 to 6 use mark segments.
            // Integer division: mark 3 gives 60, mark 5 gives 72.
            float oneAngle;

            if (mark == 2 || mark == 3) {
                oneAngle = 360 / (2 * mark);
            } else {
                oneAngle = 360 / mark;//每一个角度
            }

            // value v lands at 360 minus the angle of v-1 segments; value 0 resets to 0 with no
            // duration.
            float usedAngle = oneAngle * (value - 1);

            float newAngle = 360 - usedAngle;

            if (value == 0) {//指针重置
                newAngle = 0;
            } else {
                newAngle = newAngle + 360 * 4;
            }

            // Example mark 4, value 3: 360 - 180 = 180, plus four turns is 1620.
            ObjectAnimator animator = ObjectAnimator.ofFloat(binding.imgturntable,
                    "rotation", 0, newAngle);
            animator.reverse();
            if (value == 0) {
                animator.setDuration(0);
            } else {
                animator.setDuration(3000);
            }
            animator.start();
        }
    }

    @Override
    public void setChatEnable(Integer state, Integer reason)
    {
        // A message is posted only on a change: reason 1 reads as allowed, other values as
        // unbanned.
        if (state == 1) {
            if (!chatEnableFlag) {
                if (reason != null && reason == 1) {
                    //主动允许
                    sendSystemMessage(getString(R.string.Discussion_allowed));
                } else {
                    //表示解除惩罚
                    sendSystemMessage(getString(R.string.You_are_unbanned_by_your_teacher));
                }
            }
            chatEnableFlag = true;
            binding.includeChatView.btnFace.setEnabled(true);
            binding.includeChatView.eTtext.setEnabled(true);
            // Send is enabled only while the course is in progress (courseState 1).
            binding.includeChatView.btnSend.setEnabled(LiveRoom.getInstance().getRoomInfo().getRoom().getCourseState() == 1);
            binding.includeChatView.ivChatState.setImageResource(R.mipmap.chat_open);

        } else {

            // Disabling: reason 0 is a general mute, others a personal ban.
            if (chatEnableFlag) {
                if (reason != null && reason == 0) {
                    //老师主动禁言
                    sendSystemMessage(getString(R.string.Discussion_not_allowed));
                } else {
                    //老师惩罚禁言
                    sendSystemMessage(getString(R.string.You_are_banned_by_your_teacher));
                }
            }
            chatEnableFlag = false;
            binding.includeChatView.btnFace.setEnabled(false);
            binding.includeChatView.eTtext.setEnabled(false);
            binding.includeChatView.btnSend.setEnabled(false);
            binding.includeChatView.ivChatState.setImageResource(R.mipmap.chat_close);
        }
    }

    @Override
    public void setSocketNetworkInfo(Map<String, Object> map, boolean isConnected)
    {
        // sd is delay in ms and sl loss as a fraction: sl 0.034 shows 3.4%. Disconnected shows
        // >2000ms and clears the stored delay.
        StringBuilder sb = new StringBuilder();
        if (isConnected) {
            sb.append(getString(R.string.Network_Delay) + " ："+ MapUtils.getStringValue(map, "sd")+"ms\n");

            UploadSnapshotManager.getInstance().setSignalDelay(MapUtils.getStringValue(map, "sd"));
            UploadSnapshotManager.getInstance().setAvRtt(MapUtils.getStringValue(map, "sd"));
        } else {
            sb.append(getString(R.string.Network_Delay) + " ："+">2000ms\n");

            UploadSnapshotManager.getInstance().setSignalDelay(null);
        }

        sb.append(getString(R.string.Packet_loss_rate) + " ：").append(NumberUtils.format(
                MapUtils.getFloatValue(map, "sl") * 100, 1, false)).append("%");
        binding.tvNetInfo.setText(sb.toString());
        binding.tvNetInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void setWhiteboardToolState(VideoUser videoUser, boolean isCourseOver)
    {
        // Skipped while mouse-only mode is on, unless isCourseOver is true.
        if (isSetMouseFlag && !isCourseOver) {
            return;
        }
        if (videoUser == null) return;

        binding.courseDrawView.setWhiteboardToolState(videoUser);
        binding.littleWhiteBoardDrawView.setWhiteboardToolState(videoUser);

        // The page tool shows only with mouse control.
        if (videoUser.getGrantBoard() == 0 && videoUser.getGrantMouse() == 0) {
            //隐藏
            binding.includeItemPageTool.layoutPage.setVisibility(View.GONE);
        } else {
            if (videoUser.getGrantMouse() == 1) {
                binding.includeItemPageTool.layoutPage.setVisibility(View.VISIBLE);
            } else {
                binding.includeItemPageTool.layoutPage.setVisibility(View.GONE);
            }
        }

        if (StringUtils.equals(liveRoomPresenter.coursewareInfo.getCurrentSDK(), "tkCloud")) {
            binding.tkView.updateConfig(videoUser.getGrantMouse() == 1);
        }

        // Mouse control also decides whether local animations are sent.
        syncZegoAnimationData = (videoUser.getGrantMouse() == 1);

        UploadSnapshotManager.getInstance().setGrantMouse(videoUser.getGrantMouse() == 1);
        UploadSnapshotManager.getInstance().setGrantBoard(videoUser.getGrantBoard() == 1);
    }

    @Override
    public void handleDrawEvent(CmdMessage8Content data, long initDrawTime)
    {
        // A null event is ignored.
        if (data == null) {
            return;
        }
        //以课件序号和页码为键
        String page = data.getCourseIndex() + "," + data.getPageIndex();
        // Strokes are cached under "courseIndex,pageIndex"; type 1 goes to the little-board cache,
        // others to the main one.
        if (data.getType() != 1) {
            List pageList;
            if (drawDataMaps.containsKey(page)) {

                pageList = drawDataMaps.get(page);
            } else {

                pageList = new ArrayList<>();
                drawDataMaps.put(page, pageList);
            }
            pageList.add(data.getAnnotations());
        } else {
            // An initDrawTime of -1 clears every little-board page and also discards this event. A
            // value of 0 keeps every event. A positive value keeps only events stamped later than
            // it.
            if (initDrawTime == -1) {
                //清除所有悬浮的小白板数据 保留永久数据
                drawLittleDataMaps.clear();
            } else if (initDrawTime == 0) {
                List littleList;
                //1-普通悬浮白板绘画数据
                if (drawLittleDataMaps.containsKey(page)) {
                    littleList = drawLittleDataMaps.get(page);
                } else {
                    littleList = new ArrayList<>();
                    drawLittleDataMaps.put(page, littleList);
                }
                littleList.add(data.getAnnotations());

            } else {
                // Only strokes stamped later than initDrawTime are kept.
                if (data.getTimestamp() > initDrawTime) {
                    List littleList;
                    if (drawLittleDataMaps.containsKey(page)) {
                        littleList = drawLittleDataMaps.get(page);
                    } else {
                        littleList = new ArrayList<>();
                        drawLittleDataMaps.put(page, littleList);
                    }
                    littleList.add(data.getAnnotations());
                }
            }
        }
    }

    @Override
    public void drawReceiveData(Annotations annotations, String key, boolean isLittle)
    {
        // Null annotations are ignored.
        if (annotations == null) return;
        if (isLittle) {
            //绘制小白板
            binding.littleWhiteBoardDrawView.drawReceiveData(annotations, key);
        } else {
            //绘制正常白板
            binding.courseDrawView.drawReceiveData(annotations, key);
        }
    }

    @Override
    public void drawReceiveTempData(Annotations annotations, String key, boolean isLittle)
    {
        if (annotations == null) return;
        if (isLittle) {
            //绘制临时小白板
            binding.littleWhiteBoardDrawView.drawReceiveTempData(annotations, key);
        } else {
            //绘制临时正常的白板
            binding.courseDrawView.drawReceiveTempData(annotations, key);
        }
    }

    @Override
    public int getDrawViewWidth()
    {
        return binding.courseDrawView.getWidth();
    }

    @Override
    public int getDrawViewHeight()
    {
        return binding.courseDrawView.getHeight();
    }

    @Override
    public Map<String, List> getDrawDataMaps()
    {
        // Returns the live maps themselves, not copies.
        return drawDataMaps;
    }

    @Override
    public Map<String, List> getLittleDrawDataMaps()
    {
        return drawLittleDataMaps;
    }

    @Override
    public void setTotalPage(String type, int total)
    {
        // Cocos totals are stored and shown even when 0; ppt totals of 0 are ignored.
        if (type.equals("cocos")) {
            totalLastCocosPage = String.valueOf(total);
            binding.includeItemPageTool.tvTotalPage.setText(totalLastCocosPage);
            UploadSnapshotManager.getInstance().setCoursewareTotalPage(total);
        } else if (type.equals("ppt")) {
            if (total != 0) {
                binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(total));
            }
        }
    }

    @Override
    public void showTimer(int type, int timerStart, int timerLength)
    {
        // INVISIBLE keeps the timer measurable until it is placed.
        binding.timerContainer.setVisibility(View.VISIBLE);
        binding.timerView.setVisibility(View.INVISIBLE);

        binding.timerContainer.post(() -> {
            // Pinned top-right: container 1000 and timer 200 wide give X 0.8.
            int width = binding.timerContainer.getWidth();
            lastTimerPositionX = String.valueOf(((width - binding.timerView.getWidth()) * 1f) / width);
            lastTimerPositionY = "0.0";
            binding.timerView.setTranslationX(width - (float) binding.timerView.getWidth());
            binding.timerView.setTranslationY(0f);
            binding.timerView.setVisibility(View.VISIBLE);

            // Codes 1 and 4 count up from timerStart. Codes 2 and 5 count down, so timerLength
            // is in seconds: 90 becomes 90000. Any other code shows the timer without starting it.
            if (type == 1 || type == 4) {//正向计时
                binding.timerView.startTimer(timerStart);
            } else if (type == 2 || type == 5) {//倒计时
                binding.timerView.startCountdown(timerLength * 1000);
            }
        });
    }

    @Override
    public void showTimer(int type, int timerStart, int timerLength, String positionX, String positionY)
    {
        // Restores a position from the sender instead.
        binding.timerContainer.setVisibility(View.VISIBLE);
        binding.timerView.setVisibility(View.INVISIBLE);
        binding.timerContainer.post(() -> {
            // TimerView显示正确位置
            moveTimer(positionX, positionY);
            binding.timerView.setVisibility(View.VISIBLE);

            if (type == 1 || type == 4) {//正向计时
                binding.timerView.startTimer(timerStart);
            } else if (type == 2 || type == 5) {//倒计时
                binding.timerView.startCountdown(timerLength * 1000);
            }
        });
    }

    @Override
    public void hideTimer(int type) {
        // Types match showTimer: 1 and 4 stop the count-up, 2 and 5 the countdown.
        binding.timerContainer.setVisibility(View.GONE);
        if (type == 1) {
            binding.timerView.stopTimer();
        } else if (type == 4) {
            binding.timerView.stopTimer();
        } else if (type == 2) {
            binding.timerView.stopCountdown();
        } else if (type == 5) {
            binding.timerView.stopCountdown();
        }
    }

    @MainThread
    @Override
    public void moveTimer(String x, String y) {
        // x and y are fractions of the container, clamped so the timer stays inside: 1000 wide,
        // timer 200, x 0.95 becomes 0.8.
        final int timerWidth = binding.timerContainer.getWidth();
        final int timerHeight = binding.timerContainer.getHeight();
        try {
            float maxXRate = (timerWidth - binding.timerView.getWidth())
                    * 1.0f / timerWidth;
            float actualXRate = Math.min(Float.parseFloat(x), maxXRate);
            float maxYRate = (timerHeight - binding.timerView.getHeight())
                    * 1.0f / timerHeight;
            float actualYRate = Math.min(Float.parseFloat(y), maxYRate);
            lastTimerPositionX = String.valueOf(actualXRate);
            lastTimerPositionY = String.valueOf(actualYRate);
            binding.timerView.setTranslationX(actualXRate * timerWidth);
            binding.timerView.setTranslationY(actualYRate * timerHeight);
        } catch (Exception exception) {
            // Unparsable values are logged and ignored.
            exception.printStackTrace();
        }
    }

    /**
     * 定位计时器位置
     */
    @Override
    public void locationTimer() {
        // Reapplies the last position once after the next layout, if the timer is visible.
        ViewTreeObserver treeObserver = binding.timerContainer.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                treeObserver.removeOnGlobalLayoutListener(this);
                if (binding.timerView.getVisibility() == View.VISIBLE &&
                        !TextUtils.isEmpty(lastTimerPositionX)
                        && !TextUtils.isEmpty(lastTimerPositionY)) {
                    moveTimer(lastTimerPositionX, lastTimerPositionY);
                }

            }
        });
    }

    @Override
    public void showVisionHint() {
        // Time-point callbacks from TimerView.
        binding.timerView.startMarqueeAnim();
    }

    @Override
    public void showEndHint() {
        // The end hint shakes and plays the timer sound.
        binding.timerView.startShakeAnim();
        liveRoomPresenter.playSound("timerEndVoiceId");
    }

    @MainThread
    @Override
    public void showDialog(int title, int message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // Resolves the message resource.
        showDialog(title, getString(message), positiveText, negativeText, isCancelable,
                positiveClick, negativeClick);
    }

    @MainThread
    @Override
    public void showDialog(int title, String message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // Buttons are added only with listeners.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable);
        if (positiveClick != null) {
            builder.setPositiveButton(positiveText, positiveClick);
        }
        if (negativeClick != null) {
            builder.setNegativeButton(negativeText, negativeClick);
        }
        AlertDialog dialog = builder.create();
        // Nothing shows if the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
    }

    @Override
    public void configCallBack(ConfigBean configBean) {
        // showTime seconds become ms.
        if (configBean.getVieAnswer() != null) {
            if (binding.rushAnswerView != null) {
                binding.rushAnswerView.setConfig(configBean);
                if (configBean.getVieAnswer().getShowTime() != 0) {
                    rushResultShowTime = configBean.getVieAnswer().getShowTime() * 1000;
                }
            }
        }
        //从配置中获取unity信息，校验文件是否存在
        if (configBean.getUnity() != null) {
            // Unity and bridge packages are downloaded when the stored md5 name differs from the
            // config.
            String name = SPUtils.getInstance().getString("unity_zip_name");
            if (StringUtils.isTrimEmpty(name)) { //为空
                // With no stored name, the download is skipped only when the configured md5 equals
                // this fixed value.
                if (!configBean.getUnity().getMd5Value().equals("a5bf51b0c82609b4f294edf166b14d9f")) {
                    liveRoomPresenter.unityDownLoadFromUrl(configBean);
                }
            } else if (!StringUtils.isTrimEmpty(configBean.getUnity().getFileUrl())) {
                // Without a file URL nothing is downloaded; the bridge check below still runs.
                if (!configBean.getUnity().getMd5Value().equals(name)) {
                    liveRoomPresenter.unityDownLoadFromUrl(configBean);
                }
            }
        }

        if (configBean.getBridge() != null) {
            // The bridge file goes to cocos_bridge/bridge.html under the app files directory.
            String name = SPUtils.getInstance().getString("bridge_name");
            String fileFullPath = getFilesDir().getAbsolutePath() + "/cocos_bridge/" +
                    "bridge.html";
            if (StringUtils.isTrimEmpty(name)) {
                // A missing bridge URL returns early.
                if (!configBean.getBridge().getMd5().equals("892a3c25761baaea56e1618b0bee8e19")) {
                    liveRoomPresenter.bridgeFileDownLoadFromUrl(configBean.getBridge().getUrl(),
                            fileFullPath);
                }

            } else {
                if (StringUtils.isTrimEmpty(configBean.getBridge().getUrl())) {
                    // Without a URL there is nothing to download.
                    return;
                }
                if (!configBean.getBridge().getMd5().equals(name)) {
                    liveRoomPresenter.bridgeFileDownLoadFromUrl(configBean.getBridge().getUrl(), fileFullPath);
                }

            }
        }
    }

    @Override
    public void netWorkChanged(boolean connected) {
        XLogger.d("LiveRoomActivity", "网络状态变更，connected: " + connected);
        // A disconnect stops the rush-answer sound and closes it.
        if (!connected) {
            XLogger.w("LiveRoomActivity", "网络断开，关闭抢答器");
            if (liveRoomPresenter != null) {
                if (binding.layoutRushAnswerContainer != null) {
                    liveRoomPresenter.stopPlaySound();
                    binding.layoutRushAnswerContainer.setVisibility(View.GONE);
                    binding.rushAnswerView.hideRushAnswerView();
                }
            }
       }
    }

    @Override
    public void dealWithMedal(MedalBean bean) {
        // A null bean is ignored.
        if (bean == null) {
            return;
        }
        // show 1 marks a medal on that user's tile, and for the local user the badge strip.
        if (bean.getShow() == 1) {
            VideoViewContext viewContext = liveRoomPresenter.getVideoViewContextByUserId(bean.getUserId());
            if (viewContext != null) {
                viewContext.setMedal(bean.getType(), bean.getIconRemark());
                viewContext.updateMedalsVisible();
                if(Objects.equals(viewContext.getUserId(),LiveRoom.getInstance().getUserId()))
                    updateStudentMedal();
            }
            return;
        } else if (bean.getShow() == 2) {
            // show 2 plays the local user's award for 3000 ms: type 1 a signed view, type 2 an
            // answer medal.
            if (LiveRoom.getInstance().getUserId().longValue() == bean.getUserId()) {
                binding.layoutMedalContainer.setVisibility(View.VISIBLE);
                if (bean.getType() == 1) { // 1  签名   2 做题
                    binding.signView.showSignedView(bean);
                    binding.layoutAnserMedal.setVisibility(View.GONE);
                } else if (bean.getType() == 2) {
                    binding.signView.hideSignedView();
                    binding.layoutAnserMedal.setVisibility(View.VISIBLE);
                    binding.tvAnserMedal.setText(!StringUtils.isTrimEmpty(bean.getText()) ? bean.getText() : "");
                    if (bean.getIconRemark() != null) {
                        // Icons follow iconRemark: 10, 20, 30 bronze, silver, gold; 99 and 40
                        // other images; unknown values keep the last icon.
                        switch (bean.getIconRemark()) {
                            case "10":
                                binding.imgAnserMedal.setImageResource(R.mipmap.img_bronze);
                                break;
                            case "20":
                                binding.imgAnserMedal.setImageResource(R.mipmap.img_silver);
                                break;
                            case "30":
                                binding.imgAnserMedal.setImageResource(R.mipmap.img_golden);
                                break;
                            case "99":
                                binding.imgAnserMedal.setImageResource(R.mipmap.img_allright);
                                break;
                            case "40":
                                binding.imgAnserMedal.setImageResource(R.mipmap.img_seralright);
                                break;
                        }
                    }
                }

                binding.layoutMedalContainer.postDelayed(() -> {
                    if (ActivityUtils.isActivityAlive(this)) {
                        binding.layoutMedalContainer.setVisibility(View.GONE);
                        if (bean.getType() == 1) { //隐藏签名
                            binding.signView.hideSignedView();
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * 注意 state 状态的值
     * 1 //开启抢答器
     * 3//关闭抢答器，获取抢答结果
     * 4//关闭抢答器
     */
    public void dealWithRushAnswer(CmdMessage20Content content) {
        if (content != null && content.getData() != null) {
            // rushState is updated first so earlier delayed hides see the newest state.
            rushState = content.getData().getState();
            switch (content.getData().getState()) {
                case 1:
                    binding.layoutRushAnswerContainer.setVisibility(View.VISIBLE);
                    binding.rushAnswerView.showRushAnswerView();
                    binding.layoutRushAnswerResult.setVisibility(View.GONE);
                    break;
                case 3:
                    binding.layoutRushAnswerContainer.setVisibility(View.VISIBLE);
                    binding.layoutRushAnswerResult.setVisibility(View.VISIBLE);
                    binding.rushAnswerView.hideRushAnswerView(); //这里需要销毁计时器
                    if (content.getData() != null && content.getData().getUserId() != 0) {             //学生ID不为空，说明有学生成功抢到
                        dealWithRushAnswerResultState(1);
                        if (!StringUtils.isTrimEmpty(content.getData().getUserName())) {
                            binding.tvRushAnswerResultSuccessDetail.setText(content.getData().getUserName());
                        }
                    } else {
                        //没有人抢到
                        dealWithRushAnswerResultState(2);
                    }
                    binding.layoutRushAnswerContainer.postDelayed(() -> {
                        if (binding.layoutRushAnswerContainer != null && rushState == 3) {
                            binding.layoutRushAnswerContainer.setVisibility(View.GONE);
                        }
                    }, rushResultShowTime);  //抢答器结果显示时间，状态仍为关闭时才隐藏
                    break;
                case 4:
                    // State 4 stops the sound and closes the rush answer.
                    liveRoomPresenter.stopPlaySound();
                    binding.layoutRushAnswerContainer
                            .setVisibility(View.GONE);
                    binding.rushAnswerView.hideRushAnswerView(); //这里需要销毁计时器
                    break;

            }
        }
    }

    public void dealWithRushAnswerResultState(int state) {
        switch (state) {
            // 1 shows the winner layout; 2 shows nobody.
            case 1:
                binding.layoutRushAnswerContainer.setVisibility(View.VISIBLE);
                binding.imgRushAnswerResultSuccessBg.setImageResource(R.mipmap.img_rushanswer_successbg);
                binding.tvRushAnswerSuccessTitle.setVisibility(View.VISIBLE);
                binding.tvRushAnswerResultSuccessDetail.setVisibility(View.VISIBLE);
                binding.tvRushAnswerResultNot.setVisibility(View.GONE); //无人抢答隐藏掉。
                break;
            case 2:
                binding.layoutRushAnswerContainer.setVisibility(View.VISIBLE);
                binding.imgRushAnswerResultSuccessBg.setImageResource(R.mipmap.img_rushanswer_notbg);
                binding.tvRushAnswerSuccessTitle.setVisibility(View.GONE);
                binding.tvRushAnswerResultSuccessDetail.setVisibility(View.GONE);
                binding.tvRushAnswerResultNot.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showError(int error) {
        // Short toast with the message resource.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        // Tracking stops on any finish.
        super.finish();
        DataTracker.stopGather();
    }

    @Override
    public void showVideoWallImage(String url, Runnable runnable) {
        // The loaded image fills the video wall for 3000 ms, and runnable runs only on success.
        GlideApp.with(this)
                .asDrawable()
                .load(url)
                .into(new CustomViewTarget<View, Drawable>(binding.contentView) {

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        Toast.makeText(LiveRoomActivity.this, "failed", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        Toast.makeText(LiveRoomActivity.this, R.string.video_wall_take_success, Toast.LENGTH_SHORT).show();
                        binding.layoutVideoWall.setVisibility(View.VISIBLE);
                        binding.videoWallImage.setImageDrawable(drawable);
                        // The success callback runs before the delayed hide.
                        runnable.run();
                        binding.videoWallImage.postDelayed(() -> {
                            binding.layoutVideoWall.setVisibility(View.GONE);
                        }, 3000);
                    }
                });
    }

    @Override
    public void updateVideoWallState() {
        // The video wall hides the page tool.
        binding.videoWallTitle
                .setVisibility(liveRoomPresenter.videoWall ? View.VISIBLE : View.GONE);
        if (liveRoomPresenter.videoWall) {
            binding.whiteBoardVideo.setBackgroundResource(R.drawable.bg_video_wall);
        } else {
            // 退出视频墙，恢复背景为透明
            binding.whiteBoardVideo.setBackgroundColor(Color.TRANSPARENT);
        }
        binding.includeItemPageTool.pageToolView
                .setVisibility(liveRoomPresenter.videoWall ? View.GONE : View.VISIBLE);
    }

    @Override
    public void execute(String command) {
        binding.courseware.execute(command);
    }

    @Override
    public void execute(String command, CoursewareType type) {
        binding.courseware.execute(command, type);
    }

    /**
     * 课件加载进度
     */
    @Override
    public void updateInitProcessState(List<ProgressItem> data, int progress) {

        // Does nothing once the activity is finishing.
        if (isDestroyedOrFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            progressAdapter.submitList(data);
            binding.initProgress.setProgress(progress, progress != 0);
            // progress out of max 6: 4 gives 400/6 = 66%.
            int percent = progress * 100 / binding.initProgress.getMax();
            binding.initLoading.setText(getString(R.string.init_process_loading_text,
                    percent));
        });
    }

    private void dismissInitProcessDialog() {
        // Nothing to dismiss before the first error.
        if (initProcessDialog == null) {
            return;
        }
        initProcessDialog.dismiss();
    }

    /**
     * 加载结果回调
     */
    @Override
    public void onInitFinish(boolean withError) {
        // Returns at once if the activity is going away.
        XLogger.d("LiveRoomActivity", "初始化完成，withError: " + withError);

        // 如果activity已经销毁，不可执行页面操作
        if (isDestroyedOrFinishing()) {
            return;
        }
        // Non-students get a read-only content area.
        if (LiveRoom.getInstance().getRole() != 1) {
            binding.contentView.setEnabled(false);
            binding.contentView.setClickable(false);
            binding.courseDrawView.setDrawViewType(6);
        }
        this.mOnInitWithError = withError;
        LogUtils.i("teacherLateDebug: progress mOnInitWithError" + mOnInitWithError);

        dismissInitProcessDialog();
        // An error shows the dialog and closes it after 3000 ms.
        if (withError) {
            XLogger.w("LiveRoomActivity", "初始化完成但有错误");
            showInitErrorDialog(7, 0);
            binding.initLayout.postDelayed(this::dismissInitProcessDialog,
                    3000L);
        }
        progressAdapter.submitList(null);
        binding.initLayout.setVisibility(View.GONE);

        boolean showTitleBarGuide;
        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Phones show the title bar guide once, remembered in preferences.
        if (!(SPUtils.getInstance().getBoolean("title_bar_guide"))
                && !isTablet) {
            showTitleBarGuide = true;
        } else {
            showTitleBarGuide = false;
        }
        if (showTitleBarGuide) {
            binding.titleBarGuide.setVisibility(View.VISIBLE);
            binding.titleBarGuideAnim.setVisibility(View.VISIBLE);
            binding.titleBarGuideAnim
                    .setImageResource(R.drawable.anim_title_bar_guide);

            Drawable drawable = binding.titleBarGuideAnim.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
            SPUtils.getInstance().put("title_bar_guide", true);
        }
        // Otherwise, on phones the title bar hides after 3000 ms.
        if (!isTablet && !showTitleBarGuide) { //非平板且引导已显示过时，延时隐藏标题栏
            binding.includeLayoutTileBar.titleBarLayout.postDelayed(hideTitleBar,
                    3000L);
        }

        // From here the teacher-late logic may proceed.
        mOnInitFinish = true;
        liveRoomPresenter.getTeacherConfig();
        liveRoomPresenter.getReportOption();
        UploadSnapshotManager.getInstance().setEnterRoomTime(System.currentTimeMillis());
        // 初始化完成检查一下房间状态
        liveRoomPresenter.getRoomTicketStatus();
    }

    /**
     * 课件加载失败的提示对话框
     */
    @Override
    public void showInitErrorDialog(int errorType, int errorLogCode) {
        // At most one dialog at a time, built on the UI thread.
        runOnUiThread(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }

            if (initProcessDialog == null || !initProcessDialog.isShowing()) {
                initProcessDialog = InitHelper.createDialog(this, errorType,
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Positive rejoins only if the init processor has not finished;
                                // negative exits.
                                if (!liveRoomPresenter.initProcessor.isFinish()) {
                                    liveRoomPresenter.reJoinRoom(true);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                exitClassRoom();
                            }
                        }, errorLogCode);
                if (initProcessDialog != null) {
                    initProcessDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    initProcessDialog.show();
                }
            }
        });
    }

    @Override
    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }

    @Override
    public void updateStudentMedal() {
        // No local tile means nothing to show.
        VideoViewContext viewContext = liveRoomPresenter.getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (viewContext == null) return;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // The strip shows only on a tablet, in a non-zero room type with invisible students, and
        // not when platformState is 1.
        if (LiveRoom.getInstance().getRoomInfo().getRoom().getType() == 0
                || !LiveRoom.getInstance().isStudentsInvisible() || viewContext.getPlatformState() == 1 || !isTablet) { //满足任一条件时隐藏勋章
            binding.layoutMedal.setVisibility(View.GONE);
            return;
        }

        if (viewContext.showSignMedal) {
            binding.layoutMedal.setVisibility(View.VISIBLE);
            binding.imgSign.setVisibility(View.VISIBLE);
        } else {
            binding.imgSign.setVisibility(View.GONE);
        }
        if (viewContext.showAnswerMedal) {
            binding.layoutMedal.setVisibility(View.VISIBLE);
            binding.imgAnser.setVisibility(View.VISIBLE);
        } else {
            binding.imgAnser.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateVideoShot(boolean visible, String url) {
        // The shot view follows visible.
        binding.courseDrawView.getVideoShotView().setVisibility
                (visible ? View.VISIBLE : View.GONE);
        if (visible) {
            GlideApp.with(this)
                    .load(url)
                    .transform(new RoundedCorners(SizeUtils.dp2px(10)))
                    .into(binding.courseDrawView.getVideoShotView());
        }
    }

    private void updateStudentViewBox() {
        // The star and praise bars show only with invisible students on a tablet.
        if (LiveRoom.getInstance().isStudentsInvisible() && getResources().getBoolean(R.bool.isTablet)) {
            binding.layoutStarBottom.setVisibility(View.VISIBLE);
            binding.layoutPraiseBottom.setVisibility(View.VISIBLE);
        } else {
            binding.layoutStarBottom.setVisibility(View.GONE);
            binding.layoutPraiseBottom.setVisibility(View.GONE);
        }
    }

    private void showSwipeAnimation() {
        // Plays the hint once and hides it at the end.
        showedSwipeAnimation = true;
        binding.swipeAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.swipeAnimationView.setVisibility(View.GONE);
            }
        });
        binding.swipeAnimationView.setVisibility(View.VISIBLE);
        binding.swipeAnimationView.playAnimation();
    }

    // 播放渲染
    private void submitVideoList(List<VideoViewContext> list) {
        // Invisible-students mode shows every video.
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            videoListAdapter.submitList(list);
            binding.rvVideo.postDelayed(() -> {
                if (!showedSwipeAnimation) {
                    // 500 ms later, if the last item is not fully visible and the hint has not
                    // played, it is queued on init_process.
                    int lastVideoPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVideoPosition != RecyclerView.NO_POSITION && lastVideoPosition != gridLayoutManager.getItemCount() - 1) {
                        liveRoomPresenter.conditionBus.submit("init_process", new ConditionalTask(1) {
                            @Override
                            public void call(Map<Integer, Object> map) {
                                showSwipeAnimation();
                            }
                        });

                    }
                }
            }, 500);
        } else {
            // Otherwise at most getVideoLoopThreshold items are shown.
            int threshold = getVideoLoopThreshold();
            // Outside invisible-students mode, at most getVideoLoopThreshold() items are shown. For
            // example, 10 videos with a threshold of 6 show the first 6.
            videoListAdapter.submitList(list.size() > threshold ? list.subList(0, threshold) : list);
        }
    }

    private void updateVideoList() {
        // 合并列表
        Set<VideoViewContext> uniqueVideos = new LinkedHashSet<>();
        // Union in order: current, then online, then offline; duplicates keep their first
        // position.
        uniqueVideos.addAll(videoListAdapter.getCurrentList());
        uniqueVideos.addAll(onlineList);
        uniqueVideos.addAll(offlineList);

        // 更新列表
        submitVideoList(new ArrayList<>(uniqueVideos));
    }

    @Override
    public void updateVideoSize() {
        // Records the time to pause rotation, reconfigures layout and sizes.
        switchLayoutTime = SystemClock.elapsedRealtime();
        updateLayoutManager();
        updateStudentViewBox();
        updateStudentMedal();

        videoHelper.setupVideoBoxSize();

        // After 500 ms the list is rebuilt and scrolled to the top 50 ms later.
        binding.rvVideo.postDelayed(() -> {
            turnList.clear();
            updateVideoList();

            binding.rvVideo.postDelayed(() -> binding.rvVideo.scrollToPosition(0), 50);
        }, 500);
    }

    @Override
    public void updateVideoItem(VideoViewContext context) {
        videoListAdapter.updateItem(context);
        if (LiveRoomUtils.isMySelf(context)) {
            binding.tvPraiseBottom.setText(LiveRoomUtils.formatStar(context.getMedalNum()));
            binding.tvStarBottom.setText(context.getStarCount() + "");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10001 goes to the courseware's file chooser.
        if (requestCode == 10001 && binding != null && binding.courseware != null) {
            binding.courseware.handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        //禁用返回键
    }

    @Override
    public void showError(String message, int errorCode, int errorType) {
    }

    private void showRefreshDialog(String ticketKey) {
        // The dialog cannot be cancelled by back or outside taps.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_refresh_hint, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        TextView btnRefresh = dialogView.findViewById(R.id.btn_refresh);
        // Refresh dismisses the dialog, saves the ticket key and refreshes the ticket, then
        // screenshots and rejoins.
        btnRefresh.setOnClickListener(v -> {
            refreshRoomWithScreenshot(
                    ClassroomScreenshotUploadCoordinator.TriggerSource.TICKET_REFRESH,
                    () -> {
                        dialog.dismiss();
                        SPUtils.getInstance().put("ticket_key", ticketKey);
                        liveRoomPresenter.refreshRoomTicket(ticketKey);
                    },
                    () -> {
                        liveRoomPresenter.reJoinRoom(false);
                    }
            );
        });

        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width from dialog_width.
            lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            window.setAttributes(lp);
        }
    }

    private void showRefreshCompleteDialog(String ticketKey) {
        // Replaces any earlier dialog.
        if (isDestroyedOrFinishing()) return;
        dismissRefreshCompleteDialog();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_refresh_complete, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        refreshCompleteDialog = dialog;

        TextView btnResolved = dialogView.findViewById(R.id.btn_resolved);
        TextView btnUnresolved = dialogView.findViewById(R.id.btn_unresolved);
        TextView tvCountdown = dialogView.findViewById(R.id.tv_countdown);
        // "Unresolved" stays disabled for 15 s.
        btnUnresolved.setEnabled(false);
        // 提前渲染文案
        updateRefreshCompleteCountdownText(tvCountdown, 15);

        // 用户点击"已解决"，关闭弹窗并调用工单结果提交接口
        btnResolved.setOnClickListener(v -> {
            dialog.dismiss();
            liveRoomPresenter.submitTicketResult(ticketKey, 1);
        });

        // 用户点击"未解决"，关闭弹窗并调用工单结果提交接口
        btnUnresolved.setOnClickListener(v -> {
            dialog.dismiss();
            liveRoomPresenter.submitTicketResult(ticketKey, 2);
        });

        // The dismiss listener stops the countdown and clears the field only if it still points
        // here.
        dialog.setOnDismissListener(dialogInterface -> {
            cancelRefreshCompleteCountdown();
            if (refreshCompleteDialog == dialog) {
                refreshCompleteDialog = null;
            }
        });

        dialog.show();
        // Transparent background and capped width.
        Window window = dialog.getWindow();
        if (window != null) {
            // 背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // 弹窗宽度
            lp.width = getRefreshCompleteDialogWidth();
            window.setAttributes(lp);
        }

        // 倒计时
        refreshCompleteCountDownTimer = new CountDownTimer(REFRESH_COMPLETE_COUNTDOWN_MILLIS, REFRESH_COMPLETE_COUNTDOWN_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stops if the dialog closed or the activity is going away.
                if (!dialog.isShowing() || isDestroyedOrFinishing()) {
                    cancelRefreshCompleteCountdown();
                    return;
                }
                // Rounds up: 14200 ms left shows 15, 13900 shows 14.
                int remainingSeconds = (int) Math.ceil(millisUntilFinished / 1_000.0);
                updateRefreshCompleteCountdownText(tvCountdown, remainingSeconds);
            }

            @Override
            public void onFinish() {
                // The timer clears itself before enabling "unresolved".
                refreshCompleteCountDownTimer = null;
                if (!dialog.isShowing() || isDestroyedOrFinishing()) return;

                tvCountdown.setText(R.string.refresh_complete_dialog_countdown_finished);
                btnUnresolved.setEnabled(true);
            }
        }.start();
    }

    private void updateRefreshCompleteCountdownText(TextView tvCountdown, int remainingSeconds) {
        // Plural text for the seconds left.
        tvCountdown.setText(getResources().getQuantityString(
                R.plurals.refresh_complete_dialog_countdown,
                remainingSeconds,
                remainingSeconds
        ));
    }

    private int getRefreshCompleteDialogWidth() {
        // 默认尺寸
        int defaultWidth = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        // 左右留白
        int screenMargin = getResources().getDimensionPixelSize(R.dimen.refresh_complete_dialog_screen_margin);
        // 当前 Activity 可用宽度
        int windowWidth = getWindow().getDecorView().getWidth();
        // Falls back to the screen width before layout.
        if (windowWidth <= 0) {
            // 异常情况直接取整个屏幕宽度
            windowWidth = getResources().getDisplayMetrics().widthPixels;
        }
        // 计算两边留白后的可用宽度
        int availableWidth = Math.max(1, windowWidth - (screenMargin * 2));
        // dialog_width capped to window minus margins, never below 1: window 800, margin 40,
        // default 900 gives 720.
        return Math.min(defaultWidth, availableWidth);
    }

    private void cancelRefreshCompleteCountdown() {
        // Safe to call repeatedly; the field is cleared.
        if (refreshCompleteCountDownTimer != null) {
            refreshCompleteCountDownTimer.cancel();
            refreshCompleteCountDownTimer = null;
        }
    }

    private void dismissRefreshCompleteDialog() {
        // Stops the countdown first.
        cancelRefreshCompleteCountdown();
        if (refreshCompleteDialog != null) {
            // 移除监听，dismiss 时不再回调
            refreshCompleteDialog.setOnDismissListener(null);
            // The dismiss listener is removed first so it does not run here.
            if (refreshCompleteDialog.isShowing()) {
                refreshCompleteDialog.dismiss();
            }
            refreshCompleteDialog = null;
        }
    }
}
