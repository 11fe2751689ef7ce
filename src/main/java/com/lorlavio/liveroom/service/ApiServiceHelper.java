package com.lorlavio.liveroom.service;

import android.app.Activity;

import com.blankj.utilcode.util.AppUtils;
import com.fenlarix.component.http.http.RetrofitClient;
import com.lorlavio.android.datatrack.config.Const;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.http.interceptors.RequestHeaderInterceptor;

public class ApiServiceHelper {

    /**
     * The domain a room URL is served from: its host (with the port, if any) without the first
     * label. "https://classroom.school.test/a/b/c/pw" gives "school.test"; null when the host has
     * no dot.
     */
    public static String extractDomainSuffix(String roomUrl) {
        int hostStart = roomUrl.indexOf("://") + 3;
        int pathStart = roomUrl.indexOf('/', hostStart);
        String authority = pathStart < 0 ? roomUrl.substring(hostStart) : roomUrl.substring(hostStart, pathStart);
        int dot = authority.indexOf('.');
        return dot < 0 ? null : authority.substring(dot + 1);
    }

    /**
     * Called once the hosts in AppConfig are final for the room. Retrofit follows
     * AppConfig.API_HOST on its own; here the HTTP client gets the classroom's header interceptor
     * (app version and a context for the device id), the data-track upload host is set and the
     * domain kept.
     */
    public static void setup(Activity activity, String dataHost, String domain) {
        RetrofitClient.getInstance().setHeaderInterceptor(
                new RequestHeaderInterceptor(AppUtils.getAppVersionName(), activity.getApplicationContext()));
        Const.setDataHost(dataHost);
        AppConfig.DOMAIN = domain;
    }
}
