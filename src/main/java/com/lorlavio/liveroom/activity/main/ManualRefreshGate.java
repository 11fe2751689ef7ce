/*
 * Lets only one manual refresh run at a time. begin returns 0 while one is pending, else a new
 * nonzero token (1, 2, ...); only that token passes isPending or finish, and cancel voids it.
 */
package com.lorlavio.liveroom.activity.main;

/**
 * 保证手动刷新请求同一时间只允许一个执行链路生效。
 */
final class ManualRefreshGate {
    private long generation;
    /**
     * 0 means nothing is pending, and tokens start at 1.
     */
    private long pendingRequest;

    long begin() {
        if (pendingRequest != 0) {
            return 0;
        }
        generation++;
        pendingRequest = generation;
        return pendingRequest;
    }

    boolean isPending(long request) {
        return request != 0 && request == pendingRequest;
    }

    boolean finish(long request) {
        if (!isPending(request)) {
            return false;
        }
        pendingRequest = 0;
        return true;
    }

    void cancel() {
        pendingRequest = 0;
    }
}
