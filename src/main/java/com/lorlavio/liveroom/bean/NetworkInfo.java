package com.lorlavio.liveroom.bean;

/**
 * Result of the device check's network step. rtt is the measured round trip in milliseconds.
 */
public class NetworkInfo {
    public int rtt;
}
