/*
 * Draws a single horizontal stroke through the view's vertical centre, with its colour and dash
 * picked from state on each draw. setState() stores the step state and redraws only when it
 * changes; the three colours are read once from the theme in the constructor.
 */
package com.lorlavio.liveroom.activity.detect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorlavio.liveroom.R;

/**
 * The line between two tabs of the device check's progress bar. Its state is the step's: 0 not
 * reached, 1 passed, 2 failed, 3 current (dashed). Colours come from the device-detect theme.
 */
public class ProgressLinkView extends View {
    /**
     * Order matters: the indexes 0, 1 and 2 passed to getColor below follow this array.
     */
    private static final int[] COLOR_ATTRS = {
            R.attr.deviceDetectLinkNormalColor,
            R.attr.deviceDetectProgressHighlightColor,
            R.attr.deviceDetectFailedColor
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int passColor;
    private final int failedColor;
    private final DashPathEffect dash;
    private int state;

    public ProgressLinkView(Context context) {
        this(context, null);
    }

    public ProgressLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray colors = context.obtainStyledAttributes(COLOR_ATTRS);
        // Each fallback colour is used when the theme does not set the attribute.
        normalColor = colors.getColor(0, 0xFFB5B9C4);
        passColor = colors.getColor(1, 0xFF3D7BF7);
        failedColor = colors.getColor(2, 0xFFF2545B);
        colors.recycle();
        float density = getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes and gaps of 4 dp each; at density 2 that is 8 px on, 8 px off.
        dash = new DashPathEffect(new float[]{4 * density, 4 * density}, 0);
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 1:
                paint.setColor(passColor);
                break;
            case 2:
                paint.setColor(failedColor);
                break;
            // The current step shares the pass colour and differs only by the dash; any state
            // other than 1, 2 or 3 draws in the normal colour.
            case 3:
                paint.setColor(passColor);
                break;
            default:
                paint.setColor(normalColor);
                break;
        }
        // Set on every draw because the paint is shared, so the dash used for state 3 must be
        // cleared for the other states.
        paint.setPathEffect(state == 3 ? dash : null);
        float y = getHeight() / 2f;
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
    }
}
