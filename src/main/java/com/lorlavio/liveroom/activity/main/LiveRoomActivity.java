package com.lorlavio.liveroom.activity.main;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lorlavio.android.courseware.listener.CoursewareListener;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.android.tkCourseWare.TkLoadChangeListener;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.ProgressAdapter;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.adapter.VideoListAdapter;
import com.lorlavio.liveroom.bean.CocosMediaBean;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.extension.DataEventClickListener;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.receiver.NetworkStateReceiver;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.view.TimerView;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a live class. It implements the room view contract for LiveRoomPresenter and receives
 * key time points from TimerView; the courseware, chat, video list and refresh UI all live here.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {
    private static final String TAG = "LiveRoomActivity";
    private static final long MANUAL_REFRESH_DELAY_MS = 500;
    /**
     * The refresh-complete countdown runs for 15 s and ticks once a second, so it shows 15 ticks.
     */
    private static final long REFRESH_COMPLETE_COUNTDOWN_MILLIS = 15_000L;
    private static final long REFRESH_COMPLETE_COUNTDOWN_INTERVAL_MILLIS = 1_000L;
    private static final String SDK_PROVIDER_TALK_CLOUD = "talkCloud";
    private static final String SDK_PROVIDER_ZEGO = "zego";
    private static final int VIDEO_LOOP_THRESHOLD = 3;

    private Dialog teacherTipsOneDialog;
    private Dialog teacherTipsTwoDialog;
    private Dialog teacherTipsThreeDialog;
    Runnable teacherTwoRun;
    Runnable teacherOneRun;

    VideoListAdapter videoListAdapter;

    private GridLayoutManager gridLayoutManager;

    private LinearLayoutManager linearLayoutManager;

    private NetworkStateReceiver networkStateReceiver;

    private PlayerManager playerManager;

    private boolean isSetMouseFlag; //是否设置了鼠标

    private ThemeGridViewAdapter mThemeAdapter;

    ActivityLiveroomBinding binding;

    private MsgListAdapter<IMessage> msgListAdapter;

    private LiveRoomPresenter liveRoomPresenter;

    private LiveRoomBrand brandSnapshot;

    private VideoUser copyMyVideoUser;

    private Courseware currentCourseWare;

    private Courseware lastCourseWare;

    private CocosMediaBean lastCocosMediaBean;

    private String totalLastCocosPage;

    private AlertDialog initProcessDialog;

    private String lastTimerPositionX;
    private String lastTimerPositionY;

    private boolean showedSwipeAnimation;

    private long switchLayoutTime;

    private volatile boolean syncZegoAnimationData;

    private VideoHelper videoHelper;

    private boolean chatEnableFlag = true;

    /*接收教师端播放延时相关*/
    private ConfigBean.TeacherLate mTeacherLate;

    private boolean initZegoFlag = false;
    private boolean initZegoSDKFlag = false;
    private boolean initCareEyeFlag = false;
    private boolean initNetInfoFlag = false;
    boolean initResume = true;
    boolean isActivityStop = false;
    private int mRoomState;
    String key;

    private boolean fullWindowFlag = false;

    /**
     * -1 means no skip countdown is running and no media position has been reported yet.
     */
    private int skipCountdownRemainingSeconds = -1;
    private int lastReportedMediaPositionSeconds = -1;

    private boolean hasSkipBecomeClickable = false;

    private boolean hasHuaWeiPermission = true;

    private List<LittleBoardBean.LittleBoardUsersBean> littleBoardUsers;

    /**画布绘制的数据列表*/
    private Map<String, List> drawDataMaps;

    /**小白板绘制的数据列表*/
    private Map<String, List> drawLittleDataMaps;

    private String lastSystemMsg;

    private final ProgressAdapter progressAdapter = new ProgressAdapter();

    private boolean isShowLoadingLayout = false;

    /**
     * The flag is checked again when this runs, so a delayed post is cancelled by clearing
     * isShowLoadingLayout. Nothing is shown once the activity is gone.
     */
    private final Runnable loadingRunable = () -> {
        if (ActivityUtils.isActivityAlive(this) && isShowLoadingLayout) {
            LViewUtils.setViewVisiblity(binding.layoutLoading, View.VISIBLE);
        }
    };

    private boolean mOnInitFinish = false;
    private final ManualRefreshGate manualRefreshGate = new ManualRefreshGate();
    private Runnable manualRefreshRunnable;
    private CountDownTimer refreshCompleteCountDownTimer;
    private AlertDialog refreshCompleteDialog;

    private boolean mOnInitWithError = false;

    private int roomType;

    private String lastPPtType = "";

    /**
     * Bound to the main looper so posted runnables can touch views.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private int isActivityStopTkWbVideoPlayState;

    private final CoursewareListener coursewareListener = new CoursewareListener() {
        @Override
        public void onCallback(String key, JSONObject jsonObject) {
            // Unknown keys are ignored. Both player keys share one handler, which gets the key so
            // it can tell audio from video.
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
            onCoursewareLoadComplete(progress);
        }
    };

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
            // Both ends use elapsedRealtime, so the duration is not affected by wall-clock
            // changes. coursewareLoadStartTime must come from the same clock.
            extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
            DataTracker.log("COURSEWARE_LOAD_OK", null, extras);
            liveRoomPresenter.initProcessor.markProcess(4, 1);
            float ratio = binding.tkView.getTkScale();
            setCourseSizeByScale(binding.tkView, 0, 0, ratio);
            setCourseSizeByScale(binding.courseDrawView, 0, 0, ratio);
            //大小要重新更新一下
            binding.tkView.webSize();
            //这里要获取老师端发出的信令，还是自己服务器上次保留的信令，来决定课件哪里停留
            if (courseware.getPptAction() == null || !courseware.getPptAction().contains("|")) {
                swithWhiteboard(courseware.getCoursewareId().intValue(), liveRoomPresenter.currPage, false);
            } else {
                //ppt信令模式
                String[] first = courseware.getPptAction().split("\\|");
                // The action is "page|step" with a one-based step. "3|2" gives step 1 for the
                // zero-based tkView step. A missing step part defaults to 1, which becomes 0.
                int step = 1;
                if (first.length >= 2) {
                    step = Integer.parseInt(first[1]);
                }
                //减去一
                step -= 1;
                //业务，信令接收
                int reportedPage = courseware.getCurrentPage();
                // If the view is not where the teacher is, the page is changed first. isChangePage
                // makes onChangePageSuccess replay the animations once the new page has loaded.
                // Otherwise they are replayed here at once.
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
                        // Media progress items are held back and sent last through nativeToIframe,
                        // after the other actions are applied. If several are present, only the
                        // last one is kept.
                        String pptPlayProgress = "";
                        for (int i = 0; i < courseware.getPptAnimation().size(); i++) {
                            String item = (String) courseware.getPptAnimation().get(i);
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
            // Pending turn requests are dropped so a later page callback cannot match one made
            // before the load failed.
            clearPendingTalkCloudTurnPageContexts();
            Map<String, String> reason = new HashMap<>();
            reason.put("code", "");
            reason.put("msg", desc);
            extras.put("reason", reason);
            DataTracker.log("COURSEWARE_LOAD_FAIL", null, extras);
            // Same process step as the success mark, recorded as failed.
            liveRoomPresenter.initProcessor.markProcess(4, -1, 3401);
        }

        @Override
        public void onChangePageSuccess(int index) {
            // The id is narrowed to int and then widened, so it compares equal to the courseIndex
            // stored in the pending contexts.
            long id = courseware.getCoursewareId().intValue();
            // The match uses courseware, page and the view's current step. It yields null for page
            // changes no request asked for, and the callback is still reported then, with no
            // request content.
            TalkCloudTurnPageContext pendingPageContext = consumeTalkCloudTurnPageContext(id, index, binding.tkView.getPptStep());
            CmdMessage9Content requestContent = pendingPageContext == null ? null : pendingPageContext.content;
            reportSdkTurnPageCallback(SDK_PROVIDER_TALK_CLOUD, true, id, "ppt", index, requestContent,
                    turnPageTelemetry.finishTalk(pendingPageContext == null ? null : pendingPageContext.turnAttempt));
            swithWhiteboard(courseware.getCoursewareId().intValue(), index, false);
            if (isChangePage) {
                if (courseware.getPptAnimation() == null) {
                    //没有动画，不要存
                } else {
                    //除了pptMediaPlayProgress这一项，其余的逐条下发
                    String pptPlayProgress = "";
                    for (int i = 0; i < courseware.getPptAnimation().size(); i++) {
                        String item = (String) courseware.getPptAnimation().get(i);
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
                // Cleared so later page changes do not replay the stored animations again.
                isChangePage = false;
            }
        }

        /**
         * 点击 ppt 课件内容，页面跳转或者增加步骤回调;（索引从 0 开始）
         */
        @Override
        public void onChangePageCallBack(int pageIndex, int step) {
            String id = RandomUtils.getSignalId();
            Map<String, Object> extras = new HashMap<>();
            extras.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
            extras.put("type", "ppt");
            extras.put("page", pageIndex);
            extras.put("callback", "当前ppt课件本端自己点击ppt课件内容的回调，本页面内的翻页或者走一步 onStepChangeForClick() ");
            DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, extras);

            // The callback step is zero-based but the signal is one-based. Page 2, step 0 is sent
            // as "2|1", the same format that onLoadSuccess decodes.
            String action = pageIndex + "|" + (step + 1);
            // The turn-page event is logged only when the page really changes. The flip is sent
            // either way, so steps within a page are synced too.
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
            // While stopped, animation results are not forwarded. Only whether a media item was
            // playing is recorded, taken from the presence of the "isPlay" key, not its value.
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
                // After a stop, the first animation callback restores the video and is consumed
                // instead of being forwarded.
                if (isActivityStopTkWbVideoPlayState == 1) {
                    handleTkWbVideo(courseware);
                    isActivityStopTkWbVideoPlayState = 0;
                    return;
                }
                // Animations are forwarded only while this flag is set. The field is volatile, so
                // writes from other threads are seen here.
                if (syncZegoAnimationData) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
                    extras.put("type", "ppt");
                    // Same "page|step+1" format as onChangePageCallBack, read from the view's
                    // current state.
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
     * A page turn sent to the TalkCloud view that is waiting for its onChangePageSuccess. The
     * courseware id comes from content.getCourseIndex(), so content must not be null.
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

    private final List<VideoViewContext> turnList = new ArrayList<>();

    private final ArrayDeque<VideoViewContext> onlineList = new ArrayDeque<>();

    private final List<VideoViewContext> offlineList = new ArrayList<>();

    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();

    /**
     * Requests are kept in order and consumed when a matching page success arrives. onLoadFail
     * clears them.
     */
    private final ArrayDeque<TalkCloudTurnPageContext> pendingTalkCloudTurnPages = new ArrayDeque<>();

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

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tips)
                        .setMessage(R.string.confirming_exit)
                        .setNeutralButton(R.string.yes, (dialogInterface, i) -> {
                            exitClassRoom();
                        })
                        .setNegativeButton(R.string.No, (dialogInterface, i) -> {
                        }).create();
                // Keeps the dialog window from taking input focus away from the activity window
                // while it is shown.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();

            } else if (view == binding.includeChatView.chatView) {
                binding.includeChatView.chatView.setVisibility(View.GONE);
                showFaceView(false);
                KeyboardUtils.hideSoftInput(binding.includeChatView.eTtext);
            } else if (view == binding.includeChatView.btnSend) {
                // Sending and the face panel react only when the role is 1. For other roles these
                // clicks do nothing.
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
                // The net info view is toggled only when it has non-blank text, so an empty label
                // is never shown.
                if (!StringUtils.isTrimEmpty(binding.tvNetInfo.getText().toString())) {
                    if (binding.tvNetInfo.getVisibility() == View.GONE) {
                        binding.tvNetInfo.setVisibility(View.VISIBLE);
                    } else {
                        binding.tvNetInfo.setVisibility(View.GONE);
                    }
                    setNetinfoChange();
                }
            } else if (view == binding.includeItemPageTool.btnAll) {
                // Chat and the color picker are hidden before the size change, so they are not
                // left over the resized content.
                LViewUtils.setViewVisiblity(binding.includeChatView.chatView, View.GONE);
                binding.courseDrawView.setViewVisible("colorPickView", View.GONE);
                fullWindowFlag = !fullWindowFlag;
                setConentViewSize(binding.includeItemPageTool.btnAll, fullWindowFlag);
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
                // The skip countdown is reset only after the media is closed. Without a player,
                // the click does nothing.
                if (playerManager != null) {
                    playerManager.closeMedia();
                    resetSkipCountdownState();
                }
            }
        }
    };

}
