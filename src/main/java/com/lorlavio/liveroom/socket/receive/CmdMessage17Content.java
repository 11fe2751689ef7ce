package com.lorlavio.liveroom.socket.receive;

import com.lorlavio.liveroom.socket.entity.PlatformPoint;

/**
 * Placement of a user's video on the whiteboard. action 0 leaves it where it is.
 */
public class CmdMessage17Content {
    private Long userId;

    private int action;

    private PlatformPoint point;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public PlatformPoint getPoint() {
        return point;
    }

    public void setPoint(PlatformPoint point) {
        this.point = point;
    }
}
