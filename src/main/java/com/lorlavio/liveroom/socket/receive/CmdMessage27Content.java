package com.lorlavio.liveroom.socket.receive;

/**
 * Courseware list reload. It applies when refresh is set, userId is blank, or userId is the local
 * user.
 */
public class CmdMessage27Content {
    private boolean refresh;

    private String userId;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "CmdMessage27Content{" +
                "refresh=" + refresh +
                ", userId='" + userId + '\'' +
                '}';
    }
}
