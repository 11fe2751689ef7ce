package com.lorlavio.liveroom.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.init.InitHelper;
import com.lorlavio.liveroom.activity.main.init.ProgressAdapter;
import com.lorlavio.liveroom.activity.main.init.ProgressItem;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.MedalBean;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.socket.receive.CmdMessage20Content;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.List;
import java.util.Objects;

/**
 * Main live-room screen; it implements the view side of the contract and renders what the
 * presenter pushes: timer, rush answer, medals, video wall, init progress and dialogs.
 */
public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {
    private LiveRoomPresenter liveRoomPresenter;
    ActivityLiveroomBinding binding;
    private AlertDialog initProcessDialog;
    private String lastTimerPositionX;
    private String lastTimerPositionY;

    @Override
    public void hideTimer(int type) {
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
        // x and y are fractions of the container size, not pixels.
        final int timerWidth = binding.timerContainer.getWidth();
        final int timerHeight = binding.timerContainer.getHeight();
        // A null or non-numeric x or y throws here and is caught, leaving the last stored position
        // and the translation unchanged.
        try {
            // Clamps the rate so the timer's right edge stays inside the container, e.g. container
            // 1000 px and timer 200 px give max 0.8, so "0.9" becomes 0.8 and a translation of 800
            // px. Only the upper bound is clamped; negative rates pass through.
            float maxXRate = (timerWidth - binding.timerView.getWidth())
                    * 1.0f / timerWidth;
            float actualXRate = Math.min(Float.parseFloat(x), maxXRate);
            float maxYRate = (timerHeight - binding.timerView.getHeight())
                    * 1.0f / timerHeight;
            float actualYRate = Math.min(Float.parseFloat(y), maxYRate);
            // The clamped rates are stored so locationTimer can re-apply them after the container
            // is laid out again.
            lastTimerPositionX = String.valueOf(actualXRate);
            lastTimerPositionY = String.valueOf(actualYRate);
            binding.timerView.setTranslationX(actualXRate * timerWidth);
            binding.timerView.setTranslationY(actualYRate * timerHeight);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 定位计时器位置
     */
    @Override
    public void locationTimer() {
        // Sizes are only valid after layout, so the stored position is re-applied on the next
        // global layout pass.
        ViewTreeObserver treeObserver = binding.timerContainer.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once per locationTimer call.
                treeObserver.removeOnGlobalLayoutListener(this);
                // Nothing to restore if the timer is hidden or no position has been stored yet.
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
        binding.timerView.startMarqueeAnim();
    }

    @Override
    public void showEndHint() {
        binding.timerView.startShakeAnim();
        liveRoomPresenter.playSound("timerEndVoiceId");
    }

    @MainThread
    @Override
    public void showDialog(int title, int message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        showDialog(title, getString(message), positiveText, negativeText, isCancelable,
                positiveClick, negativeClick);
    }

    @MainThread
    @Override
    public void showDialog(int title, String message, int positiveText, int negativeText, boolean isCancelable, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {
        // A button is added only when its listener is non-null, so a null listener means that
        // button is absent.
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
        // A dialog shown on a finishing or destroyed activity has no valid window token, so it is
        // dropped instead.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Not focusable, so the dialog window does not take input focus from the activity window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
    }

    @Override
    public void configCallBack(ConfigBean configBean) {
        if (configBean.getVieAnswer() != null) {
            if (binding.rushAnswerView != null) {
                binding.rushAnswerView.setConfig(configBean);
                if (configBean.getVieAnswer().getShowTime() != 0) {
                    // Config gives seconds and the view needs milliseconds, e.g. 5 becomes 5000. A
                    // value of 0 keeps the current value, 3000 by default.
                    rushResultShowTime = configBean.getVieAnswer().getShowTime() * 1000;
                }
            }
        }
        //从配置中获取unity信息，校验文件是否存在
        if (configBean.getUnity() != null) {
            // The stored name is compared with the config MD5 to decide whether a new download is
            // needed.
            String name = SPUtils.getInstance().getString("unity_zip_name");
            if (StringUtils.isTrimEmpty(name)) { //为空
                // When nothing is stored yet, a download starts unless the MD5 equals this
                // built-in value.
                if (!configBean.getUnity().getMd5Value().equals("a5bf51b0c82609b4f294edf166b14d9f")) {
                    liveRoomPresenter.unityDownLoadFromUrl(configBean);
                }
            } else {
                if (StringUtils.isTrimEmpty(configBean.getUnity().getFileUrl())) {
                    // This returns from the whole method, so the bridge check below is skipped
                    // too.
                    return;
                }
                if (!configBean.getUnity().getMd5Value().equals(name)) {
                    liveRoomPresenter.unityDownLoadFromUrl(configBean);
                }
            }
        }

        if (configBean.getBridge() != null) {
            String name = SPUtils.getInstance().getString("bridge_name");
            // Downloads always go to the fixed path files/cocos_bridge/bridge.html.
            String fileFullPath = getFilesDir().getAbsolutePath() + "/cocos_bridge/" +
                    "bridge.html";
            if (StringUtils.isTrimEmpty(name)) {
                if (!configBean.getBridge().getMd5().equals("892a3c25761baaea56e1618b0bee8e19")) {
                    liveRoomPresenter.bridgeFileDownLoadFromUrl(configBean.getBridge().getUrl(),
                            fileFullPath);
                }

            } else {
                if (StringUtils.isTrimEmpty(configBean.getBridge().getUrl())) {
                    // Same early return as above; it ends the method.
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
        // Only a disconnect is handled; on reconnect the rush answer UI stays hidden until a new
        // state message arrives.
        if (!connected) {
            XLogger.w("LiveRoomActivity", "网络断开，关闭抢答器");
            if (liveRoomPresenter != null) {
                if (binding.layoutRushAnswerContainer != null) {
                    liveRoomPresenter.stopPlaySound();
                    binding.layoutRushAnswerContainer.setVisibility(View.GONE);
                    binding.rushAnswerView.hindRushAnserView();
                }
            }
       }
    }

    /**
     * Milliseconds; configCallBack overrides it.
     */
    private int rushResultShowTime = 3000;//抢答结果默认显示时间
    /**
     * Holds the last rush answer state so a delayed hide can tell whether the state changed in the
     * meantime.
     */
    private int rushState = 0;


    @Override
    public void dealWithMedal(MedalBean bean) {
        if (bean == null) {
            return;
        }
        // show 1 updates the medal on that user's video tile; show 2 plays the medal overlay for
        // the local user only. Other values are ignored.
        if (bean.getShow() == 1) {
            VideoViewContext viewContext = liveRoomPresenter.getVideoViewContextByUserId(bean.getUserId());
            if (viewContext != null) {
                viewContext.setMedal(bean.getType(), bean.getIconRemark());
                viewContext.updateMedalsVisible();
                // The local student's own medal bar is refreshed only when the tile belongs to the
                // local user.
                if(Objects.equals(viewContext.getUserId(),LiveRoom.getInstance().getUserId()))
                    updateStudentMedal();
            }
            return;
        } else if (bean.getShow() == 2) {
            if (LiveRoom.getInstance().getUserId().longValue() == bean.getUserId()) {
                binding.layoutMedalContainer.setVisibility(View.VISIBLE);
                if (bean.getType() == 1) { // 1  签名   2 做题
                    binding.signView.showSignedView(bean);
                    binding.layoutAnserMedal.setVisibility(View.GONE);
                } else if (bean.getType() == 2) {
                    binding.signView.hindSignedView();
                    binding.layoutAnserMedal.setVisibility(View.VISIBLE);
                    binding.tvAnserMedal.setText(!StringUtils.isTrimEmpty(bean.getText()) ? bean.getText() : "");
                    if (bean.getIconRemark() != null) {
                        // An unknown remark leaves whatever image was set before.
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

                // Overlay hides after 3000 ms; the alive check avoids touching views after the
                // activity is gone.
                binding.layoutMedalContainer.postDelayed(() -> {
                    if (ActivityUtils.isActivityAlive(this)) {
                        binding.layoutMedalContainer.setVisibility(View.GONE);
                        if (bean.getType() == 1) { //隐藏签名
                            binding.signView.hindSignedView();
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
            // Stored before the switch so a pending hide from state 3 sees any later state and
            // does nothing.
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
                    binding.rushAnswerView.hindRushAnserView(); //这里需要销毁计时器
                    // userId 0 means nobody won the rush.
                    if (content.getData() != null && content.getData().getUserId() != 0) {             //学生ID不为空，说明有学生成功抢到
                        dealWithRushAnswerResultState(1);
                        // A blank name keeps the text from the previous result.
                        if (!StringUtils.isTrimEmpty(content.getData().getUserName())) {
                            binding.tvRushAnswerResultSuccessDetail.setText(content.getData().getUserName());
                        }
                    } else {
                        //没有人抢到
                        dealWithRushAnswerResultState(2);
                    }
                    // Hidden after rushResultShowTime only if no new state arrived in the
                    // meantime.
                    binding.layoutRushAnswerContainer.postDelayed(() -> {
                        if (binding.layoutRushAnswerContainer != null && rushState == 3) {
                            binding.layoutRushAnswerContainer.setVisibility(View.GONE);
                        }
                    }, rushResultShowTime);  //抢答器结果显示时间，状态仍为关闭时才隐藏
                    break;
                case 4:
                    liveRoomPresenter.stopPlaySound();
                    binding.layoutRushAnswerContainer
                            .setVisibility(View.GONE);
                    binding.rushAnswerView.hindRushAnserView(); //这里需要销毁计时器
                    break;

            }
        }
    }

    /**
     * 1 shows the winner layout, 2 the nobody-answered layout; other values change nothing.
     */
    public void dealWithRushAnswerResultState(int state) {
        switch (state) {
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
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finish() {
        super.finish();
        // Data gathering stops only when the activity finishes through finish().
        DataTracker.stopGather();
    }


    @Override
    public void showVideoWallImage(String url, Runnable runnable) {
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
                        // The callback runs only after a successful load, after the image is
                        // shown; on failure it never runs.
                        Toast.makeText(LiveRoomActivity.this, R.string.video_wall_take_success, Toast.LENGTH_SHORT).show();
                        binding.layoutVideoWall.setVisibility(View.VISIBLE);
                        binding.videoWallImage.setImageDrawable(drawable);
                        runnable.run();
                        final int delay = 3000;
                        // Video wall preview hides after 3000 ms.
                        binding.videoWallImage.postDelayed(() -> {
                            binding.layoutVideoWall.setVisibility(View.GONE);
                        }, delay);
                    }
                });
    }

    @Override
    public void updateVideoWallState() {
        binding.videoWallTitle
                .setVisibility(liveRoomPresenter.videoWall ? View.VISIBLE : View.GONE);
        // The page tool is hidden while the video wall is on and shown again when it ends.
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

        // Checked before posting; the posted block itself does not check again.
        if (isDestroyedOrFinishing()) {
            return;
        }
        runOnUiThread(() -> {
            progressAdapter.submitList(data);
            // Animates only when progress is non-zero.
            binding.initProgress.setProgress(progress, progress != 0);
            // Integer percent of the bar maximum, rounded down, e.g. progress 30 of max 120 gives
            // 25.
            int percent = progress * 100 / binding.initProgress.getMax();
            binding.initLoading.setText(getString(R.string.init_process_loading_text,
                    percent));
        });
    }

    private final ProgressAdapter progressAdapter = new ProgressAdapter();

    private void dismissInitProcessDialog() {
        // Safe to call before any dialog was created.
        if (initProcessDialog == null) {
            return;
        }
        initProcessDialog.dismiss();
    }

    private boolean mOnInitFinish = false;
    private boolean mOnInitWithError = false;

    /**
     * 加载结果回调
     */
    @Override
    public void onInitFinish(boolean withError) {
        XLogger.d("LiveRoomActivity", "初始化完成，withError: " + withError);

        // 如果activity已经销毁，不可执行页面操作
        if (isDestroyedOrFinishing()) {
            return;
        }
        // For any role other than 1, touch on the content view is turned off and the draw view
        // type is set to 6.
        if (LiveRoom.getInstance().getRole() != 1) {
            binding.contentView.setEnabled(false);
            binding.contentView.setClickable(false);
            binding.courseDrawView.setDrawViewType(6);
        }
        this.mOnInitWithError = withError;
        LogUtils.i("teacherLateDebug: progress mOnInitWithError" + mOnInitWithError);

        dismissInitProcessDialog();
        // Dismissed first, then an error dialog is shown. The delayed call later dismisses
        // whatever initProcessDialog refers to then, which may be that error dialog.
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
        // The guide is shown once, on phones only; the flag is persisted right after showing it.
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
        // On the run that shows the guide, the title bar is not auto-hidden.
        if (!isTablet && !showTitleBarGuide) { //非平板且引导已显示过时，延时隐藏标题栏
            binding.includeLayoutTileBar.titleBarLayout.postDelayed(hideTitleBar,
                    3000L);
        }

        // Set before the follow-up requests below are issued.
        mOnInitFinish = true;
        liveRoomPresenter.getTeacherConfig();
        liveRoomPresenter.getReportOption();
        UploadSnapshotManager.getInstance().setEnterRoomTime(System.currentTimeMillis());
        // 初始化完成检查一下房间状态
        liveRoomPresenter.getRoomTicketStatus();
    }

    /**
     * A single stored instance, so every post uses the same Runnable reference.
     */
    private final Runnable hideTitleBar = this::hideTitleBar;

    /**
     * 课件加载失败的提示对话框
     */
    @Override
    public void showInitErrorDialog(int errorType, int errorLogCode) {
        runOnUiThread(() -> {
            if (isDestroyedOrFinishing()) {
                return;
            }

            // Only one init dialog at a time; while one is showing, later errors and their types
            // are ignored.
            if (initProcessDialog == null || !initProcessDialog.isShowing()) {
                initProcessDialog = InitHelper.createDialog(this, errorType,
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Positive rejoins only while initialization is still unfinished;
                                // otherwise it just closes.
                                if (!liveRoomPresenter.initProcessor.isFinish()) {
                                    liveRoomPresenter.reJoinRoom(true);
                                }
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                exitClassRoom();
                            }
                        }, errorLogCode);
                // createDialog may return null, in which case nothing is shown.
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
        VideoViewContext viewContext = liveRoomPresenter.getVideoViewContextByUserId(LiveRoom.getInstance().getUserId());
        if (viewContext == null) return;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // The whole medal bar is hidden when the room type is 0, students are not invisible, the
        // platform state is 1, or the device is not a tablet.
        if (LiveRoom.getInstance().getRoomInfo().getRoom().getType() == 0
                || !LiveRoom.getInstance().isStudentsInvisible() || viewContext.getPlatformState() == 1 || !isTablet) { //满足任一条件时隐藏勋章
            binding.layoutMedal.setVisibility(View.GONE);
            return;
        }

        // When both flags are false, layoutMedal keeps its previous visibility; only the icons are
        // hidden.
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
        binding.courseDrawView.getVideoShotView().setVisibility
                (visible ? View.VISIBLE : View.GONE);
        // When hidden, the previous image is left in the view.
        if (visible) {
            GlideApp.with(this)
                    .load(url)
                    .transform(new RoundedCorners(SizeUtils.dp2px(10)))
                    .into(binding.courseDrawView.getVideoShotView());
        }
    }

    private void updateStudentViewBox() {
        if (LiveRoom.getInstance().isStudentsInvisible() && getResources().getBoolean(R.bool.isTablet)) {
            binding.layoutStarBottom.setVisibility(View.VISIBLE);
            binding.layoutPraiseBottom.setVisibility(View.VISIBLE);
        } else {
            binding.layoutStarBottom.setVisibility(View.GONE);
            binding.layoutPraiseBottom.setVisibility(View.GONE);
        }
    }

    private boolean showedSwipeAnimation;

    private void showSwipeAnimation() {
        showedSwipeAnimation = true;
        // On every call a listener is added that hides the view when the animation ends.
        binding.swipeAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                binding.swipeAnimationView.setVisibility(View.GONE);
            }
        });
        binding.swipeAnimationView.setVisibility(View.VISIBLE);
        binding.swipeAnimationView.playAnimation();
    }

}
