package com.lorlavio.liveroom.activity.detect;

import androidx.lifecycle.LifecycleObserver;

import com.lorlavio.liveroom.activity.detect.detector.BaseDetector;

/**
 * Contract of the classic device check. Steps are 0 network, 1 camera, 2 microphone, 3 player
 * (speaker) and 4 the result page.
 */
public interface IDeviceDetect {

    interface UI {
        /** Slides to the next step's page. */
        void showNext();

        /** Jumps to a step's page without animation. */
        void showIndex(int index);

        /**
         * Redraws the progress bar and the current step's panel. The second value is the player
         * state of step 3 (0 nothing played yet, 1 a sample was played); the third tells whether
         * the current step is still being detected.
         */
        void updateProgress(int currentStep, int playerStatus, boolean isDetecting);

        void showToast(String msg);

        void showLoading();

        void hideLoading();

        /** Microphone level of the latest recorded buffer, in decibels (0 for silence). */
        void onListenVoice(int volume);

        /** The user's answer to the sample that was played, and whether it was the right one. */
        void onClickVoiceIndex(int index, boolean isPass);

        void onPlayCompleted();

        void onVoiceInitUI(boolean startRecording);

        void onDetectSuccess();

        void onDetectFailure();

        void onSizeChanged(int width, int height);

        void onCameraRatioChanged(int width, int height);

        /** Network check progress, 0..100. */
        void onProgress(int progress);

        /** The network check reached the server with none of its requests. */
        void onNetworkError();

        /** A measurement for the result report, e.g. "networkRtt" -> 35. */
        void onReport(String key, Object value);
    }

    interface Presenter extends LifecycleObserver {
        void setDetector(int index, BaseDetector detector);

        BaseDetector getDetector(int index);

        /** Starts (or starts again) the detection of the current step. */
        void tryStartDetect();

        void pauseDetect();

        /** Leaves the current step with its result and shows the next one. */
        void nextStep();

        void lastStep();

        /** Records the user's verdict on the current step and moves on. */
        void setPassed(boolean passed);

        /** Shows a step that has already been reached. */
        void showIndex(int index);

        /** Detects the current step again from the start. */
        void restartCurrent();

        /** Records the detected result of the current step. */
        void setDetectPassed(boolean passed);

        void updateParam(String key, Object value);

        void onNetworkError();

        boolean hasChecked(int index);

        boolean isPass(int index);

        boolean isPassAll();

        boolean isDetectPassed(int index);
    }
}
