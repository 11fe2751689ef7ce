/*
 * Bean holding only the id of the user whose hand is up.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A raised hand.
 */
public class CmdMessage12Content {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
