/*
 * Rewrites each outgoing OkHttp request, adding a bearer token, language, device and client
 * headers plus platform and version query parameters, except for PUT requests whose URL lacks the
 * path checked below, which are only rebuilt unchanged. The token and client id are read from the
 * LiveRoom singleton on every call, so changes apply from the next request on.
 */
package com.lorlavio.liveroom.http.interceptors;

import android.content.Context;
import android.os.Build;

import com.lorlavio.liveroom.LiveRoom;
import com.lorlavio.liveroom.config.AppConfig;
import com.lorlavio.liveroom.utils.AppUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestHeaderInterceptor implements Interceptor {
    private String appVersion;
    private Context mContext;
    public RequestHeaderInterceptor(String appVersion, Context context) {
        this.appVersion = appVersion;
        this.mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        //header
        Request.Builder builder = chain.request().newBuilder();
        //query url
        HttpUrl.Builder httpUrlBuilder = chain.request().url().newBuilder();
        String url = chain.request().url().toString() ;
        boolean isPut = chain.request().method().equalsIgnoreCase("PUT");
        boolean ticketMatched = url.contains("/api/v1/non-core/ticket/");
        // Equivalent to !isPut || ticketMatched. Every non-PUT request, and any PUT whose URL
        // contains the ticket path, gets the headers and query parameters. Other PUTs pass through
        // unchanged.
        if (!isPut || (isPut && ticketMatched)) {
            //授权
            Boolean withToken = chain.request().tag(Boolean.class);
            // A Boolean tag of false on the request suppresses the token even when one is set; an
            // absent tag or true keeps it.
            if(LiveRoom.getInstance().getUserToken() != null && (withToken == null || withToken) ){
                builder.addHeader("Authorization","Bearer " + LiveRoom.getInstance().getUserToken());
            }
            //请求语言

            builder.addHeader("Accept-Language", Locale.getDefault().getLanguage());
            // Both headers carry the same language code from the JVM default locale, e.g. "en".
            builder.addHeader("X-Lng", Locale.getDefault().getLanguage());

            builder.addHeader("did", AppUtils.getDeviceId(mContext));

            if(LiveRoom.getInstance().getClientId() != null && LiveRoom.getInstance().getClientId().doubleValue() != 0.0){
                // A null or zero client id is omitted; otherwise it is sent as an integer string,
                // so 42.0 becomes "42" and 42.7 is truncated to "42".
                builder.addHeader("lingo-client-id", String.valueOf(LiveRoom.getInstance().getClientId().intValue()));
            }

            //公共参数
            httpUrlBuilder.addQueryParameter("os", Build.VERSION.RELEASE);
            httpUrlBuilder.addQueryParameter("app", "android");
            httpUrlBuilder.addQueryParameter("svn", AppConfig.SDK_VERSION);
            // addQueryParameter appends, so a URL that already has os, app, svn or vn ends up with
            // that name twice.
            httpUrlBuilder.addQueryParameter("vn", appVersion);
        }

        // Every request goes through this rebuild; for skipped PUTs both builders are unchanged
        // copies, so method, headers and URL stay as they were.
        Request newRequest = builder.url(httpUrlBuilder.build()).build();
        return chain.proceed(newRequest);
    }
}
