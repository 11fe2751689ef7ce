package com.lorlavio.liveroom.activity.main;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.SizeUtils;
import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager;
import com.lorlavio.liveroom.activity.main.init.InitHelper;
import com.lorlavio.liveroom.adapter.FeedbackAdapter;
import com.lorlavio.liveroom.adapter.VideoListAdapter;
import com.lorlavio.liveroom.bean.ConfigBean;
import com.lorlavio.liveroom.bean.ReportOptionBean;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.extension.GridSpacingItemDecoration;
import com.lorlavio.liveroom.manager.PlayerManager;
import com.lorlavio.liveroom.utils.ColorUtils;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.XLogger;
import com.lorlavio.liveroom.view.TimerView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播课堂主页面。
 */
public class LiveRoomActivity extends AppCompatActivity
        implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    private boolean mOnInitFinish = false;
    private int mRoomState;
    private Dialog teacherTipsOneDialog, teacherTipsTwoDialog, teacherTipsThreeDialog;
    Runnable teacherOneRun;
    Runnable teacherTwoRun;
    private final ManualRefreshGate manualRefreshGate = new ManualRefreshGate();
    private Runnable manualRefreshRunnable;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is kept as a single instance, so the delayed hide posted in showTitleBar and any
     * removal match the same Runnable.
     */
    private final Runnable hideTitleBar = this::hideTitleBar;

    /**
     * 逻辑层，负责处理业务逻辑
     */
    private LiveRoomPresenter liveRoomPresenter;
    /**
     * viewBinding
     */
    ActivityLiveroomBinding binding;
    private LiveRoomBrand brandSnapshot;
    private ThemeGridViewAdapter mThemeAdapter;
    VideoListAdapter videoListAdapter;
    private PlayerManager playerManager;

    /**
     * 延时显示老师迟到的第二个提示弹框（仅在未开课且初始化完成时）
     */
    private void scheduleShowTeacherLateTwoDialog(long delayMillis, ConfigBean.TeacherLate teacherLate) {
        teacherTwoRun = new Runnable() {
            @Override
            public void run() {
                if (mRoomState == 0 && mOnInitFinish) {
                    getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            // The second prompt replaces the first, so the first is cancelled
                            // before the second is created.
                            if (teacherTipsOneDialog != null) {
                                teacherTipsOneDialog.cancel();
                            }
                            teacherTipsTwoDialog = InitHelper.createTeacherLateDialog(getActivity(), 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Cancel any earlier third-level dialog before the field
                                        // is overwritten with a new one.
                                        if (teacherTipsThreeDialog != null) {
                                            teacherTipsThreeDialog.cancel();
                                        }
                                        teacherTipsThreeDialog = InitHelper.createTeacherLateDialog(getActivity(), 2, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface innerDialog, int innerWhich) {
                                                innerDialog.cancel();
                                                // 确认后学生退出课堂
                                                if (innerWhich == DialogInterface.BUTTON_POSITIVE) {
                                                    // Only a positive answer in the level-2 dialog takes
                                                    // the student out of the room. Any other button just
                                                    // closes it.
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
                                            // A positive answer in the level-3 dialog also closes
                                            // the second prompt, which cannot be cancelled by back
                                            // or outside touch.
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
        this.mRoomState = state;
        // Any state other than 0 means the teacher-late prompts no longer apply, so all three are
        // closed. This happens even for values outside 0..2, which otherwise change nothing below.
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
            // Sending chat is enabled only while in class. Starting class also hides and closes
            // the pre-class media and resets the skip countdown.
            case 1:
                binding.includeChatView.btnSend.setEnabled(true);
                binding.includeLayoutTileBar.tvState.setText(R.string.InClass);
                //上课时隐藏媒体播放器
                LViewUtils.setViewVisiblity(binding.mediaView, View.GONE);
                //隐藏视频工具栏
                LViewUtils.setViewVisiblity(binding.mediaToolsView, View.GONE);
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
        // The chronometer is stopped before its base moves so it does not tick with a stale base.
        // timeStamp is elapsed class time in ms: 90000 makes the base 90 s in the past, so the
        // display starts at 01:30.
        binding.includeLayoutTileBar.chronometer.stop();
        binding.includeLayoutTileBar.chronometer.setBase(SystemClock.elapsedRealtime() - timeStamp);
        binding.includeLayoutTileBar.chronometer.setFormat("%s");
        binding.includeLayoutTileBar.chronometer.start();
    }

    /**
     * 小白板倒计时
     */
    @Override
    public void showLittleBoardTime(int type, boolean isFormTeacher) {
        binding.littleWhiteBoardDrawView.showLittleBoardTime(type, isFormTeacher);
    }

    /**
     * 更新镜像按钮的显示与选中状态
     */
    @Override
    public void updateMirrorUI(boolean visiOrGone, boolean isMirrored) {
        LViewUtils.setViewVisiblity(binding.includeLayoutTileBar.ivMirror, visiOrGone ? View.VISIBLE : View.GONE);
        // The click-tracking tag is switched with the mirror state, so the logged event matches
        // the state shown.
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
        // A zero id means the gate opened no new request, so nothing below runs: no beforeRefresh,
        // no capture, no refresh.
        long requestId = manualRefreshGate.begin();
        if (requestId == 0L) {
            return;
        }
        beforeRefresh.run();

        // The capture listener, the 500 ms fallback and performManualRefreshOnce must all hold the
        // same Runnable instance, because removeCallbacks only matches by identity. Without that,
        // a finished capture could not cancel the pending fallback.
        Runnable[] refreshRunnable = new Runnable[1];
        refreshRunnable[0] = () -> performManualRefreshOnce(requestId, afterScreenshot);
        manualRefreshRunnable = refreshRunnable[0];
        try {
            ClassroomScreenshotUploadCoordinator.captureAndUpload(this, source, null, new ClassroomScreenshotUploadCoordinator.Listener() {
                @Override
                public void onCaptureFinished() {
                    // If the request is still open, the pending 500 ms fallback is dropped and the
                    // refresh is posted now. If the main looper refuses the post, the refresh runs
                    // inline so it is never lost.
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
            // A capture that fails to start must not block the refresh itself, so the refresh runs
            // at once.
            Log.w("LiveRoomActivity", "刷新截图启动失败，继续刷新", e);
            this.performManualRefreshOnce(requestId, afterScreenshot);
            return;
        }

        // 截图未及时完成时，延时兜底刷新
        if (manualRefreshGate.isPending(requestId) && !mainHandler.postDelayed(refreshRunnable[0], 500L)) {
            performManualRefreshOnce(requestId, afterScreenshot);
        }
    }

    /**
     * The capture callback, the 500 ms fallback and the failure path all end here. The work runs
     * only when finish(requestId) returns true. The queued runnable is removed so a second path
     * cannot fire later, and afterScreenshot is skipped once the activity is finishing or
     * destroyed.
     */
    private void performManualRefreshOnce(long requestId, Runnable afterScreenshot) {
        if (this.manualRefreshGate.finish(requestId)) {
            this.mainHandler.removeCallbacks(this.manualRefreshRunnable);
            this.manualRefreshRunnable = null;
            if (!this.isFinishing() && !this.isDestroyed()) {
                afterScreenshot.run();
            }

        }
    }

    private void performManualRefresh() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // On phones the title bar is collapsed before rejoining. Tablets keep it as is.
            hideTitleBar();
        }
        // Pending teacher-late prompts belong to the old session. Clearing mOnInitFinish also
        // makes an already-fired teacherTwoRun show nothing until init finishes again.
        mainHandler.removeCallbacks(teacherOneRun);
        mainHandler.removeCallbacks(teacherTwoRun);
        mOnInitFinish = false;
        liveRoomPresenter.reJoinRoom(false);
    }

    /**
     * 设置用户选择的主题
     */
    private void setTheme(String theme) {
        // "-1" is the built-in theme. It uses bundled resources and fixed colors, and needs no
        // theme files.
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
            // The box background is reset to bg_video before the cast below. That drawable must
            // therefore be a GradientDrawable, or the cast throws.
            getLayoutStudentViewBox().setBackground(getDrawable(R.drawable.bg_video));

            ((GradientDrawable) binding.layoutStarBottom.getBackground()).setColor(Color.parseColor("#413B7A"));
            ((GradientDrawable) binding.layoutPraiseBottom.getBackground()).setColor(Color.parseColor("#413B7A"));
            ((GradientDrawable) getLayoutStudentViewBox().getBackground()).setColor(Color.parseColor("#2D2861"));
        } else {
            //读取主题的颜色配置，如果为空，那么这次主题选择无效
            if (liveRoomPresenter.readColorJson(theme) == null) {
                Toast.makeText(getActivity(), "选择出现点问题，请稍后再试～", Toast.LENGTH_LONG).show();
                return;
            }
            // The k_* values must be valid color strings. Color.parseColor throws
            // IllegalArgumentException on anything else.
            binding.includeLayoutTileBar.titleBarLayout.setBackgroundColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_1));
            ((GradientDrawable) getLayoutStudentViewBox().getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_23));
            ((GradientDrawable) binding.layoutStarBottom.getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_24));
            ((GradientDrawable) binding.layoutPraiseBottom.getBackground()).setColor(Color.parseColor(liveRoomPresenter.getThemeColorRes().k_25));

            // Theme images are read from THEME_FILE_DEST/<theme>/ by fixed file names. These paths
            // are fixed, so every theme folder must use the same names.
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
        // This runs for both the built-in theme and file themes, but not when the color config is
        // missing.
        videoListAdapter.changeTheme(theme, liveRoomPresenter.getThemeColorRes());
    }

    private void applyBrandLogo() {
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
        // States are matched in the order they are added. The empty set matches everything, so it
        // must come last, or the selected icon would never show.
        selector.addState(new int[]{android.R.attr.state_selected}, bitmapPressed);
        selector.addState(new int[]{}, bitmapNormal);
        return selector;
    }

    /**
     * 显示主题选择的窗口
     */
    private void showThemeWindow() {
        //加载主题布局
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater2.inflate(R.layout.layout_theme_select, null);
        GridView gridView = view.findViewById(R.id.gridView);
        mThemeAdapter = new ThemeGridViewAdapter(this);
        mThemeAdapter.setThemeList(liveRoomPresenter.getThemeRespList());
        mThemeAdapter.setItemClickListener(new ThemeGridViewAdapter.OnThemeItemClickListener() {
            @Override
            public void onClickTheme(String theme) {
                //主题资源不存在时提示，否则使用该主题
                File file = new File(Constant.THEME_FILE_DEST + "/" + theme + "/k_35.png");
                if (!file.exists() && !"-1".equals(theme)) {
                    Toast.makeText(getActivity(), getString(R.string.theme_select_problem), Toast.LENGTH_LONG).show();
                } else {
                    liveRoomPresenter.useThemeRes(theme);
                }

                Map<String, Object> metaData = new HashMap<>();
                // Tracking logs the built-in theme "-1" as "1". Other themes are logged under
                // their own name.
                if ("-1".equals(theme)) {
                    metaData.put("state", "1");
                } else {
                    metaData.put("state", theme);
                }
                DataTracker.log("CLICK_THEME_SKINS_STYLE", null, metaData);
            }
        });
        gridView.setAdapter(mThemeAdapter);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        //创建弹窗
        PopupWindow mPopupWindow = new PopupWindow(view);
        //点击窗口外部时关闭
        mPopupWindow.setOutsideTouchable(true);
        //设置窗口背景
        mPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.bg_theme_dialog));
        // Sizes are raw pixels, not dp. Fewer than three themes get the shorter window.
        if (liveRoomPresenter.getThemeRespList().size() < 3) {
            mPopupWindow.setHeight(230);
        } else {
            mPopupWindow.setHeight(450);
        }
        mPopupWindow.setWidth(582);
        //获取焦点，返回键可关闭弹窗
        mPopupWindow.setFocusable(true);
        //以主题按钮为锚点下拉显示
        mPopupWindow.showAsDropDown(binding.includeLayoutTileBar.btnTheme, 0, 0, 0);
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
        // Width is the screen minus 30 dp per side, capped at 750 dp. Example at density 3 on a
        // 1080 px screen: min(1080 − 180, 2250) = 900 px.
        int popupWidth = Math.min(screenWidthPx - marginPx, maxContentWidthPx);
        PopupWindow popupWindow = new PopupWindow(popupView,
                popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background keeps outside-tap dismissal working while the layout's own
        // shape stays visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // 设置 RecyclerView，每行3个选项
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        int spacing = SizeUtils.dp2px(12); // 间距 12dp
        // The span count here must match the GridLayoutManager's 3, or spacing is computed for the
        // wrong number of columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        FeedbackAdapter adapter = new FeedbackAdapter();
        recyclerView.setAdapter(adapter);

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
                // The counter shows the current length against 100. It does not limit input
                // itself.
                tvWordCount.setText(s.length() + "/100");
            }
        });

        // 提交按钮事件
        btnSubmit.setOnClickListener(v -> {
            // Clicks on a disabled button are ignored, so a report is only sent with at least one
            // option selected. The text may be empty.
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
        // Hiding also removes the guide and network info. showTitleBar does not bring them back.
        binding.includeLayoutTileBar.titleBarLayout.setVisibility(View.GONE);
        binding.titleBarToggle.setImageResource(R.mipmap.ic_title_bar_expand);
        binding.titleBarMask.setVisibility(View.GONE);
        binding.titleBarGuide.setVisibility(View.GONE);
        binding.tvNetInfo.setVisibility(View.GONE);
    }

    private void showTitleBar() {
        View title = binding.includeLayoutTileBar.titleBarLayout;
        title.setVisibility(View.VISIBLE);
        binding.titleBarToggle.setImageResource(R.mipmap.ic_title_bar_collapse);
        binding.titleBarMask.setVisibility(View.VISIBLE);
        // 5 秒后自动收起标题栏
        title.postDelayed(hideTitleBar, 5000);

    }
}
