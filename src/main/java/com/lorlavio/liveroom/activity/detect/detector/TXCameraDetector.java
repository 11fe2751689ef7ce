package com.lorlavio.liveroom.activity.detect.detector;

import android.view.SurfaceView;

import com.lorlavio.liveroom.activity.detect.TXIDeviceDetect;

/**
 * Camera part of the AI-guided check. The result goes to the screen and, as the "camera" report,
 * to the presenter.
 */
public class TXCameraDetector extends BaseCameraDetector {
    private final TXIDeviceDetect.TXUI ui;

    public TXCameraDetector(TXIDeviceDetect.TXUI ui, SurfaceView preview) {
        super(preview);
        this.ui = ui;
    }

    @Override
    protected void onCameraOpened(int width, int height) {
        ui.onReport("camera", true);
        ui.onCameraRatioChanged(width, height);
        ui.onDetectSuccess();
    }

    @Override
    protected void onCameraFailed() {
        ui.onReport("camera", false);
        ui.onDetectFailure();
    }
}
