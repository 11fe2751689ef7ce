package com.lorlavio.liveroom.utils;

import android.view.View;

/**
 * The media skip button: greyed out and not clickable while the countdown runs.
 */
public class SkipButtonUtils {

    public static void setSkipButtonDisabled(View skipButton) {
        skipButton.setEnabled(false);
        skipButton.setAlpha(0.5f);
    }

    public static void setSkipButtonEnabled(View skipButton) {
        skipButton.setEnabled(true);
        skipButton.setAlpha(1f);
    }
}
