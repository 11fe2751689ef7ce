package com.lorlavio.liveroom.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.fenlarix.tigoenglish.student.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import classroomserver.ClassroomServerProcess;
import classroomserver.TeacherClient;
import io.flutter.plugin.common.MethodChannel;

/**
 * A student entering the example room of the classroom backend replacement the way the app does it:
 * Dart calls la_liveroom enterClassRoom on the host activity, and the activities the SDK starts are
 * brought up as Android would. A teacher client in the same room sends the classroom commands.
 */
final class ClassroomRun {
    static final String ROOM_URL = "https://classroom.school.test/room/10001/live/pass10001";

    MainActivity host;
    ActivityController<LiveRoomActivity> classroom;
    TeacherClient teacher;
    final Map<String, Object> reply = new HashMap<>();

    static ClassroomRun enter() throws Exception {
        ClassroomServerProcess.startDefault();
        ClassroomRun run = new ClassroomRun();
        run.teacher = TeacherClient.forDefaultRoom().enter("pass10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.fenlarix.tigoenglish.student.androidx-startup");
        Robolectric.buildContentProvider(com.blankj.utilcode.util.UtilsFileProvider.class).create(
                RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(
                        "com.fenlarix.tigoenglish.student.utilcode.fileprovider", PackageManager.GET_META_DATA));
        // the student has passed the device check before
        RuntimeEnvironment.getApplication().getSharedPreferences("device_detect", 0).edit()
                .putBoolean("device_detect_result", true).commit();
        run.host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> args = new HashMap<>();
        args.put("roomUrl", ROOM_URL);
        args.put("roomId", "10001");
        args.put("role", "1");
        args.put("userId", "30001");
        args.put("username", "Student Sam");
        run.host.getFlutterEngine().getDartExecutor().callFromDart("la_liveroom", "enterClassRoom", args,
                new MethodChannel.Result() {
                    @Override public void success(Object result) { run.reply.put("success", result); }
                    @Override public void error(String code, String message, Object details) { run.reply.put("error", code); }
                    @Override public void notImplemented() { run.reply.put("notImplemented", true); }
                });
        run.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30_000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        run.classroom = Robolectric.buildActivity(LiveRoomActivity.class, started).setup();
        return run;
    }

    LiveRoomActivity activity() {
        return classroom.get();
    }

    com.lorlavio.liveroom.databinding.ActivityLiveroomBinding binding() throws Exception {
        return field(activity(), "binding");
    }

    LiveRoomPresenter presenter() throws Exception {
        return field(activity(), "liveRoomPresenter");
    }

    /** A private field of the program's own objects, read as the screen holds it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A condition on the screen's state, which may throw while reading it. */
    interface Check {
        boolean get() throws Exception;
    }

    /** waitFor, for conditions that read the screen's state. */
    boolean until(Check check, long millis) throws InterruptedException {
        return waitFor(() -> {
            try {
                return check.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, millis);
    }

    /** Enters the room and waits until the init list has run to its end and the screen shows. */
    static ClassroomRun enterAndInit() throws Exception {
        ClassroomRun run = enter();
        if (!run.until(() -> run.binding().initLayout.getVisibility() == android.view.View.GONE, 60_000)) {
            throw new AssertionError("the init list did not finish");
        }
        return run;
    }

    /**
     * Lets time pass, the main looper's clock keeping up with real time, until the condition holds
     * (or the time is up).
     */
    boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    void leave() {
        if (teacher != null) teacher.close();
        Activity a = classroom == null ? null : classroom.get();
        if (a != null && !a.isDestroyed()) classroom.pause().stop().destroy();
    }
}
