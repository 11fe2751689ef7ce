/*
 * Contract for the host to upload a screenshot request map and report a result map back through
 * Callback.
 */
package com.lorlavio.liveroom;

import java.util.Map;

/**
 * 宿主 App 实现的教室截图上传处理器。
 */
public interface ClassroomScreenshotUploadHandler {
    void upload(Map<String, Object> request, Callback callback);

    interface Callback {
        void onResult(Map<String, Object> result);
    }
}
