package com.lorlavio.liveroom.activity.detect;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorlavio.liveroom.activity.detect.detector.BaseDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the classic device check. It walks the steps 0 network, 1 camera, 2 microphone,
 * 3 player (speaker) and 4 result, runs each step's detection, and keeps per step:
 * <ul>
 * <li>the detected result (isDetectPassed), set by the step's detection;</li>
 * <li>the pass (isPass), which follows the detected result unless the user decides otherwise
 * ("continue" on a failed step). It reads true until the step has failed, so the step being
 * detected shows highlighted;</li>
 * <li>whether the step is done (hasChecked).</li>
 * </ul>
 * The network, camera and player steps have detectors (slots 0, 1 and 3); the presenter listens to
 * the microphone itself. Reaching the result page stores and reports the result.
 */
public class DeviceDetectPresenter implements IDeviceDetect.Presenter {
    private static final String TAG = "DeviceDetectPresenter";

    static final int STEP_NETWORK = 0;
    static final int STEP_CAMERA = 1;
    static final int STEP_MICROPHONE = 2;
    static final int STEP_PLAYER = 3;
    static final int STEP_RESULT = 4;
    /** Report keys of the checked steps, by step. */
    private static final String[] STEP_KEYS = {"network", "camera", "microphone", "speaker"};

    /** Player states passed with updateProgress. */
    private static final int PLAYER_IDLE = 0;
    private static final int PLAYER_PLAYED = 1;

    private static final int SAMPLE_RATE = 16000;
    /** How long the microphone is listened to, at most. */
    private static final int LISTEN_SAMPLES = SAMPLE_RATE * 10;
    /** A buffer at least this loud (dB over one PCM step) counts as voice; speech is about 60. */
    private static final int VOICE_VOLUME = 45;
    /** Voice heard for this long (0.3 s) passes the microphone. */
    private static final int VOICE_SAMPLES = SAMPLE_RATE * 3 / 10;

    private final IDeviceDetect.UI ui;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<BaseDetector> detectors = new SparseArray<>();
    private final Map<String, Object> params = new HashMap<>();
    private final boolean[] passed = {true, true, true, true};
    private final Boolean[] detectResults = new Boolean[4];
    private final boolean[] checked = new boolean[4];
    private int currentStep = STEP_NETWORK;
    private int reachedStep = STEP_NETWORK;
    private int playerStatus = PLAYER_IDLE;
    private volatile int microphoneSession;

    public DeviceDetectPresenter(IDeviceDetect.UI ui, Context context) {
        this.ui = ui;
        this.context = context;
    }

    @Override
    public void setDetector(int index, BaseDetector detector) {
        detectors.put(index, detector);
    }

    @Override
    public BaseDetector getDetector(int index) {
        return detectors.get(index);
    }

    @Override
    public void tryStartDetect() {
        if (currentStep < STEP_RESULT) {
            startStep(currentStep);
        }
    }

    @Override
    public void pauseDetect() {
        stopDetect();
    }

    @Override
    public void nextStep() {
        if (currentStep >= STEP_RESULT) {
            return;
        }
        // A step left before its detection gave a result has not passed.
        if (detectResults[currentStep] == null) {
            record(currentStep, false);
        }
        moveOn();
    }

    @Override
    public void lastStep() {
        if (currentStep <= STEP_NETWORK) {
            return;
        }
        stopDetect();
        currentStep--;
        ui.showIndex(currentStep);
        enterStep(currentStep, true);
    }

    @Override
    public void setPassed(boolean passed) {
        if (currentStep >= STEP_RESULT) {
            return;
        }
        record(currentStep, passed);
        moveOn();
    }

    @Override
    public void showIndex(int index) {
        if (index < 0 || index > reachedStep || index == currentStep) {
            return;
        }
        stopDetect();
        currentStep = index;
        ui.showIndex(index);
        enterStep(index, true);
    }

    @Override
    public void restartCurrent() {
        tryStartDetect();
    }

    @Override
    public void setDetectPassed(boolean passed) {
        if (currentStep >= STEP_RESULT) {
            return;
        }
        detectResults[currentStep] = passed;
        record(currentStep, passed);
        checked[currentStep] = true;
        ui.updateProgress(currentStep, playerStatus, false);
    }

    @Override
    public void updateParam(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public void onNetworkError() {
        params.put("networkError", true);
        setDetectPassed(false);
    }

    @Override
    public boolean hasChecked(int index) {
        return index < STEP_RESULT ? checked[index] : reachedStep == STEP_RESULT;
    }

    @Override
    public boolean isPass(int index) {
        return index < STEP_RESULT ? passed[index] : isPassAll();
    }

    @Override
    public boolean isPassAll() {
        for (int i = 0; i < STEP_RESULT; i++) {
            if (!checked[i] || !passed[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDetectPassed(int index) {
        return index < STEP_RESULT ? Boolean.TRUE.equals(detectResults[index]) : isPassAll();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stopDetect();
    }

    private void record(int step, boolean pass) {
        passed[step] = pass;
        params.put(STEP_KEYS[step], pass);
    }

    /** The current step is done: on to the next one. */
    private void moveOn() {
        checked[currentStep] = true;
        stopDetect();
        currentStep++;
        reachedStep = Math.max(reachedStep, currentStep);
        ui.showNext();
        enterStep(currentStep, false);
    }

    /**
     * Shows a step's state on arriving at it. The camera always starts again, since its preview is
     * live; another step starts only when it has no result yet (a revisited step shows the result it
     * had). The player waits for the user to ask for the sample.
     */
    private void enterStep(int step, boolean revisit) {
        if (step == STEP_RESULT) {
            ui.updateProgress(step, playerStatus, false);
            DeviceDetectResult.finish(context, isPassAll(), params);
        } else if (step == STEP_PLAYER) {
            if (!revisit) {
                playerStatus = PLAYER_IDLE;
                ui.onVoiceInitUI(true);
            }
            ui.updateProgress(step, playerStatus, false);
        } else if (step == STEP_CAMERA || detectResults[step] == null) {
            startStep(step);
        } else {
            ui.updateProgress(step, playerStatus, false);
        }
    }

    private void startStep(int step) {
        stopDetect();
        if (step == STEP_PLAYER) {
            playerStatus = PLAYER_PLAYED;
            ui.updateProgress(step, playerStatus, false);
            detectors.get(STEP_PLAYER).start();
            return;
        }
        detectResults[step] = null;
        passed[step] = true;
        ui.updateProgress(step, playerStatus, true);
        if (step == STEP_MICROPHONE) {
            startMicrophone();
        } else {
            detectors.get(step).start();
        }
    }

    private void stopDetect() {
        microphoneSession++;
        for (int i = 0; i < detectors.size(); i++) {
            detectors.valueAt(i).stop();
        }
    }

    private void startMicrophone() {
        final int session = ++microphoneSession;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listen(session);
            }
        }, "device-detect-microphone").start();
    }

    /**
     * Records from the microphone until voice has been heard long enough, or for ten seconds of
     * sound at most, showing each buffer's level. Runs on its own thread; results go to the main
     * thread, and only while the session is still the current one.
     */
    private void listen(final int session) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        boolean voiced = false;
        int loudest = 0;
        try {
            if (bufferSize > 0) {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
                short[] buffer = new short[bufferSize / 2];
                int heard = 0;
                int voice = 0;
                record.startRecording();
                while (session == microphoneSession && heard < LISTEN_SAMPLES) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        break;
                    }
                    heard += read;
                    final int volume = volume(buffer, read);
                    loudest = Math.max(loudest, volume);
                    post(session, new Runnable() {
                        @Override
                        public void run() {
                            ui.onListenVoice(volume);
                        }
                    });
                    if (volume >= VOICE_VOLUME) {
                        voice += read;
                        if (voice >= VOICE_SAMPLES) {
                            voiced = true;
                            break;
                        }
                    }
                }
                record.stop();
            }
        } catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "the microphone cannot record", e);
        } finally {
            if (record != null) {
                record.release();
            }
        }
        final boolean pass = voiced;
        final int maxVolume = loudest;
        post(session, new Runnable() {
            @Override
            public void run() {
                params.put("microphoneVolume", maxVolume);
                setDetectPassed(pass);
            }
        });
    }

    private void post(final int session, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == microphoneSession) {
                    runnable.run();
                }
            }
        });
    }

    /** Level of a buffer in decibels over one PCM step: 0 for silence, about 90 at full scale. */
    private static int volume(short[] buffer, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += buffer[i] * (double) buffer[i];
        }
        double rms = Math.sqrt(sum / length);
        return rms < 1 ? 0 : (int) (20 * Math.log10(rms));
    }
}
