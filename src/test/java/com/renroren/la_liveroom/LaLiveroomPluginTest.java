/*
 * Starts the ClassroomServerProcess, resets the androidx.startup and LiveRoom state that outlives
 * a test, and runs the two content providers the app declares. It then launches MainActivity so
 * that its Flutter engine registers the plugin. Each test calls methods on the la_liveroom channel
 * through DartExecutor.callFromDart and drains the main looper, so any synchronous answer is
 * already held in a Reply. Calls that answer later or open screens are followed with waitFor and
 * the shadow application's queue of started activities. The screenshot tests instead install a
 * Dart-side handler that the classroom calls into.
 */
package com.renroren.la_liveroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.fenlarix.tigoenglish.student.MainActivity;
import com.lorlavio.android.flat.crop.CropActivity;
import com.lorlavio.android.flat.crop.CropView;
import com.lorlavio.liveroom.ClassroomScreenshotUploadCoordinator;
import com.lorlavio.liveroom.Cmd9SignalDebugSettings;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.activity.detect.DeviceDetectActivity;
import com.lorlavio.liveroom.activity.main.LiveRoomActivity;
import com.lorlavio.liveroom.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import classroomserver.ClassroomServerProcess;
import classroomserver.TeacherClient;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

/**
 * J7–J15: Dart's calls on the la_liveroom channel, made on the app's MainActivity started as
 * Android starts it, so the plugin is the one its GeneratedPluginRegistrant registered.
 */
@RunWith(RobolectricTestRunner.class)
public class LaLiveroomPluginTest {
    /**
     * The last path segment is the one enterClassRoom stores as the room password, as j12 asserts.
     */
    private static final String ROOM_URL = "https://classroom.school.test/room/10001/live/pass10001";

    /**
     * The Robolectric application of the current test; Robolectric makes a fresh one for each
     * test.
     */
    private Application app;
    private MainActivity host;
    /**
     * The executor of the host's Flutter engine, through which calls are injected as if Dart had
     * made them.
     */
    private DartExecutor dart;
    /** The classroom run of J15 (com.lorlavio.liveroom.activity.main.ClassroomRun), when one was entered. */
    private Object classroomRun;

    @Before
    public void start() throws Exception {
        // First: the app's one OkHttpClient (made with LiveRoom) reads the trust store, which holds
        // the certificate the backend replacement makes when it starts.
        ClassroomServerProcess.startDefault();
        app = RuntimeEnvironment.getApplication();
        // androidx.startup keeps what it initialised in a static; each test has a fresh application.
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        // sInstance is private; clearing it makes the next AppInitializer.getInstance build a new
        // initializer for this test's application.
        instance.setAccessible(true);
        instance.set(null, null);
        // setupContentProvider creates the provider registered under this authority, which runs
        // the manifest-declared initializers the way an app start would.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.fenlarix.tigoenglish.student.androidx-startup");
        // The provider info is resolved from the manifest so the created provider gets its
        // declared authority and metadata.
        Robolectric.buildContentProvider(com.blankj.utilcode.util.UtilsFileProvider.class).create(
                app.getPackageManager().resolveContentProvider(
                        "com.fenlarix.tigoenglish.student.utilcode.fileprovider", PackageManager.GET_META_DATA));
        // LiveRoom is one object for the whole JVM: an entry left by an earlier test would block the next.
        LiveRoom.getInstance().entering = false;
        // detecting is reset for the same reason, for the device-check path that j13 takes.
        LiveRoom.getInstance().detecting = false;
        // setup runs create, start, post-create and resume, during which MainActivity builds its
        // Flutter engine.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = host.getFlutterEngine().getDartExecutor();
    }

    @After
    public void leave() throws Exception {
        // Ends the classroom that the last test entered, if any, through the run's leave method.
        if (classroomRun != null) invoke(classroomRun, "leave");
    }

    /** Dart's side of one call: the answer, if any came. */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Stays null while no answer has come, which lets tests tell a pending call from an
         * answered one.
         */
        String outcome;
        Object value;
        String message;
        Object details;

        /**
         * error keeps the code in value, so tests compare value with the error code whichever way
         * the call ended.
         */
        @Override public void success(Object result) { outcome = "success"; value = result; }
        @Override public void error(String code, String message, Object details) {
            outcome = "error"; value = code; this.message = message; this.details = details;
        }
        @Override public void notImplemented() { outcome = "notImplemented"; }
    }

    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        // callFromDart hands the call to the handler registered on this channel, as if Dart had
        // sent it.
        dart.callFromDart("la_liveroom", method, args, reply);
        // Idling runs the tasks posted to the main looper, so an answer given on the main thread
        // is in the Reply on return.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /**
     * Takes alternating keys and values, so map("a", 1, "b", 2) gives two entries; an odd count
     * throws, and a non-String key fails the cast.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the paused main looper while real time passes, until condition holds or the time is up. */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round idles 25 ms of looper time, checks the condition, and then sleeps 25 ms of
        // real time so background threads can post work. With 10_000 ms that is at most 400
        // rounds, and false comes back only once the real time is used up.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so the field
        // must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object invoke(Object owner, String name) throws Exception {
        // Only no-argument methods declared on the runtime class itself can be reached this way.
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    @Test
    public void j7_platformVersion() {
        Reply reply = call("getPlatformVersion", null);
        assertEquals("success", reply.outcome);
        assertEquals("Android " + Build.VERSION.RELEASE, reply.value);
        // An empty release would make the expected value just "Android " and let a blank answer
        // pass.
        assertFalse(Build.VERSION.RELEASE.isEmpty());
    }

    @Test
    public void j8_setBrandChangesTheBrandAndRefusesBadArgs() {
        // Tags 1, 2 and 0 each select a different brand; ending on 0 sets the brand that the
        // rejected calls below must leave unchanged.
        assertEquals("success", call("setBrand", map("brand", map("tag", 1))).outcome);
        assertEquals(LiveRoomBrand.ACE_ACADEMY, LiveRoom.getInstance().getBrand());
        assertEquals("success", call("setBrand", map("brand", map("tag", 2))).outcome);
        assertEquals(LiveRoomBrand.PANDA_ENGLISH, LiveRoom.getInstance().getBrand());
        assertEquals("success", call("setBrand", map("brand", map("tag", 0))).outcome);
        assertEquals(LiveRoomBrand.LORLAVIO, LiveRoom.getInstance().getBrand());

        // Each bad shape gets invalid_brand with its own message: no arguments, a brand that is
        // not a map, and a tag given as a string rather than an integer.
        Reply noArgs = call("setBrand", null);
        assertEquals("invalid_brand", noArgs.value);
        assertEquals("Missing brand arguments", noArgs.message);
        assertEquals("Missing brand information", call("setBrand", map("brand", 1)).message);
        assertEquals("Missing brand tag", call("setBrand", map("brand", map("tag", "1"))).message);
        // An unknown tag is an error whose details carry the tag, and the brand stays the last one
        // set.
        Reply unknown = call("setBrand", map("brand", map("tag", 7)));
        assertEquals("error", unknown.outcome);
        assertEquals("invalid_brand", unknown.value);
        assertEquals(7, unknown.details);
        assertEquals(LiveRoomBrand.LORLAVIO, LiveRoom.getInstance().getBrand());
    }

    @Test
    public void j9_cmd9DebugSettingIsSavedAndReadBack() {
        assertEquals(false, call("isCmd9SignalDebugOverlayEnabled", null).value);
        Reply set = call("setCmd9SignalDebugOverlayEnabled", map("enabled", true));
        assertEquals("success", set.outcome);
        assertEquals(true, call("isCmd9SignalDebugOverlayEnabled", null).value);
        assertTrue(Cmd9SignalDebugSettings.isEnabled(app));
        // The flag is stored in the named shared preferences, so it outlives the plugin call.
        assertTrue(app.getSharedPreferences("lorlavio_liveroom_debug", Context.MODE_PRIVATE)
                .getBoolean("cmd9_signal_debug_overlay_enabled", false));

        call("setCmd9SignalDebugOverlayEnabled", map("enabled", false));
        assertEquals(false, call("isCmd9SignalDebugOverlayEnabled", null).value);
        // A call without enabled is refused with its own error code.
        assertEquals("invalid_cmd9_debug_setting", call("setCmd9SignalDebugOverlayEnabled", map()).value);
    }

    @Test
    public void j10_toLoginOpensTheLoginScreen() {
        Reply reply = call("toLogin", null);
        assertEquals("success", reply.outcome);
        assertNull(reply.value);
        // The started intent is taken from the application's queue, then built and set up to show
        // that the login screen inflates.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.btnLogin));

        // A rotation: Flutter moves the registered plugin to the activity made anew.
        Map<?, ?> plugins = ReflectionHelpers.getField(host.getFlutterEngine().getPlugins(), "plugins");
        LaLiveroomPlugin plugin = (LaLiveroomPlugin) plugins.get(LaLiveroomPlugin.class);
        FragmentActivity rotated = Robolectric.buildActivity(FragmentActivity.class).create().get();
        plugin.onDetachedFromActivityForConfigChanges();
        // The proxy binding answers only getActivity, with the new activity, and returns null for
        // every other method.
        plugin.onReattachedToActivityForConfigChanges((ActivityPluginBinding) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ActivityPluginBinding.class},
                (proxy, method, args) -> "getActivity".equals(method.getName()) ? rotated : null));
        // mActivity is static, so later plugin calls from any instance start from the new
        // activity.
        assertSame("later calls start from the new activity", rotated, LaLiveroomPlugin.mActivity);
    }

    @Test
    public void j11_scanOfAnImageCropsItAndAnswersTheEnhancedFile() throws Exception {
        // A 200x100 photo: a light page (x 20..179, y 10..89) on a dark table.
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                boolean page = x >= 20 && x < 180 && y >= 10 && y < 90;
                // The x % 16 term varies the page's colour slightly along x, so the page is not a
                // single flat colour.
                picture.setRGB(x, y, page ? 0xD0C8B0 + (x % 16) : 0x302820);
            }
        }
        // The image is written to the application's cache directory, and its path is passed as
        // sourceImageUrl.
        File source = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(picture, "png", source);

        Reply reply = call("scanWithConfiguration", map("source", "image", "sourceImageUrl", source.getAbsolutePath()));
        // No answer yet: the plugin answers only after the crop screen's result has come back.
        assertNull("answered when the crop screen returns", reply.outcome);
        // The crop screen is started for a result from the host, so its result must later be
        // delivered back to the host.
        ShadowActivity.IntentForResult cropScreen = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropScreen.intent.getComponent().getClassName());

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropScreen.intent).setup().get();
        CropView cropView = crop.findViewById(com.lorlavio.android.flat.R.id.crop_view);
        // The view gets its bitmap asynchronously, so the test waits up to 10 seconds before
        // placing the corners.
        assertTrue(waitFor(() -> cropView.getBitmap() != null, 10_000));
        // The user puts the corners on the page's.
        float[] page = {20, 10, 180, 10, 180, 90, 20, 90};
        // getCorners' array is overwritten in place with four x, y pairs: the page's top left, top
        // right, bottom right and bottom left.
        System.arraycopy(page, 0, cropView.getCorners(), 0, 8);
        crop.findViewById(com.lorlavio.android.flat.R.id.btn_crop_done).performClick();
        assertTrue(waitFor(crop::isFinishing, 10_000));

        // receiveResult delivers the crop screen's result code and intent to the host as its
        // activity result, which leads to the plugin's answer below.
        shadowOf(host).receiveResult(cropScreen.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", reply.outcome);
        List<?> scans = (List<?>) ((Map<?, ?>) reply.value).get("scans");
        assertEquals(1, scans.size());
        File enhanced = new File((String) ((Map<?, ?>) scans.get(0)).get("enhancedUrl"));
        assertTrue(enhanced.isFile());
        // The page spans x 20 to 180, so the cropped image is 180 - 20 = 160 pixels wide.
        assertEquals(160, ImageIO.read(enhanced).getWidth());
    }

    private void allowClassroom() {
        // The shadow application then reports these permissions as granted to the classroom's
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO);
    }

    private Map<String, Object> student(String roomUrl) {
        // Role and user id are passed as strings; enterClassRoom turns the user id into the Long
        // asserted in j12.
        return map("roomUrl", roomUrl, "roomId", "10001", "role", "1", "userId", "30001", "username", "Student Sam");
    }

    @Test
    public void j12_enterClassRoomOpensTheClassroom() throws Exception {
        allowClassroom();
        // the student has passed the device check before
        app.getSharedPreferences("device_detect", Context.MODE_PRIVATE).edit()
                .putBoolean("device_detect_result", true).commit();

        // fewer than five path segments: no password, an error and nothing else
        Reply tooShort = call("enterClassRoom", student("https://classroom.school.test/room/10001"));
        // The call is refused before any side effect: no activity is started and the entering flag
        // is still clear.
        assertEquals("invalid_room_url", tooShort.value);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(LiveRoom.getInstance().entering);

        Reply reply = call("enterClassRoom", student(ROOM_URL));
        // The classroom opens after background work, so the test waits for a started activity to
        // appear.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10_000));
        // enterClassRoom gives no answer once the classroom opens.
        assertNull("success is not answered", reply.outcome);
        // The three hosts come from the room URL's domain put into the production templates.
        assertEquals("https://classroom.school.test", AppConfig.API_HOST);
        assertEquals("https://classroom-gateway.school.test", AppConfig.GATEWAY_HOST);
        assertEquals("https://datatransfer.school.test", AppConfig.DATA_HOST);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), next.getComponent().getClassName());
        LiveRoom room = LiveRoom.getInstance();
        assertEquals("10001", room.getRoomId());
        assertEquals(Long.valueOf(30001), room.getUserId());
        assertEquals("pass10001", room.getPassword());
        // enterClassRoom leaves source 2, while startDeviceDetect in j13 leaves source 1.
        assertEquals(2, room.getSource());
    }

    /** How many detection-config requests of student 30001 the backend replacement has answered. */
    private static long detectionConfigsServed() throws Exception {
        // The log path is the classroom.state system property, target/classroom by default, plus
        // .log.
        File log = new File(System.getProperty("classroom.state", "target/classroom") + ".log");
        String requests = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Only answered requests count: lines for this user's detection config that end in a 200
        // reply with code 200.
        return requests.lines().filter(line -> line.contains(
                "classroom-gateway.school.test/api/v1/non-core/ai/detection/config?userId=30001&role=1")
                && line.endsWith("-> 200 code=200")).count();
    }

    @Test
    public void j13_startDeviceDetectOpensTheCheckTheServerPicks() throws Exception {
        allowClassroom();
        // The log keeps requests from earlier tests, so the count is compared before and after the
        // call.
        long served = detectionConfigsServed();
        Map<String, Object> args = student(ROOM_URL);
        // The device check starts even without roomId.
        args.remove("roomId");
        Reply reply = call("startDeviceDetect", args);

        // The screen is chosen only after a request to the server, hence the longer 30-second
        // wait.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30_000));
        assertNull(reply.outcome);
        // the backend replacement's detection config (grayEnable false) picked the classic check
        assertEquals(served + 1, detectionConfigsServed());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceDetectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, LiveRoom.getInstance().getSource());
    }

    @Test
    public void j14_alreadyTestAnswersTheStoredDeviceCheck() throws Exception {
        // With no stored result, alreadyTest answers a map whose result is false.
        assertEquals(Collections.singletonMap("result", false), call("alreadyTest", null).value);
        // stored as the end of a device check stores it
        Method finish = Class.forName("com.lorlavio.liveroom.activity.detect.DeviceDetectResult")
                .getDeclaredMethod("finish", Context.class, boolean.class, Map.class);
        // finish is reached reflectively and called statically, with the host as its context.
        finish.setAccessible(true);
        // Stores a passed check, with an empty map as the extra data.
        finish.invoke(null, host, true, new HashMap<String, Object>());
        assertEquals(Collections.singletonMap("result", true), call("alreadyTest", null).value);
    }

    @Test
    public void j15_aDartErrorBecomesBridgeError() throws Exception {
        AtomicReference<Map<?, ?>> request = new AtomicReference<>();
        AtomicReference<Boolean> fileThere = new AtomicReference<>();
        // Replaces the host's Dart side: this handler receives the plugin's calls on la_liveroom
        // and answers the upload with an error.
        dart.setDartMethodCallHandler("la_liveroom", (call, result) -> {
            assertEquals("uploadClassroomScreenshot", call.method);
            request.set((Map<?, ?>) call.arguments);
            // The file is checked while the call runs, because after a reply the upload's
            // temporary file can be removed, as the last test shows.
            fileThere.set(new File((String) call.argument("filePath")).isFile());
            result.error("UPLOAD", "no network", null);
        });
        AtomicReference<ClassroomScreenshotUploadCoordinator.Result> done = new AtomicReference<>();
        // Starts a manual-refresh capture of the host; the listener records the coordinator's
        // final result.
        ClassroomScreenshotUploadCoordinator.captureAndUpload(host,
                ClassroomScreenshotUploadCoordinator.TriggerSource.MANUAL_REFRESH, null,
                new ClassroomScreenshotUploadCoordinator.Listener() {
                    @Override public void onCaptureFinished() { }
                    @Override public void onCompleted(ClassroomScreenshotUploadCoordinator.Result result) { done.set(result); }
                });
        assertTrue(waitFor(() -> done.get() != null, 10_000));
        assertTrue(fileThere.get());
        assertNotNull(request.get().get("requestId"));
        assertFalse(done.get().isSuccess());
        // A Dart error answer comes back as BRIDGE_ERROR rather than as the Dart error code
        // UPLOAD.
        assertEquals("BRIDGE_ERROR", done.get().getErrorCode());
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void j15_cmd16ForMeUploadsAScreenshotThroughDart() throws Exception {
        // The student enters the example room through enterClassRoom (the classroom tests' ClassroomRun).
        Method enter = Class.forName("com.lorlavio.liveroom.activity.main.ClassroomRun").getDeclaredMethod("enter");
        // enter is reached reflectively and called statically; the run it returns keeps the host,
        // the teacher client and the classroom controller in fields read below.
        enter.setAccessible(true);
        // Kept in the field so that leave ends the classroom even if an assertion below fails.
        classroomRun = enter.invoke(null);
        MainActivity runHost = (MainActivity) field(classroomRun, "host");
        TeacherClient teacher = (TeacherClient) field(classroomRun, "teacher");
        LiveRoomActivity classroom = ((ActivityController<LiveRoomActivity>) field(classroomRun, "classroom")).get();
        Object presenter = field(classroom, "liveRoomPresenter");
        Object init = presenter.getClass().getField("initProcessor").get(presenter);
        // Waits up to 60 seconds for the presenter's init processor to report that it has
        // finished, before the command is sent.
        assertTrue("classroom init finished", waitFor(() -> {
            try {
                return (Boolean) invoke(init, "isFinish");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 60_000));

        // Dart uploads the file it is given and answers with its URL.
        AtomicReference<Map<?, ?>> request = new AtomicReference<>();
        AtomicReference<Boolean> fileThere = new AtomicReference<>();
        AtomicReference<File> uploaded = new AtomicReference<>();
        runHost.getFlutterEngine().getDartExecutor().setDartMethodCallHandler("la_liveroom", (call, result) -> {
            // Other calls the classroom makes on this channel are answered notImplemented, so none
            // of them stays pending.
            if (!"uploadClassroomScreenshot".equals(call.method)) {
                result.notImplemented();
                return;
            }
            File file = new File((String) call.argument("filePath"));
            // An empty file counts as not there, so the upload must carry captured data.
            fileThere.set(file.isFile() && file.length() > 0);
            uploaded.set(file);
            request.set((Map<?, ?>) call.arguments);
            // The answer echoes the request id and gives a URL built from the file name.
            result.success(map("requestId", call.argument("requestId"), "success", true,
                    "url", "https://files.school.test/" + file.getName()));
        });

        // the teacher removes this student's tile: cmd16 for me
        teacher.send(16, map("userid", 30001L));
        assertTrue("uploadClassroomScreenshot called", waitFor(() -> request.get() != null, 30_000));
        assertTrue(fileThere.get());
        // The screenshot is handed over under a file name ending in .jpg.
        assertTrue(((String) request.get().get("fileName")).endsWith(".jpg"));
        assertNotNull(request.get().get("requestId"));
        // the reply is taken in: the upload finishes and its temporary file goes
        assertTrue(waitFor(() -> !uploaded.get().exists(), 10_000));
    }
}
