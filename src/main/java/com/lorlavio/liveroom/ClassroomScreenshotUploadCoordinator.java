/*
 * Runs one screenshot capture, hands the file to the host's upload handler, logs one tracking
 * event and tells the listener, all from a single captureAndUpload call. Capture callbacks lead to
 * upload, whose callback leads to finish, which reports, deletes the temporary file and notifies;
 * capture failures and startup exceptions report directly. Each call owns one ListenerDispatcher
 * whose flags make reporting, capture-finished and completion each happen at most once, even when
 * callbacks race or repeat. Listener callbacks run on the main thread, while tracking and file
 * deletion run on whichever thread delivered the callback.
 */
package com.lorlavio.liveroom;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.manager.ClassroomScreenshotCaptureManager;
import com.lorlavio.liveroom.utils.XLogger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 教室截图采集、上传和结果打点的协调入口。
 */
public final class ClassroomScreenshotUploadCoordinator {
    /**
     * Tracking event name sent with every result, success or failure.
     */
    public static final String EVENT_NAME = "CLASSROOM_SCREENSHOT_UPLOAD_RESULT";
    private static final String TAG = "ClassroomScreenshot";
    private static final String ERROR_HANDLER_UNAVAILABLE = "HANDLER_UNAVAILABLE";
    private static final String ERROR_HANDLER_EXCEPTION = "HANDLER_EXCEPTION";
    private static final String ERROR_CAPTURE_FAILED = "CAPTURE_FAILED";
    private static final String ERROR_UPLOAD_FAILED = "UPLOAD_FAILED";
    private static final String ERROR_BRIDGE = "BRIDGE_ERROR";
    private static final String ERROR_ENCODE_FAILED = "ENCODE_FAILED";
    /**
     * Shared by all calls; bound to the main looper so posts from background threads reach the
     * listener on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The string value is what gets logged as triggerSource; only CMD16 also adds the cmd and
     * signalId fields to the event.
     */
    public enum TriggerSource {
        CMD16("cmd16"),
        MANUAL_REFRESH("manual_refresh"),
        TICKET_REFRESH("ticket_refresh"),
        DEBUG_TEST("debug_test");

        private final String value;

        TriggerSource(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Both callbacks are delivered on the main thread, each at most once per captureAndUpload
     * call.
     */
    public interface Listener {
        void onCaptureFinished();

        void onCompleted(Result result);
    }

    /**
     * Built only by createResult, so success is true exactly when url is non-empty, and then
     * errorCode is null.
     */
    public static final class Result {

        /**
         * 失败时清洗后的诊断字段；成功或无诊断信息时为空 Map。
         */
        private final Map<String, Object> failureDetails;
        private final boolean success;
        private final String url;
        private final String errorCode;
        private final long durationMs;

        private Result(boolean success, String url, String errorCode, long durationMs, Map<String, Object> failureDetails) {
            this.failureDetails = failureDetails;
            this.success = success;
            this.url = url;
            this.errorCode = errorCode;

            this.durationMs = durationMs;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUrl() {
            return url;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Map<String, Object> getFailureDetails() {
            return failureDetails;
        }

        public long getDurationMs() {
            return durationMs;
        }
    }

    private ClassroomScreenshotUploadCoordinator() {
    }

    /**
     * Returns at once; the outcome arrives through the listener, and a null listener still gets
     * the tracking event.
     */
    public static void captureAndUpload(Activity activity, TriggerSource triggerSource, String signalId, Listener listener) {
        // Monotonic start time; durationMs in the result counts from here, so it includes capture
        // as well as upload.
        long startedAt = SystemClock.elapsedRealtime();
        // One dispatcher per call, so its once-only flags never leak between separate screenshots.
        ListenerDispatcher listenerDispatcher = new ListenerDispatcher(listener);
        try {
            String requestId = UUID.randomUUID().toString();
            // 在采集启动前固定本次请求对应的上下文，供异步回调使用。
            LiveRoom liveRoom = LiveRoom.getInstance();
            // Room and user are read once here and captured by the callbacks, so a later room
            // change cannot alter what this request reports.
            String roomId = liveRoom.getRoomId() == null ? "" : liveRoom.getRoomId();
            String userId = String.valueOf(liveRoom.getUserId());
            String normalizedSignalId = signalId == null ? "" : signalId.trim();
            long sourceVisibleAt = System.currentTimeMillis();
            ClassroomScreenshotCaptureManager.capture(activity, sourceVisibleAt, new ClassroomScreenshotCaptureManager.Callback() {
                // Capture completion is reported separately from the result, so the listener hears
                // it before the upload finishes.
                @Override
                public void onCaptureFinished() {
                    // 采集结束即通知监听方，不等待上传完成。
                    listenerDispatcher.onCaptureFinished();
                }

                @Override
                public void onFileReady(File screenshotFile) {
                    // Hands the file to upload, which owns it from here and deletes it through
                    // finish.
                    upload(screenshotFile, requestId, roomId, userId, triggerSource, normalizedSignalId, startedAt, listenerDispatcher);
                }

                // No file exists on this path, so the result is reported directly without the
                // temporary-file cleanup that finish does.
                @Override
                public void onFailure(String errorCode) {
                    Log.w(TAG, "[LR] 截图失败 requestId=" + requestId + ", errorCode=" + errorCode);
                    // Only ENCODE_FAILED keeps its own code; every other capture error, including
                    // null, is reported as CAPTURE_FAILED.
                    String publicErrorCode = ERROR_ENCODE_FAILED.equals(errorCode) ? ERROR_ENCODE_FAILED : ERROR_CAPTURE_FAILED;
                    // The guard stops a second report if the capture manager also delivered a file
                    // or failed twice.
                    if (listenerDispatcher.resultReported.compareAndSet(false, true)) {
                        listenerDispatcher.onCompleted(report(
                                roomId,
                                userId,
                                triggerSource,
                                normalizedSignalId,
                                startedAt,
                                null,
                                publicErrorCode));
                    }
                }
            });
        } catch (Throwable throwable) {
            // Reached when setup or the capture call itself throws, before any request context can
            // be trusted, so room and user are reported as empty strings.
            Log.e(TAG, "[LR] 启动截图发生异常", throwable);
            XLogger.w(TAG, "Failed to start classroom screenshot capture");
            // 启动失败时同样通知采集结束，并上报失败结果。
            listenerDispatcher.onCaptureFinished();
            // Uses the same flag as finish, so a callback that already reported before the throw
            // is not reported again.
            if (listenerDispatcher.resultReported.compareAndSet(false, true)) {
                listenerDispatcher.onCompleted(report(
                        "",
                        "",
                        triggerSource,
                        signalId == null ? "" : signalId.trim(),
                        startedAt,
                        null,
                        ERROR_CAPTURE_FAILED));
            }
        }
    }

    /**
     * Passes the file to the host handler and routes every outcome, including exceptions, through
     * finish so the file is always deleted once.
     */
    private static void upload(File screenshotFile, String requestId, String roomId, String userId, TriggerSource triggerSource, String signalId, long startedAt, ListenerDispatcher listenerDispatcher) {
        try {
            ClassroomScreenshotUploadHandler uploadHandler = LiveRoom.getInstance().getClassroomScreenshotUploadHandler();
            // Without a registered handler the result is HANDLER_UNAVAILABLE and the screenshot is
            // discarded.
            if (uploadHandler == null) {
                Log.w(TAG, "[LR] 未找到上传处理器 requestId=" + requestId);
                finish(screenshotFile, roomId, userId, triggerSource, signalId, startedAt, null, ERROR_HANDLER_UNAVAILABLE, listenerDispatcher);
                return;
            }
            // Sends the request id with the path, so the response can be matched to this request
            // by ClassroomScreenshotUploadResponse.parse.
            Map<String, Object> request = new HashMap<>();
            request.put("requestId", requestId);
            request.put("filePath", screenshotFile.getAbsolutePath());
            request.put("fileName", screenshotFile.getName());
            // The handler may answer on any thread and may even answer and then throw; finish's
            // once-only flag keeps only the first outcome.
            uploadHandler.upload(request, response -> {
                try {
                    // A mismatched id or a null response parses to BRIDGE_ERROR instead of
                    // throwing.
                    ClassroomScreenshotUploadResponse uploadResponse = ClassroomScreenshotUploadResponse.parse(requestId, response);
                    finish(
                            screenshotFile,
                            roomId,
                            userId,
                            triggerSource,
                            signalId,
                            startedAt,
                            uploadResponse.url,
                            uploadResponse.errorCode,
                            uploadResponse.failureDetails,
                            listenerDispatcher);
                } catch (Throwable throwable) {
                    Log.e(TAG, "[LR] 处理上传结果发生异常 requestId=" + requestId, throwable);
                    // Errors while handling the response are reported as BRIDGE_ERROR, separate
                    // from HANDLER_EXCEPTION, which covers the upload call itself throwing.
                    finish(screenshotFile, roomId, userId, triggerSource, signalId, startedAt, null, ERROR_BRIDGE, listenerDispatcher);
                }
            });
        } catch (Throwable throwable) {
            Log.e(TAG, "[LR] 调用上传处理器发生异常 requestId=" + requestId, throwable);
            XLogger.w(TAG, "Failed to start classroom screenshot upload");
            finish(screenshotFile, roomId, userId, triggerSource, signalId, startedAt, null, ERROR_HANDLER_EXCEPTION, listenerDispatcher);
        }
    }

    /**
     * Convenience overload for outcomes with no diagnostic fields.
     */
    private static void finish(File screenshotFile, String roomId, String userId, TriggerSource triggerSource, String signalId, long startedAt, String url, String errorCode, ListenerDispatcher listenerDispatcher) {
        finish(screenshotFile, roomId, userId, triggerSource, signalId, startedAt, url, errorCode, Collections.emptyMap(), listenerDispatcher);
    }

    private static void finish(File screenshotFile, String roomId, String userId, TriggerSource triggerSource, String signalId, long startedAt, String url, String errorCode, Map<String, Object> failureDetails, ListenerDispatcher listenerDispatcher) {
        // Only the first caller gets past this check; later ones skip reporting, deletion and
        // notification.
        if (!listenerDispatcher.resultReported.compareAndSet(false, true)) return;
        Result result = report(roomId, userId, triggerSource, signalId, startedAt, url, errorCode, failureDetails);
        // The file is deleted before the listener runs, so the listener must not expect the local
        // file to exist.
        ClassroomScreenshotCaptureManager.deleteTemporaryFile(screenshotFile);
        listenerDispatcher.onCompleted(result);
    }

    private static Result report(String roomId, String userId, TriggerSource triggerSource, String signalId, long startedAt, String url, String errorCode) {
        return report(roomId, userId, triggerSource, signalId, startedAt, url, errorCode, Collections.emptyMap());
    }

    /**
     * Tracking failures are caught and logged, so the listener still receives the result when
     * logging throws.
     */
    private static Result report(String roomId, String userId, TriggerSource triggerSource, String signalId, long startedAt, String url, String errorCode, Map<String, Object> failureDetails) {
        Result result = createResult(startedAt, url, errorCode, failureDetails);
        Map<String, Object> params = new HashMap<>();
        params.put("eventFlag", "1");
        params.put("category", "room_event");
        params.put("module", "SIGNAL");
        params.put("roomId", roomId);
        params.put("userId", userId);

        Map<String, Object> extra = new HashMap<>();
        extra.put("triggerSource", triggerSource.getValue());
        // Only the CMD16 source adds the signal id and cmd 16; other sources send neither field.
        if (triggerSource == TriggerSource.CMD16) {
            extra.put("cmd", 16);
            extra.put("signalId", signalId);
        }
        extra.put("uploadStatus", result.isSuccess() ? "success" : "failed");
        extra.put("durationMs", result.getDurationMs());
        if (result.isSuccess()) {
            extra.put("screenshotUrl", result.getUrl());
        } else {
            extra.put("errorCode", result.getErrorCode());
            // The merged keys come from ClassroomScreenshotFailureDetails and do not include
            // errorCode, so the code set above is kept.
            extra.putAll(result.getFailureDetails());
        }

        try {
            DataTracker.log(EVENT_NAME, params, extra);
        } catch (Throwable throwable) {
            Log.e(TAG, "[LR] 教室埋点调用发生异常 triggerSource=" + triggerSource.getValue() + ", signalId=" + signalId, throwable);
            XLogger.w(TAG, "Failed to report classroom screenshot upload result");
        }
        return result;
    }

    /**
     * A non-empty url means success even if an error code was also passed; for example url "" and
     * errorCode null give a failure with UPLOAD_FAILED. Duration is kept at zero or more, and
     * failure details are dropped on success.
     */
    private static Result createResult(long startedAt, String url, String errorCode, Map<String, Object> failureDetails) {
        boolean success = !TextUtils.isEmpty(url);
        return new Result(
                success,
                success ? url : null,
                success ? null : (TextUtils.isEmpty(errorCode) ? ERROR_UPLOAD_FAILED : errorCode),
                Math.max(0L, SystemClock.elapsedRealtime() - startedAt),
                success ? Collections.emptyMap() : failureDetails);
    }

    /**
     * 保证采集结束与结果回调各只分发一次，并在主线程执行。
     */
    private static final class ListenerDispatcher {
        /**
         * Guards onCaptureFinished, separately from the result flags, so capture-end and
         * completion each fire at most once.
         */
        private final AtomicBoolean captureFinished = new AtomicBoolean(false);
        private final Listener listener;
        /**
         * Guards listener delivery, while resultReported guards the report itself, so tracking
         * still happens once when the listener is null.
         */
        private final AtomicBoolean completed = new AtomicBoolean(false);
        /**
         * 结果只允许进入一次清理、打点与回调链路。
         */
        private final AtomicBoolean resultReported = new AtomicBoolean(false);

        private ListenerDispatcher(Listener listener) {
            this.listener = listener;
        }

        private void onCaptureFinished() {
            // Returns silently for a null listener or a repeat call, so callers need not check
            // either case.
            if (listener == null || !captureFinished.compareAndSet(false, true)) return;
            runOnMain(() -> {
                // Listener exceptions are caught and logged, so they never escape into the main
                // thread's loop or the upload callback.
                try {
                    listener.onCaptureFinished();
                } catch (Throwable throwable) {
                    Log.w(TAG, "[LR] 截图监听回调发生异常", throwable);
                }
            });
        }

        private void onCompleted(Result result) {
            if (listener == null || !completed.compareAndSet(false, true)) return;
            runOnMain(() -> {
                try {
                    listener.onCompleted(result);
                } catch (Throwable throwable) {
                    Log.w(TAG, "[LR] 上传结果监听回调发生异常", throwable);
                }
            });
        }

        private static void runOnMain(Runnable runnable) {
            // Runs inline when already on the main thread, so the callback happens synchronously;
            // otherwise it is posted and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
            else MAIN_HANDLER.post(runnable);
        }
    }
}
