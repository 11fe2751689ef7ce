package com.fenlarix.component.http.http;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.lorlavio.liveroom.config.AppConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * The one HTTP client of the classroom: an OkHttpClient and a Retrofit on top of it whose base is
 * AppConfig.API_HOST at the time a service is made. The hosts are set by the plugin after the
 * first services were made, so Retrofit is built anew whenever API_HOST has changed. JSON replies
 * fill the beans' public fields and setters (fastjson). The classroom's header interceptor needs
 * a context, so it is handed in by ApiServiceHelper.setup.
 */
public class RetrofitClient {

    private static volatile RetrofitClient instance;

    private volatile Interceptor headerInterceptor;
    /**
     * Hands each request to the header interceptor set at that moment, so services made before
     * ApiServiceHelper.setup (LiveRoom makes one when it is created) get the headers too.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Interceptor interceptor = headerInterceptor;
                return interceptor == null ? chain.proceed(chain.request()) : interceptor.intercept(chain);
            })
            .build();
    private Retrofit retrofit;
    private String baseUrl;

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the interceptor that adds the classroom's headers and query parameters in place of the
     * one set before; every request from then on goes through it.
     */
    public void setHeaderInterceptor(Interceptor interceptor) {
        headerInterceptor = interceptor;
    }

    public <T> T getService(Class<T> service) {
        return retrofit().create(service);
    }

    /**
     * The request runs on the io pool and its result is delivered on the main thread.
     */
    public <T> ObservableTransformer<T, T> scheduleThread() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private synchronized Retrofit retrofit() {
        String host = AppConfig.API_HOST;
        if (retrofit == null || !host.equals(baseUrl)) {
            baseUrl = host;
            retrofit = new Retrofit.Builder()
                    // Retrofit resolves relative paths against a base that ends with "/".
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(okHttpClient)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                    .build();
        }
        return retrofit;
    }
}
