/*
 * Installs a process-wide uncaught-exception handler. On a crash it logs the throwable, flushes
 * XLogger and appends a report to a pending-upload file under the app's files directory. It also
 * saves the current room and user IDs in shared preferences, then hands off to the previously
 * installed handler or kills the process. init must run before crashes are to be captured, and
 * only its first call has any effect. Each report joins package, SDK, OS and LiveRoom identifiers
 * with the readable fields of Build and the stack trace.
 */
package com.lorlavio.liveroom.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.utils.XLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "liveroom-crash-log";
    private static final String WAITING_UPLOAD_FILE = "waiting_upload.txt";

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set by the first init call so that a second call cannot wrap the handler around itself,
     * which would report each crash twice.
     */
    private static boolean initialized = false;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The current default is captured before it is replaced so that uncaughtException can
        // delegate to it and keep the platform's normal crash handling.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, defaultHandler));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Logging and flushing come before reporting so buffered log lines are stored even if
        // report throws. Delegation comes last because the default handler may end the process.
        LogUtils.e(e);
        XLogger.flush();
        report(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Builds an insertion-ordered map, so the report lists entries in the order they are put. If
     * the package lookup or any other step in the first block throws, the rest of that block is
     * skipped, but the Build fields are still collected.
     */
    public Map<String, Object> getSystemInformation() {
        Map<String, Object> information = new LinkedHashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            information.put("versionName", info.versionName);
            information.put("versionCode", info.versionCode);
            information.put("sdkVersion", AppConfig.SDK_VERSION);
            information.put("osVersion", Build.VERSION.RELEASE);
            information.put("userId", LiveRoom.getInstance().getUserId());
            information.put("RoomId", LiveRoom.getInstance().getRoomId());
        } catch (Exception e) {
            LogUtils.eTag(TAG, e);
        }
        // For static fields the object argument to get is ignored. A field whose read throws is
        // logged and left out of the map.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                information.put(field.getName(), field.get(Build.class));
            } catch (Exception e) {
                LogUtils.eTag(TAG, e);
            }

        }
        return information;
    }


    private void report(Throwable e) {
        final Map<String, Object> information = getSystemInformation();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        StringBuilder builder = new StringBuilder();
        builder.append("\n==================").append(formatter.format(new Date())).append("==================\n");
        for (Map.Entry<String, Object> entry : information.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }

        try {
            // The PrintWriter is closed, and therefore flushed, before the StringWriter is
            // appended, so the builder receives the complete trace text.
            try (Writer writer = new StringWriter()) {
                try (PrintWriter printWriter = new PrintWriter(writer)) {
                    e.printStackTrace(printWriter);
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        cause.printStackTrace(printWriter);
                        cause = cause.getCause();
                    }
                }
                builder.append(writer);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        builder.append("\n");

        try {
            // The true flag appends, so earlier reports already in the file are kept. A failed
            // write is only logged and does not stop the preferences update.
            FileIOUtils.writeFileFromString(getWaitingUploadFile(), builder.toString(), true);
        } catch (Exception exception) {
            LogUtils.eTag(TAG, exception);
        }
        // commit writes synchronously, unlike apply, which matters because the process is about to
        // be handed off or killed.
        context.getSharedPreferences("crash_log", Context.MODE_PRIVATE)
                .edit()
                .putString("crash_room_id", LiveRoom.getInstance().getRoomId())
                .putLong("crash_user_id", LiveRoom.getInstance().getUserId())
                .commit();
    }

    private String getWaitingUploadFile() {
        return getBaseCrashDir() + "/" + CRASH_DIR + "/" + WAITING_UPLOAD_FILE;
    }

    private String getBaseCrashDir() {
        return context.getFilesDir().getAbsolutePath();
    }
}
