package com.lorlavio.liveroom.socket.send;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Body of the Subscribe emit: the user and the rooms whose signals it receives.
 */
public class SubscribeMessage {
    private final Long userId;

    private final List<SubscribeRoom> rooms;

    public SubscribeMessage(Long userId, List<SubscribeRoom> rooms) {
        this.userId = userId;
        this.rooms = rooms;
    }

    public Long getUserId() {
        return userId;
    }

    public List<SubscribeRoom> getRooms() {
        return rooms;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
