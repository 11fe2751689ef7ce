// Stand-in for the TalkCloud SDK (com.talkcloud.utils.OkHttpUtils): its shared HTTP helper, handing each request on to OkHttp.
package com.talkcloud.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtils {
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * GETs url on OkHttp's dispatcher; the answer or the failure goes to callback on that thread.
     */
    public void getDataAsyn(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }
}
