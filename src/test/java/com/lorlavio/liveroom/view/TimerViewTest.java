/*
 * Counts the timer's two callback calls and drives its ticks by advancing Robolectric's main
 * looper a whole number of seconds at a time. The shown time is read as mm:ss from the view's
 * first child. One test runs a 15-second countdown to zero and beyond, another stops a 5-second
 * countdown early, and a third starts a count-up at 65 seconds and then stops it.
 */
package com.lorlavio.liveroom.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavio.liveroom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The class timer's own rules: a countdown asks for the vision hint once when ten seconds are
 * left and for the end hint at zero, where it stops; a count-up starts from the given second.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

    private TimerView timerView;
    /**
     * These count every time each hint is asked for; the assertions need exact counts, not just
     * whether a hint happened.
     */
    private int visionHints;
    private int endHints;

    @Before
    public void setUp() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_PPLiveRoom_Classroom);
        timerView = new TimerView(context);
        timerView.setKeyTimePointCallback(new TimerView.KeyTimePointCallback() {
            @Override
            public void showVisionHint() {
                visionHints++;
            }

            @Override
            public void showEndHint() {
                endHints++;
            }
        });
    }

    @Test
    public void countdownHintsAtTenSecondsLeftAndEndsAtZero() {
        // The argument is in milliseconds: 15 * 1000 is 15 seconds, shown at once as 00:15 before
        // any tick.
        timerView.startCountdown(15 * 1000);
        assertEquals("00:15", text());

        idle(4);
        assertEquals("00:11", text());
        assertEquals(0, visionHints);

        // The fifth second brings the time down to 10 left, which is when the single vision hint
        // is asked for.
        idle(1);
        assertEquals("00:10", text());
        assertEquals(1, visionHints);

        // Nine more seconds take the time from 10 to 1 with no second vision hint and no end hint.
        idle(9);
        assertEquals("00:01", text());
        assertEquals(0, endHints);

        idle(1);
        assertEquals("00:00", text());
        assertEquals(1, visionHints);
        assertEquals(1, endHints);

        // Stopped at zero: nothing more happens.
        idle(5);
        assertEquals("00:00", text());
        assertEquals(1, endHints);
    }

    @Test
    public void shortCountdownHintsAtOnceAndStopCountdownEndsIt() {
        timerView.startCountdown(5 * 1000);
        // At 5 seconds the time is already under ten, so the vision hint is asked for at the
        // start.
        assertEquals(1, visionHints);

        idle(2);
        timerView.stopCountdown();
        idle(10);
        // Stopped after two ticks, the time stays at 5 - 2 = 3 and no end hint comes.
        assertEquals("00:03", text());
        assertEquals(0, endHints);
    }

    @Test
    public void timerCountsUpFromTheGivenSecondWithoutHints() {
        timerView.startTimer(65);
        // 65 seconds is one minute and five seconds, hence 01:05.
        assertEquals("01:05", text());

        idle(2);
        assertEquals("01:07", text());

        timerView.stopTimer();
        idle(3);
        assertEquals("01:07", text());
        assertEquals(0, visionHints);
        assertEquals(0, endHints);
    }

    private String text() {
        return ((TextView) ((ViewGroup) timerView).getChildAt(0)).getText().toString();
    }

    private static void idle(int seconds) {
        // idleFor advances the looper clock and runs every task due by then, so the view's
        // per-second ticks run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
