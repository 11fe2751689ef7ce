package com.lorlavio.liveroom.http.observers;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.lorlavio.android.datatrack.DataTracker;
import com.lorlavio.liveroom.http.bean.PPCommonBean;
import com.lorlavio.liveroom.utils.XLogger;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Observer of one classroom API, named by its path (e.g. "/api/v1/non-core/config/info"). It
 * stamps the reply with the time the request took (elapsedTime), hands code 200 to onSuccess and
 * everything else to onFailure. A request that fails without a reply becomes an envelope with
 * code -1 and the error's message. Failures are logged with the path, and tracked as the
 * API_ERROR event.
 */
public abstract class PPHttpObserver<T> implements Observer<PPCommonBean<T>> {
    private static final String TAG = "PPHttpObserver";

    private final String apiPath;
    private long startTime;

    public PPHttpObserver(String apiPath) {
        this.apiPath = apiPath;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onNext(@NonNull PPCommonBean<T> response) {
        response.elapsedTime = SystemClock.elapsedRealtime() - startTime;
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            XLogger.w(TAG, apiPath + " failed, code: " + response.getCode() + ", message: " + response.getMessage());
            trackApiError(response);
            onFailure(response);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        PPCommonBean<T> response = new PPCommonBean<>();
        response.setCode(-1);
        response.setMessage(e.getMessage());
        response.elapsedTime = SystemClock.elapsedRealtime() - startTime;
        XLogger.e(TAG, apiPath + " error: " + e);
        trackApiError(response);
        onFailure(response);
    }

    private void trackApiError(PPCommonBean<T> response) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("path", apiPath);
        extras.put("code", response.getCode());
        extras.put("message", response.getMessage());
        extras.put("duration", response.elapsedTime);
        DataTracker.log("API_ERROR", null, extras);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(@NonNull PPCommonBean<T> response);

    /**
     * Failures are only logged unless a subclass handles them.
     */
    public void onFailure(@NonNull PPCommonBean<T> response) {
    }
}
