/*
 * Draws BAR_COUNT bars spread evenly across the padded width, the first value of them in the on
 * colour and the rest in the off colour. setValue() clamps the value and redraws only on change.
 */
package com.lorlavio.liveroom.activity.detect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of bars showing the microphone level: setValue(n) lights the first n of them (a TRTC
 * volume of 0..100 divided by four fills the row).
 */
public class VolumeVisualizerView extends View {
    private static final int BAR_COUNT = 25;
    private static final int ON_COLOR = 0xFF2BB673;
    private static final int OFF_COLOR = 0xFFDDE1E8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public VolumeVisualizerView(Context context) {
        this(context, null);
    }

    public VolumeVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        // Kept to 0..BAR_COUNT: 100 / 4 = 25 fills the row, a larger value also fills it, and a
        // negative one clears it.
        int clamped = Math.max(0, Math.min(value, BAR_COUNT));
        if (this.value != clamped) {
            this.value = clamped;
            invalidate();
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) BAR_COUNT;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < BAR_COUNT; i++) {
            paint.setColor(i < value ? ON_COLOR : OFF_COLOR);
            // Each bar takes the middle 60% of its slot with 20% free on each side; e.g. 250 px
            // wide without padding gives 10 px slots, so bar 0 runs from 2 to 8 px.
            float left = getPaddingLeft() + i * slot + slot * 0.2f;
            canvas.drawRect(left, top, left + slot * 0.6f, bottom, paint);
        }
    }
}
