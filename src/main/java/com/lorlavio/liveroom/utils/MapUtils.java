package com.lorlavio.liveroom.utils;

import java.util.Map;

public class MapUtils {

    /**
     * The value as text, or "" when the key is absent.
     */
    public static String getStringValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The value as a float: numbers directly, text parsed; 0 when the key is absent.
     */
    public static float getFloatValue(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value == null ? 0f : Float.parseFloat(String.valueOf(value));
    }

    /**
     * The first value that holds a dot, i.e. an address, from a map of page numbers to
     * addresses; null when there is none.
     */
    public static String getStringByMapWithDot(Map<String, String> map) {
        for (String value : map.values()) {
            if (value != null && value.contains(".")) {
                return value;
            }
        }
        return null;
    }

    /**
     * The stream uid that maps to the user id, or -1 when no entry does.
     */
    public static int getUuidUserIdKey(Map<Integer, Long> uuidUserIdMap, Long userId) {
        for (Map.Entry<Integer, Long> entry : uuidUserIdMap.entrySet()) {
            if (userId.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
