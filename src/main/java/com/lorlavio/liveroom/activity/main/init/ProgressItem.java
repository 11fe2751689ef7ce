package com.lorlavio.liveroom.activity.main.init;

import androidx.annotation.StringRes;

/**
 * One step of the room-entry sequence as the init screen lists it: its step number, its name and
 * how far it got (STATE_WAITING while it has not settled, STATE_DONE, or STATE_FAILED with the
 * error code). InitProcessor hands out fresh items on every change, so an item never changes
 * after it has been shown.
 */
public class ProgressItem {
    public static final int STATE_WAITING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_FAILED = -1;

    private final int step;
    @StringRes
    private final int nameRes;
    private final int state;
    private final int errorCode;

    public ProgressItem(int step, @StringRes int nameRes, int state, int errorCode) {
        this.step = step;
        this.nameRes = nameRes;
        this.state = state;
        this.errorCode = errorCode;
    }

    public int getStep() {
        return step;
    }

    @StringRes
    public int getNameRes() {
        return nameRes;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ProgressItem{" +
                "step=" + step +
                ", state=" + state +
                ", errorCode=" + errorCode +
                '}';
    }
}
