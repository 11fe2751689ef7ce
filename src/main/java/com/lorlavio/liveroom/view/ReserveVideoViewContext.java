package com.lorlavio.liveroom.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.main.ThemeColorRes;

/**
 * The placeholder that stays in the teacher's box and in the own video box, behind the video
 * tile: whose box it is and, while the tile is not there, why.
 *
 * Teacher states: 0 class is on but the teacher is not here, 1 the teacher is on the whiteboard,
 * 2 class has not started; the teacher's device notices (checking devices, entering) show over
 * them until setTeacherEnteringFinish. Student state: platform action 1 means the own tile is on
 * the whiteboard.
 */
public class ReserveVideoViewContext {

    private static final String DEFAULT_THEME = "-1";

    private final Activity activity;
    private final View view;
    private final TextView tvName;
    private final TextView tvState;

    private int stateNotice;
    private int teacherDeviceNotice;

    public ReserveVideoViewContext(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_reserve_video_view_context, null, false);
        tvName = view.findViewById(R.id.tv_reserve_name);
        tvState = view.findViewById(R.id.tv_reserve_state);
    }

    public View getView() {
        return view;
    }

    // ------------------------------------------------------------------ teacher

    public void setTeacherState(int state) {
        switch (state) {
            case 0:
                stateNotice = R.string.reserve_teacher_absent;
                break;
            case 1:
                stateNotice = R.string.reserve_teacher_on_stage;
                break;
            case 2:
                stateNotice = R.string.reserve_teacher_not_started;
                break;
            default:
                stateNotice = 0;
                break;
        }
        updateNotice();
    }

    public void setDeviceDetecting() {
        teacherDeviceNotice = R.string.video_view_teacher_checking_devices;
        updateNotice();
    }

    public void setTeacherEntering() {
        teacherDeviceNotice = R.string.video_view_teacher_entering;
        updateNotice();
    }

    public void setTeacherEnteringFinish() {
        teacherDeviceNotice = 0;
        updateNotice();
    }

    // ------------------------------------------------------------------ student

    /**
     * The own box before the own tile is known: the user's name.
     */
    public void setStudentDefaultInfo() {
        tvName.setText(LiveRoom.getInstance().getUserName());
        updateStudentNameVisible();
    }

    /**
     * Takes the name of the tile's user.
     */
    public void setInfo(VideoViewContext videoViewContext) {
        tvName.setText(videoViewContext.getUsername());
    }

    /**
     * The name is left out while students cannot see each other.
     */
    public void updateStudentNameVisible() {
        tvName.setVisibility(LiveRoom.getInstance().isStudentsInvisible() ? View.GONE : View.VISIBLE);
    }

    /**
     * The own tile's platform action: 1 it went to the whiteboard, anything else it is back.
     */
    public void updateStudentState(int action) {
        stateNotice = action == 1 ? R.string.reserve_student_on_stage : 0;
        updateNotice();
    }

    // ------------------------------------------------------------------ look

    public void changeTeacherTheme(String theme, ThemeColorRes themeColorRes) {
        changeTheme(theme, themeColorRes);
    }

    public void changeStudentTheme(String theme, ThemeColorRes themeColorRes) {
        changeTheme(theme, themeColorRes);
    }

    /**
     * The built-in colour for theme "-1", the theme's video box colour (k_23) otherwise.
     */
    private void changeTheme(String theme, ThemeColorRes themeColorRes) {
        int color = activity.getResources().getColor(R.color.video_view_background, activity.getTheme());
        if (!DEFAULT_THEME.equals(theme) && themeColorRes != null && themeColorRes.k_23 != null) {
            color = Color.parseColor(themeColorRes.k_23);
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * activity.getResources().getDisplayMetrics().density);
        background.setColor(color);
        view.setBackground(background);
    }

    private void updateNotice() {
        int notice = teacherDeviceNotice != 0 ? teacherDeviceNotice : stateNotice;
        if (notice == 0) {
            tvState.setVisibility(View.GONE);
        } else {
            tvState.setText(notice);
            tvState.setVisibility(View.VISIBLE);
        }
    }
}
