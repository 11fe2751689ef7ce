/*
 * Turns the host's raw result map into either a URL or an error code with diagnostics, checking
 * that it belongs to this request. A response for another request id, a missing success flag, or a
 * success without URL each gives its own error code.
 */
package com.lorlavio.liveroom;

import java.util.Collections;
import java.util.Map;

/**
 * 截图上传处理器返回结果的解析与校验结果。
 */
final class ClassroomScreenshotUploadResponse {
    /**
     * 成功响应不携带错误码和诊断字段。
     */
    final String url;
    final String errorCode;
    final Map<String, Object> failureDetails;

    private ClassroomScreenshotUploadResponse(String url, String errorCode) {
        this(url, errorCode, Collections.emptyMap());
    }

    private ClassroomScreenshotUploadResponse(String url, String errorCode, Map<String, Object> failureDetails) {
        this.failureDetails = failureDetails;
        this.url = url;
        this.errorCode = errorCode;
    }

    static ClassroomScreenshotUploadResponse parse(String requestId, Map<String, Object> response) {
        // A null map or a different or missing requestId gives BRIDGE_ERROR with no diagnostic
        // fields.
        if (response == null || !requestId.equals(asString(response.get("requestId")))) {
            return new ClassroomScreenshotUploadResponse(null, "BRIDGE_ERROR");
        }
        // Only a real Boolean true counts as success; the string "true" or a missing flag takes
        // the failure path, and a blank errorCode becomes UPLOAD_FAILED.
        if (!Boolean.TRUE.equals(response.get("success"))) {
            String errorCode = asString(response.get("errorCode"));
            return new ClassroomScreenshotUploadResponse(null, errorCode.isEmpty() ? "UPLOAD_FAILED" : errorCode,
                    ClassroomScreenshotFailureDetails.parse(response));
        }
        String url = asString(response.get("url"));
        // A success with a blank URL is still treated as a failure, with URL_EMPTY.
        return url.isEmpty()
                ? new ClassroomScreenshotUploadResponse(null, "URL_EMPTY")
                : new ClassroomScreenshotUploadResponse(url, null);
    }

    /**
     * Any non-string, including null, becomes an empty string, so callers can use isEmpty without
     * null checks.
     */
    private static String asString(Object value) {
        return value instanceof String ? ((String) value).trim() : "";
    }
}
