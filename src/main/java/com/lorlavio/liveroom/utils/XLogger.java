package com.lorlavio.liveroom.utils;

import android.util.Log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;

/**
 * The SDK's log. Lines go to xlog, so they reach the same printers (logcat and the log file) that
 * the host app installs with XLog.init. Until the host has initialised xlog, they go to logcat
 * only.
 */
public class XLogger {

    public static void d(String tag, String msg) {
        print(LogLevel.DEBUG, Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(LogLevel.WARN, Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(LogLevel.ERROR, Log.ERROR, tag, msg);
    }

    /**
     * Nothing is buffered here: every line is handed to xlog (or logcat) at once. The file
     * printer belongs to the host app, which waits for its writer in its own flush.
     */
    public static void flush() {
    }

    private static void print(int xlogLevel, int logcatPriority, String tag, String msg) {
        try {
            XLog.tag(tag).log(xlogLevel, msg);
        } catch (IllegalStateException notInitialized) {
            // xlog throws until XLog.init has run.
            Log.println(logcatPriority, tag, String.valueOf(msg));
        }
    }
}
