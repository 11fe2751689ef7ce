package com.lorlavio.liveroom.utils;

/**
 * The SDK's JSON helper; the work is done by the core library's JSONUtils.
 */
public class JSONUtils {

    public static String toJson(Object object) {
        return com.lorlavio.android.core.util.JSONUtils.toJson(object);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return com.lorlavio.android.core.util.JSONUtils.parseJson(json, clazz);
    }
}
