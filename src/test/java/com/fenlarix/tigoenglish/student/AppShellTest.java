/*
 * Boots the student app the way Android does and drives its shell through Flutter method channels
 * and the Android callbacks it hooks, one concern per test. start clears androidx.startup's static
 * AppInitializer so that each test's content provider runs the initializers again. It then builds
 * MainActivity and keeps its engine's DartExecutor. call plays Dart's side of a channel: it sends
 * the method, idles the main looper and returns the Reply that recorded the answer. logFile and
 * field let tests read the app's log file and the private fields of objects such as RoomClient.
 */
package com.fenlarix.tigoenglish.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.eduhdsdk.interfaces.MeetingNotify;
import com.eduhdsdk.room.RoomClient;
import com.fenlarix.tigoenglish.student.util.XLogger;
import com.talkcloud.room.TKRoomManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/** The app shell, started as Android starts it: J1–J6. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() throws Exception {
        // Each test is a fresh process; androidx.startup keeps what it initialised in a static.
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Creating the InitializationProvider under the app's startup authority runs the
        // manifest's startup initializers before the activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.fenlarix.tigoenglish.student.androidx-startup");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** Dart's call into a native channel, with its answer. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Holds the result on success and the error code on error, and stays unchanged on
         * notImplemented; outcome tells which of the three came.
         */
        Object value;
        String outcome;

        @Override public void success(Object result) { outcome = "success"; value = result; }
        @Override public void error(String code, String message, Object details) { outcome = "error"; value = code; }
        @Override public void notImplemented() { outcome = "notImplemented"; }
    }

    private Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        dart.callFromDart(channel, method, args, reply);
        // Idling runs any answer the handler posted to the main looper, so for such handlers reply
        // is filled when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static File logFile() {
        // Path of the app log under the files directory, read by j5 and j6 after XLogger has
        // written.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "xlog/app.log");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void j1_appStartsWithLoggerAndCrashHandler() {
        // Robolectric builds the application named in the manifest, so this also checks that the
        // manifest names MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        assertTrue(XLogger.isInitialized());
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void j2_privacyConsentRegistersTheSdkOnce() throws Exception {
        // Both calls answer true; the assertSame below shows the second call did not replace
        // meetingNotify.
        assertEquals(Boolean.TRUE, call("privacy_sdk_init/plugin", "initializeTalkRoomSdkAfterPrivacyConsent", null).value);
        Object notify = field(RoomClient.getInstance(), "meetingNotify");
        assertNotNull(notify);
        assertEquals(Boolean.TRUE, call("privacy_sdk_init/plugin", "initializeTalkRoomSdkAfterPrivacyConsent", null).value);
        assertSame("registered once", notify, field(RoomClient.getInstance(), "meetingNotify"));
        // Any other method name on this channel gets notImplemented.
        assertEquals("notImplemented", call("privacy_sdk_init/plugin", "other", null).outcome);
    }

    @Test
    public void j3_kickOutShowsTheReason() throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).initializeTalkRoomSdkAfterPrivacyConsent();
        MeetingNotify notify = (MeetingNotify) field(RoomClient.getInstance(), "meetingNotify");
        notify.onKickOut(0, "kicked");
        assertEquals("您已被老师请出教室", ShadowToast.getTextOfLatestToast());
        notify.onKickOut(402, "cancelled");
        assertEquals("当前课程已被取消", ShadowToast.getTextOfLatestToast());
        // An unknown code still shows a toast, with empty text; without a new toast the latest
        // text would still be the previous message.
        notify.onKickOut(7, "other");
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j4_permissionResultsSetOwnVideoAndAudio() {
        // Both flags are cleared first so each grant can be seen turning on only its own flag.
        TKRoomManager.getInstance().getMySelf().setHasVideo(false);
        TKRoomManager.getInstance().getMySelf().setHasAudio(false);
        // Request code 1 with one permission: RECORD_AUDIO sets only audio, and CAMERA afterwards
        // sets video.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TKRoomManager.getInstance().getMySelf().isHasAudio());
        assertFalse(TKRoomManager.getInstance().getMySelf().isHasVideo());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TKRoomManager.getInstance().getMySelf().isHasVideo());
    }

    @Test
    public void j5_uncaughtExceptionIsLoggedThenHandedOn() throws Exception {
        // MyApplication kept the handler it found; that one must still be reached after logging.
        Field previous = MyApplication.class.getDeclaredField("defaultExceptionHandler");
        previous.setAccessible(true);
        // The handler found here is put back in finally, so later tests in the process see it
        // again.
        Thread.UncaughtExceptionHandler kept = (Thread.UncaughtExceptionHandler) previous.get(null);
        Throwable[] reached = new Throwable[1];
        // Replaced with a lambda that records what it receives, which shows the app's handler
        // passed the crash on.
        previous.set(null, (Thread.UncaughtExceptionHandler) (t, e) -> reached[0] = e);
        try {
            IllegalStateException crash = new IllegalStateException("boom in test");
            // The installed handler is called directly on this thread instead of throwing, so the
            // test keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, reached[0]);
            String log = new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("Uncaught exception: boom in test"));
            // The log must also hold the stack trace, whose top frame is this method, where the
            // exception was created.
            assertTrue(log, log.contains("AppShellTest.j5_uncaughtExceptionIsLoggedThenHandedOn"));
        } finally {
            previous.set(null, kept);
        }
    }

    @Test
    public void j6_hostPluginsDoTheirJobs() throws Exception {
        Map<?, ?> info = (Map<?, ?>) call("device_info_plugin", "getDeviceInfo", null).value;
        // Expects the API level that the test runs at, 35.
        assertEquals(35, info.get("sdkInt"));

        assertEquals(Boolean.TRUE, call("back_to_desktop_plugin", "backToDesktop", null).value);

        Map<String, Object> line = new HashMap<>();
        line.put("level", "w");
        line.put("tag", "Dart");
        line.put("message", "hello from dart");
        // A Dart log line with level, tag and message; flush puts it on disk before the file is
        // read.
        call("xlog_plugin", "log", line);
        XLogger.flush();
        assertTrue(new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8).contains("hello from dart"));

        File picked = new File(activity.getFilesDir(), "lesson.txt");
        Files.write(picked.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        Reply pick = new Reply();
        // Not sent through call, because the answer comes only after the picker activity returns a
        // result.
        dart.callFromDart("file_picker_plugin", "pickFile", null, pick);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Answers the GET_CONTENT request with a file Uri; the plugin's answer is a path to a file
        // holding the same bytes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notes", new String(Files.readAllBytes(new File((String) pick.value).toPath()), StandardCharsets.UTF_8));
        assertNotSame(picked.getAbsolutePath(), pick.value);

        File png = new File(activity.getFilesDir(), "page.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // A 20 by 10 ARGB PNG; quality 100 has no effect on PNG, which is lossless.
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> image = new HashMap<>();
        image.put("path", png.getPath());
        assertEquals("success", call("print_image_plugin", "printImage", image).outcome);

        // Both permissions are granted first, so joining room 1001 turns own video on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Map<String, Object> room = new HashMap<>();
        room.put("serial", "1001");
        assertEquals("success", call("talk_cloud_plugin", "joinRoom", room).outcome);
        assertTrue(TKRoomManager.getInstance().getMySelf().isHasVideo());
    }
}
