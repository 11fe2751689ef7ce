package com.lorlavio.liveroom.view;

import android.app.Activity;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ToastUtils;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.ThemeColorRes;
import com.lorlavio.liveroom.bean.VideoUser;
import com.lorlavio.liveroom.consts.Constant;
import com.lorlavio.liveroom.socket.entity.PlatformPoint;
import com.lorlavio.liveroom.utils.LViewUtils;
import com.lorlavio.liveroom.utils.LiveRoomUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A room member's video tile: the video (getAgoraVideoView holds the stream's view) over a
 * placeholder, with the member's name, microphone and volume, stars, praises and medals, an
 * offline mask, the teacher's state notices and an animation layer. The own student tile also
 * has the hand-up button and the "only the teacher sees me" switch.
 *
 * The presenter sets the public stream flags (videoEnabled, audioEnabled: 1 on) and isOnline and
 * then asks the tile to show them. Platform ("stage") state 1 means the tile is on the
 * whiteboard, placed by its platform point. Tiles are equal when they belong to the same user, so
 * the screen can keep them in sets.
 */
public class VideoViewContext {

    public interface OnVideoClickListener {
        void onVideoOnlyTeacherBtnClick();

        void onHandUp();
    }

    /**
     * Animations the tile can play, each an asset video_anim_<name>.json.
     */
    private static final List<String> ANIMATIONS = Arrays.asList("star", "prise", "heart", "hand");

    private static final String DEFAULT_THEME = "-1";

    public boolean isOnline;

    public int videoEnabled;

    public int audioEnabled;

    public boolean showSignMedal;

    public boolean showAnswerMedal;

    private final Activity activity;
    private final View view;
    private final FrameLayout agoraVideoView;
    private final TextView tvName;
    private final TextView tvState;
    private final TextView tvOffline;
    private final View layoutRewards;
    private final TextView tvStar;
    private final TextView tvPraise;
    private final ImageView ivSignMedal;
    private final ImageView ivAnswerMedal;
    private final ImageView ivMic;
    private final ProgressBar pbVolume;
    private final ImageView ivHandUp;
    private final ImageView ivOnlyTeacher;
    private final LottieAnimationView lottieView;

    private VideoUser videoUser;
    private OnVideoClickListener onItemClickListener;

    private int starCount;
    private int medalNum;
    private int answerMedalIcon;

    private int platformState;
    private int platformCount;
    private int platformType;
    private PlatformPoint platformPoint;

    /**
     * 0 before class, anything else in class.
     */
    private int teacherState = -1;

    /**
     * The teacher's device notice (checking devices, entering), 0 for none.
     */
    private int teacherDeviceNotice;

    public VideoViewContext(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_video_view_context, null, false);
        agoraVideoView = view.findViewById(R.id.fl_agora_video);
        tvName = view.findViewById(R.id.tv_video_name);
        tvState = view.findViewById(R.id.tv_video_state);
        tvOffline = view.findViewById(R.id.tv_video_offline);
        layoutRewards = view.findViewById(R.id.layout_video_rewards);
        tvStar = view.findViewById(R.id.tv_video_star);
        tvPraise = view.findViewById(R.id.tv_video_praise);
        ivSignMedal = view.findViewById(R.id.iv_video_sign_medal);
        ivAnswerMedal = view.findViewById(R.id.iv_video_answer_medal);
        ivMic = view.findViewById(R.id.iv_video_mic);
        pbVolume = view.findViewById(R.id.pb_video_volume);
        ivHandUp = view.findViewById(R.id.iv_video_hand_up);
        ivOnlyTeacher = view.findViewById(R.id.iv_video_only_teacher);
        lottieView = view.findViewById(R.id.lottie_video_anim);

        ivHandUp.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onHandUp();
            }
        });
        ivOnlyTeacher.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onVideoOnlyTeacherBtnClick();
            }
        });
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lottieView.setVisibility(View.GONE);
            }
        });
        updateOnline();
    }

    public View getView() {
        return view;
    }

    public ViewGroup getAgoraVideoView() {
        return agoraVideoView;
    }

    public void setOnItemClickListener(OnVideoClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // ------------------------------------------------------------------ the user

    public void setVideoViewUserInfo(VideoUser videoUser) {
        this.videoUser = videoUser;
        tvName.setText(videoUser.getUserName());
        layoutRewards.setVisibility(videoUser.getRole() == 1 ? View.VISIBLE : View.GONE);
        setVolumeState(videoUser.getEnableAudio());
        updateWidgetsVisible();
    }

    public VideoUser getVideoUser() {
        return videoUser;
    }

    public Long getUserId() {
        return videoUser == null ? null : videoUser.getUserId();
    }

    /**
     * The user's stream uid, 0 while unknown.
     */
    public int getUuid() {
        if (videoUser == null || videoUser.getUuid() == null) {
            return 0;
        }
        try {
            return Integer.parseInt(videoUser.getUuid());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getRole() {
        return videoUser == null ? -1 : videoUser.getRole();
    }

    public String getUsername() {
        return videoUser == null ? null : videoUser.getUserName();
    }

    // ------------------------------------------------------------------ state shown

    /**
     * Shows isOnline: an offline member's tile is masked.
     */
    public void updateOnline() {
        tvOffline.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        if (!isOnline) {
            cancelVoiceView();
        }
    }

    /**
     * The own student tile's buttons: hand up while off the whiteboard, the "only the teacher sees
     * me" switch (on with enableSecrecy 1). Its stars and praises are hidden while students cannot
     * see each other, as the screen shows them at the bottom then.
     */
    public void updateWidgetsVisible() {
        boolean ownStudentTile = LiveRoomUtils.isMySelf(this) && getRole() == 1;
        LViewUtils.setViewVisibility(ivHandUp, ownStudentTile && platformState != 1 ? View.VISIBLE : View.GONE);
        LViewUtils.setViewVisibility(ivOnlyTeacher, ownStudentTile ? View.VISIBLE : View.GONE);
        ivOnlyTeacher.setSelected(videoUser != null && Objects.equals(videoUser.getEnableSecrecy(), 1));
        if (getRole() == 1) {
            boolean hideRewards = LiveRoomUtils.isMySelf(this) && LiveRoom.getInstance().isStudentsInvisible();
            LViewUtils.setViewVisibility(layoutRewards, hideRewards ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows audioEnabled on the tile, as on the video wall everyone's microphone state is seen.
     */
    public void updateVideoWall() {
        setVolumeState(audioEnabled);
    }

    /**
     * The microphone icon: on for 1, off otherwise; null (not known yet) changes nothing.
     */
    public void setVolumeState(Integer enableAudio) {
        if (enableAudio == null) {
            return;
        }
        ivMic.setImageResource(enableAudio == 1 ? R.drawable.ic_video_mic_on : R.drawable.ic_video_mic_off);
        if (enableAudio != 1) {
            cancelVoiceView();
        }
    }

    /**
     * The speaking level, 0 to 100 (louder reports fill the bar).
     */
    public void setVolume(int volume) {
        pbVolume.setProgress(Math.max(0, Math.min(100, volume)));
    }

    /**
     * Clears the speaking level.
     */
    public void cancelVoiceView() {
        pbVolume.setProgress(0);
    }

    // ------------------------------------------------------------------ rewards and medals

    public int getStarCount() {
        return starCount;
    }

    public void setStarNum(int starCount) {
        this.starCount = starCount;
        tvStar.setText(String.valueOf(starCount));
    }

    public int getMedalNum() {
        return medalNum;
    }

    public void setMedalNum(int medalNum) {
        this.medalNum = medalNum;
        tvPraise.setText(LiveRoomUtils.formatStar(medalNum));
    }

    /**
     * Gives the tile a medal: type 1 the sign-in medal, type 2 the answer medal, whose icon the
     * remark picks ("10" bronze, "20" silver, "30" gold, "99" all right, "40" series all right).
     */
    public void setMedal(int type, String iconRemark) {
        if (type == 1) {
            showSignMedal = true;
        } else if (type == 2) {
            showAnswerMedal = true;
            if (iconRemark != null) {
                switch (iconRemark) {
                    case "10":
                        answerMedalIcon = R.mipmap.img_bronze;
                        break;
                    case "20":
                        answerMedalIcon = R.mipmap.img_silver;
                        break;
                    case "30":
                        answerMedalIcon = R.mipmap.img_golden;
                        break;
                    case "99":
                        answerMedalIcon = R.mipmap.img_allright;
                        break;
                    case "40":
                        answerMedalIcon = R.mipmap.img_seralright;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void updateMedalsVisible() {
        ivSignMedal.setVisibility(showSignMedal ? View.VISIBLE : View.GONE);
        if (showAnswerMedal && answerMedalIcon != 0) {
            ivAnswerMedal.setImageResource(answerMedalIcon);
        }
        ivAnswerMedal.setVisibility(showAnswerMedal ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays the named animation ("star", "prise", "heart", "hand") over the tile.
     */
    public void playLottieAnimation(String name) {
        if (!ANIMATIONS.contains(name)) {
            return;
        }
        lottieView.setAnimation("video_anim_" + name + ".json");
        play();
    }

    /**
     * Plays the downloaded animation resourceId (Constant.ANIM_FILE_DEST/<resourceId>.json), or
     * the named one when it has not been downloaded.
     */
    public void playLottieAnimation(String name, String resourceId) {
        File file = new File(Constant.ANIM_FILE_DEST, resourceId + ".json");
        if (resourceId == null || !file.isFile()) {
            playLottieAnimation(name);
            return;
        }
        try {
            lottieView.setAnimation(new FileInputStream(file), "star_anim_" + resourceId);
        } catch (FileNotFoundException e) {
            playLottieAnimation(name);
            return;
        }
        play();
    }

    private void play() {
        lottieView.setVisibility(View.VISIBLE);
        lottieView.setProgress(0f);
        lottieView.playAnimation();
    }

    // ------------------------------------------------------------------ stage

    public int getPlatformState() {
        return platformState;
    }

    public void setPlatformState(int platformState) {
        this.platformState = platformState;
    }

    public void setPlatformCount(int platformCount) {
        this.platformCount = platformCount;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public PlatformPoint getPlatformPoint() {
        return platformPoint;
    }

    public void setPlatformPoint(PlatformPoint platformPoint) {
        this.platformPoint = platformPoint;
    }

    /**
     * The tile is now on the whiteboard. If its stream's view (by uid) is not in the tile, it is
     * brought back into it.
     */
    public void onUpStage(Map<Integer, View> remoteViews) {
        if (remoteViews != null) {
            View streamView = remoteViews.get(getUuid());
            if (streamView != null && streamView.getParent() != agoraVideoView) {
                LViewUtils.removeViewParentViewGroup(streamView);
                agoraVideoView.removeAllViews();
                agoraVideoView.addView(streamView);
            }
        }
        updateWidgetsVisible();
    }

    /**
     * The tile left the whiteboard: it fills whatever box takes it again.
     */
    public void onDownStage() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        }
        updateWidgetsVisible();
    }

    // ------------------------------------------------------------------ teacher

    /**
     * The teacher tile's class state: 0 before class shows a notice, other states clear it.
     */
    public void setTeacherState(int teacherState) {
        this.teacherState = teacherState;
        updateStateNotice();
    }

    public void setDeviceDetecting() {
        teacherDeviceNotice = R.string.video_view_teacher_checking_devices;
        updateStateNotice();
    }

    public void setTeacherEntering() {
        teacherDeviceNotice = R.string.video_view_teacher_entering;
        updateStateNotice();
    }

    public void setTeacherEnteringFinish() {
        teacherDeviceNotice = 0;
        updateStateNotice();
    }

    private void updateStateNotice() {
        int notice = teacherDeviceNotice;
        if (notice == 0 && teacherState == 0) {
            notice = R.string.video_view_class_not_started;
        }
        if (notice == 0) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setText(notice);
            tvState.setVisibility(View.VISIBLE);
        }
    }

    // ------------------------------------------------------------------ look

    /**
     * The tile's colour: the built-in one for theme "-1", the theme's video box colour (k_23)
     * otherwise.
     */
    public void changeTheme(String theme, ThemeColorRes themeColorRes) {
        int color = activity.getResources().getColor(R.color.video_view_background, activity.getTheme());
        if (!DEFAULT_THEME.equals(theme) && themeColorRes != null && themeColorRes.k_23 != null) {
            color = Color.parseColor(themeColorRes.k_23);
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * activity.getResources().getDisplayMetrics().density);
        background.setColor(color);
        view.setBackground(background);
    }

    public void showMirrorToast(boolean mirror) {
        ToastUtils.showShort(mirror ? R.string.video_view_mirror_on : R.string.video_view_mirror_off);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoViewContext)) return false;
        return Objects.equals(getUserId(), ((VideoViewContext) o).getUserId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getUserId());
    }
}
