package com.lorlavio.liveroom.activity.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavio.liveroom.R;

/**
 * Sizes the boxes of the classroom's video column: the teacher's box and the own video box are as
 * wide as the column (less its padding) and 4:3, and the list of the other students takes the
 * height that is left.
 */
public class VideoHelper {
    private final Activity activity;

    public VideoHelper(Activity activity) {
        this.activity = activity;
    }

    public void setupVideoBoxSize() {
        View column = activity.findViewById(R.id.video_content_view);
        // The column has a fixed width (liveroom_video_column_width), so the boxes can be sized
        // before the first layout pass.
        int columnWidth = column.getLayoutParams().width - column.getPaddingLeft() - column.getPaddingRight();
        int boxHeight = columnWidth * 3 / 4;
        setHeight(activity.findViewById(R.id.layout_teacher), boxHeight);
        setHeight(activity.findViewById(R.id.layout_student_box), boxHeight);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
