package com.lorlavio.liveroom.activity.main.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.ConfigBean;

/**
 * The classroom's entry dialogs: the room-entry error dialog and the teacher-late prompts. Both
 * hand every button to the caller's listener (BUTTON_POSITIVE / BUTTON_NEGATIVE); showing and
 * closing them is the caller's part.
 */
public class InitHelper {

    /**
     * The room-entry error dialog: a message for the failed step (InitProcessor's step numbers;
     * 7 when the entry finished with errors), the error code when there is one, and two buttons:
     * positive retry (OK for 7, the entry is already over) and negative exit. It cannot be
     * cancelled with back or a touch outside, so one of the buttons answers it.
     */
    public static AlertDialog createDialog(Activity activity, int errorType,
                                           DialogInterface.OnClickListener listener, int errorLogCode) {
        String message = activity.getString(errorMessage(errorType));
        if (errorLogCode != 0) {
            message = message + "\n" + activity.getString(R.string.init_error_code, errorLogCode);
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.tips)
                .setMessage(message)
                .setPositiveButton(errorType == 7 ? R.string.init_error_ok : R.string.init_error_retry, listener)
                .setNegativeButton(R.string.init_error_exit, listener)
                .setCancelable(false)
                .create();
    }

    /**
     * The teacher-late prompts, by level:
     * 0 the first notice (firstMinutes), one negative OK button;
     * 1 the second notice (secondMinutes), positive leave, negative keep waiting;
     * 2 confirm leaving, positive leave, negative cancel;
     * 3 confirm waiting, positive OK, negative back.
     */
    public static Dialog createTeacherLateDialog(Activity activity, int level,
                                                 DialogInterface.OnClickListener listener,
                                                 ConfigBean.TeacherLate teacherLate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.tips);
        switch (level) {
            case 0:
                builder.setMessage(activity.getString(R.string.teacher_late_first, teacherLate.firstMinutes))
                        .setNegativeButton(R.string.teacher_late_ok, listener);
                break;
            case 1:
                builder.setMessage(activity.getString(R.string.teacher_late_second, teacherLate.secondMinutes))
                        .setPositiveButton(R.string.teacher_late_leave, listener)
                        .setNegativeButton(R.string.teacher_late_keep_waiting, listener);
                break;
            case 2:
                builder.setMessage(R.string.teacher_late_leave_confirm)
                        .setPositiveButton(R.string.teacher_late_leave, listener)
                        .setNegativeButton(R.string.teacher_late_cancel, listener);
                break;
            default:
                builder.setMessage(R.string.teacher_late_wait_confirm)
                        .setPositiveButton(R.string.teacher_late_ok, listener)
                        .setNegativeButton(R.string.teacher_late_back, listener);
                break;
        }
        return builder.create();
    }

    private static int errorMessage(int errorType) {
        switch (errorType) {
            case InitProcessor.STEP_ENTRY:
                return R.string.init_error_entry;
            case InitProcessor.STEP_ROOM_INFO:
                return R.string.init_error_room_info;
            case InitProcessor.STEP_SOCKET:
                return R.string.init_error_socket;
            case InitProcessor.STEP_STREAM:
                return R.string.init_error_stream;
            case InitProcessor.STEP_COURSEWARE:
                return R.string.init_error_courseware;
            case 7:
                return R.string.init_error_finished;
            default:
                return R.string.init_error_unknown;
        }
    }
}
