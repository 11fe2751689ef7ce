/*
 * Holds one numeric user id, read and written through plain accessors, with zero until set.
 */
package com.lorlavio.liveroom.socket.receive;

/**
 * A video tile to remove.
 */
public class CmdMessage16Content {
    private long userid;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
