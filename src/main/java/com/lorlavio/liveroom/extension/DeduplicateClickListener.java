package com.lorlavio.liveroom.extension;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval (500 ms unless a subclass gives
 * another), so a double tap does not run an action twice. Subclasses act in onValidClick.
 */
public abstract class DeduplicateClickListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL_MS = 500;

    private final long intervalMs;
    private long lastClickTime = -1;

    public DeduplicateClickListener() {
        this(DEFAULT_INTERVAL_MS);
    }

    protected DeduplicateClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        onAcceptedClick(v);
    }

    /**
     * Runs for every click that passed the interval check.
     */
    void onAcceptedClick(View v) {
        onValidClick(v);
    }

    public abstract void onValidClick(View v);
}
