package com.lorlavio.liveroom.bean;

/**
 * The audio/video line of a room. lineType picks the provider (0 zego, 1 agora, 2 zoom, 3 trtc,
 * 4 TalkCloud); apiKey is the provider's app key; the local user joins channelId as uuId with
 * token.
 */
public class RoomLine {
    public int lineType;

    public String apiKey;

    public Long channelId;

    public String uuId;

    public String token;
}
