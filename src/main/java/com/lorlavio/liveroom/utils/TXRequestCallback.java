package com.lorlavio.liveroom.utils;

/**
 * Result of a request made for the AI-guided device check.
 */
public interface TXRequestCallback {
    void onSuccess();

    void onFailure();
}
