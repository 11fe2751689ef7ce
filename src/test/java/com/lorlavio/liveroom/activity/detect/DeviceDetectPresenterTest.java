/*
 * Drives DeviceDetectPresenter through the network, camera, microphone and speaker steps (indices
 * 0 to 3), using real detectors. Robolectric supplies a front camera, a microphone whose sample
 * level the test controls, and a media player with a 450 ms length. DetectTestServer answers the
 * check-URL and result endpoints. FakeUi passes reports and answers back into the presenter, so
 * values gathered by the detectors end up in the result body posted at the end. Tests pass, fail,
 * skip or retry steps, then check the stored preference and that report.
 */
package com.lorlavio.liveroom.activity.detect;

import static com.lorlavio.liveroom.activity.detect.DetectTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.detect.detector.CameraDetector;
import com.lorlavio.liveroom.activity.detect.detector.NetworkDetector;
import com.lorlavio.liveroom.activity.detect.detector.VoicePlayerDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The classic device check through its presenter, with a screen that forwards to the presenter the
 * way DeviceDetectActivity does, the real detectors, Robolectric's camera, microphone and player,
 * and a local classroom backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetectPresenterTest {
    /**
     * Amplitude written into every microphone sample; with it the microphone step passes, and the
     * tests set the level to 0 to make it fail.
     */
    private static final short LOUD = 3000;

    private Application app;
    private DetectTestServer server;
    private FakeUi ui;
    private DeviceDetectPresenter presenter;
    /**
     * Volatile because the AudioRecord source reads it while the test thread changes it between
     * steps.
     */
    private volatile short microphoneLevel;

    /** Forwards results and reports to the presenter as DeviceDetectActivity does. */
    private class FakeUi implements IDeviceDetect.UI {
        /**
         * Every progress value reported, in order.
         */
        final List<Integer> progress = new ArrayList<>();
        /**
         * Every camera size reported, as {width, height}.
         */
        final List<int[]> ratios = new ArrayList<>();
        boolean networkError;
        int played;
        /**
         * -1 until the first volume report.
         */
        int lastVolume = -1;

        @Override public void showNext() { }
        @Override public void showIndex(int index) { }
        @Override public void updateProgress(int currentStep, int playerStatus, boolean isDetecting) { }
        @Override public void showToast(String msg) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void onListenVoice(int volume) { lastVolume = volume; }
        /**
         * Choosing an answer on a step sets that step's detection result.
         */
        @Override public void onClickVoiceIndex(int index, boolean isPass) { presenter.setDetectPassed(isPass); }
        @Override public void onPlayCompleted() { played++; }
        @Override public void onVoiceInitUI(boolean startRecording) { }
        @Override public void onDetectSuccess() { presenter.setDetectPassed(true); }
        @Override public void onDetectFailure() { presenter.setDetectPassed(false); }
        @Override public void onSizeChanged(int width, int height) { }
        @Override public void onCameraRatioChanged(int width, int height) {
            ratios.add(new int[]{width, height});
            // The size is stored as "width*height", e.g. "640*480", the form the report body is
            // checked against.
            presenter.updateParam("cameraResolution", width + "*" + height);
        }
        @Override public void onProgress(int p) { progress.add(p); }
        @Override public void onNetworkError() { networkError = true; presenter.onNetworkError(); }
        @Override public void onReport(String key, Object value) { presenter.updateParam(key, value); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As the app's utilcode provider does at start: DataTracker's worker reads Utils.getApp().
        Utils.init(app);
        server = new DetectTestServer();
        // The check-URL endpoint returns data with a url; the result endpoint answers code 200
        // with null data.
        server.answer(DetectTestServer.CHECK_URL, "{\"url\":\"probe\"}");
        server.answer(DetectTestServer.RESULT, null);

        LiveRoom liveRoom = LiveRoom.getInstance();
        // These values show up in the report: roomId=31 in its query and userId 42 in its body.
        liveRoom.setRoomId("31");
        liveRoom.setUserId(42L);
        liveRoom.setRole(1);
        liveRoom.setSource(2);

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A single front-facing camera at id 0, so the camera step finds one; clearing the list
        // makes that step fail.
        ShadowCamera.addCameraInfo(0, front);
        microphoneLevel = LOUD;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Samples alternate between +level and -level, a square wave of that amplitude; a
                // level of 0 gives silence.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? microphoneLevel : -microphoneLevel);
                }
                // Reports every requested sample as read.
                return size;
            }
        });
        // Any source plays as 450 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(450, 0));

        ui = new FakeUi();
        presenter = new DeviceDetectPresenter(ui, app);
        presenter.setDetector(0, new NetworkDetector(ui));
        presenter.setDetector(1, new CameraDetector(ui, new SurfaceView(app)));
        presenter.setDetector(3, new VoicePlayerDetector(app, ui));
        // Clears the stored result, so no pass from an earlier test is carried into this one.
        app.getSharedPreferences("device_detect", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        // Stops any running detection before the server goes away.
        presenter.pauseDetect();
        server.stop();
        ShadowCamera.clearCameraInfo();
    }

    /** Network, camera and microphone detected; the speaker answered (music is the sample). */
    private void passFirstThreeSteps() throws Exception {
        presenter.tryStartDetect();
        waitFor("network result", () -> presenter.hasChecked(0));
        assertTrue(presenter.isDetectPassed(0));
        // Network progress arrives in six steps of 20, from 0 to 100.
        assertEquals(Arrays.asList(0, 20, 40, 60, 80, 100), ui.progress);
        assertTrue(LiveRoom.getInstance().getNetworkInfo() != null);

        // The camera result is set by the time nextStep returns, with no waiting.
        presenter.nextStep();
        // The camera opens as the step starts, and its picture is 640 by 480.
        assertTrue(presenter.isDetectPassed(1));
        assertEquals(640, ui.ratios.get(0)[0]);
        assertEquals(480, ui.ratios.get(0)[1]);

        presenter.nextStep();
        waitFor("microphone result", () -> presenter.hasChecked(2));
        assertTrue(presenter.isDetectPassed(2));
        // A loud microphone reports a volume above 60.
        assertTrue(ui.lastVolume > 60);

        // Leaves the presenter on the speaker step, index 3.
        presenter.nextStep();
    }

    private JSONObject awaitReport() throws Exception {
        waitFor("result report", () -> !server.requests(DetectTestServer.RESULT).isEmpty());
        DetectTestServer.Request report = server.requests(DetectTestServer.RESULT).get(0);
        // roomId=31 must be the first query parameter.
        assertEquals("roomId=31", report.query.split("&")[0]);
        return report.body;
    }

    private boolean storedResult() {
        return app.getSharedPreferences("device_detect", Context.MODE_PRIVATE)
                .getBoolean("device_detect_result", false);
    }

    @Test
    public void passingEveryStepStoresAndReportsAPass() throws Exception {
        passFirstThreeSteps();
        // Starts the speaker step; its answer is then chosen by index.
        presenter.tryStartDetect();
        // Index 2 is the right answer here, while index 0 fails, as the next test shows.
        presenter.getDetector(3).setSelectIndex(2);
        assertTrue(presenter.isDetectPassed(3));
        // nextStep on the last step ends the check: the result is stored and the report is sent.
        presenter.nextStep();

        assertTrue(presenter.isPassAll());
        assertTrue(storedResult());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // alreadyTest finds the stored pass.
        assertTrue(LiveRoom.getInstance().alreadyTest(activity));

        JSONObject body = awaitReport();
        assertTrue(body.getBooleanValue("result"));
        for (String step : new String[]{"network", "camera", "microphone", "speaker"}) {
            assertTrue(step, body.getBooleanValue(step));
        }
        assertEquals(42L, body.getLongValue("userId"));
        assertEquals("640*480", body.getString("cameraResolution"));
        assertEquals(2, body.getIntValue("speakerSelectIndex"));
        assertEquals(Integer.valueOf(1), body.getInteger("networkQuality"));
    }

    @Test
    public void aFailedStepStoresAndReportsAFailure() throws Exception {
        passFirstThreeSteps();
        presenter.tryStartDetect();
        // A dog was not what was played.
        presenter.getDetector(3).setSelectIndex(0);
        assertFalse(presenter.isDetectPassed(3));
        presenter.nextStep();

        assertFalse(presenter.isPassAll());
        // isPass stays true for the steps that passed; only the speaker step shows as failed.
        assertTrue(presenter.isPass(0) && presenter.isPass(1) && presenter.isPass(2));
        assertFalse(presenter.isPass(3));
        assertFalse(storedResult());
        JSONObject body = awaitReport();
        assertFalse(body.getBooleanValue("result"));
        assertFalse(body.getBooleanValue("speaker"));
        assertTrue(body.getBooleanValue("network"));
    }

    @Test
    public void aStepLeftUnansweredOrContinuedUnpassedFails() throws Exception {
        ShadowCamera.clearCameraInfo();
        presenter.tryStartDetect();
        waitFor("network result", () -> presenter.hasChecked(0));
        presenter.nextStep();
        // No camera: the step fails at once.
        assertTrue(presenter.hasChecked(1));
        assertFalse(presenter.isPass(1));
        microphoneLevel = 0;
        presenter.nextStep();
        waitFor("microphone result", () -> presenter.hasChecked(2));
        assertFalse(presenter.isDetectPassed(2));
        // "Continue anyway" on the failed microphone.
        presenter.setPassed(false);
        // Next on the speaker without listening.
        presenter.nextStep();

        // The speaker step got no answer, so moving past it counts as a failure.
        assertFalse(presenter.isPass(3));
        assertFalse(presenter.isPassAll());
        assertFalse(storedResult());
        assertFalse(awaitReport().getBooleanValue("result"));
    }

    @Test
    public void replayAndRestartDetectTheStepAgain() throws Exception {
        // Refusing the check URL makes the server return a code-500 envelope, which the detector
        // reports as a network error.
        server.refuse(DetectTestServer.CHECK_URL);
        presenter.tryStartDetect();
        waitFor("network result", () -> presenter.hasChecked(0));
        assertTrue(ui.networkError);
        assertFalse(presenter.isDetectPassed(0));
        assertFalse(presenter.isPass(0));

        // Replay: the step is being detected again, so nothing has failed yet.
        server.answer(DetectTestServer.CHECK_URL, "{\"url\":\"probe\"}");
        // Restarting clears the failure: isPass is true again right away, while isDetectPassed
        // stays false until the new result arrives.
        presenter.restartCurrent();
        assertTrue(presenter.isPass(0));
        assertFalse(presenter.isDetectPassed(0));
        waitFor("network passes", () -> presenter.isDetectPassed(0));

        presenter.nextStep();
        microphoneLevel = 0;
        presenter.nextStep();
        // Waits until the microphone step is both checked and failed.
        waitFor("silent microphone fails", () -> presenter.hasChecked(2) && !presenter.isPass(2));
        microphoneLevel = LOUD;
        // tryStartDetect on the failed step runs it again, clearing the failure at once.
        presenter.tryStartDetect();
        assertTrue(presenter.isPass(2));
        waitFor("microphone passes", () -> presenter.isDetectPassed(2));

        // Back to the camera and forward again keeps the results.
        presenter.lastStep();
        assertTrue(presenter.isDetectPassed(1));
        presenter.showIndex(2);
        assertTrue(presenter.isDetectPassed(2));
        // A step not reached yet cannot be shown.
        presenter.showIndex(4);
        assertFalse(presenter.hasChecked(4));
    }
}
