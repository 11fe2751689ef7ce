package com.lorlavio.liveroom.bean;

/**
 * A user's reward totals.
 */
public class RewardBean {
    public long userId;

    public int starCount;

    public int trophyCount;
}
