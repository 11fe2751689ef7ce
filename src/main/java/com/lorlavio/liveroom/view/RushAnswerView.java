/*
 * Runs the buzzer as a small state machine, hidden, then ready, open and done, driven by two
 * runnables posted on one main-thread handler. showRushAnswerView starts the ready tick, which
 * reposts itself each second and then calls open. open may post the vieTime limit, and finish ends
 * the round either on that limit or on a press. Because every stop path clears the whole handler
 * queue, pending ticks and the time limit are always cancelled together. setConfig must run before
 * showing, or the round uses whatever times it held before.
 */
package com.lorlavio.liveroom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.bean.ConfigBean;

/**
 * The rush-answer buzzer. When shown it counts down the ready time of the config (vieAnswer
 * readyTime, seconds), reporting each second left through playRushAnswerVoice; then the button
 * opens for vieTime seconds (no limit when 0). A press while it is open is an attempt
 * (rushBtnClicked(true)) and closes the button; a press before it opens does not count
 * (rushBtnClicked(false)).
 */
public class RushAnswerView extends LinearLayout {

    public interface RushAnswerViewListener {
        void rushBtnClicked(boolean isRetry);

        void playRushAnswerVoice(long currentSeconds);
    }

    private static final int STATE_HIDDEN = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_OPEN = 2;
    private static final int STATE_DONE = 3;

    private final TextView tvTitle;
    private final TextView btnRush;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RushAnswerViewListener listener;

    private int readyTime;
    private int vieTime;

    /**
     * Read by the click listener to tell a real attempt (open) from an early press (ready);
     * presses while hidden or done do nothing.
     */
    private int state = STATE_HIDDEN;
    private long secondsLeft;

    private final Runnable readyTick = new Runnable() {
        @Override
        public void run() {
            // With readyTime 3 the title shows 3, 2 and 1 at 0, 1 and 2 seconds, and the button
            // opens at 3 seconds; with 0 it opens at once.
            if (secondsLeft <= 0) {
                open();
                return;
            }
            tvTitle.setText(String.valueOf(secondsLeft));
            if (listener != null) {
                listener.playRushAnswerVoice(secondsLeft);
            }
            secondsLeft--;
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable vieTimeUp = () -> finish(R.string.rush_answer_time_up);

    public RushAnswerView(@NonNull Context context) {
        this(context, null);
    }

    public RushAnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_rush_answer_view, this, true);
        tvTitle = findViewById(R.id.tv_rush_answer_title);
        btnRush = findViewById(R.id.btn_rush_answer);
        // Finishing before reporting disables the button and cancels the time limit, so a single
        // round reports at most one attempt.
        btnRush.setOnClickListener(v -> {
            if (state == STATE_OPEN) {
                finish(R.string.rush_answer_answered);
                if (listener != null) {
                    listener.rushBtnClicked(true);
                }
            } else if (state == STATE_READY && listener != null) {
                listener.rushBtnClicked(false);
            }
        });
        setVisibility(GONE);
    }

    public void setRushAnswerViewListener(RushAnswerViewListener listener) {
        this.listener = listener;
    }

    public void setConfig(ConfigBean configBean) {
        // Without a vieAnswer block the previous times stay, which are 0 on a new view: the button
        // opens at once and has no limit.
        if (configBean.getVieAnswer() != null) {
            readyTime = configBean.getVieAnswer().getReadyTime();
            vieTime = configBean.getVieAnswer().getVieTime();
        }
    }

    /**
     * Shows the buzzer and starts the ready countdown.
     */
    public void showRushAnswerView() {
        // Clears any earlier round's ticks and limit, so showing twice never runs two countdowns.
        handler.removeCallbacksAndMessages(null);
        setVisibility(VISIBLE);
        state = STATE_READY;
        btnRush.setEnabled(true);
        btnRush.setText(R.string.rush_answer_button);
        tvTitle.setText(R.string.rush_answer_ready);
        secondsLeft = readyTime;
        // The first tick runs synchronously, so the first second is shown and reported with no
        // delay.
        readyTick.run();
    }

    /**
     * Stops its timers and hides it.
     */
    public void hideRushAnswerView() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_HIDDEN;
        setVisibility(GONE);
    }

    private void open() {
        state = STATE_OPEN;
        tvTitle.setText(R.string.rush_answer_go);
        if (vieTime > 0) {
            // The long multiplication keeps large vieTime values from overflowing int
            // milliseconds.
            handler.postDelayed(vieTimeUp, vieTime * 1000L);
        }
    }

    private void finish(int titleRes) {
        handler.removeCallbacksAndMessages(null);
        state = STATE_DONE;
        tvTitle.setText(titleRes);
        btnRush.setEnabled(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // State is left as it was, so a view that is reattached does not resume its countdown.
        handler.removeCallbacksAndMessages(null);
    }
}
