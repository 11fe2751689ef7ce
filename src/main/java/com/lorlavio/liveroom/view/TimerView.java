package com.lorlavio.liveroom.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.utils.TimeUtils;

/**
 * The class timer the teacher puts on screen: counting up from a number of seconds
 * (startTimer) or down from a time (startCountdown), shown as mm:ss.
 *
 * A countdown has two key time points, reported to the KeyTimePointCallback once each: when
 * VISION_HINT_SECONDS or fewer are left (showVisionHint; at once when it starts with so little),
 * and when it reaches zero (showEndHint), where it stops. The screen answers them with the marquee
 * (a light running round the border) and the shake animations.
 */
public class TimerView extends FrameLayout {

    public interface KeyTimePointCallback {
        void showVisionHint();

        void showEndHint();
    }

    /**
     * Seconds left at which a countdown asks for the vision hint.
     */
    static final int VISION_HINT_SECONDS = 10;

    private static final long MARQUEE_DURATION_MS = 1500;
    private static final int MARQUEE_ROUNDS = 3;

    private final TextView timeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint marqueePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private KeyTimePointCallback keyTimePointCallback;

    /**
     * Elapsed-realtime origin of a count-up: the time at which it showed 0.
     */
    private long timerBase;

    /**
     * Elapsed-realtime end of a countdown.
     */
    private long countdownEnd;

    private boolean visionHintShown;

    private ValueAnimator marqueeAnimator;
    private ObjectAnimator shakeAnimator;

    /**
     * Where the marquee light is on the border, 0 to 1 clockwise from the top-left corner; -1
     * when it is not running.
     */
    private float marqueeFraction = -1;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            int seconds = (int) ((SystemClock.elapsedRealtime() - timerBase) / 1000);
            timeView.setText(TimeUtils.getFormat(seconds));
            handler.postDelayed(this, 1000 - (SystemClock.elapsedRealtime() - timerBase) % 1000);
        }
    };

    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            long left = countdownEnd - SystemClock.elapsedRealtime();
            int seconds = left <= 0 ? 0 : (int) ((left + 999) / 1000);
            timeView.setText(TimeUtils.getFormat(seconds));
            if (seconds <= VISION_HINT_SECONDS && seconds > 0 && !visionHintShown) {
                visionHintShown = true;
                if (keyTimePointCallback != null) {
                    keyTimePointCallback.showVisionHint();
                }
            }
            if (seconds == 0) {
                if (keyTimePointCallback != null) {
                    keyTimePointCallback.showEndHint();
                }
                return;
            }
            long untilNextSecond = left % 1000;
            handler.postDelayed(this, untilNextSecond == 0 ? 1000 : untilNextSecond);
        }
    };

    public TimerView(@NonNull Context context) {
        this(context, null);
    }

    public TimerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.bg_timer_view);
        int padding = dp(8);
        setPadding(padding * 2, padding, padding * 2, padding);

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        timeView.setGravity(Gravity.CENTER);
        timeView.setText(TimeUtils.getFormat(0));
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        marqueePaint.setColor(Color.parseColor("#FFFFD54F"));
        marqueePaint.setStyle(Paint.Style.FILL);
    }

    public void setKeyTimePointCallback(KeyTimePointCallback keyTimePointCallback) {
        this.keyTimePointCallback = keyTimePointCallback;
    }

    /**
     * Counts up, starting at that many seconds.
     */
    public void startTimer(int startSeconds) {
        stopAll();
        timerBase = SystemClock.elapsedRealtime() - startSeconds * 1000L;
        timerTick.run();
    }

    public void stopTimer() {
        handler.removeCallbacks(timerTick);
        stopAnimations();
    }

    /**
     * Counts down from that many milliseconds.
     */
    public void startCountdown(int milliseconds) {
        stopAll();
        countdownEnd = SystemClock.elapsedRealtime() + milliseconds;
        visionHintShown = false;
        countdownTick.run();
    }

    public void stopCountdown() {
        handler.removeCallbacks(countdownTick);
        stopAnimations();
    }

    /**
     * A light runs round the border a few times.
     */
    public void startMarqueeAnim() {
        if (marqueeAnimator != null) {
            marqueeAnimator.cancel();
        }
        marqueeAnimator = ValueAnimator.ofFloat(0f, 1f);
        marqueeAnimator.setDuration(MARQUEE_DURATION_MS);
        marqueeAnimator.setRepeatCount(MARQUEE_ROUNDS - 1);
        marqueeAnimator.addUpdateListener(animation -> {
            marqueeFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        marqueeAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                marqueeFraction = -1;
                invalidate();
            }
        });
        marqueeAnimator.start();
    }

    /**
     * The timer shakes. It turns rather than moves, as the screen places it by its translation.
     */
    public void startShakeAnim() {
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
        shakeAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, -8f, 8f, -8f, 8f, -4f, 4f, 0f);
        shakeAnimator.setDuration(800);
        shakeAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (marqueeFraction < 0) {
            return;
        }
        // The light's position on the border, walked clockwise from the top-left corner.
        float width = getWidth();
        float height = getHeight();
        float distance = marqueeFraction * 2 * (width + height);
        float x;
        float y;
        if (distance < width) {
            x = distance;
            y = 0;
        } else if (distance < width + height) {
            x = width;
            y = distance - width;
        } else if (distance < 2 * width + height) {
            x = width - (distance - width - height);
            y = height;
        } else {
            x = 0;
            y = height - (distance - 2 * width - height);
        }
        canvas.drawCircle(x, y, dp(4), marqueePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAll();
    }

    private void stopAll() {
        handler.removeCallbacks(timerTick);
        handler.removeCallbacks(countdownTick);
        stopAnimations();
    }

    private void stopAnimations() {
        if (marqueeAnimator != null) {
            marqueeAnimator.cancel();
            marqueeAnimator = null;
        }
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
            setRotation(0f);
        }
        marqueeFraction = -1;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
