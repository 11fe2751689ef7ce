package com.lorlavio.liveroom.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MsgListAdapter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.exoplayer2.video.VideoSize;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.init.ProgressAdapter;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.bean.Annotations;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.Zego;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.RandomUtils;
import com.lorlavio.liveroom.utils.SkipButtonUtils;
import com.lorlavio.liveroom.utils.TimeUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.DrawViewLayout;
import com.lorlavio.liveroom.view.RushAnswerView;
import com.lorlavio.liveroom.view.TimerView;

import im.zego.zegodocs.IZegoDocsViewCurrentStepChangeListener;
import im.zego.zegodocs.ZegoDocsViewConfig;
import im.zego.zegodocs.ZegoDocsViewManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Activity that hosts the live room: the Zego document view, the media player with its skip
 * countdown, chat, and the drawing layers. Every user action here is forwarded to
 * LiveRoomPresenter.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    ActivityLiveroomBinding binding;
    private LiveRoomPresenter liveRoomPresenter;
    /**
     * When false, local clicks on courseware animations are not forwarded as flips. It is volatile
     * so that a write from any thread is visible to the animation listener.
     */
    private volatile boolean syncZegoAnimationData;

    private PlayerManager playerManager;
    private boolean initZegoSDKFlag = false;
    // Skip按钮倒计时相关变量
    private int skipCountdownRemainingSeconds = -1;
    /**
     * Last media position, in whole seconds, that advanced the skip countdown. -1 means none yet,
     * so the first tick always counts.
     */
    private int lastReportedMediaPositionSeconds = -1;
    private boolean hasSkipBecomeClickable = false;
    String key;

    private final ProgressAdapter progressAdapter = new ProgressAdapter();

    private MsgListAdapter<IMessage> msgListAdapter;

    private ThemeGridViewAdapter mThemeAdapter;

    private Courseware currentCourseWare;
    private Courseware lastCourseWare;
    private boolean showedSwipeAnimation;
    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();

    @Override
    public void initZegoView(Zego zego) {
        // Runs at most once per activity instance. The flag is set only as the last step, so an
        // exception partway through leaves it false and a later call starts over.
        if (zego == null || initZegoSDKFlag) {
            return;
        }

        ZegoDocsViewConfig zegoDocsViewConfig = new ZegoDocsViewConfig();
        // Long.parseLong throws NumberFormatException if the app id is null or not numeric.
        zegoDocsViewConfig.setAppID(Long.parseLong(zego.getZegoAppId()));

        zegoDocsViewConfig.setAppSign(zego.getZegoAppSign());
        zegoDocsViewConfig.setLogFolder("");
        zegoDocsViewConfig.setTestEnv(zego.getIsTest() == 1);
        zegoDocsViewConfig.setLogFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegologs");
        zegoDocsViewConfig.setDataFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegodocs" + File.separator + "data");
        zegoDocsViewConfig.setCacheFolder(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "zegodocs" + File.separator + "cache");

        // The same map backs the init log and the result log, so both carry provider 1.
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

        // Sends the page and step as "page|step", for example "3|2" for step 2 on page 3. The
        // animation id i is passed through unchanged.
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
                // Telemetry errors are swallowed so that they never interrupt the SDK's
                // step-change callback.
                try {
                    turnPageTelemetry.observeZego(CoursewareUtils.getCourseWareId(currentCourseWare), binding.zegoDocsView.getCurrentPage(), binding.zegoDocsView.getCurrentStep());
                } catch (Throwable e) {
                }
            }

            @Override
            public void onStepChangeForClick() {
                final String signalId = RandomUtils.getSignalId();
                final Map<String, Object> data = new HashMap<>();
                data.put("id", CoursewareUtils.getCourseWareId(currentCourseWare));
                data.put("type", "ppt");
                final int currpage = binding.zegoDocsView.getCurrentPage();
                data.put("page", currpage);
                data.put("callback", "当前ppt课件本端自己点击ppt课件内容的回调，本页面内的翻页或者走一步 onStepChangeForClick() ");
                DataTracker.log("COURSEWARE_ACTION_CALLBACK", null, data);

                final String action = currpage + "|" + binding.zegoDocsView.getCurrentStep();
                // Only a real page change is logged as a page turn and updates the presenter's
                // page. A step within the same page skips this block but is still sent as a flip
                // below.
                if (liveRoomPresenter.currPage != currpage) {
                    data.put("previousPage", liveRoomPresenter.currPage);
                    liveRoomPresenter.setCurrPage(currpage);
                    data.put("signalId", signalId);
                    data.put("signalType", "S");
                    data.put("action", action);
                    // A turn-page event carries signal fields instead of the callback text.
                    data.remove("callback");
                    DataTracker.log("COURSEWARE_TRUN_PAGE", null, data);
                }
                liveRoomPresenter.sendZegoFlip(action, null, RandomUtils.getSignalId());
            }
        });
        initZegoSDKFlag = true;
    }



    /**
     * 设置课件防守根据比例自适应
     */
    @Override
    public void setCourseSizeByScale(View view, int contentWidth, int contentHeight, Float scale) {
        // Returns until contentView has been laid out. A zero size would give a useless ratio.
        int width = binding.contentView.getWidth();
        int height = binding.contentView.getHeight();
        if (width == 0 ||  height == 0) {
            return;
        }
        float w_on_h_scale = 4.0f / 3.0f;
        // The ratio comes from the content size if both sides are known, otherwise from a non-zero
        // scale, otherwise it stays at 4:3.
        if (contentWidth != 0 && contentHeight != 0) {
            w_on_h_scale = contentWidth / (float) contentHeight;
        } else if (scale != null && scale != 0.0f) {
            w_on_h_scale = scale;
        }
        // This is the height the view would need at full width. Example: contentView is 1600x900
        // and the content is 16:9. Then 1600 / 1.778 = 900, which is >= 900, so height fills the
        // parent and the ratio is "1.7777778:1". With contentView at 1200x900, the value is 675 <
        // 900, so width fills the parent and the ratio is "1:0.5625".
        float tempWidth = width / w_on_h_scale;
        // The cast requires the view's parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (tempWidth >= height) {
            //宽
            layoutParams.width = 0;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimensionRatio = w_on_h_scale + ":1";
        } else {
            //窄
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams.dimensionRatio = "1:" + 1 / w_on_h_scale;
        }
        view.setLayoutParams(layoutParams);
    }

    // ===== Skip按钮倒计时相关方法 =====

    /**
     * 初始化skip按钮倒计时
     */
    private void initSkipCountdown() {
        // A non-positive configured value is ignored and the default of 5 seconds is kept.
        int countdownTime = 5; // 默认5秒

        // 从配置获取倒计时时间
        if (liveRoomPresenter != null && liveRoomPresenter.configBean != null) {
            if (liveRoomPresenter.configBean.skipCountdownSeconds > 0) {
                countdownTime = liveRoomPresenter.configBean.skipCountdownSeconds;
            }
        }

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
     * -1 marks the countdown as inactive. The button is hidden and disabled until
     * initSkipCountdown runs again.
     */
    private void resetSkipCountdownState() {
        skipCountdownRemainingSeconds = -1;
        lastReportedMediaPositionSeconds = -1;
        hasSkipBecomeClickable = false;
        binding.includeSkipContent.tvCountdown.setText("");
        LViewUtils.setViewVisiblity(binding.skipButtonContainer, View.GONE);
        LViewUtils.setViewVisiblity(binding.includeSkipContent.tvCountdown, View.VISIBLE);
        SkipButtonUtils.setSkipButtonDisabled(binding.includeSkipContent.imgSkip);
    }

    /**
     * 根据媒体播放进度（只处理秒级变化）更新skip倒计时
     */
    private void updateSkipCountdownByPosition(int currentSeconds, int totalSeconds) {
        if (binding == null) return;
        if (binding.skipButtonContainer.getVisibility() != View.VISIBLE) return;

        // Within the last second of the media, the container is hidden and the media closed after
        // one second. The closing runs only if the activity is still alive. Each tick inside that
        // window posts another delayed close.
        if (totalSeconds - currentSeconds <= 1) {
            binding.skipButtonContainer.postDelayed(() -> {
                if (ActivityUtils.isActivityAlive(this)) {
                    try {
                        LViewUtils.setViewVisiblity(binding.skipButtonContainer, View.GONE);
                        playerManager.closeMedia();
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        }

        // Keeps running after the count reaches 0 until the button has been enabled once.
        boolean shouldUpdate = skipCountdownRemainingSeconds > 0
                || !hasSkipBecomeClickable; // 倒计时未结束或未完成最后一次刷新
        if (!shouldUpdate) return;

        // Ticks can arrive more than once per second. The countdown drops by one for each distinct
        // second of position, not for each callback. A seek still costs only one step.
        if (currentSeconds == lastReportedMediaPositionSeconds) return;
        lastReportedMediaPositionSeconds = currentSeconds;

        if (skipCountdownRemainingSeconds > 0) {
            skipCountdownRemainingSeconds = Math.max(0, skipCountdownRemainingSeconds - 1);
            binding.includeSkipContent.tvCountdown.setVisibility(View.VISIBLE);
            binding.includeSkipContent.tvCountdown.setText(String.format("%ds", skipCountdownRemainingSeconds));
        }

        // The disabled-to-enabled switch happens exactly once per countdown.
        if (skipCountdownRemainingSeconds == 0 && !hasSkipBecomeClickable) {
            hasSkipBecomeClickable = true;
            binding.includeSkipContent.tvCountdown.setVisibility(View.GONE);
            // 更新按钮为可用状态
            SkipButtonUtils.setSkipButtonEnabled(binding.includeSkipContent.imgSkip);
        }
    }

    @Override
    public void reFreshActivity() {
        XLogger.d("LiveRoomActivity", "刷新Activity，重新初始化");
        // Returns the screen to its initial loading state: chat cleared, progress at 0, init
        // layout shown, draw views reset, media closed.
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
        setTheme(liveRoomPresenter.getSelectedResourceId());
        LogUtils.i("主题皮肤初始化： " + liveRoomPresenter.getSelectedResourceId());
    }

    @Override
    public void onUseThemeSuccess(String resourceId) {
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
        // A pending course-list refresh always forces a switch. So does a missing previous
        // courseware or id.
        if (liveRoomPresenter.isRefreshCourseList) {
            return true;
        }
        if (lastCourseWare == null || lastCourseWare.getCoursewareId() == null) {
            return true;
        }
        // Ids are compared by intValue, not by reference, because equal boxed ids can be distinct
        // objects.
        return lastCourseWare.getCoursewareId().intValue() != currentCourseWare.getCoursewareId().intValue();
    }

    private void reportSdkTurnPageCallback(String provider, boolean isSdkTurnPageSuccess, long id, String type, int page, CmdMessage9Content content, Map<String, Object> zegoData) {
        final Map<String, Object> data = new HashMap<>();
        // The Zego fields go in first, so the keys set below override any of the same name.
        data.putAll(zegoData);
        data.put("page", page);
        data.put("id", id);
        data.put("type", type);

        // A null content means no received signal is involved: only a plain success log is written
        // and the presenter is not told.
        if (content == null) {
            data.put("callback", "当前ppt课件翻页成功");
        } else {
            data.put("operation", "sdkTurnPage");
            data.put("status", isSdkTurnPageSuccess ? "success" : "fail");
            data.put("callback", isSdkTurnPageSuccess ? "PPT SDK翻页回调成功" : "PPT SDK翻页回调失败");
            data.put("provider", provider);
            // An empty or null signal id is logged as the string "null".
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

        // Every view in the set shares one click listener. The set collapses duplicates, so no
        // view gets it twice.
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
                // Shows the current length against 200, for example "37/200 ". It does not cap the
                // input.
                binding.includeChatView.tvInputNum.setText(binding.includeChatView.eTtext.getText().length() + "/200 ");
            }
        });

        // Only role 1 gets the keyboard send action; other roles send from the button.
        if (LiveRoom.getInstance().getRole() == 1) {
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
                // End and pause both hide the animation view; start shows it again.
                if (binding.animationView.getVisibility() == View.VISIBLE) {
                    binding.animationView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LViewUtils.setViewVisiblity(binding.animationView, View.VISIBLE);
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
                // Only a retry sends a new rush-answer request; a first click is ignored here.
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
                        // The seek bar and labels are touched only when the value changes.
                        if (binding.mediaSeekBar.getProgress() != currentTime) {
                            binding.mediaSeekBar.setProgress(currentTime);
                            binding.tvCurrTime.setText(TimeUtils.getFormat(currentTime));
                        }

                        if (binding.mediaSeekBar.getMax() != totalTime) {
                            binding.mediaSeekBar.setMax(totalTime);
                            binding.tvEndTime.setText(TimeUtils.getFormat(totalTime));
                        }

                        // The skip countdown is driven by these player ticks, not by its own
                        // timer.
                        updateSkipCountdownByPosition(currentTime, totalTime);
                    }

                    @Override
                    public void onVideoSizeChanged(VideoSize videoSize) {
                        if (!ActivityUtils.isActivityAlive(LiveRoomActivity.this)) {
                            return;
                        }
                        // With a null scale, the ratio comes from the video size. A size of 0
                        // falls back to 4:3.
                        setCourseSizeByScale(binding.mediaView, videoSize.width, videoSize.height, null);
                    }
                });

        // Keyboard height changes go to both draw views, so that their text editing can adjust.
        KeyboardUtils.registerSoftInputChangedListener(this, height -> {
            if (!ActivityUtils.isActivityAlive(LiveRoomActivity.this)) {
                return;
            }
            LogUtils.eTag("EditDrawTextDialog", "键盘=" + height);
            binding.courseDrawView.setKeyBoardLisener(height);
            binding.littleWhiteBoardDrawView.setKeyBoardLisener(height);
        });

        setDrawViewLisener(binding.courseDrawView);
        setDrawViewLisener(binding.littleWhiteBoardDrawView);
    }

    private void setDrawViewLisener(DrawViewLayout drawViewLayout) {
        drawViewLayout.setDrawViewLayoutLisener(new DrawViewLayout.DrawViewLayoutInterface() {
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
                LogUtils.e("fixdrawview onTouchUp()  key=" + key + "  isswitchpageorcourse=" + isLittleWhiteBoard);
                // The draw-data key is attached only on the little whiteboard and only when the
                // key is not blank.
                if (isLittleWhiteBoard && !StringUtils.isTrimEmpty(key)) {
                    annotations.setDrawDataKey(key);
                }
                // A CMD8 message is sent on every touch-up, with or without the key.
                liveRoomPresenter.sendCMD8Message(annotations);
            }
        });
    }
}
