package com.lorlavio.liveroom.activity.detect;

/**
 * Called when one of the AI-guided check's countdowns has run out and its gate is open.
 */
public interface CountdownCallback {
    void onCountdownFinished();
}
