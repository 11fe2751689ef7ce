package com.lorlavio.liveroom.socket.receive;

/**
 * A user put out of the room, on one client.
 */
public class CmdMessage14Content {
    private long userid;

    private double clientId;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public double getClientId() {
        return clientId;
    }

    public void setClientId(double clientId) {
        this.clientId = clientId;
    }
}
