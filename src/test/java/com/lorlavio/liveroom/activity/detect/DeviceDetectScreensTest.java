/*
 * Drives the device-check screens end to end under Robolectric: each test calls the host
 * activity's la_liveroom method channel as Dart would, waits for the app to start a check
 * activity, builds that activity from the captured intent and taps through its steps. setUp resets
 * the LiveRoom singleton, the androidx startup instance and the stored check result, fakes the
 * camera, microphone and media player, then starts MainActivity. tearDown destroys every screen
 * collected in screens. Progress is read from the bound views, the device_detect shared
 * preferences and the JSONL record files of the classroom server process, so the helpers poll the
 * main looper and wall-clock time together.
 */
package com.lorlavio.liveroom.activity.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.fenlarix.tigoenglish.student.MainActivity;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.LiveRoomBrand;
import com.lorlavio.liveroom.R;
import com.lorlavio.liveroom.activity.detect.theme.DeviceDetectThemeManager;
import com.lorlavio.liveroom.activity.main.LiveRoomActivity;
import com.lorlavio.liveroom.bean.LanguageBean;
import com.lorlavio.liveroom.databinding.ActivityAiDeviceDetectBinding;
import com.lorlavio.liveroom.databinding.ActivityDeviceDetectBinding;
import com.lorlavio.liveroom.http.bean.PPDetectRoomResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import classroomserver.ClassroomServerProcess;
import io.flutter.plugin.common.MethodChannel;

/**
 * The device check screens as the program opens them (J16, J17): Dart calls la_liveroom on the host
 * activity, LiveRoom asks the backend replacement which check to show, and the screen it starts is
 * brought up and clicked through. The device is Robolectric's: a front camera, a microphone that
 * hears the user speak, a player that plays the sample.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectScreensTest {
    /**
     * Shared by enterClassRoom and detectArgs; after joining with it, the join test expects
     * LiveRoom to hold room id "10001" and password "pass10001".
     */
    private static final String ROOM_URL = "https://classroom.school.test/room/10001/live/pass10001";
    /** A user speaking into the microphone: about 70 dB over one PCM step. */
    private static final short VOICE = 3000;

    private Application app;
    private MainActivity host;
    /**
     * Every activity controller a test builds is added here so tearDown can pause, stop and
     * destroy the ones still alive.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Starts the local classroom backend before the app makes any request; the record files
        // that recordCount reads come from it.
        ClassroomServerProcess.startDefault();
        app = RuntimeEnvironment.getApplication();
        // LiveRoom lives as long as the JVM; each test is a fresh start of the app.
        LiveRoom liveRoom = LiveRoom.getInstance();
        // The singleton is not rebuilt between tests, so these flags and ids would otherwise carry
        // an earlier test's join or check into this one.
        liveRoom.entering = false;
        liveRoom.detecting = false;
        liveRoom.setRoomId(null);
        liveRoom.setUserToken(null);

        // What the device has: the permissions granted, a front camera, a microphone the user
        // speaks into, and a player that knows the sample sound (450 ms).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        // Camera id 0 is registered as front-facing; tearDown clears the camera info so the next
        // setUp can add it again.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read fills the whole requested range and reports it all as read, so the
                // recorder never blocks and always hears the same loud level; for example, size 4
                // gives 3000, -3000, 3000, -3000.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? VOICE : -VOICE);
                }
                return size;
            }
        });
        // Every media source reports a 450 ms duration, so the speaker step's sample can play to
        // its end on the looper clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(450, 0));

        // The app's content providers, then its launcher activity.
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The authorities are the app's own, so the androidx startup and utilcode file providers
        // are created as the installed app would have them.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.fenlarix.tigoenglish.student.androidx-startup");
        Robolectric.buildContentProvider(com.blankj.utilcode.util.UtilsFileProvider.class).create(
                app.getPackageManager().resolveContentProvider(
                        "com.fenlarix.tigoenglish.student.utilcode.fileprovider", PackageManager.GET_META_DATA));
        // Cleared before the host starts, so storedResult reads false at the start of every test.
        app.getSharedPreferences("device_detect", Context.MODE_PRIVATE).edit().clear().commit();
        // The host is fully set up so that its Flutter engine exists for call().
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Only screens not yet destroyed are driven through pause, stop and destroy.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        ShadowCamera.clearCameraInfo();
        // Brand and entering are singleton state; the brand test changes the brand, so it is put
        // back to LORLAVIO for the next test.
        LiveRoom.getInstance().setBrand(LiveRoomBrand.LORLAVIO);
        LiveRoom.getInstance().entering = false;
    }

    // ------------------------------------------------------------------ J16

    @Test
    public void j16_startDeviceDetectWalksTheClassicCheckToAStoredPass() throws Exception {
        // Counted first so that the later wait looks for a new passing record rather than one that
        // an earlier test left in the shared file.
        int reports = recordCount("detect-results", "\"result\":true");
        call("startDeviceDetect", detectArgs());
        // startedScreen asserts that the app chose the classic DeviceDetectActivity for the
        // server's configuration.
        DeviceDetectActivity screen = startedScreen(DeviceDetectActivity.class);
        // binding is private, so it is read by reflection to reach the step layouts.
        ActivityDeviceDetectBinding b = ReflectionHelpers.getField(screen, "binding");

        walkToResult(b);
        // Started on its own (source 1): a pass offers "finish", which only closes the screen.
        assertTrue(storedResult());
        // The channel's alreadyTest answer must agree with the stored preference checked just
        // above.
        assertEquals(Boolean.TRUE, call("alreadyTest", new HashMap<>()).get("result"));
        waitFor("result reported", () -> recordCount("detect-results", "\"result\":true") > reports);
        click(b.resultLayoutNew.tvFinishCenter);
        assertTrue(screen.isFinishing());
        // peek returns null when nothing was started, which shows that finish did not open the
        // classroom.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void j16_aJoinWithoutAPassChecksFirstAndNextEntersTheClassroom() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("roomUrl", ROOM_URL);
        args.put("roomId", "10001");
        args.put("role", "1");
        args.put("userId", "30001");
        args.put("username", "Student Sam");
        // setUp cleared any stored pass, so joining must first start the device check instead of
        // the classroom.
        call("enterClassRoom", args);
        DeviceDetectActivity screen = startedScreen(DeviceDetectActivity.class);
        ActivityDeviceDetectBinding b = ReflectionHelpers.getField(screen, "binding");

        walkToResult(b);
        assertTrue(storedResult());
        // Joining (source 2): a pass offers "next", which continues into the classroom.
        click(b.resultLayoutNew.nextStepCenter);
        assertTrue(screen.isFinishing());
        // getNextStartedActivity takes the intent off the queue; after next, the first started
        // activity must be the classroom.
        Intent classroom = shadowOf(app).getNextStartedActivity();
        assertNotNull(classroom);
        assertEquals(LiveRoomActivity.class.getName(), classroom.getComponent().getClassName());
        // The join's room id and password must survive the check so that the classroom opens the
        // right room.
        assertEquals("pass10001", LiveRoom.getInstance().getPassword());
        assertEquals("10001", LiveRoom.getInstance().getRoomId());
    }

    @Test
    public void j16_eachBrandThemesTheScreen() throws Exception {
        // Each array is indexed by brand tag 0, 1 or 2; tag 2 reuses the default network icon, so
        // only tag 1 differs in that array.
        int[] themes = {R.style.Theme_DeviceDetectTheme, R.style.Theme_DeviceDetectTheme_AceAcademy,
                R.style.Theme_DeviceDetectTheme_PandaEnglish};
        int[] tips = {R.string.device_detect_welcome_tips, R.string.device_detect_welcome_tips_ace_academy,
                R.string.device_detect_welcome_tips_panda_english};
        int[] networkIcons = {R.mipmap.ic_device_detect_network_highlight,
                R.mipmap.aa_ic_device_detect_network_highlight, R.mipmap.ic_device_detect_network_highlight};
        List<Integer> highlightColors = new ArrayList<>();
        // For each tag the brand is set through the channel before the screen is built, so the
        // theme is picked when the screen is created.
        for (int tag = 0; tag < 3; tag++) {
            Map<String, Object> brand = new HashMap<>();
            brand.put("tag", tag);
            Map<String, Object> args = new HashMap<>();
            args.put("brand", brand);
            // A success key means the handler answered, whatever value it returned.
            assertTrue(call("setBrand", args).containsKey("success"));

            // Built directly rather than from a started intent, since only the theming is checked
            // here.
            ActivityController<DeviceDetectActivity> controller = Robolectric.buildActivity(DeviceDetectActivity.class).setup();
            screens.add(controller);
            DeviceDetectActivity screen = controller.get();
            assertFalse("the screen came up", screen.isFinishing());
            ActivityDeviceDetectBinding b = ReflectionHelpers.getField(screen, "binding");
            // getThemeResId is not public, so it is called by reflection.
            assertEquals(themes[tag], (int) ReflectionHelpers.callInstanceMethod(screen, "getThemeResId"));
            assertEquals(screen.getString(tips[tag]), b.welcomeLayout.tips.getText().toString());
            assertEquals(networkIcons[tag], resourceOf(b.progressLayout.networkIcon));
            // Colours are collected rather than compared with fixed values; the check after the
            // loop only needs the three of them to differ.
            highlightColors.add(b.progressLayout.networkText.getCurrentTextColor());
            LiveRoomBrand brandNow = LiveRoom.getInstance().getBrand();
            // Only tag 2 has its own logo; the other two brands share R.mipmap.logo.
            assertEquals(tag == 2 ? R.mipmap.panda_logo : R.mipmap.logo, DeviceDetectThemeManager.getBrandLogoRes(brandNow));
        }
        // Each brand's own colour.
        assertEquals(3, highlightColors.stream().distinct().count());
    }

    /** Welcome → network → camera → microphone → speaker (the sample is music) → result. */
    private void walkToResult(ActivityDeviceDetectBinding b) throws Exception {
        // Each pass button appears only once its step has measured, so the walk waits on
        // visibility before it taps; click itself fails on a hidden view.
        click(b.welcomeLayout.start);
        waitFor("network measured", () -> b.networkLayout.pass.isShown());
        // The network step must reach 100% before its pass button is offered.
        assertEquals("100%", b.networkLayout.progressText.getText().toString());
        click(b.networkLayout.pass);

        assertTrue(b.cameraLayout.getRoot().isShown());
        // Hidden exception text means the front camera registered in setUp was opened.
        assertFalse(b.cameraLayout.tvCameraException.isShown());
        click(b.cameraLayout.pass);

        waitFor("voice heard", () -> b.microphoneLayout.pass.isShown());
        // The square wave from setUp must drive the level bar above 60.
        assertTrue(b.microphoneLayout.microphoneProgress.getProgress() > 60);
        click(b.microphoneLayout.pass);

        assertTrue(b.voiceLayout.getRoot().isShown());
        click(b.voiceLayout.voiceContainer);
        // The drawable is resolved from the screen's own context, so the brand theme decides which
        // guide image counts as played.
        int guide = DeviceDetectThemeManager.resolveDrawable(b.getRoot().getContext(), R.attr.deviceDetectVoiceGuideImage);
        waitFor("the sample played", () -> resourceOf(b.voiceLayout.ivVoiceGuideBg) == guide);
        // The test picks music as the sound heard, and the tick must show before it moves on.
        click(b.voiceLayout.llMusic);
        assertTrue(b.voiceLayout.ivCheckboxMusic.isShown());
        click(b.voiceLayout.nextStep);

        assertTrue(b.resultLayoutNew.getRoot().isShown());
        assertTrue(b.resultLayoutNew.tips.isShown());
        // A hidden failure-tips layout means that every step counted as passed.
        assertFalse(b.resultLayoutNew.llFailureTipsLayout.isShown());
    }

    // ------------------------------------------------------------------ J17

    /**
     * The rooms file the JVM's server runs with (one per JVM) picks the classic check
     * (detection.grayEnable false), so the AI-guided screen is started the way LiveRoom starts it
     * for grayEnable true: with the detection config as its extra. Everything after that is the
     * backend replacement's real work: the check room's entry and line, the AI conversation, the
     * network measurement, the stored and reported result.
     */
    @Test
    public void j17_theAiCheckRunsNetworkCameraAndMicrophoneThenFinishes() throws Exception {
        // Only AI passes are counted: a line must contain both texts.
        int reports = recordCount("detect-results", "\"detectType\":\"ai\"", "\"result\":true");
        TXDeviceDetectActivity screen = openAiCheck();
        ActivityAiDeviceDetectBinding b = ReflectionHelpers.getField(screen, "binding");

        // The user picks English: the network stage runs.
        GridView languages = screen.findViewById(R.id.language_select_grid);
        // Item 0 of the grid is tapped; the assertion below expects that item to set en-US.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        waitFor("network stage", () -> b.networkLayout.getRoot().isShown());
        waitFor("network measured", () -> b.detectAssist.btnNextCenter.isShown());
        assertEquals("en-US", LiveRoom.getInstance().getLanguage());
        click(b.detectAssist.btnNextCenter);

        // Camera, then the microphone: TRTC hears the user speak until the check offers to finish.
        assertTrue(b.hardwareLayout.getRoot().isShown());
        String finish = screen.getString(R.string.device_detect_finish);
        // Only the start of the button text is compared with the finish string, so any extra text
        // after it does not matter.
        waitFor("camera and microphone done", () -> b.detectAssist.btnNextCenter.isShown()
                && b.detectAssist.btnNextCenter.getText().toString().startsWith(finish));
        click(b.detectAssist.btnNextCenter);

        assertTrue(screen.isFinishing());
        assertTrue(storedResult());
        // LiveRoom's own alreadyTest is checked here, next to the stored preference.
        assertTrue(LiveRoom.getInstance().alreadyTest(host));
        waitFor("result reported",
                () -> recordCount("detect-results", "\"detectType\":\"ai\"", "\"result\":true") > reports);
        // Started on its own (source 1): finishing does not enter a classroom.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void j17_backStopsTheAutomaticSteps() throws Exception {
        TXDeviceDetectActivity screen = openAiCheck();
        ActivityAiDeviceDetectBinding b = ReflectionHelpers.getField(screen, "binding");
        // Counted before back, so the final comparison sees only prompts made after leaving.
        int prompts = recordCount("ai-conversations", "\"code\":\"1002\"");
        click(b.ivDeviceBack);
        assertTrue(screen.isFinishing());
        // the language prompt falls due 6 s after the greeting
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(1_000);
        }
        assertEquals("no prompt after back", prompts, recordCount("ai-conversations", "\"code\":\"1002\""));
    }

    /** startDeviceDetect, the AI-guided screen brought up, and the AI's greeting. */
    private TXDeviceDetectActivity openAiCheck() throws Exception {
        // Taken first, so the wait below sees this check's own greeting.
        int greeted = recordCount("ai-conversations", "\"code\":\"1001\"");
        call("startDeviceDetect", detectArgs());
        waitFor("LiveRoom opens a check", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent off the queue leaves it empty, which the j17 finish test relies on
        // when it peeks afterwards.
        Intent picked = shadowOf(app).getNextStartedActivity();
        Intent intent = picked;
        // If the app started any other screen, the test builds the AI screen's intent itself:
        // grayEnable true, English and Chinese offered, and LiveRoom's gray flag set to match.
        if (!TXDeviceDetectActivity.class.getName().equals(picked.getComponent().getClassName())) {
            PPDetectRoomResponse detection = new PPDetectRoomResponse();
            detection.grayEnable = true;
            detection.languageConfig = Arrays.asList(language("English", "en-US"), language("中文", "zh-CN"));
            LiveRoom.getInstance().setRoomGrayEnable(true);
            intent = new Intent(host, TXDeviceDetectActivity.class);
            intent.putExtra("detect_ai_room_info", detection);
        }
        ActivityController<TXDeviceDetectActivity> controller = Robolectric.buildActivity(TXDeviceDetectActivity.class, intent).setup();
        screens.add(controller);

        // Entry into a device-check room, its TRTC room, then the AI starts talking.
        waitFor("the AI greets", () -> recordCount("ai-conversations", "\"code\":\"1001\"") > greeted);
        // The room id now set must be numeric and at least 900001; parseLong fails the test if it
        // is not a number.
        assertTrue(Long.parseLong(LiveRoom.getInstance().getRoomId()) >= 900001);
        return controller.get();
    }

    private static LanguageBean language(String name, String code) {
        LanguageBean bean = new LanguageBean();
        bean.name = name;
        bean.code = code;
        return bean;
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> detectArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("roomUrl", ROOM_URL);
        // role and userId are ints here, whereas the join test passes them as strings.
        args.put("role", 1);
        args.put("userId", 30001);
        args.put("username", "Student Sam");
        return args;
    }

    /** Dart's call on la_liveroom; the reply's outcome is the key ("success" holds the result). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, Object args) {
        // success stores the raw result under "success" and, when the result is a map, also copies
        // its entries to the top level so callers can read keys such as result directly; error
        // stores only the code and notImplemented stores true, so the three outcomes are told
        // apart by key.
        Map<String, Object> reply = new HashMap<>();
        host.getFlutterEngine().getDartExecutor().callFromDart("la_liveroom", method, args, new MethodChannel.Result() {
            @Override public void success(Object result) {
                reply.put("success", result);
                if (result instanceof Map) {
                    reply.putAll((Map<String, Object>) result);
                }
            }
            @Override public void error(String code, String message, Object details) { reply.put("error", code); }
            @Override public void notImplemented() { reply.put("notImplemented", true); }
        });
        // Idling runs the handler and anything it posted before the reply is read; an answer
        // delivered later from another thread would be missed.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The activity the app started, brought up as Android would. */
    private <T extends Activity> T startedScreen(Class<T> type) throws Exception {
        waitFor("the app starts " + type.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        // The intent is taken off the queue and its component checked before building, so a wrong
        // screen fails here rather than in a later step.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        assertFalse("the screen came up", controller.get().isFinishing());
        return controller.get();
    }

    /** A tap on a view the user sees, a moment after the last one. */
    private static void click(View view) {
        assertTrue("shown: " + view.getResources().getResourceEntryName(view.getId()), view.isShown());
        // 600 ms of looper time passes before each tap, so taps are spaced apart and delayed work
        // from the previous tap has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        // Idling after the tap runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while time passes, until the condition holds (30 s at most). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            // Each round advances looper time by 50 ms and sleeps 20 ms of real time so background
            // threads can make progress; the 30 s deadline is wall-clock, so looper time can run
            // far past 30 s, for example 500 rounds give 25 s of looper time in at least 10 s of
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static int resourceOf(ImageView view) {
        // 0 means there is no drawable; otherwise this is the resource id that Robolectric
        // recorded the drawable being created from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean storedResult() {
        // Defaults to false, so a missing key reads as no pass.
        return app.getSharedPreferences("device_detect", Context.MODE_PRIVATE).getBoolean("device_detect_result", false);
    }

    /** Lines of one of the backend replacement's records holding every text given. */
    private static int recordCount(String kind, String... texts) {
        // The directory follows the classroom.state system property and defaults to
        // target/classroom; a missing file counts as zero records.
        Path file = Paths.get(System.getProperty("classroom.state", "target/classroom"), "records", kind + ".jsonl");
        if (!Files.exists(file)) {
            return 0;
        }
        try {
            int count = 0;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                // A line counts only if it contains every text, by plain substring anywhere in the
                // line; with no texts, every line counts.
                boolean all = true;
                for (String text : texts) {
                    all &= line.contains(text);
                }
                if (all) count++;
            }
            return count;
        } catch (IOException e) {
            // Read errors are rethrown unchecked so that the helper can be used inside
            // BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }
}
