/*
 * Builds a map of failure fields from an upload response for tracking, copying only known keys and
 * only values that pass type and range checks. A stage must be one of a fixed list of names,
 * numeric codes must be whole numbers in range, and the error message is scrubbed of URLs and
 * credential-like text, flattened to one line and cut to 512 characters. The result is read-only
 * and may be empty.
 */
package com.lorlavio.liveroom;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 按白名单校验并清洗教室截图失败诊断字段，去除 URL、令牌等敏感信息后再进入打点。
 */
final class ClassroomScreenshotFailureDetails {
    private ClassroomScreenshotFailureDetails() {
    }

    /**
     * Absent keys give null, which fails every instanceof test, so missing fields are left out
     * rather than stored as null.
     */
    static Map<String, Object> parse(Map<String, Object> response) {
        Map<String, Object> details = new HashMap<>();
        Object stage = response.get("failureStage");
        // Any stage outside this list, or any non-string value, is dropped, so free text never
        // reaches tracking through this key.
        if (stage instanceof String && Arrays.asList(
                "validation",
                "file_read",
                "sign",
                "cloud_upload",
                "callback",
                "upload",
                "capture",
                "encode",
                "bridge"
        ).contains(stage)) {
            details.put("failureStage", stage);
        }
        Object status = response.get("httpStatus");
        if (status instanceof Number) {
            double value = ((Number) status).doubleValue();
            // Checks the value as a double so that 404, 404L and 404.0 all give 404, while 404.5
            // fails the floor test and 99 or 600 fall outside the range.
            if (value >= 100 && value <= 599 && value == Math.floor(value)) details.put("httpStatus", (int) value);
        }
        Object uploadErrorCode = response.get("uploadErrorCode");
        if (uploadErrorCode instanceof Number) {
            double value = ((Number) uploadErrorCode).doubleValue();
            // Accepts whole values from 0 up to Integer.MAX_VALUE, so the int cast cannot
            // overflow; -1 or 3.5 are dropped.
            if (value >= 0 && value <= 2_147_483_647d && value == Math.floor(value)) details.put("uploadErrorCode", (int) value);
        }
        Object errorMessageValue = response.get("errorMessage");
        if (errorMessageValue instanceof String) {
            // URLs are replaced first, so tokens inside query strings go with them; bearer values,
            // key=value or key: value pairs for secret-like names, and three-part dot-separated
            // tokens starting with eyJ follow, and newlines are collapsed last before trimming.
            String errorMessage = ((String) errorMessageValue)
                    .replaceAll("(?i)https?://[^\\s]+", "[url]")
                    .replaceAll("(?i)Bearer\\s+[^\\s,;]+", "Bearer [redacted]")
                    .replaceAll("(?i)(?:token|password|cookie|secret|signature|credential|authorization)\\s*[:=]\\s*[^\\s,;]+", "[redacted]")
                    .replaceAll("eyJ[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+", "[redacted]")
                    .replaceAll("[\\r\\n]+", " ")
                    .trim();
            // A message that becomes empty after scrubbing and trimming is left out entirely.
            if (!errorMessage.isEmpty()) {
                // The 512-character cut is applied after redaction, so it cannot split a secret
                // and leave part of it in place.
                details.put("errorMessage", errorMessage.substring(0, Math.min(512, errorMessage.length())));
            }
        }
        // Callers get a view they cannot change; the coordinator merges it into the tracking
        // extras with putAll.
        return Collections.unmodifiableMap(details);
    }
}
