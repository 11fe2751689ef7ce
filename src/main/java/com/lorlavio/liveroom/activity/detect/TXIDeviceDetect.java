package com.lorlavio.liveroom.activity.detect;

import androidx.lifecycle.LifecycleObserver;

import com.lorlavio.liveroom.activity.detect.detector.BaseDetector;
import com.lorlavio.liveroom.utils.TXRequestCallback;

/**
 * Contract of the AI-guided device check: an AI conversation in a TRTC room talks the user
 * through language, network, camera and microphone.
 */
public interface TXIDeviceDetect {

    interface TXUI {
        void showToast(String message);

        void showLoading();

        void hideLoading();

        /** Adds a line to the robot's chat record. */
        void showChatRecord(String msg);

        /** The camera opened. */
        void onDetectSuccess();

        /** The camera could not be opened. */
        void onDetectFailure();

        void onCameraRatioChanged(int width, int height);

        /** Network check progress, 0..100. */
        void onNetworkProgress(int progress);

        /**
         * Network quality on TRTC's scale: 1 excellent, 2 good, 3 poor, 4 bad, 5 very bad,
         * 6 down.
         */
        void onNetworkResult(int state);

        /**
         * The user's microphone level and the AI's voice level (both 0..100) in the TRTC room.
         * A non-zero AI level means the AI is talking.
         */
        void onVolumeDetected(int originVolume, int aiAvailableVolume);

        /** true while the AI is working out its answer to a control code. */
        void onAiResponse(boolean isResponse);

        void onReport(String key, Object value);
    }

    interface TXPresenter extends LifecycleObserver {
        void pauseDetect();

        /** Runs the network check. */
        void tryStartDetect();

        /** Enters the check's room on the classroom server. */
        void onTXEduRoom(TXRequestCallback callback);

        /** Joins the TRTC room of the check's line, where the AI talks to the user. */
        void onTXTRTCEduRoom(String roomId, TXRequestCallback callback);

        void startAIConversation(TXRequestCallback callback);

        /** Switches the AI conversation to a language code such as "fr-FR". */
        void updateAIConversation(String code, TXRequestCallback callback);

        /** Tells the AI which point of the check has been reached, e.g. "2002". */
        void controlAIConversation(String code);

        void updateParam(String key, Object value);

        /** Records the network result. */
        void setPassed(boolean passed);

        void setDetector(int index, BaseDetector detector);

        boolean isPassAll();

        /** Stores and reports the result and leaves the TRTC room. */
        void finishDetect();
    }
}
