package com.lorlavio.liveroom.activity.detect.detector;

import android.view.SurfaceView;

import com.lorlavio.liveroom.activity.detect.IDeviceDetect;

/**
 * Camera step of the classic check: the preview shows in the step's view, and the step passes when
 * the camera opens.
 */
public class CameraDetector extends BaseCameraDetector {
    private final IDeviceDetect.UI ui;

    public CameraDetector(IDeviceDetect.UI ui, SurfaceView preview) {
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
