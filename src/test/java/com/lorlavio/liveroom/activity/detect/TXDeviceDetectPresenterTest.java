/*
 * Exercises TXDeviceDetectPresenter against a local DetectTestServer, with a FakeUi recording what
 * the presenter reports back. setUp registers canned answers for entry, the line, the AI
 * conversation calls, the network check URL and the result report, seeds LiveRoom with the user,
 * role, source and language, registers a front camera and clears the stored result.
 * runUpToTheMicrophone calls the presenter in the order the check needs (entry, room, AI start,
 * control, language update, network, camera) so that each call finds the LiveRoom state the
 * earlier ones left. The tests then feed the microphone a loud or silent wave and check the stored
 * preference and the reported body.
 */
package com.lorlavio.liveroom.activity.detect;

import static com.lorlavio.liveroom.activity.detect.DetectTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.activity.detect.detector.TXCameraDetector;
import com.lorlavio.liveroom.utils.TXRequestCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AI-guided device check through its presenter: entry, the TRTC room of the check's line, the
 * AI conversation calls, the network check, the camera and the microphone, then the stored and
 * reported result. The classroom backend is local; TRTC is the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TXDeviceDetectPresenterTest {
    /**
     * Prefix shared by the start, control and update paths that setUp registers.
     */
    private static final String AI = "/api/v1/non-core/ai/conversation/";

    private Application app;
    private DetectTestServer server;
    private FakeUi ui;
    private TXDeviceDetectPresenter presenter;

    /**
     * Keeps only what the tests assert on; onCameraRatioChanged and onReport pass their values to
     * updateParam, so the reported body carries them, for example cameraResolution.
     */
    private class FakeUi implements TXIDeviceDetect.TXUI {
        final List<Boolean> aiResponses = new ArrayList<>();
        final List<Integer> networkResults = new ArrayList<>();
        final List<int[]> volumes = new ArrayList<>();
        /**
         * Incremented on both success and failure, so it counts camera verdicts rather than
         * passes.
         */
        int cameraResults;

        @Override public void showToast(String message) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showChatRecord(String msg) { }
        @Override public void onDetectSuccess() { cameraResults++; }
        @Override public void onDetectFailure() { cameraResults++; }
        @Override public void onCameraRatioChanged(int width, int height) {
            presenter.updateParam("cameraResolution", width + "*" + height);
        }
        @Override public void onNetworkProgress(int progress) { }
        @Override public void onNetworkResult(int state) { networkResults.add(state); }
        @Override public void onVolumeDetected(int originVolume, int aiAvailableVolume) {
            volumes.add(new int[]{originVolume, aiAvailableVolume});
        }
        @Override public void onAiResponse(boolean isResponse) { aiResponses.add(isResponse); }
        @Override public void onReport(String key, Object value) { presenter.updateParam(key, value); }
    }

    /** Remembers how a request ended. */
    private static class Result implements TXRequestCallback {
        /**
         * Null until the request ends, and volatile because the callback can run on another thread
         * while waitFor polls it.
         */
        volatile Boolean success;

        @Override public void onSuccess() { success = true; }
        @Override public void onFailure() { success = false; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As the app's utilcode provider does at start: DataTracker's worker reads Utils.getApp().
        Utils.init(app);
        server = new DetectTestServer();
        server.answer("/eduroom/live/entry",
                "{\"roomId\":\"900001\",\"clientId\":1001,\"ticketAddress\":\"gw\",\"userToken\":\"token-1\"}");
        // The line path contains the room id that the entry answer returns, so the two must change
        // together.
        server.answer("/eduroom/live/900001/line/1",
                "{\"lineType\":3,\"apiKey\":\"1400000001\",\"channelId\":900001,\"uuId\":\"42\",\"token\":\"sig\"}");
        server.answer(AI + "start", "{\"conversationId\":\"c1\"}");
        server.answer(AI + "control", "{\"conversationId\":\"c1\"}");
        server.answer(AI + "update", null);
        server.answer(DetectTestServer.CHECK_URL, "{\"url\":\"probe\"}");
        server.answer(DetectTestServer.RESULT, null);

        LiveRoom liveRoom = LiveRoom.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("role", "1");
        params.put("userUuid", "42");
        params.put("userName", "Ann");
        params.put("source", 1);
        liveRoom.params = params;
        // roomId starts as null, so the entry assertions show that onTXEduRoom set it.
        liveRoom.setRoomId(null);
        liveRoom.setUserId(42L);
        liveRoom.setRole(1);
        liveRoom.setSource(1);
        liveRoom.setLanguage("en-US");

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        ui = new FakeUi();
        presenter = new TXDeviceDetectPresenter(ui, app);
        // Cleared so that each test's stored-result assertion reflects only its own finishDetect.
        app.getSharedPreferences("device_detect", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() {
        // setUp is undone in reverse: first the presenter, then the server, then the camera info.
        presenter.onDestroy();
        server.stop();
        ShadowCamera.clearCameraInfo();
    }

    private void await(String what, Result result) throws Exception {
        // Fails either on a timeout or when the request ended in onFailure.
        waitFor(what, () -> result.success != null);
        assertTrue(what, result.success);
    }

    /** Entry, TRTC room, AI start and language, network, camera: what comes before the microphone. */
    private void runUpToTheMicrophone() throws Exception {
        Result entry = new Result();
        presenter.onTXEduRoom(entry);
        await("entry", entry);
        assertEquals("900001", LiveRoom.getInstance().getRoomId());
        assertEquals("token-1", LiveRoom.getInstance().getUserToken());
        // The entry request body carries the userName placed in LiveRoom.params.
        assertEquals("Ann", server.requests("/eduroom/live/entry").get(0).body.getString("userName"));

        Result room = new Result();
        presenter.onTXTRTCEduRoom(LiveRoom.getInstance().getRoomId(), room);
        await("TRTC room", room);

        Result start = new Result();
        presenter.startAIConversation(start);
        await("AI start", start);
        JSONObject startBody = server.requests(AI + "start").get(0).body;
        assertEquals("900001", startBody.getString("trtcRoomId"));
        assertEquals("en-US", startBody.getString("language"));

        // controlAIConversation reports true at once, before the request returns, and false once
        // the answer arrives; the two indices check that order.
        presenter.controlAIConversation("1001");
        assertEquals(Boolean.TRUE, ui.aiResponses.get(0));
        waitFor("AI answered", () -> ui.aiResponses.size() == 2);
        assertEquals(Boolean.FALSE, ui.aiResponses.get(1));
        assertEquals("1001", server.requests(AI + "control").get(0).body.getString("code"));

        Result language = new Result();
        // A successful update also switches LiveRoom's language, so the later report carries fr-FR
        // instead of setUp's en-US.
        presenter.updateAIConversation("fr-FR", language);
        await("language", language);
        assertEquals("fr-FR", LiveRoom.getInstance().getLanguage());

        presenter.tryStartDetect();
        waitFor("network result", () -> !ui.networkResults.isEmpty());
        assertEquals(Integer.valueOf(1), ui.networkResults.get(0));
        // The test records the network verdict itself with setPassed; it is not taken from the
        // reported result.
        presenter.setPassed(true);

        TXCameraDetector camera = new TXCameraDetector(ui, new SurfaceView(app));
        // Registered under index 0 and started directly; with setUp's front camera it reports
        // exactly once before start returns.
        presenter.setDetector(0, camera);
        camera.start();
        assertEquals(1, ui.cameraResults);
    }

    /** The user speaks (a loud wave) or is silent; TRTC measures what the microphone hears. */
    private void microphoneHears(short amplitude) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read fills the buffer with a square wave of the given amplitude; an
                // amplitude of 0 gives silence.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
                return size;
            }
        });
    }

    /** Lets 200 ms pass until TRTC has reported a volume. */
    private int[] nextVolumeReport() throws Exception {
        int before = ui.volumes.size();
        waitFor("volume report", () -> {
            // Each poll advances looper time by 200 ms; the newest report is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ui.volumes.size() > before;
        });
        return ui.volumes.get(ui.volumes.size() - 1);
    }

    private JSONObject awaitReport() throws Exception {
        waitFor("result report", () -> !server.requests(DetectTestServer.RESULT).isEmpty());
        DetectTestServer.Request report = server.requests(DetectTestServer.RESULT).get(0);
        // Only the first query parameter is checked, and it must name the check room that entry
        // returned.
        assertEquals("roomId=900001", report.query.split("&")[0]);
        return report.body;
    }

    @Test
    public void aCheckWithEverythingWorkingStoresAndReportsAPass() throws Exception {
        microphoneHears((short) 12000);
        runUpToTheMicrophone();
        int[] last = nextVolumeReport();
        // With amplitude 12000 the presenter reports an origin volume of 37 and an AI-available
        // volume of 0.
        assertEquals(37, last[0]);
        assertEquals(0, last[1]);

        assertTrue(presenter.isPassAll());
        presenter.finishDetect();
        assertTrue(app.getSharedPreferences("device_detect", Context.MODE_PRIVATE)
                .getBoolean("device_detect_result", false));
        JSONObject body = awaitReport();
        assertTrue(body.getBooleanValue("result"));
        assertTrue(body.getBooleanValue("network"));
        assertTrue(body.getBooleanValue("camera"));
        assertTrue(body.getBooleanValue("microphone"));
        assertEquals("ai", body.getString("detectType"));
        assertEquals("fr-FR", body.getString("language"));
        // The resolution arrives through onCameraRatioChanged, which FakeUi forwards to
        // updateParam.
        assertEquals("640*480", body.getString("cameraResolution"));
    }

    @Test
    public void aSilentMicrophoneStoresAndReportsAFailure() throws Exception {
        microphoneHears((short) 0);
        runUpToTheMicrophone();
        assertEquals(0, nextVolumeReport()[0]);

        assertFalse(presenter.isPassAll());
        presenter.finishDetect();
        assertFalse(app.getSharedPreferences("device_detect", Context.MODE_PRIVATE)
                .getBoolean("device_detect_result", true));
        JSONObject body = awaitReport();
        assertFalse(body.getBooleanValue("result"));
        assertFalse(body.getBooleanValue("microphone"));
        assertTrue(body.getBooleanValue("camera"));
    }

    @Test
    public void aRefusedEntryFailsAndAWeakNetworkIsNotAPass() throws Exception {
        server.refuse("/eduroom/live/entry");
        Result entry = new Result();
        presenter.onTXEduRoom(entry);
        waitFor("entry", () -> entry.success != null);
        assertFalse(entry.success);

        // After the refused entry, the network check still runs, and its URL is refused as well.
        server.refuse(DetectTestServer.CHECK_URL);
        presenter.tryStartDetect();
        waitFor("network result", () -> !ui.networkResults.isEmpty());
        // Nothing answered: the network is down.
        assertEquals(Integer.valueOf(6), ui.networkResults.get(0));
        // The test marks the network step failed itself, and isPassAll then reports false.
        presenter.setPassed(false);
        assertFalse(presenter.isPassAll());
    }
}
