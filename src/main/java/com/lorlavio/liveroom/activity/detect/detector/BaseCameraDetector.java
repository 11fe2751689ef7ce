package com.lorlavio.liveroom.activity.detect.detector;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the device's camera (the front one when there is one) and shows its preview in a
 * SurfaceView. The camera counts as working once it has been opened and configured; the preview
 * starts as soon as the view's surface exists. Subclasses tell their screen.
 */
public abstract class BaseCameraDetector extends BaseDetector implements SurfaceHolder.Callback {
    private static final String TAG = "CameraDetector";
    /** Preview size asked for; the closest supported size is used. */
    private static final int WANTED_WIDTH = 640;
    private static final int WANTED_HEIGHT = 480;

    private final SurfaceView preview;
    private Camera camera;

    protected BaseCameraDetector(SurfaceView preview) {
        this.preview = preview;
    }

    @Override
    public void start() {
        stop();
        int cameraId = chooseCamera();
        if (cameraId < 0) {
            onCameraFailed();
            return;
        }
        int width;
        int height;
        int orientation;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            Camera.Size used = camera.getParameters().getPreviewSize();
            width = used.width;
            height = used.height;
            orientation = displayOrientation(cameraId);
            camera.setDisplayOrientation(orientation);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera " + cameraId + " cannot be opened", e);
            releaseCamera();
            onCameraFailed();
            return;
        }
        SurfaceHolder holder = preview.getHolder();
        holder.addCallback(this);
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            startPreview(holder);
        }
        // Turned a quarter, the picture is as high as the sensor is wide.
        if (orientation % 180 == 0) {
            onCameraOpened(width, height);
        } else {
            onCameraOpened(height, width);
        }
    }

    @Override
    public void stop() {
        preview.getHolder().removeCallback(this);
        releaseCamera();
    }

    /** The camera is open; width and height are those of the picture as shown. */
    protected abstract void onCameraOpened(int width, int height);

    /** There is no camera, or it cannot be opened. */
    protected abstract void onCameraFailed();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview cannot start", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private static int chooseCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return count > 0 ? 0 : -1;
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - WANTED_WIDTH) + Math.abs(size.height - WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** The rotation that shows the camera's picture upright on the current display. */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        WindowManager windowManager = (WindowManager) preview.getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's picture comes mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
