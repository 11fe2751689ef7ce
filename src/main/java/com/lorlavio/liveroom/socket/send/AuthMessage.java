/*
 * Immutable login payload: the constructor fixes all four values, and toJson writes them through
 * fastjson's getter mapping as userId, userName, userToken and roomId keys.
 */
package com.lorlavio.liveroom.socket.send;

import com.alibaba.fastjson.JSON;

/**
 * Body of the Auth emit that logs the socket in.
 */
public class AuthMessage {
    private final Long userId;

    private final String userName;

    private final String userToken;

    private final String roomId;

    public AuthMessage(Long userId, String userName, String userToken, String roomId) {
        this.userId = userId;
        this.userName = userName;
        this.userToken = userToken;
        this.roomId = roomId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Serializes through the getters; a null member is left out of the output by fastjson's
     * default settings.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
