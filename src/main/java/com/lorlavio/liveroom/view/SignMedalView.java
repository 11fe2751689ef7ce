/*
 * Builds the medal column in code rather than from a layout: a 120 dp medal image, centred above
 * an 18 sp white caption. The view starts hidden and is shown or hidden as a whole.
 */
package com.lorlavio.liveroom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.MedalBean;

/**
 * The sign-in medal the user is shown when the teacher awards it: the medal and the medal's
 * text, if it has one.
 */
public class SignMedalView extends LinearLayout {

    private final TextView tvText;

    public SignMedalView(@NonNull Context context) {
        this(context, null);
    }

    public SignMedalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView ivMedal = new ImageView(context);
        ivMedal.setImageResource(R.mipmap.ic_medal_sign);
        // Converts 120 dp to pixels for the screen's density, for example 240 px at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        addView(ivMedal, new LayoutParams(size, size));

        tvText = new TextView(context);
        tvText.setTextColor(Color.WHITE);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvText.setGravity(Gravity.CENTER);
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    public void showSignedView(MedalBean medalBean) {
        String text = medalBean.getText();
        tvText.setText(text);
        // A caption that is null, empty or only spaces is removed from the layout, so the column
        // holds just the medal with no blank line under it.
        tvText.setVisibility(text == null || text.trim().isEmpty() ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideSignedView() {
        setVisibility(GONE);
    }
}
