/*
 * Takes a screenshot of an Activity's decor view on the main thread, scaled so its longer edge is
 * at most 1920 px, and writes it as a JPEG into the cache folder liveroom/classroom_screenshots.
 * On API 26 and above it uses PixelCopy with a 500 ms timeout and falls back to View.draw on
 * timeout, error or exception; older versions draw the view directly. Each capture path ends in
 * one finishCapture call, which calls onCaptureFinished, then either reports failure or hands the
 * bitmap to a single daemon thread that encodes it, recycles it and posts onFileReady or onFailure
 * back to the main thread. deleteTemporaryFile queues on that same thread, so it runs after any
 * write already queued.
 */
package com.lorlavio.liveroom.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.lorlavio.liveroom.utils.XLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Captures the current classroom view without blocking the UI thread for I/O.
 */
public final class ClassroomScreenshotCaptureManager {

    private static final String TAG = "ClassroomScreenshot";
    private static final int MAX_LONG_EDGE = 1920;
    private static final int JPEG_QUALITY = 80;
    private static final long CAPTURE_TIMEOUT_MS = 500;
    private static final String CACHE_PARENT_DIR = "liveroom";
    private static final String CACHE_DIR = "classroom_screenshots";
    /**
     * That is 86,400,000 ms; older files in the cache folder are deleted each time a new
     * screenshot is written.
     */
    private static final long STALE_FILE_AGE_MS = 24 * 60 * 60 * 1000L;

    public static final String ERROR_CAPTURE_FAILED = "CAPTURE_FAILED";
    public static final String ERROR_ENCODE_FAILED = "ENCODE_FAILED";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One worker thread serializes every write and delete; as a daemon it does not keep the
     * process alive.
     */
    private static final ExecutorService FILE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "lr-classroom-screenshot");
        thread.setDaemon(true);
        return thread;
    });

    private ClassroomScreenshotCaptureManager() {
    }

    /**
     * For each capture, onCaptureFinished comes first, then exactly one of onFileReady or
     * onFailure, all on the main thread.
     */
    public interface Callback {
        void onCaptureFinished();

        void onFileReady(File screenshotFile);

        void onFailure(String errorCode);
    }

    public static void capture(Activity activity, long captureId, Callback callback) {
        Runnable captureTask = () -> captureOnMain(activity, captureId, callback);
        // Runs inline when already on the main thread, otherwise posts, since the view, the
        // timeout and the PixelCopy callback are all handled on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            captureTask.run();
        } else {
            MAIN_HANDLER.post(captureTask);
        }
    }

    private static void captureOnMain(Activity activity,
                                      long captureId,
                                      Callback callback) {
        // Built before the checks so every path passes the same folder to finishCapture, though
        // failure paths never write to it.
        File taskDir = new File(new File(activity.getCacheDir(), CACHE_PARENT_DIR), CACHE_DIR);
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "[LR] Activity 已结束，无法截图");
            finishCapture(null, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
            return;
        }
        Window window = activity.getWindow();
        View rootView = window == null ? null : window.getDecorView();
        // A view not yet laid out has width or height 0, which would give an empty bitmap size.
        if (rootView == null || rootView.getWidth() <= 0 || rootView.getHeight() <= 0) {
            Log.w(TAG, "[LR] 课堂 View 尺寸无效，无法截图");
            finishCapture(null, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
            return;
        }
        // Example: a 2400 x 1080 view gives ratio 0.8 and a 1920 x 864 bitmap; a 1280 x 720 view
        // keeps its size.
        int[] outputSize = calculateBitmapSize(rootView.getWidth(), rootView.getHeight());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            captureWithPixelCopy(window,
                    rootView,
                    taskDir,
                    outputSize[0],
                    outputSize[1],
                    captureId,
                    callback);
        } else {
            Bitmap bitmap = drawView(rootView, outputSize[0], outputSize[1]);
            finishCapture(bitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
        }
    }

    private static void captureWithPixelCopy(Window window,
                                             View rootView,
                                             File taskDir,
                                             int width,
                                             int height,
                                             long captureId,
                                             Callback callback) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable throwable) {
            Log.w(TAG, "[LR] 创建 PixelCopy Bitmap 失败，改用 View.draw", throwable);
            Bitmap fallbackBitmap = drawView(rootView, width, height);
            finishCapture(fallbackBitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
            return;
        }
        // Whichever of the timeout, the copy callback or the exception path flips this first owns
        // the bitmap and the single finishCapture call; the others back off.
        AtomicBoolean finished = new AtomicBoolean(false);
        Runnable timeoutFallback = () -> {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            XLogger.w(TAG, "PixelCopy timed out, using View.draw fallback");
            Log.w(TAG, "[LR] PixelCopy 超时，改用 View.draw");
            Bitmap fallbackBitmap = drawView(rootView, width, height);
            finishCapture(fallbackBitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
        };
        MAIN_HANDLER.postDelayed(timeoutFallback, CAPTURE_TIMEOUT_MS);
        try {
            PixelCopy.request(window, bitmap, copyResult -> {
                // Getting here after the timeout won means the fallback already reported, so the
                // late bitmap is only recycled.
                if (!finished.compareAndSet(false, true)) {
                    recycle(bitmap);
                    return;
                }
                // Cancels the pending timeout so it cannot start a second capture after this
                // result.
                MAIN_HANDLER.removeCallbacks(timeoutFallback);
                if (copyResult == PixelCopy.SUCCESS) {
                    finishCapture(bitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
                } else {
                    recycle(bitmap);
                    Log.w(TAG, "[LR] PixelCopy 失败，改用 View.draw code=" + copyResult);
                    XLogger.w(TAG, "PixelCopy failed with code " + copyResult + ", using View.draw fallback");
                    Bitmap fallbackBitmap = drawView(rootView, width, height);
                    finishCapture(fallbackBitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
                }
            }, MAIN_HANDLER);
        } catch (Throwable throwable) {
            if (finished.compareAndSet(false, true)) {
                Log.w(TAG, "[LR] PixelCopy 发生异常，改用 View.draw", throwable);
                MAIN_HANDLER.removeCallbacks(timeoutFallback);
                recycle(bitmap);
                Bitmap fallbackBitmap = drawView(rootView, width, height);
                finishCapture(fallbackBitmap, taskDir, captureId, callback, ERROR_CAPTURE_FAILED);
            }
        }
    }

    private static void finishCapture(Bitmap bitmap,
                                      File taskDir,
                                      long captureId,
                                      Callback callback,
                                      String fallbackError) {
        // Called before the bitmap check, so callers learn capture is over even when it failed or
        // encoding is still pending.
        callback.onCaptureFinished();
        if (bitmap == null) {
            Log.w(TAG, "[LR] 未获取到截图 Bitmap errorCode=" + fallbackError);
            callback.onFailure(fallbackError);
            return;
        }
        try {
            // The bitmap now belongs to the worker, which recycles it after encoding; callers must
            // not reuse it.
            FILE_EXECUTOR.execute(() -> persistBitmap(bitmap, taskDir, captureId, callback));
        } catch (Throwable throwable) {
            recycle(bitmap);
            Log.e(TAG, "[LR] 提交 JPEG 写入任务失败", throwable);
            callback.onFailure(ERROR_ENCODE_FAILED);
        }
    }

    private static void persistBitmap(Bitmap bitmap,
                                      File taskDir,
                                      long captureId,
                                      Callback callback) {
        // Stays ENCODE_FAILED unless the folder is usable, compress returns true and the stream
        // closes without throwing; any exception leaves it set.
        String errorCode = ERROR_ENCODE_FAILED;
        File screenshotFile = null;
        try {
            if ((taskDir.exists() || taskDir.mkdirs()) && taskDir.isDirectory()) {
                cleanupStaleFiles(taskDir);
                // createTempFile adds a random part, e.g. classroom_7_<random>.jpg, so repeated
                // captures with the same id do not overwrite each other.
                screenshotFile = File.createTempFile("classroom_" + captureId + "_", ".jpg", taskDir);
                String compressResult;
                // The result only counts once the stream has been closed (and flushed) successfully
                try (BufferedOutputStream outputStream = new BufferedOutputStream(
                        new FileOutputStream(screenshotFile))) {
                    compressResult = bitmap.compress(Bitmap.CompressFormat.JPEG,
                            JPEG_QUALITY,
                            outputStream) ? null : ERROR_ENCODE_FAILED;
                }
                errorCode = compressResult;
            }
        } catch (Throwable ignored) {
        }
        recycle(bitmap);
        if (errorCode != null) {
            Log.w(TAG, "[LR] JPEG 写入失败 errorCode=" + errorCode);
            if (screenshotFile != null) {
                // Removes a partly written file so a failed capture leaves nothing behind.
                screenshotFile.delete();
            }
            postFailure(callback, errorCode);
            return;
        }
        // Copied because screenshotFile is reassigned above and the lambda needs an effectively
        // final reference.
        File readyFile = screenshotFile;
        MAIN_HANDLER.post(() -> callback.onFileReady(readyFile));
    }

    private static int[] calculateBitmapSize(int viewWidth, int viewHeight) {
        int longEdge = Math.max(viewWidth, viewHeight);
        if (longEdge <= MAX_LONG_EDGE) {
            return new int[]{viewWidth, viewHeight};
        }
        float ratio = MAX_LONG_EDGE / (float) longEdge;
        return new int[]{
                Math.max(1, Math.round(viewWidth * ratio)),
                Math.max(1, Math.round(viewHeight * ratio))
        };
    }

    private static Bitmap drawView(View rootView, int width, int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Scales the canvas by the same ratio as the bitmap, e.g. 1920/2400 = 0.8 on both
            // axes, so the whole view fits.
            canvas.scale(width / (float) rootView.getWidth(), height / (float) rootView.getHeight());
            rootView.draw(canvas);
            return bitmap;
        } catch (Throwable throwable) {
            Log.w(TAG, "[LR] View.draw 截图失败", throwable);
            XLogger.w(TAG, "View.draw fallback failed");
            return null;
        }
    }

    public static void deleteTemporaryFile(File screenshotFile) {
        // Only files whose parent folder is classroom_screenshots and grandparent is liveroom are
        // deleted; the check compares folder names, not full paths.
        if (screenshotFile == null || !isManagedTemporaryFile(screenshotFile)) {
            return;
        }
        try {
            FILE_EXECUTOR.execute(() -> {
                // Missing files are skipped; only a failed delete of an existing file is logged.
                if (screenshotFile.exists() && !screenshotFile.delete()) {
                    Log.w(TAG, "[LR] 缓存截图删除失败 fileName=" + screenshotFile.getName());
                    XLogger.w(TAG, "Failed to delete classroom screenshot cache file");
                }
            });
        } catch (Throwable throwable) {
            Log.w(TAG, "[LR] 提交缓存清理任务失败", throwable);
            XLogger.w(TAG, "Failed to schedule classroom screenshot cache deletion");
        }
    }

    private static boolean isManagedTemporaryFile(File screenshotFile) {
        File parentDir = screenshotFile.getParentFile();
        File grandParentDir = parentDir == null ? null : parentDir.getParentFile();
        return parentDir != null
                && CACHE_DIR.equals(parentDir.getName())
                && grandParentDir != null
                && CACHE_PARENT_DIR.equals(grandParentDir.getName());
    }

    private static void cleanupStaleFiles(File taskDir) {
        File[] files = taskDir.listFiles();
        if (files == null) {
            return;
        }
        // A file last modified 25 hours ago falls before the cutoff and is deleted; one from 23
        // hours ago is kept.
        long cutoff = System.currentTimeMillis() - STALE_FILE_AGE_MS;
        for (File candidate : files) {
            if (candidate.isFile() && candidate.lastModified() < cutoff) {
                candidate.delete();
            }
        }
    }

    private static void postFailure(Callback callback, String errorCode) {
        // Posted so failures found on the worker thread reach the callback on the main thread.
        MAIN_HANDLER.post(() -> callback.onFailure(errorCode));
    }

    private static void recycle(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so a path that recycles twice does no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
