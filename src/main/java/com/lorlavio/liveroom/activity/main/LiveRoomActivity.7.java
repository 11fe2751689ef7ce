package com.lorlavio.liveroom.activity.main;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorlavio.android.courseware.config.CoursewareType;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.main.init.InitHelper;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.Courseware;
import com.lorlavio.liveroom.bean.LittleBoardBean;
import com.lorlavio.liveroom.bean.RoomInfo;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.glide.GlideApp;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.manager.UploadSnapshotManager;
import com.lorlavio.liveroom.receiver.NetworkStateReceiver;
import com.lorlavio.liveroom.socket.receive.CmdMessage13Content;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.CoursewareUtils;
import com.lorlavio.liveroom.utils.JSONUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveRoomActivity extends AppCompatActivity implements
        LiveRoomContract.View, TimerView.KeyTimePointCallback {
    ActivityLiveroomBinding binding;
    private Courseware currentCourseWare;
    private List<LittleBoardBean.LittleBoardUsersBean> littleBoardUsers;
    private LiveRoomPresenter liveRoomPresenter;
    private int mRoomState;
    private Runnable manualRefreshRunnable;
    private NetworkStateReceiver networkStateReceiver;
    private VideoHelper videoHelper;

    /**
     * 是否显示loading图标
     */
    private boolean isShowLoadingLayout = false;

    /**
     * 延迟显示loading布局
     */
    private final Runnable loadingRunable = () -> {
        if (ActivityUtils.isActivityAlive(this)) {
            if (isShowLoadingLayout) {
                LViewUtils.setViewVisiblity(binding.layoutLoading, View.VISIBLE);
            }
        }
    };

    /**
     * 是否完成初始化的标志
     */
    private boolean mOnInitFinish = false;
    private int roomType;
    private final ManualRefreshGate manualRefreshGate = new ManualRefreshGate();
    private final TurnPageTelemetry turnPageTelemetry = new TurnPageTelemetry();

    /**
     * 设置PDF类型课件（ 文档课件 或 静态图片 ）
     *
     * @param coursewareInfo 课件信息
     * @param content        翻页消息
     */
    private void setPDFCourseWare(Courseware coursewareInfo, CmdMessage9Content content) {
        binding.cwImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        binding.cwImageView.setVisibility(View.VISIBLE);
        String url;
        if (content == null) {
            // Page images are addressed as indexUrl + page + ".jpg". For example, an indexUrl
            // ending in "/doc/" with page 3 gives ".../doc/3.jpg". Without a page message the
            // courseware's current page is used.
            url = coursewareInfo.getIndexUrl() + coursewareInfo.getCurrentPage() + ".jpg";
        } else {
            url = coursewareInfo.getIndexUrl() + content.getPageIndex() + ".jpg";
        }
        LogUtils.d("课件调试","pdf:url " + url);
        Map<String, Object> extras = new HashMap<>();
        extras.put("type", "pdf");
        // This event is logged before id and url are added, so it carries only the type. The later
        // OK and FAIL events also carry id, url and duration.
        DataTracker.log("COURSEWARE_LOAD", null, extras);
        extras.put("id", coursewareInfo.getCoursewareId());
        extras.put("url", coursewareInfo.getIndexUrl());
        isShowLoadingLayout = true;
        // The loading layout appears only if the load takes longer than 500 ms. Both callbacks
        // clear the flag and remove the runnable so it cannot appear after the image has settled.
        binding.layoutLoading.postDelayed(loadingRunable, 500);
        GlideApp.with(this).load(url).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                isShowLoadingLayout = false;
                binding.layoutLoading.removeCallbacks(loadingRunable);
                LViewUtils.setViewVisiblity(binding.layoutLoading, View.GONE);

                extras.put("reason", "glide加载图片失败");
                // Duration is measured from the presenter's coursewareLoadStartTime, not from this
                // method.
                extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                DataTracker.log("COURSEWARE_LOAD_FAIL", null, extras);

                UploadSnapshotManager.getInstance().setCoursewareLastError(JSONUtils.toJson(extras));

                liveRoomPresenter.initProcessor.markProcess(4, -1, 3401);
                // Returning false lets Glide carry on with its own handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                isShowLoadingLayout = false;
                binding.layoutLoading.removeCallbacks(loadingRunable);
                LViewUtils.setViewVisiblity(binding.layoutLoading, View.GONE);
                extras.put("duration", SystemClock.elapsedRealtime() - liveRoomPresenter.coursewareLoadStartTime);
                DataTracker.log("COURSEWARE_LOAD_OK", null, extras);

                liveRoomPresenter.initProcessor.markProcess(4, 1);
                return false;
            }
        }).into(binding.cwImageView);
        // Without a page message the whiteboard is switched with page 0, whatever page the image
        // URL used.
        int pageIndex = (content != null) ? content.getPageIndex() : 0;
        // A total of 0 leaves the previous total text in place.
        if (coursewareInfo.getTotalPage() != 0)
            binding.includeItemPageTool.tvTotalPage.setText(String.valueOf(coursewareInfo.getTotalPage()));
        swithWhiteboard(coursewareInfo.getCoursewareId().intValue(), pageIndex, false);
    }


    /**
     * 设置白板类型课件
     *
     * @param coursewareInfo 课件信息
     */
    private void setWhiteBoardCourseWare(Courseware coursewareInfo) {
        LViewUtils.setViewVisiblity(binding.courseDrawView, View.VISIBLE);
        String backGroundUrl = coursewareInfo.getIndexUrl();
        if (!StringUtils.isTrimEmpty(backGroundUrl)) {
            binding.courseDrawView.getDrawViewBackGroundImg().setVisibility(View.VISIBLE);
            GlideApp.with(this).asBitmap().load(backGroundUrl).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The view is sized from the bitmap's own dimensions before the image is set.
                    setCourseSizeByScale(binding.courseDrawView.getDrawViewBackGroundImg(), resource.getWidth(), resource.getHeight(), null);
                    // 设置背景图
                    binding.courseDrawView.getDrawViewBackGroundImg().setImageBitmap(resource);
                    return false;
                }
            }).into(binding.courseDrawView.getDrawViewBackGroundImg());
            // With a background image the board stays transparent so the image shows through.
            // Without one it is painted white.
            binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.courseDrawView.getDrawViewBackGroundImg().setVisibility(View.GONE);
            binding.courseDrawView.setBackgroundColor(Color.WHITE);
        }
        // A total of 0 is shown as "1".
        binding.includeItemPageTool.tvTotalPage.setText(coursewareInfo.getTotalPage() != 0 ? String.valueOf(coursewareInfo.getTotalPage()) : "1");
        // A missing current page defaults to 1.
        int pageIndex = coursewareInfo.getCurrentPage() != null ? coursewareInfo.getCurrentPage() : 1;
        swithWhiteboard(CoursewareUtils.getCourseWareId(coursewareInfo), pageIndex, false);
    }

    /***************************************** 连线相关方法 **************************************/
    @Override
    public void switchLittleWhiteBoard(LittleBoardBean littleBoardBean) {
        // The user list is stored first because switchLittleWhiteBoardByCmd passes it to the draw
        // view.
        littleBoardUsers = littleBoardBean.getLittleBoardUsers();
        binding.littleWhiteBoardDrawView.switchLittleWhiteBoard(littleBoardBean);
        long userId = littleBoardBean.getCurrentLittleBoard();
        int littleBoard = littleBoardBean.getLittleBoard();
        // State 2 shows the local user's board and state 3 shows the board of currentLittleBoard.
        // Any other state hides the small board.
        if (littleBoard == 2) {
            LViewUtils.setViewVisiblity(binding.littleWhiteBoardDrawView, View.VISIBLE);
            userId = LiveRoom.getInstance().getUserId();
            switchLittleWhiteBoardByCmd(userId);
        } else if (littleBoard == 3) {
            LViewUtils.setViewVisiblity(binding.littleWhiteBoardDrawView, View.VISIBLE);
            switchLittleWhiteBoardByCmd(userId);
        } else {
            // 其他状态直接隐藏小白板
            LViewUtils.setViewVisiblity(binding.littleWhiteBoardDrawView, View.GONE);
        }
    }

    @Override
    public void switchLittleWhiteBoardByCmd(long userId) {
        binding.littleWhiteBoardDrawView.switchLittleWhiteBoardByCmd(userId, littleBoardUsers);
        // 根据 当前显示的小白板 调整 画板的合法性
        swithWhiteboard(userId, 1, true);
    }

    @Override
    public void cocosSwitchPage(int toPage) {
        XLogger.d("LiveRoomActivity","Cocos课件翻页，toPage: " + toPage);
        // The message is a JSON object with method "onJumpPage" and the target page, for example
        // toPage 3.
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
        // currentCourseWare must already be set, or this throws.
        currentCourseWare.setCurrentPage(currentPage);
        binding.includeItemPageTool.tvPage.setText(String.valueOf(currentPage));
        swithWhiteboard(currentCourseWare.getCoursewareId().intValue(), currentPage, false);
    }

    /**
     * 关闭多媒体
     */
    @Override
    public void closeMedia() {
        // playerManager is null before setup and after onDestroy, so calls after teardown do
        // nothing.
        if (playerManager != null)
            playerManager.closeMedia();
        resetSkipCountdownState();
    }

    private PlayerManager playerManager;

    /**
     * @param content 媒体信息
     *                设置多媒体PPT(audio/video)
     */
    @Override
    public void setMeida(CmdMessage13Content content) {
        // 空值检查：如果媒体内容为 null，直接返回
        if (content == null) {
            XLogger.w("LiveRoomActivity", "设置媒体失败，content为空");
            return;
        }
        XLogger.d("LiveRoomActivity", "设置媒体，type: " + content.getType()
                + ", url: " + content.getUrl()
                + ", isFromHistory: " + content.isFromHistory());
        // A replayed seek or pause from history starts the player from scratch and loads the URL,
        // since no player session exists yet. Live seek and pause act on the player already open.
        if (content.isFromHistory() && content.getType() != null && (content.getType().equals(CmdMessage13Content.TYPE_SEEK) || content.getType().equals(CmdMessage13Content.TYPE_PAUSE))) {
            // playerManager is not null-checked on these paths, so media messages must not arrive
            // after onDestroy.
            playerManager.initMediaView();
            setMediaViewVisible(content);
            LogUtils.e("!!!onAudioMixingStateChanged setMeida() isFromHistory  ");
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
                    // A pause value of 1 pauses playback. Any other value resumes through
                    // startPlay.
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
        // The skip button appears only for video with mediaFlag 1. getMIME() must not be null
        // here.
        if (content.getMediaFlag() == 1 && content.getMIME().equals("video")) {
            LViewUtils.setViewVisiblity(binding.skipButtonContainer, View.VISIBLE);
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
        // A MIME type other than video or audio leaves the media view's visibility unchanged.
        if (content.getMIME().equals("video")) {
            binding.mediaView.setVisibility(View.VISIBLE);
            binding.mediaToolsView.setClickable(true);
        } else if (content.getMIME().equals("audio")) {
            binding.mediaView.setVisibility(View.GONE);
            binding.mediaToolsView.setClickable(false);
            resetSkipCountdownState();
        }
        // While a small board is in state 2 or 3, media views are hidden whatever the MIME type,
        // overriding the branch above.
        if (liveRoomPresenter.littleBoard == 2 ||
                liveRoomPresenter.littleBoard == 3) {
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaToolsView, View.GONE);
            resetSkipCountdownState();
        }
    }

    /**
     * 清除课件
     */
    @Override
    public void resetCourseware() {
        // Page-turn telemetry and pending turn-page contexts are cleared first, so results from
        // the old courseware are not credited to the next one.
        turnPageTelemetry.reset();
        clearPendingTalkCloudTurnPageContexts();
        // 重置drawVIew 背景成透明
        binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        binding.courseware.changeTo(CoursewareType.None);
        LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
        LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
        LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
        LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
        LViewUtils.setViewVisiblity(binding.layoutLoading, View.GONE);
    }

    /************************************************************/
    public void resetCourseWareVisible(String coursewareType) {
        // 课件可见性 type: ppt, pdf, whiteboard, image, video
        if (coursewareType.equals("ppt")) {
            // Only "ppt" keeps the courseware, Zego and TK views as they are. Every other type,
            // including unknown ones, hides them. A null type throws.
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("pdf")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
            LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("whiteboard")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
            LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("image")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
            LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else if (coursewareType.equals("video")) {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
            LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        } else {
            binding.courseware.changeTo(CoursewareType.None);
            LViewUtils.setViewVisiblity(binding.zegoView, View.GONE);
            LViewUtils.setViewVisiblity(binding.tkView, View.GONE);
            LViewUtils.setViewVisiblity(binding.cwImageView, View.GONE);
            LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
            LViewUtils.setViewVisiblity(binding.layoutUnityAnser, View.GONE);
            resetSkipCountdownState();
        }

        // 重置画板背景色为透明色
        binding.courseDrawView.setBackgroundColor(Color.TRANSPARENT);
        binding.courseDrawView.setViewVisible("drawViewBackGroundImg", View.GONE);
        // The flag is cleared along with the view, so a pending loadingRunable will not show the
        // layout again.
        isShowLoadingLayout = false;
        LViewUtils.setViewVisiblity(binding.layoutLoading, View.GONE);
    }

    /***********************Activity 生命周期相关************************/
    @Override
    protected void onDestroy() {
        turnPageTelemetry.close();
        XLogger.d("LiveRoomActivity", "开始销毁LiveRoomActivity");
        // Pending refresh work is removed and the gate cancelled before teardown, so none of it
        // runs against destroyed views.
        if (manualRefreshRunnable != null) {
            mainHandler.removeCallbacks(manualRefreshRunnable);
        }
        manualRefreshGate.cancel();
        dismissRefreshCompleteDialog();
        // The receiver is unregistered only if it was registered.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        if (liveRoomPresenter != null)
            liveRoomPresenter.onDestroy();
        if (playerManager != null) {
            playerManager.onDestroy();
            // Nulled so later closeMedia calls skip the player.
            playerManager = null;
        }
        XLogger.flush();
        // The soft-input listener is only unregistered while the activity still counts as alive.
        if (ActivityUtils.isActivityAlive(this)) {
            KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
        }
        binding.courseware.destroy();
        binding.zegoDocsView.clearCache();
        binding.zegoDocsView.unloadFile();
        binding.tkView.destroy();
        binding.courseDrawView.onDestroy();
        binding.littleWhiteBoardDrawView.onDestroy();
        // super.onDestroy runs after every child view is torn down.
        super.onDestroy();
        LogUtils.i("!!!onDestroy");
    }

    private void destroyWebView(WebView webView) {
        // Blank content is loaded first to stop the page before the view is detached and
        // destroyed. The view must still have a parent here.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void setRoomInfo(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        roomType = roomInfo.getRoom().getType();
        binding.includeLayoutTileBar.tvRoomId.setText(roomInfo.getRoom().getRoomId());
        // A muteAllChat of 1 disables chat. Any other value enables it.
        if (roomInfo.getRoom().getMuteAllChat() == 1) {
            setChatEnable(0, null);
        } else {
            setChatEnable(1, null);
        }
        // Video box sizing runs after the room type is stored.
        videoHelper.setupVideoBoxSize();
    }

    private ConfigBean.TeacherLate mTeacherLate;

    @Override
    public void handleTeacherLateDialog(ConfigBean.TeacherLate teacherLate) {
        LogUtils.i("teacherLateDebug: mOnInitFinish " + mOnInitFinish + " teacherLate: " + teacherLate);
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
        // Without a server time or room info no delay can be computed, so nothing is scheduled.
        if (servTime == null || roomInfo == null) {
            return;
        }

        long startTime = roomInfo.getRoom().getCreateStartTime();
        long serverTime = servTime;
        long diff = serverTime - startTime;
        // diff is how long the class has been running on the server clock, in ms. With
        // firstMinutes 5, secondMinutes 10 and diff 420000 (7 min): delayOne = 300000 - 420000 =
        // -120000 and delayTwo = 600000 - 420000 = 180000.
        long delayOne = teacherLate.firstMinutes * 60 * 1000 - diff;
        long delayTwo = teacherLate.secondMinutes * 60 * 1000 - diff;

        LogUtils.i("teacherLateDebug: " + mRoomState + " diff: " + diff + " startTime: " + startTime + " serverTime: " + serverTime + " delayOne: " + delayOne + " delayTwo: " + delayTwo);
        // Past the second threshold, only the second dialog is shown, 3 s from now. Between the
        // thresholds, the first dialog is shown in 3 s and the second when it falls due. Otherwise
        // both are scheduled at their own delays; a delayTwo of exactly 0 also lands in the last
        // branch.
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
        // Only the latest runnable is kept in teacherOneRun, so only that one can be looked up and
        // removed later.
        Runnable run = teacherOneRun = new Runnable() {
            @Override
            public void run() {
                // State is checked again when the timer fires, because the room may have changed
                // state during the delay.
                if (mRoomState == 0 && mOnInitFinish) {
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            teacherTipsOneDialog = InitHelper.createTeacherLateDialog(getActivity(), 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface midialog, int which) {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        midialog.cancel();
                                    }
                                }
                            }, teacherLate);
                            // Not cancelable, so only the negative button closes the dialog.
                            teacherTipsOneDialog.setCancelable(false);
                            teacherTipsOneDialog.show();
                            // The presenter is notified only after the dialog is actually shown.
                            liveRoomPresenter.noticeTeacherLate(1);
                        }
                    });
                }
            }
        };
        mainHandler.postDelayed(run, delay);
    }

    /**
     * Bound to the main looper, so delayed runnables run on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog teacherTipsOneDialog;
    Runnable teacherOneRun;


}
