/*
 * Stores one on/off flag for the cmd9 signal debug overlay in private shared preferences,
 * defaulting to false when never set.
 */
package com.lorlavio.liveroom;

import android.content.Context;
import android.content.SharedPreferences;

public final class Cmd9SignalDebugSettings {
    private static final String PREF_FILE = "lorlavio_liveroom_debug";
    private static final String PREF_KEY_ENABLED = "cmd9_signal_debug_overlay_enabled";

    private Cmd9SignalDebugSettings() {
    }

    public static boolean isEnabled(Context context) {
        return preferences(context).getBoolean(PREF_KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // apply writes to disk in the background, though later reads in this process see the new
        // value at once.
        preferences(context).edit().putBoolean(PREF_KEY_ENABLED, enabled).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // The application context keeps the preferences lookup from holding on to an activity
        // passed in by the caller.
        return context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
}
