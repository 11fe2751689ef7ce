package com.lorlavio.liveroom.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.blankj.utilcode.util.SPUtils;
import com.lorlavio.android.core.task.ConditionalTask;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.signal.cmd9.TurnPageTelemetry;
import com.lorlavio.liveroom.adapter.VideoListAdapter;
import com.lorlavio.liveroom.databinding.ActivityLiveroomBinding;
import com.lorlavio.liveroom.socket.receive.CmdMessage9Content;
import com.lorlavio.liveroom.utils.LiveRoomUtils;
import com.lorlavio.liveroom.view.TimerView;
import com.lorlavio.liveroom.view.VideoViewContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveRoomActivity extends AppCompatActivity implements LiveRoomContract.View, TimerView.KeyTimePointCallback {

    ActivityLiveroomBinding binding;
    VideoListAdapter videoListAdapter;

    private LiveRoomPresenter liveRoomPresenter;
    private GridLayoutManager gridLayoutManager;

    private boolean showedSwipeAnimation;
    private long switchLayoutTime;
    private final List<VideoViewContext> turnList = new ArrayList<>(); // 翻页渲染视频列表
    private final ArrayDeque<VideoViewContext> onlineList = new ArrayDeque<>(); // 在线视频列表
    private final List<VideoViewContext> offlineList = new ArrayList<>(); // 离线视频列表
    private VideoHelper videoHelper;
    private AlertDialog refreshCompleteDialog;
    private CountDownTimer refreshCompleteCountDownTimer;

    // 播放渲染
    private void submitVideoList(List<VideoViewContext> list) {
        if (LiveRoom.getInstance().isStudentsInvisible()) {
            videoListAdapter.submitList(list);
            // The check waits 500 ms so the grid has laid out the submitted list.
            binding.rvVideo.postDelayed(() -> {
                if (!showedSwipeAnimation) {
                    int lastVideoPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    // The swipe hint is queued only when the last fully visible item is not the
                    // last item, meaning more videos lie off screen.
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
            int threshold = getVideLoopThreshold();
            // Outside invisible-students mode, at most getVideLoopThreshold() items are shown. For
            // example, 10 videos with a threshold of 6 show the first 6.
            videoListAdapter.submitList(list.size() > threshold ? list.subList(0, threshold) : list);
        }
    }

    private void updateVideoList() {
        // 合并列表
        Set<VideoViewContext> uniqueVideos = new LinkedHashSet<>();
        // LinkedHashSet keeps the items already shown first, then online, then offline, and drops
        // duplicates. Items already in the adapter are never removed here.
        uniqueVideos.addAll(videoListAdapter.getCurrentList());
        uniqueVideos.addAll(onlineList);
        uniqueVideos.addAll(offlineList);

        // 更新列表
        submitVideoList(new ArrayList<>(uniqueVideos));
    }

    @Override
    public void updateVideoSize() {
        switchLayoutTime = SystemClock.elapsedRealtime();
        updateLayoutManager();
        updateStudentViewBox();
        updateStudentMedal();

        videoHelper.setupVideoBoxSize();

        // The list is rebuilt 500 ms after the layout and box sizes change. The scroll to the top
        // waits a further 50 ms for the new list to bind.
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
        // Only request 10001 is forwarded to the courseware view, and only while the binding
        // exists.
        if (requestCode == 10001 && binding != null && binding.courseware != null) {
            binding.courseware.handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * super is not called, so the back key never closes the room.
     */
    @Override
    public void onBackPressed() {
        //禁用返回键
    }

    @Override
    public void showError(String message, int errorCode, int errorType) {
    }

    private void showRefreshDialog(String ticketKey) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_refresh_hint, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();

        TextView btnRefresh = dialogView.findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(v -> {
            refreshRoomWithScreenshot(
                    ClassroomScreenshotUploadCoordinator.TriggerSource.TICKET_REFRESH,
                    () -> {
                        dialog.dismiss();
                        // The ticket key is stored before the ticket refresh is requested.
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
            lp.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            window.setAttributes(lp);
        }
    }

    private void showRefreshCompleteDialog(String ticketKey) {
        if (isDestroyedOrFinishing()) return;
        // Only one refresh-complete dialog and one countdown exist at a time.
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
        // "Unresolved" stays disabled until the countdown finishes, and onFinish enables it.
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

        dialog.setOnDismissListener(dialogInterface -> {
            cancelRefreshCompleteCountdown();
            // The field is cleared only if it still points at this dialog, so a dismissed older
            // dialog never nulls a newer one.
            if (refreshCompleteDialog == dialog) {
                refreshCompleteDialog = null;
            }
        });

        dialog.show();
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
        refreshCompleteCountDownTimer = new CountDownTimer(15_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer can outlive the dialog or the activity, so it stops itself instead of
                // updating a view that is gone.
                if (!dialog.isShowing() || isDestroyedOrFinishing()) {
                    cancelRefreshCompleteCountdown();
                    return;
                }
                // Round up so the text shows whole seconds left. For example, 14,300 ms shows 15
                // and 999 ms shows 1.
                int remainingSeconds = (int) Math.ceil(millisUntilFinished / 1_000.0);
                updateRefreshCompleteCountdownText(tvCountdown, remainingSeconds);
            }

            @Override
            public void onFinish() {
                // The finished timer is cleared, so a later cancelRefreshCompleteCountdown does
                // nothing.
                refreshCompleteCountDownTimer = null;
                if (!dialog.isShowing() || isDestroyedOrFinishing()) return;

                tvCountdown.setText(R.string.refresh_complete_dialog_countdown_finished);
                btnUnresolved.setEnabled(true);
            }
        }.start();
    }

    private void updateRefreshCompleteCountdownText(TextView tvCountdown, int remainingSeconds) {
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
        // The decor view can report 0 before its first layout.
        if (windowWidth <= 0) {
            // 异常情况直接取整个屏幕宽度
            windowWidth = getResources().getDisplayMetrics().widthPixels;
        }
        // 计算两边留白后的可用宽度
        int availableWidth = Math.max(1, windowWidth - (screenMargin * 2));
        return Math.min(defaultWidth, availableWidth);
    }

    private void cancelRefreshCompleteCountdown() {
        if (refreshCompleteCountDownTimer != null) {
            refreshCompleteCountDownTimer.cancel();
            refreshCompleteCountDownTimer = null;
        }
    }

    private void dismissRefreshCompleteDialog() {
        cancelRefreshCompleteCountdown();
        if (refreshCompleteDialog != null) {
            // 移除监听，dismiss 时不再回调
            refreshCompleteDialog.setOnDismissListener(null);
            if (refreshCompleteDialog.isShowing()) {
                refreshCompleteDialog.dismiss();
            }
            refreshCompleteDialog = null;
        }
    }

    /**
     * Holds one page-turn request. matches is true only when the courseware, the page and the step
     * all match.
     */
    private static final class TalkCloudTurnPageContext {

        private final long coursewareId;
        private final int page;
        private final int step;
        private final CmdMessage9Content content;
        private final TurnPageTelemetry.Attempt turnAttempt;

        /**
         * content must not be null, because the courseware id is read from it.
         */
        private TalkCloudTurnPageContext(int page, int step, CmdMessage9Content content, TurnPageTelemetry.Attempt turnAttempt) {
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
}
