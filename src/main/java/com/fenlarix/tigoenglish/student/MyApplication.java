/*
 * Application entry point. On start it stores a static Context, initializes logging through App
 * Startup and installs a crash handler that logs and flushes before passing the crash on. The
 * TalkRoom SDK is registered separately, only when initializeTalkRoomSdkAfterPrivacyConsent is
 * called, and at most once. Registration configures the plugin manager and branding, then
 * registers a meeting listener whose kick-out callback shows a toast. onTerminate closes the log
 * if it was opened.
 */
package com.fenlarix.tigoenglish.student;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.startup.AppInitializer;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;
import com.eduhdsdk.plusfunction.TKPluginsManager;
import com.eduhdsdk.room.RoomClient;
import com.eduhdsdk.tools.FunctionSetManage;
import com.eduhdsdk.tools.Tools;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.fenlarix.tigoenglish.student.util.PhoneUtils;
import com.fenlarix.tigoenglish.student.util.XLogInitializer;
import com.fenlarix.tigoenglish.student.util.XLogger;

import io.flutter.app.FlutterApplication;

/**
 * TalkRoom SDK 不在 onCreate 中初始化，而是在用户同意隐私政策后初始化。
 */
public class MyApplication extends FlutterApplication {

    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Set in onCreate and null before that. The kick-out toast and the device check in
     * initTalkRoomSdkOnce both read it.
     */
    private static Context mContext;

    /**
     * Read and written only inside synchronized methods of this instance, so concurrent consent
     * calls register just once.
     */
    private boolean talkRoomInitialized = false;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 保存全局上下文
        mContext = this;
        // 使用 App Startup 方式初始化日志
        try {
            // A failure here is logged and swallowed, so startup continues. Later XLogger use is
            // guarded by isInitialized.
            AppInitializer.getInstance(this).initializeComponent(XLogInitializer.class);
        } catch (Exception e) {
            Log.e("MyApplication", "Failed to initialize XLogInitializer", e);
        }
        // Runs after logging setup so the handler can write to XLogger when a crash occurs.
        setupCrashHandler();
    }

    /**
     * 在用户同意隐私政策后调用，初始化 TalkRoom SDK。
     */
    public synchronized boolean initializeTalkRoomSdkAfterPrivacyConsent() {
        initTalkRoomSdkOnce();
        // Returns true in every case, including when the SDK was already initialized.
        return true;
    }

    private synchronized void initTalkRoomSdkOnce() {
        if (talkRoomInitialized) return;
        // The flag is set before registering. If registerTalkRoom throws, the flag stays true and
        // later calls do not retry.
        talkRoomInitialized = true;
        registerTalkRoom();
        // 非索尼、非联想设备执行华为校验 hook
        if (!Tools.phoneIsSony(mContext) && !PhoneUtils.isLenovo()) {
            LoadedApkHuaWei.hookHuaWeiVerifier(this);
        }
    }

    private void setupCrashHandler() {
        // 保存默认的异常处理器
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // 设置新的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    // 记录崩溃信息
                    if (XLogger.isInitialized()) {
                        XLogger.e("CrashHandler", "Uncaught exception: " + throwable.getMessage());
                        // 记录堆栈信息
                        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                        StringBuilder stackTraceString = new StringBuilder();
                        for (StackTraceElement element : stackTraceElements) {
                            stackTraceString.append(element.toString()).append("\n");
                        }
                        XLogger.e("CrashHandler", "Stack trace:\n" + stackTraceString);

                        // 立即刷新日志
                        XLogger.flush();
                    }
                } catch (Exception e) {
                    Log.e("MyApplication", "Failed to flush log on crash", e);
                }

                // 调用默认的异常处理器
                if (defaultExceptionHandler != null) {
                    // Forwarding lets the previous handler do its usual crash handling. With no
                    // previous handler, the process exits with status 1.
                    defaultExceptionHandler.uncaughtException(thread, throwable);
                } else {
                    // 如果没有默认处理器，则退出进程
                    System.exit(1);
                }
            }
        });
    }


    @Override
    public void onTerminate() {
        super.onTerminate();

        // 关闭日志系统
        if (XLogger.isInitialized()) {
            XLogger.close();
        }
    }

    void registerTalkRoom() {
        // 注册Talkroom
        TKPluginsManager.getInstance()
                .setContext(this)
                .setPluginShareType(0)
                .setPluginStatisticsType(0)
                .preInit();

        FunctionSetManage.getInstance().setAppName(R.string.app_name);
        FunctionSetManage.getInstance().setAppLogo(R.mipmap.ic_launcher);
        FunctionSetManage.getInstance().setCarshEnterprise("talk");
        RoomClient.getInstance().regiestInterface(new MeetingNotify() {
            @Override
            public void onOpenEyeProtection(boolean b) {

            }

            @Override
            public void onClassBegin() {

            }

            @Override
            public void onClassDismiss() {

            }

            @Override
            public void onKickOut(int reason, String message) {
                android.util.Log.e("onKickOut", message);
                String messageText = "";
                if (reason == 1) {
                    messageText = "有相同身份的用户进入";
                } else if (reason == 0) {
                    messageText = "您已被老师请出教室";
                } else if (reason == 401) {
                    messageText = "当前课程已结束";
                } else if (reason == 402) {
                    messageText = "当前课程已被取消";
                }
                // Reasons other than 1, 0, 401 and 402 leave messageText empty, so an empty toast
                // is shown.
                Toast.makeText(mContext, messageText, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRoomDestroy() {

            }

            @Override
            public void onCameraDidOpenError() {

            }

            @Override
            public void onLeftRoomComplete() {

            }

            @Override
            public void onEnterRoomFailed(int errorCode, String message) {
                android.util.Log.e("=======", "进入教室失败回调==code=" + errorCode + "=====message" + message);
            }

            public void onCloseDeviceTestUi() {

            }

            @Override
            public void onWarning(int i) {

            }

            @Override
            public void joinRoomComplete() {

            }
        }, new JoinmeetingCallBack() {
            @Override
            public void callBack(int errorCode) {
            }
        });
    }
}
